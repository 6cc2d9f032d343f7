/*
 * Supplies empty bodies for the cancel, start, finish, error and progress callbacks, so subclasses
 * override only those they need.
 */
package dk.tallazo.android.core.ui;

import dk.tallazo.android.core.AsyncFlowGenericDelegate;

public abstract class SimpleAsyncFlowGenericDelegate<Params, Progress, Result> implements AsyncFlowGenericDelegate<Params, Progress, Result>
{
	public void onCanceled() { }
	public void onPreExecute() { }
	public void onPostExecute() { }
	public void onException(Exception ex) { }

	@Override
	public void onProgressUpdate(Progress... values) { }
}
