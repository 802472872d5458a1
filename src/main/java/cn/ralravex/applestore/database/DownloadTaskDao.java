/*
 * Persists download tasks in one table, one row per URL, with each whole task stored as a
 * serialized string. Reads deserialize every row back into a task. Each operation swallows its
 * exceptions, so a failure shows up to callers only as an empty or shorter list, or as a write
 * that did not happen.
 */
package cn.ralravex.applestore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.buding.common.util.SerializeUtil;
import cn.ralravex.applestore.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores download tasks as serialized blobs keyed by their URL.
 */
public class DownloadTaskDao extends BaseDao {

    public static DbTable TABLE = new DbTable("download_task",
            "CREATE TABLE download_task (_id TEXT PRIMARY KEY, _data TEXT )");

    public DownloadTaskDao(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "download_task";
    }

    public List<DownloadTask> getAll() {
        List<DownloadTask> result = new ArrayList<DownloadTask>();
        Cursor c = null;
        try {
            c = getDatabase().rawQuery("select * from download_task", null);
            while (c.moveToNext()) {
                // A row that deserializes to anything other than a DownloadTask is skipped; an
                // exception partway through the scan ends it and returns the tasks read so far.
                Object obj = SerializeUtil.deserialize(c.getString(c.getColumnIndex("_data")));
                if (obj instanceof DownloadTask) {
                    result.add((DownloadTask) obj);
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public void save(DownloadTask task) {
        // A task without a URL has no key to store under, so it is dropped silently.
        if (task == null || task.getUrl() == null)
            return;
        try {
            ContentValues cv = new ContentValues();
            cv.put("_id", task.getUrl());
            cv.put("_data", SerializeUtil.serialize(task));
            // The URL is the primary key, so CONFLICT_REPLACE overwrites an existing row for that
            // URL: saving the same task again updates it rather than adding a duplicate.
            getDatabase().insertWithOnConflict("download_task", null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        }
    }

    public void delete(String url) {
        if (url == null)
            return;
        try {
            // Deleting a URL that has no row affects nothing and raises no error.
            getDatabase().delete("download_task", "_id=?", new String[] { url });
        } catch (Exception e) {
        }
    }
}
