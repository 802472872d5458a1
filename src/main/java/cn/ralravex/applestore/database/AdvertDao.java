/*
 * Reads a cached advert from the ad table, where each row holds a serialized Advert in _data under
 * an _id.
 */
package cn.ralravex.applestore.database;

import android.content.Context;
import android.database.Cursor;

import cn.buding.common.util.SerializeUtil;
import cn.buding.common.util.StringUtil;
import cn.ralravex.applestore.model.Advert;

public class AdvertDao extends BaseDao {

    public static DbTable TABLE = new DbTable(
            "ad",
            "CREATE TABLE ad (_id LONG PRIMARY KEY, _data TEXT )                                                                     "
    );

    public AdvertDao(Context context) {
        super(context);
    }

    public Advert getAdvert() {
        Advert result = null;
        Cursor cursor = null;
        try {
            // Sorted by _id descending, so only the row with the highest _id is read; an empty
            // table yields null.
            cursor = getDatabase().query("ad", null, null, null, null, null,
                    "_id desc");
            if (cursor.moveToNext()) {
                String advString = cursor
                        .getString(cursor.getColumnIndex("_data"));
                // An empty _data string, a value that is not an Advert, or any exception,
                // including one from a null database out of getDatabase, all return null.
                if (StringUtil.isEmpty(advString))
                    return null;
                Object obj = SerializeUtil.deserialize(advString);
                if (!(obj instanceof Advert))
                    return null;
                result = (Advert) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    @Override
    protected String getTableName() {
        return "ad";
    }

}
