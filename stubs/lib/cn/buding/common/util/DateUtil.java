// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTP date parsing.
 */
public class DateUtil {

    private static final String[] HTTP_DATE_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz", // RFC 1123
            "EEEE, dd-MMM-yy HH:mm:ss zzz", // RFC 850
            "EEE MMM d HH:mm:ss yyyy" // asctime
    };

    /** Milliseconds of an HTTP date header value, or -1 when it cannot be read. */
    public static long parseDate(String text) {
        if (StringUtil.isEmpty(text)) {
            return -1;
        }
        for (String pattern : HTTP_DATE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return format.parse(text.trim()).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return -1;
    }
}
