package dk.tallazo.android.core;

/**
 * Thrown when the desired analytics instance of some type is not available on the device.
 * 
 */
public class AnalyticsNotFoundTallazoException extends TallazoException {

    private static final long serialVersionUID = 3724359957256459499L;

    public AnalyticsNotFoundTallazoException(String detailMessage) {
        super(detailMessage);
    }

    public AnalyticsNotFoundTallazoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AnalyticsNotFoundTallazoException() {
        super();
    }

    /**
     * Takes only a cause of this same type. Other throwables go through the two-argument
     * constructor.
     */
    public AnalyticsNotFoundTallazoException(AnalyticsNotFoundTallazoException cause) {
        super(cause);
    }

}
