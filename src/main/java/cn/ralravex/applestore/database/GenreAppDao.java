/*
 * Caches one serialized GenreData per genre in genres_app, keyed by the genre id taken from its
 * data.
 */
package cn.ralravex.applestore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.buding.common.util.SerializeUtil;
import cn.ralravex.applestore.model.GenreData;

public class GenreAppDao extends BaseDao{
	public static DbTable TABLE = new DbTable(
			"genres_app",
			"CREATE TABLE genres_app (_id INTEGER PRIMARY KEY, _data TEXT )                                                                     ");

	public GenreAppDao(Context context) {
		super(context);
	}

	public GenreData getGenre(int id) {

		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery(
					"select * from genres_app where _id = ?", new String[] { "" + id });
			// Returns null when no row has the id, when the value is not GenreData, or when any
			// step throws.
			if (cursor.moveToNext()) {
				Object obj = SerializeUtil.deserialize(cursor.getString(cursor
						.getColumnIndex("_data")));

				if (obj instanceof GenreData)
					return (GenreData) obj;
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

	public void saveGenre(GenreData genre) {
		// data must be non-null because the row key, genre_id, is read from it; a save for a genre
		// already stored replaces its row.
		if (genre == null || genre.data == null)
			return;
		try {
			SQLiteDatabase db = getDatabase();
			ContentValues values = new ContentValues();
			values.put("_data", SerializeUtil.serialize(genre));
			values.put("_id", genre.data.genre_id);
			db.insertWithOnConflict("genres_app", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {

		}
	}

	@Override
	protected String getTableName() {
		return "genres_app";
	}
	
}
