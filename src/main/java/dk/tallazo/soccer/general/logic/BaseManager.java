/*
 * Base for managers that report exceptions to an optional handler. handleException passes
 * full=false and handleExceptionFull passes true. Both do nothing until setExceptionHandler has
 * supplied a handler.
 */
package dk.tallazo.soccer.general.logic;

import dk.tallazo.soccer.general.logic.exception.IExceptionHandler;

public class BaseManager {

	IExceptionHandler exceptionHandler;
	
	protected void handleException(Exception e){
		if(exceptionHandler != null) exceptionHandler.handleException(e, false);
	}
	
	protected void handleExceptionFull(Exception e){
		if(exceptionHandler != null) exceptionHandler.handleException(e, true);
	}
	
	
	public void setExceptionHandler(IExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

}
