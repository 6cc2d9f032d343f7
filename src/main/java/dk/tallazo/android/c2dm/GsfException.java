/*
 * Checked exception with the three usual constructors: no arguments, a message, or a message with
 * a cause.
 */
package dk.tallazo.android.c2dm;

/**
 * The exception that from Google Services.
 */
public class GsfException extends Exception {

    private static final long serialVersionUID = 8924251474330340119L;

    public GsfException() {
    }

    public GsfException(String detailMessage) {
        super(detailMessage);
    }

    public GsfException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
