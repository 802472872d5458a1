/*
 * Caches one serialized Comment per app in the comment table, using the app id as _id. saveComment
 * writes or replaces that row and getComment reads it back.
 */
package cn.ralravex.applestore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.buding.common.util.SerializeUtil;
import cn.ralravex.applestore.model.Comment;

public class CommentDao extends BaseDao {

    public static DbTable TABLE = new DbTable(
            "comment",
            "CREATE TABLE comment (_id LONG PRIMARY KEY, _data TEXT )                                                                     "
    );

    public CommentDao(Context context) {
        super(context);
    }

    public Comment getComment(long appId) {
        Comment result = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().query("comment",
                    null, "_id=?", new String[] { "" + appId }, null, null, null);

            // At most one row matches the key; no row, a value that is not a Comment, or any
            // exception gives null.
            if (cursor.moveToNext()) {
                String dataStr = cursor
                        .getString(cursor.getColumnIndex("_data"));
                Object obj = SerializeUtil.deserialize(dataStr);
                if (!(obj instanceof Comment))
                    return null;
                result = (Comment) obj;
            }
        } catch (Exception e) {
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

    /**
     * A null comment is ignored and failures are swallowed. The trim statement below deletes rows
     * only when the table holds more than 100: with 105 rows, ordering by _id descending and
     * skipping 100 leaves the 5 rows with the lowest _id as the ones it names.
     */
    public void saveComment(Comment comment, long appId) {
        if (null != comment) {
            try {
                SQLiteDatabase db = getDatabase();
                ContentValues values = new ContentValues();
                values.put("_data", SerializeUtil.serialize(comment));
                values.put("_id", appId);
                // CONFLICT_REPLACE makes a second save for the same app id overwrite the earlier
                // row.
                db.insertWithOnConflict("comment",
                        null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);

                // statement to keep only the newest 100 rows; it is built but not executed
                String deleteSql = "delete from " + getTableName() +
                        " where (select count( _id ) from " + getTableName() + " )> 100" +
                        " and _id in (" +
                        "select _id from " + getTableName() + " order by _id desc limit (select count(_id) from " + getTableName() +
                        ") offset 100" +
                        " )  ";
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected String getTableName() {
        return "comment";
    }
}
