// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.net;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends HttpRequests with HttpURLConnection (the JVM's default proxy selection applies).
 */
public class BaseHttpsManager {

    /** Application context used for caches and device parameters; set by the app. */
    public static Context context;

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * Returns the response (also for error statuses), or null when no response came.
     */
    public static HttpResponse sendRequest(HttpRequest request) {
        if (request == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (request.getRequestType() == 0) {
                conn.setRequestMethod("GET");
            } else {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(request.toString().getBytes("UTF-8"));
                out.close();
            }
            HttpResponse res = new HttpResponse();
            res.statusCode = conn.getResponseCode();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                if (h.getKey() != null && h.getValue() != null && !h.getValue().isEmpty()) {
                    res.headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            InputStream in = res.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            res.body = in == null ? "" : readText(in, charsetOf(conn.getContentType()));
            return res;
        } catch (IOException e) {
            Log.w("BaseHttpsManager", "request failed: " + request.getUrl(), e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    private static String readText(InputStream in, String charset) throws IOException {
        try {
            return new String(in.readAllBytes(), charset);
        } finally {
            in.close();
        }
    }
}
