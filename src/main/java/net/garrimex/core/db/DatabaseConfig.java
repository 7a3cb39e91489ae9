package net.garrimex.core.db;

import java.util.List;

/**
 * Describes one SQLite database: its name, version, tables and upgrade steps.
 */
public interface DatabaseConfig {
    String getDatabaseName();

    int getDatabaseVersion();

    List<String> getCreateStatements();

    /** Every table that the create statements make. */
    List<String> getTableNames();

    List<Migration> getMigrations(int oldVersion);
}
