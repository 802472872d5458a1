/*
 * Base for the table DAOs: each subclass names its table, and this class supplies deleting all
 * rows, counting rows and the shared writable database from AppDatabaseHelper.
 */
package cn.ralravex.applestore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public abstract class BaseDao {

    protected Context context;

    public BaseDao(Context context) {
        // Keeps only the application context, so a DAO created from an activity does not hold on
        // to it.
        this.context = context.getApplicationContext();
    }

    protected abstract String getTableName();

    public void clear() {
        try {
            SQLiteStatement stmt = getDatabase().compileStatement("delete from " + getTableName());
            stmt.execute();
            stmt.close();
        } catch (Exception e) {

        }
    }
    /**
     * Returns 0 on any failure, including a null database.
     */
    public int count() {
        int c = 0;
        try {
            SQLiteStatement stmt = getDatabase().compileStatement("select count(*) from " +getTableName());
            c = (int) stmt.simpleQueryForLong();
            stmt.close();
        } catch (Exception e) {

        }
        return c;
    }

    protected SQLiteDatabase getDatabase() {
        AppDatabaseHelper helper = AppDatabaseHelper.getInstance(context);
        if (helper == null)
            return null;

        return helper.getWritableDatabase();
    }
}
