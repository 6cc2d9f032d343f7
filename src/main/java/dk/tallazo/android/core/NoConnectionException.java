/*
 * A checked exception, so every method declaring it makes its callers catch or rethrow the lack of
 * a connection.
 */
package dk.tallazo.android.core;

/**
 * Thrown when there is no network connection, or the server can not be reached in time.
 */
public class NoConnectionException extends Exception {

	private static final long serialVersionUID = 4520736263481097405L;

    public NoConnectionException() {
        super();
    }

    public NoConnectionException(String detailMessage) {
        super(detailMessage);
    }
}
