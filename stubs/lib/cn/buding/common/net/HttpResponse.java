// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.net;

import java.util.Map;
import java.util.TreeMap;

/**
 * Status, headers (first value per name; names match in any case, as in HTTP) and body text.
 */
public class HttpResponse {

    public int statusCode;

    public String body;

    public Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public String getHeader(String name) {
        return headers.get(name);
    }
}
