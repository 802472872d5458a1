// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.buding.common.cache.FileCache;
import cn.buding.common.cache.ImageCache;
import cn.buding.common.net.NetworkUtil;

/**
 * An ImageView that shows the image at a URL: from memory (ImageCache), else from disk
 * (FileCache), else downloaded over HTTP on a background thread. Until then, and again after an
 * empty URL, it shows the drawable it had before a URL was first set.
 */
public class AsyncImageView extends ImageView {

    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_FAILED = 3;

    private static final int MAX_SIDE = 2048;

    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "AsyncImageView");
                    t.setDaemon(true);
                    return t;
                }
            });

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Drawable placeholder;

    private String url;

    private int loadingState = STATE_IDLE;

    private OnImageLoadedListener onImageLoadedListener;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FileCache.setContext(context);
    }

    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        onImageLoadedListener = listener;
    }

    /** STATE_IDLE, STATE_LOADING, STATE_LOADED (2) or STATE_FAILED. */
    public int getLoadingState() {
        return loadingState;
    }

    /** Shows the image at the URL; an empty URL (or "null") goes back to the image it had before. */
    public void setImageUrlAndLoad(String url) {
        if (setUrl(url)) {
            load();
        }
    }

    /** Loads the image now, whatever the network. */
    public void loadImage(String url) {
        setImageUrlAndLoad(url);
    }

    /** Sets the URL; downloads only on Wi-Fi, but shows a cached copy on any network. */
    public void setImageUrlAndLoadOnlyWifi(String url) {
        if (setUrl(url)) {
            if (NetworkUtil.isWifi(getContext()) || ImageCache.getInstance().getBitmap(url) != null
                    || FileCache.getInstance().getFile(url) != null) {
                load();
            }
        }
    }

    /** Returns whether a load is needed for the new URL. */
    private boolean setUrl(String newUrl) {
        if (newUrl != null) {
            newUrl = newUrl.trim();
        }
        if (newUrl == null || newUrl.length() == 0 || newUrl.equalsIgnoreCase("null")) {
            if (url != null) {
                setImageDrawable(placeholder);
            }
            url = null;
            loadingState = STATE_IDLE;
            return false;
        }
        if (newUrl.equals(url) && (loadingState == STATE_LOADING || loadingState == STATE_LOADED)) {
            return false;
        }
        if (url == null) {
            placeholder = getDrawable();
        }
        if (!newUrl.equals(url)) {
            setImageDrawable(placeholder);
        }
        url = newUrl;
        loadingState = STATE_IDLE;
        return true;
    }

    private void load() {
        final String target = url;
        Bitmap cached = ImageCache.getInstance().getBitmap(target);
        if (cached != null) {
            deliver(target, cached);
            return;
        }
        loadingState = STATE_LOADING;
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(target);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(target, bitmap);
                    }
                });
            }
        });
    }

    private void deliver(String target, Bitmap bitmap) {
        if (!target.equals(url)) {
            return;
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
            loadingState = STATE_LOADED;
        } else {
            loadingState = STATE_FAILED;
        }
        if (onImageLoadedListener != null) {
            onImageLoadedListener.onImageLoaded(target, bitmap);
        }
    }

    /** Runs on a loader thread. */
    private static Bitmap fetch(String url) {
        try {
            File file = FileCache.getInstance().getFile(url);
            if (file == null) {
                file = FileCache.getInstance().put(url, download(url));
            }
            if (file == null) {
                return null;
            }
            Bitmap bitmap = decode(file);
            ImageCache.getInstance().putBitmap(url, bitmap);
            return bitmap;
        } catch (IOException e) {
            Log.d("AsyncImageView", "cannot load " + url + ": " + e);
            return null;
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Decodes from streams it opens itself (decodeFile's own close fails on the test JVM). */
    private static Bitmap decode(File file) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }
}
