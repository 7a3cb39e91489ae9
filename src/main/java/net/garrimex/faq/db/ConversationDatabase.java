/*
 * Provides a single SQLite helper, created on first use, that keeps bot replies in one table. The
 * anonymous DatabaseConfig supplies the create statement, the table name, a one-step migration
 * list, version 1 and the database name to BaseSQLiteHelper, which does the opening and upgrading.
 */
package net.garrimex.faq.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.garrimex.core.db.BaseSQLiteHelper;
import net.garrimex.core.db.DatabaseConfig;
import net.garrimex.core.db.Migration;
import net.garrimex.core.db.MigrationStep;
import net.garrimex.settings.LocaleManager;

public class ConversationDatabase extends BaseSQLiteHelper {
    private ConversationDatabase(Context context, DatabaseConfig config) {
        super(context, config);
    }

    public static ConversationDatabase getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        /**
         * The context comes from LocaleManager at first use, so LocaleManager must already hold
         * the application context before getInstance is called.
         */
        static final ConversationDatabase instance = new ConversationDatabase(LocaleManager.getInstance().getAppContext(), new DatabaseConfig() {
            @Override
            public List<String> getCreateStatements() {
                // time_stamp is UNIQUE, so a second reply stored with the same millisecond
                // timestamp conflicts with the first. What happens then depends on how the insert
                // is issued.
                return Collections.singletonList("CREATE TABLE elva_bot (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "uid TEXT NOT NULL, " +
                        "app_id TEXT NOT NULL, " +
                        "app_server TEXT NOT NULL, " +
                        "time_stamp INTEGER UNIQUE," +
                        "raw_response TEXT NOT NULL);");
            }

            @Override
            public List<String> getTableNames() {
                return Collections.singletonList("elva_bot");
            }

            @Override
            public List<Migration> getMigrations(int version) {
                List<Migration> steps = new ArrayList<>();
                // The same single MigrationStep is returned for any requested version, since the
                // argument is not read.
                steps.add(new MigrationStep(this));
                return steps;
            }

            @Override
            public int getDatabaseVersion() {
                return 1;
            }

            @Override
            public String getDatabaseName() {
                return "ConversationDatabase";
            }
        });
    }
}
