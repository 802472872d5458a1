// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.buding.common.net.BaseHttpsManager;
import cn.buding.common.util.HashUtil;

/**
 * Files stored by URL under the app's cache folder (the JVM temp folder before any context is
 * known).
 */
public class FileCache {

    private static FileCache instance;

    private static Context appContext;

    public static synchronized FileCache getInstance() {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    /** Gives the cache the app context whose cache folder it uses. */
    public static synchronized void setContext(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
        }
    }

    private File dir() {
        Context context = appContext != null ? appContext : BaseHttpsManager.context;
        File base = context != null ? context.getCacheDir()
                : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "file_cache");
    }

    /** The stored file for the URL, or null. */
    public File getFile(String url) {
        if (url == null) {
            return null;
        }
        File file = new File(dir(), HashUtil.hash(url));
        return file.isFile() ? file : null;
    }

    /** Stores the bytes for the URL and returns the file, or null when it cannot be written. */
    public File put(String url, byte[] data) {
        File dir = dir();
        dir.mkdirs();
        File file = new File(dir, HashUtil.hash(url));
        File tmp = new File(dir, file.getName() + ".tmp" + Thread.currentThread().getId());
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return null;
            }
            return file;
        } catch (IOException e) {
            tmp.delete();
            return null;
        }
    }
}
