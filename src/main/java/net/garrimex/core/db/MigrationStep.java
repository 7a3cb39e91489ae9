package net.garrimex.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Drops the config's tables and creates them again: the stored content is a cache that the server
 * can send again.
 */
public class MigrationStep implements Migration {
    private final DatabaseConfig config;

    public MigrationStep(DatabaseConfig config) {
        this.config = config;
    }

    @Override
    public void migrate(SQLiteDatabase db) {
        for (String table : config.getTableNames()) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        for (String sql : config.getCreateStatements()) {
            db.execSQL(sql);
        }
    }
}
