/*
 * Caches the latest most-used-apps response as one serialized row with the fixed _id 1. save
 * overwrites that row, and getMostUsed deserializes it back. Failures are swallowed.
 */
package cn.ralravex.applestore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.buding.common.util.SerializeUtil;
import cn.ralravex.applestore.model.MostUsedApp;

public class MostUsedAppDao extends BaseDao{

	public static DbTable TABLE = new DbTable("most_used_app","CREATE TABLE most_used_app (_id LONG PRIMARY KEY, _data TEXT )                                                                     ");;
	
	public MostUsedAppDao(Context context){
		super(context);
	}
	
	@Override
	protected String getTableName() {
		return "most_used_app";
	}

	/**
	 * Returns null when nothing is stored, when the text does not deserialize to a MostUsedApp, or
	 * when the query fails.
	 */
	public MostUsedApp getMostUsed(){
		MostUsedApp result = null;
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select * from most_used_app", null);
			if (cursor.moveToNext()) {
				String dataStr = cursor.getString(cursor.getColumnIndex("_data"));
				Object obj = SerializeUtil.deserialize(dataStr);
				if (obj instanceof MostUsedApp) {
					result = (MostUsedApp) obj;
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	public void save(MostUsedApp data){
		// Responses without data are not stored, so an empty fetch keeps the previous cache.
		if(data != null && data.data != null){
			try{
				SQLiteDatabase db = getDatabase();
				ContentValues cv = new ContentValues();
				cv.put("_data", SerializeUtil.serialize(data));
				cv.put("_id", 1);
				// The fixed _id with replace-on-conflict overwrites the previous row instead of
				// adding another.
				db.insertWithOnConflict("most_used_app", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}catch(Exception e){}
		}
	}
}
