/*
 * Opens the database that its DatabaseConfig names and versions. On first creation it runs every
 * create statement. When the version rises, it runs the migrations the config returns for the old
 * version, in list order. clearTables empties the tables but keeps the schema.
 */
package net.garrimex.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper driven by a DatabaseConfig.
 */
public class BaseSQLiteHelper extends SQLiteOpenHelper {
    private final DatabaseConfig config;

    public BaseSQLiteHelper(Context context, DatabaseConfig config) {
        super(context, config.getDatabaseName(), null, config.getDatabaseVersion());
        this.config = config;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : config.getCreateStatements()) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper runs onUpgrade inside a transaction, so a failing migration rolls back
        // the whole upgrade.
        for (Migration migration : config.getMigrations(oldVersion)) {
            migration.migrate(db);
        }
    }

    /**
     * Deletes every row of every table of the config.
     */
    public synchronized void clearTables() {
        // getWritableDatabase may run onCreate or onUpgrade first. The method is synchronized so
        // that two clears do not interleave.
        SQLiteDatabase db = getWritableDatabase();
        for (String table : config.getTableNames()) {
            db.delete(table, null, null);
        }
    }
}
