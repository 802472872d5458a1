package cn.ralravex.applestore.database;

/**
 * A table's name and its CREATE statement, registered in AppDatabaseHelper.
 */
public class DbTable {

    public final String name;

    /**
     * The CREATE statement; the table it creates must match name.
     */
    public final String sql;

    public DbTable(String name, String sql) {
        this.name = name;
        this.sql = sql;
    }
}
