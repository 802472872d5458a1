// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Response bodies stored on disk by URL, each with the time it was stored. The per-request
 * "timestamp" query parameter is left out of the key, so a repeated query finds its entry.
 */
public class ResponseCache {

    private static ResponseCache instance;

    private final File dir;

    private ResponseCache(File dir) {
        this.dir = dir;
    }

    /** Without a context (none given yet) the cache stores nothing. */
    public static synchronized ResponseCache getInstance(Context context) {
        if (instance == null || instance.dir == null) {
            File dir = context == null ? null : new File(context.getCacheDir(), "response_cache");
            instance = new ResponseCache(dir);
        }
        return instance;
    }

    /**
     * Returns the stored body, or null; when found, storedAt (if given) is set to the time it was
     * stored.
     */
    public synchronized String get(String url, Date storedAt) {
        File file = fileFor(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            String content = read(file);
            int nl = content.indexOf('\n');
            if (nl < 0) {
                return null;
            }
            long time = Long.parseLong(content.substring(0, nl));
            if (storedAt != null) {
                storedAt.setTime(time);
            }
            return content.substring(nl + 1);
        } catch (IOException e) {
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public synchronized void put(String url, String body) {
        File file = fileFor(url);
        if (file == null || body == null) {
            return;
        }
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write((TimeUtil.currentTimeMillis() + "\n" + body).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtil.debug("ResponseCache", "cannot store " + url + ": " + e);
        }
    }

    private File fileFor(String url) {
        if (dir == null || url == null) {
            return null;
        }
        return new File(dir, HashUtil.hash(cacheKey(url)));
    }

    static String cacheKey(String url) {
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder key = new StringBuilder(url.substring(0, q + 1));
        boolean first = true;
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.startsWith("timestamp=") || pair.equals("timestamp")) {
                continue;
            }
            if (!first) {
                key.append('&');
            }
            key.append(pair);
            first = false;
        }
        return key.toString();
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
