/*
 * Holds the current set of apps that have updates, stored as serialized ClassifyAppInfo keyed by
 * app id in table update_app. replaceAll swaps in a whole new set, and getAll reads it back.
 * Failures are swallowed.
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

public class UpdateAppDao extends BaseDao {

	public UpdateAppDao(Context context) {
		super(context);
	}
	
	public static DbTable TABLE = new DbTable("update_app","CREATE TABLE update_app (_id LONG PRIMARY KEY, _data TEXT )                                                                     ");

	@Override
	protected String getTableName() {
		return "update_app";
	}

	/**
	 * No ORDER BY is used, so the order is whatever SQLite returns; rows that do not deserialize
	 * to a ClassifyAppInfo are skipped.
	 */
	public List getAll(){
		List result = new ArrayList();
		Cursor c = null;
		try{
			c = getDatabase().rawQuery("select * from update_app", null);
			while(c.moveToNext()){
				String dataStr = c.getString(c.getColumnIndex("_data"));
				Object obj = SerializeUtil.deserialize(dataStr);
				if(obj instanceof ClassifyAppInfo){
					result.add((ClassifyAppInfo)obj);
				}
			}
		}catch(Exception e){
			
		}finally{
			try{
				if(c != null){
					c.close();
				}
			}catch(Exception e){}
		}
		return result;
	}
	
	/**
	 * A null or empty array just empties the table. Otherwise the table is cleared and every entry
	 * is inserted in one transaction; a repeated app_id keeps the last entry.
	 */
	public void replaceAll(ClassifyAppInfo[] datas){
		if(datas == null || datas.length == 0){
			clear();
		}else{
			try{
				clear();
				SQLiteDatabase db = getDatabase();
				db.beginTransaction();
				try{
					for(int i = 0 ; i < datas.length ; i++){
						ClassifyAppInfo info = datas[i];
						ContentValues cv = new ContentValues();
						cv.put("_data", SerializeUtil.serialize(info));
						cv.put("_id", info.app_id);
						db.insertWithOnConflict("update_app", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
					}
					// Without this mark, endTransaction rolls back all inserts, for example when
					// one entry fails to serialize.
					db.setTransactionSuccessful();
				}finally{
					db.endTransaction();
				}
			}catch(Exception e){}
		}
	}
}
