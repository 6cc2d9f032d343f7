/*
 * Stores BitmapDrawable values as PNG files in bitmapCache/, under the hashed names from
 * AbstractFileCache. Write and read failures are printed and swallowed: a failed read returns
 * null, which the base get treats as a cache miss.
 */
package dk.tallazo.android.core.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import dk.tallazo.android.core.LogWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BitmapDrawableFileCache extends AbstractFileCache<BitmapDrawable> {

	private static final long serialVersionUID = -7150641835323647648L;

	private static final String LOG_TAG = BitmapDrawableFileCache.class.getSimpleName();

	
	public BitmapDrawableFileCache(long dataLifeTime, boolean autoremove, boolean useInternal) {
		super(dataLifeTime, autoremove, useInternal);
	}

	@Override
	protected void write(BitmapDrawable value, String folderPath, String filePath) {
		LogWrapper.i(LOG_TAG, "write(), destinationFolder = " + folderPath + ", destinationFileName + " + filePath);
		if (!this.isExternalStorageWritable())
			return;

		try {
			FileOutputStream fileoutputstream = this.createFileOutputStream(folderPath, filePath);

			Bitmap b = value.getBitmap();
			// PNG is lossless, so the quality value 100 has no effect on the output.
			b.compress(Bitmap.CompressFormat.PNG, 100, fileoutputstream);

			fileoutputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected BitmapDrawable read(String filename) {
		LogWrapper.i(LOG_TAG, "read(), sourceFileName = " + filename);
		BitmapDrawable bitmapDrawable = null;

		if (filename == null) {
			return null;
		}

		try {
			File file = new File(filename);
			FileInputStream fileinputstream = new FileInputStream(file);

			bitmapDrawable = (BitmapDrawable) Drawable.createFromStream(fileinputstream, filename);
			fileinputstream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmapDrawable;
	}

	@Override
	protected String getFileStorageFolderName() {
		// Ends with '/' so the map and image file names join the folder correctly.
		return "bitmapCache/";
	}

}
