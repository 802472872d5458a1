// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * String checks (open for subclasses that add their own helpers).
 */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** Not null and not only whitespace. */
    public static boolean isNotBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    /** An absolute http or https URL with a host. */
    public static boolean isValidUrl(String text) {
        if (text == null) {
            return false;
        }
        try {
            URL url = new URL(text.trim());
            String protocol = url.getProtocol();
            return ("http".equals(protocol) || "https".equals(protocol))
                    && !isEmpty(url.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
