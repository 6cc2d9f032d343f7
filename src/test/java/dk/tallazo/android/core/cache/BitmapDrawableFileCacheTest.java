/*
 * Checks that an image cache keeps entries on external storage, so that a separate instance can
 * read them, and that it enforces a per-entry life time. Each test marks storage as mounted first.
 * It then writes through one instance and reads through new ones, so a passing read can only come
 * from the stored file.
 */
package dk.tallazo.android.core.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.File;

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
        // The first constructor argument is the life time the cache applies to entries stored with
        // a plain put.
        new BitmapDrawableFileCache(604800000L, true, false).put(url, new BitmapDrawable(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertNotNull(new BitmapDrawableFileCache(604800000L, true, false).get(url));
    }

    /** An entry lives the cache's life time, then neither cache returns it and its file goes; one put with -1 stays. */
    @Test
    public void expiredImageIsDroppedAndForeverOneStays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "http://img.example/short.png", kept = "http://img.example/kept.png";
        BitmapDrawableFileCache cache = new BitmapDrawableFileCache(300L, true, false);
        cache.put(url, new BitmapDrawable(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        cache.put(kept, new BitmapDrawable(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), -1);
        // The path is taken while the entry is still live, so the check further down looks at the
        // very file the put wrote.
        File file = new File(cache.cacheFolder + cache.getFileName(url));
        assertNotNull(new BitmapDrawableFileCache(300L, true, false).get(url));
        // 800 ms is well past the 300 the cache was built with, so the short entry has now
        // expired.
        Thread.sleep(800);
        assertNull(new BitmapDrawableFileCache(300L, true, false).get(url));
        // The instance that did the put refuses the entry too, so no copy it kept in memory
        // outlives the life time.
        assertNull(cache.get(url));
        assertFalse(file.exists());
        // The put with -1 has passed the same 800 ms and is still read, so -1 exempts an entry
        // from expiry.
        assertNotNull(new BitmapDrawableFileCache(300L, true, false).get(kept));
    }
}
