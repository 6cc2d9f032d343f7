// Working replacement of the outside image loader library (com.google.android.imageloader): decodes a connection's whole body into a Bitmap.
package com.google.android.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

public class BitmapContentHandler extends ContentHandler {

    /** Reads the body to its end (so that a response cache stores all of it), then decodes it. */
    @Override
    public Bitmap getContent(URLConnection connection) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1;) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(body.toByteArray(), 0, body.size());
        if (bitmap == null) {
            throw new IOException("Not an image: " + connection.getURL());
        }
        return bitmap;
    }
}
