/*
 * Caches the whole genre list as one serialized Genres object in a single row of genres, and hands
 * it back as a list of GenresModel.
 */
package cn.ralravex.applestore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.buding.common.util.SerializeUtil;
import cn.ralravex.applestore.model.Genres;
import cn.ralravex.applestore.model.Genres.GenresModel;

import java.util.ArrayList;
import java.util.List;

public class GenresDao extends BaseDao {

	public static DbTable TABLE = new DbTable(
			"genres",
			"CREATE TABLE genres (_id LONG PRIMARY KEY, _data TEXT )                                                                     ");

	public GenresDao(Context context) {
		super(context);
	}

	public List<GenresModel> getGenres() {
		List<GenresModel> genres = new ArrayList<GenresModel>();
		Cursor cursor = null;

		try {
			cursor = getDatabase().query("genres", null, null, null,
					null, null, null);
			// Only the first row is read, since saveGenres keeps just one row. The list stays
			// empty when the table is empty, the value is not Genres, its data array is null or
			// empty, or a step throws.
			if (cursor.moveToNext()) {
				Object obj = SerializeUtil
						.deserialize(cursor.getString(cursor.getColumnIndex("_data")));
				if (obj instanceof Genres) {
					Genres allGenres = (Genres) obj;

					if (allGenres != null && allGenres.data != null
							&& allGenres.data.length > 0) {
						genres.clear();
						for (GenresModel genre : allGenres.data) {
							genres.add(genre);
						}
					}
				}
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

		return genres;
	}

	public void saveGenres(Genres genres) {
		if (genres == null) 
			return;
		try {
			SQLiteDatabase db = getDatabase();
			ContentValues values = new ContentValues();
			values.put("_data", SerializeUtil.serialize(genres));
			// A fixed key means each save replaces the previous list instead of adding a row.
			values.put("_id", "1");
			db.insertWithOnConflict("genres", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {

		}
	}

	@Override
	protected String getTableName() {
		return "genres";
	}
}
