/*
 * Callback that ImageURLResolver calls with a downloaded image's drawable, which can be null.
 */
package dk.tallazo.android.core;

import android.graphics.drawable.BitmapDrawable;

public interface ImageDownloadListener {
	public void imageDownloaded(BitmapDrawable drawable);
}
