/*
 * Provides the single database helper for the FAQ data, built from the app context held by
 * LocaleManager and an inline DatabaseConfig. The config supplies the create statements for op_faq
 * and op_section, their table names, the version, the database name and the migration list, all
 * handed to the BaseSQLiteHelper constructor. FaqDao and SectionDao reach the database only
 * through getInstance.
 */
package net.garrimex.faq2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garrimex.core.db.BaseSQLiteHelper;
import net.garrimex.core.db.DatabaseConfig;
import net.garrimex.core.db.Migration;
import net.garrimex.core.db.MigrationStep;
import net.garrimex.settings.LocaleManager;

public class OperateDatabaseHelper extends BaseSQLiteHelper {
    private static class InstanceHolder {
        /**
         * Built on the first getInstance call, so LocaleManager must already hold the app context
         * by then.
         */
        static final OperateDatabaseHelper instance = new OperateDatabaseHelper(LocaleManager.getInstance().getAppContext(),
                new DatabaseConfig() {
                    @Override
                    public List<String> getCreateStatements() {
                        // faq_main_id and section_id are UNIQUE, which FaqDao's CONFLICT_IGNORE
                        // and SectionDao's insert rely on. op_faq.section_id matches
                        // op_section.section_id by value only, with no foreign key. section_order
                        // is TEXT, so sorting on it would be textual, putting "10" before "2".
                        return Arrays.asList(
                                "CREATE TABLE op_faq (" +
                                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                        "faq_main_id TEXT NOT NULL UNIQUE, " +
                                        "faq_title TEXT NOT NULL," +
                                        "faq_content TEXT NOT NULL, " +
                                        "section_id TEXT NOT NULL, " +
                                        "img_url TEXT, " +
                                        "last_update_date TEXT" +
                                        ");",
                                "CREATE TABLE op_section (" +
                                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                        "section_id TEXT NOT NULL UNIQUE," +
                                        "section_title TEXT," +
                                        "section_order TEXT NOT NULL, " +
                                        "operate_file_name TEXT NOT NULL" +
                                        ");"
                        );
                    }


                    @Override
                    public List<String> getTableNames() {
                        // These names must match the tables in the create statements above.
                        return Arrays.asList("op_faq", "op_section");
                    }

                    @Override
                    public List<Migration> getMigrations(int oldVersion) {
                        List<Migration> migrations = new ArrayList<>();
                        migrations.add(new MigrationStep(this));
                        return migrations;
                    }

                    @Override
                    public int getDatabaseVersion() {
                        return 1;
                    }

                    @Override
                    public String getDatabaseName() {
                        return "OperateDatabase";
                    }


                });
    }

    public static OperateDatabaseHelper getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Private, so the holder above is the only place an instance is created.
     */
    private OperateDatabaseHelper(Context context, DatabaseConfig config) {
        super(context, config);
    }

}
