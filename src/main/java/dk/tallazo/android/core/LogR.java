package dk.tallazo.android.core;

/**
 * Subclasses LogWrapper without adding anything, so it offers exactly LogWrapper's members.
 */
public class LogR extends LogWrapper {
}
