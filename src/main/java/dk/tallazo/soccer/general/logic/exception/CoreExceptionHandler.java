/*
 * Ignores every exception passed to it, whatever the full flag.
 */
package dk.tallazo.soccer.general.logic.exception;

public class CoreExceptionHandler implements IExceptionHandler {

	@Override
	public void handleException(Exception e, boolean full) {
	}

}
