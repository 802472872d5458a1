/*
 * Records which comments have been praised, as a table of bare ids with no other data.
 */
package cn.ralravex.applestore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CommentPraiseDao extends BaseDao {

    public static DbTable TABLE = new DbTable(
            "comment_praise",
            "CREATE TABLE comment_praise(_id LONG PRIMARY KEY )                                                                     "
    );

    public CommentPraiseDao(Context context) {
        super(context);
    }

    public List<Long> getPraiseIds() {
        Cursor cursor = null;

        List<Long> ids = null;
        try {
            cursor = getDatabase().query("comment_praise",
                    null, null, null, null, null,
                    "_id desc");

            // ids is created only after the query returns, so a failed query or a null database
            // gives null, while a failure inside the loop gives the ids read so far; otherwise the
            // ids come back in descending order.
            ids = new ArrayList<>();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                ids.add(id);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return ids;
    }

    public void addPraise(long id) {
        try {
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("_id", id);
            // CONFLICT_REPLACE means adding an id that is already stored still leaves a single row
            // for it; failures are swallowed.
            db.insertWithOnConflict("comment_praise",
                    null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        }
    }

    @Override
    protected String getTableName() {
        return "comment_praise";
    }
}
