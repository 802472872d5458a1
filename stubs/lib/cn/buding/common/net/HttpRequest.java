// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * URL, parameters (kept in insertion order) and headers of one HTTP request. Request type 0 sends
 * the parameters as the query string of a GET; any other type posts them as a form body.
 */
public class HttpRequest {

    private final String baseUrl;
    private int requestType;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public HttpRequest(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addParam(String name, String value) {
        params.put(name, value == null ? "" : value);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The URL the request goes to (with the query string for type 0). */
    public String getUrl() {
        return buildUrl(requestType == 0, true);
    }

    String buildUrl(boolean withParams, boolean encode) {
        String query = buildQuery(encode);
        if (!withParams || query.length() == 0) {
            return baseUrl;
        }
        return baseUrl + (baseUrl.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    private String buildQuery(boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode ? encode(e.getKey()) : e.getKey()).append('=')
                    .append(encode ? encode(e.getValue()) : e.getValue());
        }
        return sb.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** The parameters as an URL-encoded form string. */
    @Override
    public String toString() {
        return buildQuery(true);
    }
}
