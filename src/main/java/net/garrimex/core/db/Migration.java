package net.garrimex.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * One upgrade step of a database.
 */
public interface Migration {
    void migrate(SQLiteDatabase db);
}
