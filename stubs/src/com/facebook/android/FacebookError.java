// Plain stand-in for the Facebook Android SDK's sign-in (com.facebook.android): an error that Facebook reports.
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unlike the SDK, a bare "false" reply isn't handled.
     */
    public FacebookError(String message) {
        super(message);
    }
}
