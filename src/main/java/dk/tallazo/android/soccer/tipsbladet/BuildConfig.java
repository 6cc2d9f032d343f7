package dk.tallazo.android.soccer.tipsbladet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
