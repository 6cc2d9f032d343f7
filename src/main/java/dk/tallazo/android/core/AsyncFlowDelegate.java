package dk.tallazo.android.core;

/**
 * Delegate interface for the AsyncFlow model.
 * 
 */
@Deprecated
public interface AsyncFlowDelegate extends MpxExceptionDelegate {

    /**
     * Superseded by the typed onPostExecute(Result) in AsyncFlowGenericDelegate.
     */
    @Deprecated
    void onPostExecute();

    void onPreExecute();

    void onCanceled();
}
