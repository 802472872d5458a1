/*
 * Owns the single SQLite database, named appstore at schema version 18, that the DAOs share. Each
 * DAO's table is registered in a static list. onCreate creates the tables in registration order.
 * Any version change, up or down, drops them all and creates them again, which discards the cached
 * rows.
 */
package cn.ralravex.applestore.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class AppDatabaseHelper extends SQLiteOpenHelper {
	private static AppDatabaseHelper instance;

	/**
	 * Tables that onCreate creates and onUpgrade drops; a table not listed here is neither created
	 * nor dropped.
	 */
	private static List<DbTable> registeredTables = new ArrayList<DbTable>();

	static {
		registerTable(AdvertDao.TABLE);
		registerTable(SearchHistoryDao.TABLE);
		registerTable(IndexAppDateDao.TABLE);
		registerTable(ClassifyAppDao.TABLE);
		registerTable(GenresDao.TABLE);
		registerTable(FavoriteDao.TABLE);
		registerTable(MostUsedAppDao.TABLE);
		registerTable(GenreAppDao.TABLE);
		registerTable(UpdateAppDao.TABLE);
		registerTable(CommentPraiseDao.TABLE);
		registerTable(CommentDao.TABLE);
		registerTable(DownloadTaskDao.TABLE);
	}

	private AppDatabaseHelper(Context context) {
		super(context, "appstore", null, 18);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static synchronized AppDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Built on the application context so the shared instance holds no activity;
			// write-ahead logging is turned on once, on API 11 and above.
			instance = new AppDatabaseHelper(context.getApplicationContext());

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				SQLiteDatabase db = instance.getWritableDatabase();
				if (db != null)
					db.enableWriteAheadLogging();
			}
		}

		return instance;
	}

	private static void registerTable(DbTable table) {
		registeredTables.add(table);
	}

	// the shared helper is never closed
	@Override
	public synchronized void close() {
	}

	/**
	 * Both getters return null instead of throwing when opening fails, so DAO callers must cope
	 * with a null database.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		try {
			return super.getReadableDatabase();
		} catch (Throwable t) {

			return null;
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		try {
			return super.getWritableDatabase();
		} catch (Throwable t) {

			return null;
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (DbTable table : registeredTables) {
			// An SQLException for one table is ignored so the remaining tables are still created.
			try {
				db.execSQL(table.sql);
			} catch (SQLException e) {

			}
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	// drops every registered table and creates them again
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (DbTable table : registeredTables) {
			try {
				db.execSQL("DROP TABLE IF EXISTS " + table.name);
			} catch (SQLException e) {

			}
		}

		onCreate(db);
	}

}
