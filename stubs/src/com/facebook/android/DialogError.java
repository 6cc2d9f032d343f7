// Plain stand-in for the Facebook Android SDK's sign-in (com.facebook.android): a Facebook dialog that failed.
package com.facebook.android;

public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    /**
     * Takes only a message; the SDK's DialogError also takes an error code and the failing URL.
     */
    public DialogError(String message) {
        super(message);
    }
}
