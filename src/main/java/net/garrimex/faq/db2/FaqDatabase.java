/*
 * Defines the SQLite schema for the FAQ store and exposes it as a lazily created singleton. The
 * anonymous DatabaseConfig passed to BaseSQLiteHelper supplies the create statements for the faq,
 * section and sub_section tables, their names, a one-step migration list, version 2 and the
 * database name.
 */
package net.garrimex.faq.db2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.core.db.BaseSQLiteHelper;
import net.garrimex.core.db.DatabaseConfig;
import net.garrimex.core.db.Migration;
import net.garrimex.core.db.MigrationStep;
import net.garrimex.settings.LocaleManager;

public class FaqDatabase extends BaseSQLiteHelper {
    public static FaqDatabase getInstance() {
        return FaqDatabase.SingletonHolder.INSTANCE;
    }

    private FaqDatabase(Context context, DatabaseConfig config) {
        super(context, config);
    }

    private static class SingletonHolder {
        static final FaqDatabase INSTANCE;
        static {
            // The context is taken from LocaleManager when the holder class first loads, which
            // happens on the first getInstance call.
            Context context = LocaleManager.getInstance().getAppContext();
            DatabaseConfig config = new DatabaseConfig() {

                @Override
                public List<String> getCreateStatements() {
                    List<String> queries = new ArrayList<>();
                    // Besides the key, faq_main_id is the only UNIQUE column, so a second insert
                    // with the same id fails. faq_display_id and is_helpful are the only nullable
                    // columns, and is_helpful starts as NULL.
                    String createFaqTableSql = "CREATE TABLE faq (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "faq_main_id TEXT NOT NULL UNIQUE, " +
                            "faq_display_id TEXT, " +
                            "faq_title TEXT NOT NULL, " +
                            "faq_keywords TEXT NOT NULL, " +
                            "faq_content TEXT NOT NULL," +
                            "faq_content_no_html TEXT NOT NULL, " +
                            "section_id TEXT NOT NULL," +
                            "faq_content_id TEXT NOT NULL," +
                            "is_helpful INTEGER);";
                    queries.add(createFaqTableSql);
                    // section_id is UNIQUE, which the CONFLICT_IGNORE inserts in SectionDao run
                    // against. hasStoredFaqs filters by faq_file_name.
                    String createSectionTableSql = "CREATE TABLE section (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "section_id TEXT NOT NULL UNIQUE," +
                            "section_title TEXT NOT NULL," +
                            "section_order INTEGER," + "has_sub_section TEXT NOT NULL, " +
                            "faq_file_name TEXT NOT NULL);";
                    queries.add(createSectionTableSql);
                    // section_id is not unique here, so one section can own several sub-sections;
                    // sub_section_id is unique.
                    String createSubSectionTableSql = "CREATE TABLE sub_section (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                            "section_id TEXT NOT NULL," +
                            "sub_section_id TEXT NOT NULL UNIQUE," +
                            "sub_section_title TEXT NOT NULL," +
                            "sub_section_order INTEGER);";
                    queries.add(createSubSectionTableSql);
                    return queries;
                }

                @Override
                public List<String> getTableNames() {
                    // The list holds table names, not statements, and names the same three tables
                    // created above.
                    List<String> dropQueries = new ArrayList<>();
                    dropQueries.add("faq");
                    dropQueries.add("section");
                    dropQueries.add("sub_section");
                    return dropQueries;
                }

                @Override
                public List<Migration> getMigrations(int oldVersion) {
                    List<Migration> migrations = new ArrayList<>();
                    migrations.add(new MigrationStep(this));
                    return migrations;
                }

                @Override
                public int getDatabaseVersion() {
                    return 2;
                }

                @Override
                public String getDatabaseName() {
                    return "FaqDatabase";
                }
            };
            INSTANCE = new FaqDatabase(context, config);
        }
    }
}
