package dk.tallazo.android.core;

/**
 * Strongly typed delegate interface.
 * 
 * @param <Params>
 *            parameter type
 * @param <Progress>
 *            Type passed as the values for onProgressUpdate
 * @param <Result>
 *            Type passed to onPostExecute
 */
public interface AsyncFlowGenericDelegate<Params, Progress, Result> extends AsyncFlowDelegate {
    /**
     * Overloads the inherited no-argument onPostExecute, so implementers provide both.
     */
    void onPostExecute(Result result);

    void onProgressUpdate(Progress... values);
}
