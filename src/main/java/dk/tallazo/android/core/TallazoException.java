/*
 * Checked exception for the application's own failures, with a helper that renders the stack
 * trace, causes included, as a String.
 */
package dk.tallazo.android.core;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TallazoException extends Exception {

	private static final long serialVersionUID = -3142841722760551149L;
	
    public TallazoException() {
        super();
    }

    public TallazoException(Exception e) {
        super(e);
    }

    public TallazoException(String detailMessage) {
        super(detailMessage);
    }

    public TallazoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public String getStackTraceAsString() {
        StringWriter writer = new StringWriter();
        PrintWriter pWriter = new PrintWriter(writer);
        this.printStackTrace(pWriter);
        // Flushing pushes everything printStackTrace wrote through the PrintWriter into the
        // StringWriter before it is read.
        pWriter.flush();
        return writer.toString();
    }

}
