// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Decoded images in memory by URL (limited by size), with their downloaded files kept in
 * FileCache.
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, Bitmap> memory;

    private ImageCache() {
        int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        memory = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap getBitmap(String url) {
        return url == null ? null : memory.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            memory.put(url, bitmap);
        }
    }

    /** The downloaded file of the image, or null when it is not on disk. */
    public File getCachedFile(String url) {
        return FileCache.getInstance().getFile(url);
    }
}
