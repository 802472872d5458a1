/*
 * Stores an account's favorite apps as serialized ClassifyAppInfo rows with a list position, so
 * getFavorites returns them in the order saveFavorites received them.
 */
package cn.ralravex.applestore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.buding.common.util.SerializeUtil;
import cn.ralravex.applestore.model.ClassifyAppInfo;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao extends BaseDao {

	/**
	 * _id alone is the primary key, so saving an app id replaces any row with that id, whatever
	 * its account.
	 */
	public static DbTable TABLE = new DbTable(
			"favorite",
			"CREATE TABLE favorite (_id LONG PRIMARY KEY, _account_id TEXT , _position INTEGER , _data TEXT )                                                                     ");

	public FavoriteDao(Context context) {
		super(context);

	}

	public List<ClassifyAppInfo> getFavorites(String accountId) {
		List<ClassifyAppInfo> fav = new ArrayList<ClassifyAppInfo>();

		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery(
					"select * from favorite where _account_id=? order by _position asc ",
					new String[] { accountId });
			// Rows whose data is not a ClassifyAppInfo are skipped; any failure returns the list
			// built so far, which is empty if the query failed.
			while (cursor.moveToNext()) {
				Object obj = SerializeUtil
						.deserialize(cursor.getString(cursor
										.getColumnIndex("_data")));
				if (obj instanceof ClassifyAppInfo)
					fav.add((ClassifyAppInfo) obj);
			}
			
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				try {
					cursor.close();
				} catch (Exception e) {
				}
		}

		return fav;
	}

	public void removeFavorite(long id, String accountId) {
		try {
			// Deletes only when both the app id and the account match.
			getDatabase().delete("favorite",
					"_id =? and _account_id =? ",
					new String[]{""+id,accountId});
		} catch (Exception e) {

		}

	}

	public void saveFavorites(ClassifyAppInfo[] favs, String accountId) {
		if (favs == null || favs.length == 0)
			return;

		try {
			SQLiteDatabase db = getDatabase();
			// One transaction covers the whole array: if any insert or Long.valueOf throws,
			// setTransactionSuccessful is never reached and endTransaction rolls every row back.
			db.beginTransaction();
			try {
				for (int i = 0; i < favs.length; i++) {

					ClassifyAppInfo fav = favs[i];
					ContentValues values = new ContentValues();
					values.put("_data", SerializeUtil.serialize(fav));
					values.put("_id", Long.valueOf(fav.app_id));
					values.put("_account_id", accountId);
					// Positions restart at 0 on each call, so saving [A, B] gives A position 0 and
					// B position 1; stored rows that are not in the array stay as they are.
					values.put("_position", i);
					db.insertWithOnConflict("favorite", null,
							values, SQLiteDatabase.CONFLICT_REPLACE);
				}
				
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected String getTableName() {
		return "favorite";
	}
}
