package dk.tallazo.soccer.general.logic.exception;

/**
 * Used by objects to inform handler about exceptions
 */
public interface IExceptionHandler {
	/**
	 * BaseManager passes full=true only from handleExceptionFull. e may be null.
	 */
	public void handleException(Exception e, boolean full);
}
