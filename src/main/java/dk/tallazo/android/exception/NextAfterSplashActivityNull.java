/*
 * A NullPointerException subtype that adds only a serial version identifier.
 */
package dk.tallazo.android.exception;

public class NextAfterSplashActivityNull extends NullPointerException {

    private static final long serialVersionUID = -6734840506871316280L;

}
