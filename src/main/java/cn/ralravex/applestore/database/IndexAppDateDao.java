/*
 * Caches a single serialized IndexApp in index_app_date, always under _id 1, so each save replaces
 * the previous one.
 */
package cn.ralravex.applestore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.buding.common.util.SerializeUtil;
import cn.ralravex.applestore.model.IndexApp;

public class IndexAppDateDao extends BaseDao {

	public static DbTable TABLE = new DbTable(
			"index_app_date",
			"CREATE TABLE index_app_date (_id LONG PRIMARY KEY, _data TEXT )                                                                     ");

	public IndexAppDateDao(Context context) {
		super(context);
	}

	public IndexApp getIndexApp() {
		IndexApp result = null;
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery(
					"select * from index_app_date", null);
			// Reads only the first row; an empty table, a value that is not an IndexApp, or any
			// exception gives null.
			if (cursor.moveToNext()) {
				Object obj = SerializeUtil
						.deserialize(cursor.getString(cursor.getColumnIndex("_data")));
				if (!(obj instanceof IndexApp))
					return null;
				result = (IndexApp) obj;
				return result;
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
		return null;
	}

	public void saveIndexApp(IndexApp indexApp) {
		// Null input or null data is ignored, so this method never replaces a cached value with an
		// empty one.
		if (indexApp == null || indexApp.data == null)
			return;

		try {
			SQLiteDatabase db = getDatabase();
			ContentValues values = new ContentValues();
			values.put("_data", SerializeUtil.serialize(indexApp));
			values.put("_id", 1);
			db.insertWithOnConflict("index_app_date", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {

		}
	}

	@Override
	protected String getTableName() {
		return "index_app_date";
	}
}
