// Working replacement of the outside image loader library (com.google.android.imageloader): fetches images over HTTP, keeps them in memory, binds them into ImageViews and calls back.
package com.google.android.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    public enum BindResult { OK, LOADING, ERROR }

    /** Called on the loader's handler thread once a LOADING bind ends, unless the view was bound to another URL meanwhile. */
    public interface Callback {
        void onImageLoaded(ImageView view, String url);

        void onImageError(ImageView view, String url, Throwable error);
    }

    private static final int DEFAULT_TASK_LIMIT = 3;

    private final ExecutorService executor;
    private final URLStreamHandler streamHandler;
    private final ContentHandler bitmapHandler;
    private final Handler handler;
    private final LruCache<String, Bitmap> bitmaps;
    /** A URL that failed answers ERROR from then on, so that adapters rebinding their rows do not fetch it again and again. */
    private final Map<String, Throwable> errors = Collections.synchronizedMap(new HashMap<String, Throwable>());
    /** The URL each view waits for; touched on the handler's thread only. */
    private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

    public ImageLoader(long cacheSize) {
        this(DEFAULT_TASK_LIMIT, null, new BitmapContentHandler(), null, cacheSize, null);
    }

    /**
     * @param streamHandler opens the URLs; null for the default of each protocol
     * @param bitmapHandler turns a connection into a Bitmap
     * @param prefetchHandler for prefetching, which nothing in this program asks for
     * @param cacheSize bytes of bitmaps kept in memory
     * @param handler where binding and callbacks run; null for the main thread
     */
    public ImageLoader(int taskLimit, URLStreamHandler streamHandler, ContentHandler bitmapHandler,
            ContentHandler prefetchHandler, long cacheSize, Handler handler) {
        // Unlike the library, prefetchHandler is dropped, so nothing here prefetches.
        this.executor = Executors.newFixedThreadPool(Math.max(1, taskLimit), r -> {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        });
        this.streamHandler = streamHandler;
        this.bitmapHandler = bitmapHandler;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.bitmaps = new LruCache<String, Bitmap>((int) Math.max(1, Math.min(cacheSize, Integer.MAX_VALUE))) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /** OK: the image is set now; ERROR: it can't be had; LOADING: it is fetched and the callback follows. */
    public BindResult bind(ImageView view, String url, Callback callback) {
        requests.remove(view);
        Bitmap bitmap = url == null ? null : bitmaps.get(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return BindResult.OK;
        }
        if (url == null || errors.containsKey(url)) {
            return BindResult.ERROR;
        }
        requests.put(view, url);
        executor.execute(() -> load(view, url, callback));
        return BindResult.LOADING;
    }

    /** Binds as above and has the adapter show its rows again once the image is in. */
    public BindResult bind(BaseAdapter adapter, ImageView view, String url) {
        return bind(view, url, notifying(adapter::notifyDataSetChanged));
    }

    public BindResult bind(BaseExpandableListAdapter adapter, ImageView view, String url) {
        return bind(view, url, notifying(adapter::notifyDataSetChanged));
    }

    private void load(ImageView view, String url, Callback callback) {
        Bitmap bitmap = bitmaps.get(url);
        Throwable error = null;
        try {
            if (bitmap == null) {
                bitmap = (Bitmap) bitmapHandler.getContent(new URL(null, url, streamHandler).openConnection());
                if (bitmap == null) {
                    throw new IOException("No image at " + url);
                }
                bitmaps.put(url, bitmap);
            }
        } catch (Throwable t) {
            error = t;
            errors.put(url, t);
        }
        Bitmap loaded = bitmap;
        Throwable failure = error;
        handler.post(() -> {
            if (!url.equals(requests.get(view))) {
                return;
            }
            requests.remove(view);
            if (failure == null) {
                view.setImageBitmap(loaded);
                if (callback != null) {
                    callback.onImageLoaded(view, url);
                }
            } else if (callback != null) {
                callback.onImageError(view, url, failure);
            }
        });
    }

    private static Callback notifying(Runnable notify) {
        return new Callback() {
            @Override
            public void onImageLoaded(ImageView view, String url) {
                notify.run();
            }

            @Override
            public void onImageError(ImageView view, String url, Throwable error) {
            }
        };
    }
}
