/*
 * Callback contract that receives either a task's error message or its result.
 */
package dk.tallazo.soccer.general.modules;

public interface TaskListener<Result> {

	void onTaskError(String msg);
	void onTaskExcecutet(Result res);
	
}
