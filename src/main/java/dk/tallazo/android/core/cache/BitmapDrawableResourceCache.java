/*
 * Stores BitmapDrawable values as PNG files under an "imageCache/" folder and loads them back as
 * drawables, by overriding the folder-name, write and read hooks of AbstractResourceCache. The
 * base class supplies createFileOutputStream and isExternalStorageWritable, which write relies on.
 * A lazily created shared instance is built with the private constructor's arguments (-1, false,
 * false), while the public constructor lets callers choose their own settings.
 */
package dk.tallazo.android.core.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import dk.tallazo.android.core.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A BitmapDrawable cache.
 */
public class BitmapDrawableResourceCache extends AbstractResourceCache<BitmapDrawable> {
    private static final long serialVersionUID = 3415294649931324871L;
    private static final String LOG_TAG = BitmapDrawableResourceCache.class.getSimpleName();
    
    /**
     * Filled on the first getInstance() call and returned by every later call while it is
     * non-null.
     */
    protected static BitmapDrawableResourceCache instance;
    
    private BitmapDrawableResourceCache() { 
        super(-1L, false, false);
    }
    
    public BitmapDrawableResourceCache(long expirationPeriod, boolean autoCleanExpired, boolean useInternalStorage) {
        super(expirationPeriod, autoCleanExpired, useInternalStorage);
        LogWrapper.i(LOG_TAG, "ResourceCache()");
    }
    
    /**
     * Returns the single instance of this class. This class should NOT extended, unless you want
     * to create a singleton instance of you extension class.
     */
    public static BitmapDrawableResourceCache getInstance() {
        if (instance == null) 
            instance = new BitmapDrawableResourceCache();
        return instance;
    }

    @Override
    protected String getFileStorageFolderName() {
        return "imageCache/";
    }

    @Override
    protected void write(BitmapDrawable value, String destinationFolder, String destinationFileName) {
        LogWrapper.i(LOG_TAG, "write(), destinationFolder = " + destinationFolder +
                ", destinationFileName + " + destinationFileName);
        // Writing happens only when isExternalStorageWritable() reports true; otherwise the value
        // is not stored and nothing is logged about it.
        if (isExternalStorageWritable()) {
            try {
                // Get file output stream for the picture to be saved in the destination folder
                final FileOutputStream out = createFileOutputStream(destinationFolder, destinationFileName);
                // Quality 100 is passed, though PNG compression is lossless and ignores the
                // quality setting.
                value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected BitmapDrawable read(String sourceFileName) {
        LogWrapper.i(LOG_TAG, "read(), sourceFileName = " + sourceFileName);
        
        // A null path yields null without touching the file system, the same result as a failed
        // read.
        if (sourceFileName == null) {
            return null;
        }
        try {
            final File file = new File(sourceFileName);
            final FileInputStream is = new FileInputStream(file);
            // createFromStream returns null when decoding fails, and the cast lets null through; a
            // non-bitmap drawable would throw ClassCastException, which is caught below and also
            // ends in null.
            BitmapDrawable image = (BitmapDrawable) Drawable.createFromStream(is, sourceFileName);
            is.close();
            return image;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
