/*
 * Holds one value for a view, either a resource id or an arbitrary object, and writes it into a
 * TextView, ImageView or ProgressBar according to the view's type. A String meant for an image is
 * parsed into a URL on first use and kept in place of the string. The URL is then handed to
 * ImageURLResolver. After the content, a background is applied to the view, whatever its type.
 */
package dk.tallazo.android.core.ui.flexiblearrayadapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dk.tallazo.android.core.ImageURLResolver;
import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class ResourceWrapper {

    private static final String LOG_TAG = ResourceWrapper.class.getSimpleName();

    // background drawable takes precedence over background resource id
    private int backgroundId = -1;
    private Drawable background;
    private Object resource;
    private int resId;
    /**
     * Only the int constructor sets this, and in that mode the resource field is ignored.
     */
    private boolean isResId;

    /**
     * An Integer object picks the Object constructor instead, which the ProgressBar branch needs,
     * because that branch reads only the resource field.
     */
    public ResourceWrapper(int resId) {
        this.resId = resId;
        isResId = true;
    }

    public ResourceWrapper(Object resource) {
        this.resource = resource;
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setBackgroundResource(int resId) {
        backgroundId = resId;
    }

    /**
     * A view of any other type keeps its content and can only receive the background.
     */
    public void fillView(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (isResId) {
                textView.setText(resId);
            } else if (resource instanceof Spanned) {
                textView.setText((Spanned)resource);
            } else if (resource != null) {
                textView.setText(resource.toString());
            } else {
                textView.setText(null);
            }
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (isResId) {
                imageView.setImageResource(resId);
            } else {
                if (resource == null) {
                    imageView.setImageDrawable(null);
                } else if (resource instanceof String) {
                    String str = (String) resource;
                    if (!Utils.isStringEmpty(str)) {
                        try {
                            // The parsed URL replaces the String in the field, so later calls skip
                            // parsing. A malformed or empty string stays a String and sets no
                            // image, leaving the ImageView unchanged.
                            resource = new URL(str);
                        } catch (MalformedURLException e) {
                            LogWrapper.w(LOG_TAG, "Parsing resource image url failed", e);
                        }
                    } else {
                        LogWrapper.i(LOG_TAG, "Empty url string passed to resource wrapper");
                    }
                }
                if (resource instanceof URL) {
                    ImageURLResolver.getInstance().setImageFromURLToImageView(resource.toString(), imageView);
                }
                // Any other object type leaves the image untouched.
                if (resource instanceof Uri) {
                    imageView.setImageURI((Uri)resource);
                } else if (resource instanceof Drawable) {
                    imageView.setImageDrawable((Drawable)resource);
                } else if (resource instanceof Bitmap) {
                    imageView.setImageBitmap((Bitmap)resource);
                }
            }
        } else if (view instanceof ProgressBar){
            ProgressBar progressBar = (ProgressBar) view;
            if(resource instanceof Integer) {
                progressBar.setProgress((Integer)resource);
            }
        }
        // apply the background to any kind of view
        if (background != null) {
            view.setBackgroundDrawable(background);
        } else if (backgroundId != -1) {
            view.setBackgroundResource(backgroundId);
        }
    }
}
