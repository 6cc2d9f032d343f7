package dk.tallazo.android.core;

/**
 * Delegate notified of exceptions.
 */
public interface MpxExceptionDelegate {

	/**
	 * The method called when an exception has been thrown
	 * 
	 * @param e
	 *            The exception
	 */
	void onException(Exception e);
}
