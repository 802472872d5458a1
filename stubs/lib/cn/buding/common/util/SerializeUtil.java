// Stand-in for the maker's support library (cn.buding.common), written from this app's calls.
package cn.buding.common.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from Base64 text, for SQLite TEXT columns and preferences.
 */
public class SerializeUtil {

    /** Returns null when the object is null or cannot be serialized. */
    public static String serialize(Object object) {
        if (object == null) {
            return null;
        }
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(buf);
            out.writeObject(object);
            out.close();
            return Base64.encodeToString(buf.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.debug("SerializeUtil", "serialize failed: " + e);
            return null;
        }
    }

    /** Returns null for null, empty or unreadable text. */
    public static Object deserialize(String text) {
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.debug("SerializeUtil", "deserialize failed: " + e);
            return null;
        }
    }
}
