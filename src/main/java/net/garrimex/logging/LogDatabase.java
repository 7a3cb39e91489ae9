/*
 * Supplies one lazily created SQLite helper for stored log messages. It is configured by an
 * anonymous DatabaseConfig that is passed to BaseSQLiteHelper's constructor. The config names the
 * database, fixes its version at 1, and supplies one create statement and one table name for
 * LOG_MESSAGES, whose TIMESTAMP, MESSAGE, LEVEL and STACKTRACE columns are all text.
 */
package net.garrimex.logging;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garrimex.core.db.BaseSQLiteHelper;
import net.garrimex.core.db.DatabaseConfig;
import net.garrimex.core.db.Migration;
import net.garrimex.core.db.MigrationStep;
import net.garrimex.settings.LocaleManager;

public class LogDatabase extends BaseSQLiteHelper {

    public LogDatabase(Context context, DatabaseConfig config) {
        super(context, config);
    }

    private static class Holder {
        /**
         * Built when the JVM first initializes Holder, on the first getInstance call, so
         * LocaleManager must already hold the application context by then.
         */
        static final LogDatabase instance = new LogDatabase(LocaleManager.getInstance().getAppContext(), new DatabaseConfig() {

            @Override
            public String getDatabaseName() {
                return "LoggerDatabase";
            }

            @Override
            public int getDatabaseVersion() {
                return 1;
            }

            @Override
            public List<String> getCreateStatements() {
                return Collections.singletonList("CREATE TABLE IF NOT EXISTS LOG_MESSAGES( TIMESTAMP TEXT, MESSAGE TEXT, LEVEL TEXT, STACKTRACE TEXT);");
            }

            @Override
            public List<String> getTableNames() {
                return Collections.singletonList("LOG_MESSAGES");
            }

            @Override
            public List<Migration> getMigrations(int fromVer) {

                // fromVer is not read: every call returns a one-element list holding a
                // MigrationStep built from this same config.
                List<Migration> migrates = new ArrayList<>();
                migrates.add(new MigrationStep(this));

                return migrates;
            }


        });
    }

    public static LogDatabase getInstance() {
        return Holder.instance;
    }

}
