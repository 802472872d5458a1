/*
 * Keeps the recent search keywords in table search_history, with _id increasing as keywords are
 * saved. getKeywords lists them newest first. saveKeyword moves a repeated keyword to the top and
 * trims the table to ten rows. Failures are swallowed.
 */
package cn.ralravex.applestore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.buding.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao extends BaseDao {

	public static DbTable TABLE = new DbTable("search_history","CREATE TABLE search_history (_id LONG PRIMARY KEY, _data TEXT )                                                                     ");
	
	public SearchHistoryDao(Context context) {
		super(context);
	}

	@Override
	protected String getTableName() {
		return "search_history";
	}
	
	/**
	 * Ordered by _id descending, newest first; null or empty stored values are skipped.
	 */
	public List getKeywords(){
		List result = new ArrayList();
		Cursor c = null;
		try {
			c = getDatabase().query(getTableName(), null,
					null, null, null, null, "_id desc");
			while (c.moveToNext()) {
				String keyword = c.getString(c.getColumnIndex("_data"));
				if(!StringUtil.isEmpty(keyword)){
					result.add(keyword);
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
	
	/**
	 * Used to give each new keyword the next id; any failure leaves 0.
	 */
	public long getMaxId(){
		long result = 0;
		try{
			String sql = "select max(_id) from search_history";
			SQLiteStatement sqLiteStatement = getDatabase().compileStatement(sql);
			result = (int)sqLiteStatement.simpleQueryForLong();
			sqLiteStatement.close();
		}catch(Exception e){}
		
		return result;
	}
	
	/**
	 * A repeated keyword is deleted first, so searching it again moves it to the top. For example,
	 * with ids 1 to 3 and "b" at id 2, "b" is re-inserted at id 4. With 12 rows, the offset of 10
	 * selects the two lowest ids for deletion.
	 */
	public void saveKeyword(String keyword){
		if(!StringUtil.isEmpty(keyword)){
			try{
				SQLiteDatabase db = getDatabase();
				List keywords = getKeywords();
				if(keywords != null && keywords.contains(keyword)){
					db.delete("search_history", "_data=?", new String[]{keyword});
				}
				ContentValues cv = new ContentValues();
				cv.put("_data", keyword);
				long maxId = getMaxId();
				cv.put("_id", maxId + 1);
				db.insertWithOnConflict("search_history", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
				// keep only the 10 newest keywords
				db.execSQL("delete from "
						+ getTableName()
						+ " where (select count( _id ) from "
						+ getTableName()
						+ " )> 10 and _id in (select _id from "
						+ getTableName()
						+ " order by _id desc limit (select count(_id) from "
						+ getTableName() + ") " + "offset " + 10 + " )  ");
			}catch(Exception e){}
		}
	}
}
