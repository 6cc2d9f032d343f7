package dk.tallazo.android.core.cache;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapDrawableFileCacheTest {

    /** The banner engine makes a new cache per call: an image that one cache stores, the next one reads. */
    @Test
    public void storedImageIsReadByTheNextCache() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its card in
        String url = "http://img.example/splash.png";
        new BitmapDrawableFileCache(604800000L, true, false).put(url, new BitmapDrawable(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertNotNull(new BitmapDrawableFileCache(604800000L, true, false).get(url));
    }
}
