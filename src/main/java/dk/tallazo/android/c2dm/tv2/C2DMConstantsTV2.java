/*
 * Keys of the app constants that hold the version and appid sent with APNSRegistrarTv2 requests.
 */
package dk.tallazo.android.c2dm.tv2;

public interface C2DMConstantsTV2 {
    ////////////////////////////////
    // config in c2dm properties //
    ////////////////////////////////

    String NO_TV2_VERSION = "no.tv2.version";

    String NO_TV2_APPID = "no.tv2.appid";
}
