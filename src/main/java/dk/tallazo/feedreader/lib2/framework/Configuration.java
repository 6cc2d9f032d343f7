/*
 * Lazily created singleton preference store, named after this class, that holds the news font size
 * increment.
 */
package dk.tallazo.feedreader.lib2.framework;

import android.content.Context;

import dk.tallazo.android.core.MpxApplication;
import dk.tallazo.android.core.properties.SharedPreferencesPersister;

public class Configuration extends SharedPreferencesPersister {

    private static Configuration instance = null;

    public static Configuration getInstance(final Context ctx) {
        if (instance == null) {
            instance = new Configuration(ctx);
        }
        return instance;
    }

    private Configuration(final Context ctx) {
        super( ctx, Configuration.class.getName() );

        // On first use no value is stored, so the read returns -1 and the app constant is saved; a
        // constant of 2.0 stores 2.0, and a missing constant stores 0. A stored value of exactly
        // -1 is also treated as absent.
        float pFcInc = MpxApplication.getSyncAppConstantAsFloat("news.font.increment", 0f);
        float fontSizeIncrement = getFontSizeIncrement( -1 );
        if ( fontSizeIncrement == -1 ) {
            setFontSizeIncrement( pFcInc );
        }
    }

    public void setFontSizeIncrement(final float value) {
        put("news.font.increment", value);
    }

    public float getFontSizeIncrement() {
        return getFontSizeIncrement(0f);
    }

    public float getFontSizeIncrement( float def ) {
        return (Float) get("news.font.increment", def);
    }

}
