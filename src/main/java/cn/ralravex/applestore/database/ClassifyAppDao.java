/*
 * Persists the saved state of each app entry as serialized ClassifyAppInfo text in table
 * index_app_sstate, keyed by app id. A position column records the order in which entries were
 * first saved. save inserts new entries with the next position and updates existing ones in place,
 * and getAll returns them newest-position first. Every database failure is swallowed, giving null,
 * an empty list, or no change.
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

public class ClassifyAppDao extends BaseDao {
	
	public ClassifyAppDao(Context context) {
		super(context);
	}

	/**
	 * Columns: _id holds the app id, _position the first-save order, and _data the serialized
	 * entry.
	 */
	public static DbTable TABLE = new DbTable("index_app_sstate","CREATE TABLE index_app_sstate (_id LONG PRIMARY KEY, _position INTEGER, _data TEXT )                                                                     ");
			
	@Override
	protected String getTableName() {
		return "index_app_sstate";
	}
	
	/**
	 * Returns null when there is no row, when the text does not deserialize to a ClassifyAppInfo,
	 * or when the query fails.
	 */
	public ClassifyAppInfo findByAppId(long appId){
		ClassifyAppInfo result = null;
		Cursor c = null;
		try {
			c = getDatabase().rawQuery(
					"select * from index_app_sstate where _id =? ",
					new String[] { appId + "" });
			if (c.moveToNext()) {
				String str = c.getString(c.getColumnIndex("_data"));
				Object obj = SerializeUtil.deserialize(str);
				if(obj instanceof ClassifyAppInfo){
					result = (ClassifyAppInfo) obj;
				}
			}
		} catch (Exception e) {
		}finally{
			try{
				if(c != null){
					c.close();
				}
			}catch(Exception e){}
		}
		
		return result;
	}
	
	public List getAll(){
		List result = new ArrayList();
		Cursor cursor = null;
		try{
			// Descending position puts the most recently first-saved app first; rows that do not
			// deserialize to a ClassifyAppInfo are skipped.
			cursor = getDatabase().rawQuery("select * from index_app_sstate order by _position desc ", null);
	        while(cursor.moveToNext()){
	        	String dataStr = cursor.getString(cursor.getColumnIndex("_data"));
	        	Object obj = SerializeUtil.deserialize(dataStr);
	        	if(obj instanceof ClassifyAppInfo){
	        		result.add((ClassifyAppInfo)obj);
	        	}
	        }
		}catch(Exception e){
		}finally{
			try{
				if(cursor != null){
					cursor.close();
				}
			}catch(Exception e){}
		}
        
        return result;
	}
	
	public void save(ClassifyAppInfo info){
		if(info != null){
			try{
				// Looks up an existing row so that an update keeps that row's original position.
				ClassifyAppInfo old = findByAppId(info.app_id);
				SQLiteDatabase db = getDatabase();
				ContentValues cv = new ContentValues();
				cv.put("_data", SerializeUtil.serialize(info));
				cv.put("_id", info.app_id);
				if(old == null){
					// The new position is one more than count(); for example, with 3 rows the new
					// entry gets position 4 and sorts first.
					cv.put("_position", count() + 1);
					db.insertWithOnConflict("index_app_sstate", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				}else{
					db.update("index_app_sstate", cv, "_id =? ", new String[]{info.app_id + ""});
				}
			}catch(Exception e){}
		}
	}
	
	public void deleteByAppId(ClassifyAppInfo info){
		if(info != null){
			try{
				SQLiteDatabase db = getDatabase();
				db.delete("index_app_sstate", "_id=?", new String[]{info.app_id + ""});
			}catch(Exception e){}
		}
	}
}
