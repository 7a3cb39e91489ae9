/*
 * Keeps the FAQ category tree in the section and sub_section tables of FaqDatabase and passes FAQ
 * rows to FaqDao. storeSections replaces stored content from a server JSON array in one
 * transaction. For each entry it writes a section row, an optional sub-section row and that
 * section's FAQs. The readers turn rows into Attachment list items through parseSection, or into
 * single Option records, and hasStoredFaqs tells whether content for the configured FAQ file is
 * present. Read errors are printed and yield an empty list, null or false.
 */
package net.garrimex.faq.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.api.AppConfig;
import net.garrimex.mvp.network.json.JsonUtils;
import net.garrimex.faq.db2.FaqDatabase;
import net.garrimex.model3.Attachment;
import net.garrimex.model3.Option;
import net.garrimex.db.DatabaseContentValues;
import net.garrimex.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionDao {

    private final FaqDatabase database;

    /**
     * FaqDao uses the same FaqDatabase singleton, so the FAQ inserts made during storeSections go
     * to this same database.
     */
    private final FaqDao faqDao;

    public static SectionDao getInstance() {
        return SectionDao.SingletonHolder.INSTANCE;
    }

    private SectionDao() {
        database = FaqDatabase.getInstance();
        faqDao = FaqDao.getInstance();
    }

    /**
     * Type 1 is a section, 2 a sub-section. For sections hasSubSections is has_sub_section
     * ("YES" only); for sub-sections it is always false.
     */
    private Attachment parseSection(boolean isSubSection, Cursor cursor) {
        Attachment record = new Attachment();
        if (isSubSection) {
            int sectionIdIndex = cursor.getColumnIndex("sub_section_id");
            String sectionId = cursor.getString(sectionIdIndex);
            record.setId(sectionId);
            int sectionTitleIndex = cursor.getColumnIndex("sub_section_title");
            String sectionTitle = cursor.getString(sectionTitleIndex);
            record.setTitle(sectionTitle);
            record.setHasSubSections(false);
            record.setType(2);
        } else {
            int sectionIdIndex = cursor.getColumnIndex("section_id");
            String sectionId = cursor.getString(sectionIdIndex);
            record.setId(sectionId);
            int sectionTitleIndex = cursor.getColumnIndex("section_title");
            String sectionTitle = cursor.getString(sectionTitleIndex);
            record.setTitle(sectionTitle);
            int hasSubSectionIndex = cursor.getColumnIndex("has_sub_section");
            String hasSubSection = cursor.getString(hasSubSectionIndex);
            // has_sub_section is stored as text, so NULL, "yes" or "NO" all read as false.
            record.setHasSubSections("YES".equals(hasSubSection));
            record.setType(1);
        }

        return record;
    }

    /**
     * True when at least one section row was stored under the current AppConfig.faqFileName, so
     * content saved under a different file name counts as absent. Any exception gives false.
     */
    public boolean hasStoredFaqs() {
        int count = 0;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            // The format call only fills in the fixed table and column names; the file name itself
            // is bound through the ? argument.
            String sql = String.format("select * from %s where %s = ?", "section", "faq_file_name");
            Cursor cursor = db.rawQuery(sql, new String[] {AppConfig.faqFileName});
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            Logger.warn("SecDBController check FAQ store status failed.");
        }
        return count > 0;
    }

    /**
     * clearTables runs inside the transaction, so a failure later keeps the old data. Sections
     * whose faqs array is empty are skipped entirely, sub-section included. An exception before
     * setTransactionSuccessful rolls back the clear and every section and FAQ insert in this call.
     */
    public void storeSections(JSONArray sections) {
        SQLiteDatabase db = null;
        try {
            db = database.getWritableDatabase();
            db.beginTransaction();
            database.clearTables();
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = JsonUtils.getJsonObject(sections, i);
                JSONArray faqs = JsonUtils.getJsonArray(section, "faqs");
                // Because of this check, every section row stored here came with a non-empty faqs
                // array.
                if (faqs.length() > 0) {
                    storeSectionRecord(db, section);
                    // optString returns an empty string when sectionId is absent, and the FAQs are
                    // then stored under that empty id.
                    String sectionId = section.optString("sectionId");
                    faqDao.storeFaqs(sectionId, faqs);
                }
            }
            // This line is reached only when every step above has finished; without it,
            // endTransaction rolls back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The checks cover a failure in getWritableDatabase (db stays null) or in
            // beginTransaction (no transaction is open). endTransaction commits or rolls back
            // depending on whether setTransactionSuccessful ran.
            if (db != null && db.inTransaction()) {
                try {
                    db.endTransaction();
                } catch (Exception printE) {
                    printE.printStackTrace();
                }
            }
        }
    }

    /**
     * A non-empty sectionBName marks a section that has one sub-section, recorded in
     * has_sub_section through createSectionValues and in its own sub_section row. CONFLICT_IGNORE
     * makes a repeated section_id or sub_section_id keep the first row silently. The caller still
     * passes the FAQs of the repeated entry to storeFaqs.
     */
    private void storeSectionRecord(SQLiteDatabase db, JSONObject section) {
        String subSectionName = section.optString("sectionBName");
        boolean hasSubSection = !TextUtils.isEmpty(subSectionName);
        ContentValues values = DatabaseContentValues.createSectionValues(section, hasSubSection);
        db.insertWithOnConflict("section", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (hasSubSection) {
            ContentValues subSectionValues = DatabaseContentValues.createSubSectionValues(section);
            db.insertWithOnConflict("sub_section", null, subSectionValues, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Lists every section row as a type-1 Attachment, in ascending section_order. An empty table
     * or an error gives an empty list.
     */
    public List<Attachment> getSections() {
        List<Attachment> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.query("section", null, null, null, null, null, "section_order");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Attachment record = parseSection(false, cursor);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return records;
    }

    /**
     * Returns null when not found or on error.
     */
    public synchronized Option getSectionById(String id) {
        Option record = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            String whereClause = "section_id = ?";
            String[] whereArgs = new String[] {id};
            cursor = db.query("section", null, whereClause, whereArgs, null, null, "section_order");
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                record = new Option();
                int sectionIdIndex = cursor.getColumnIndex("section_id");
                String sectionId = cursor.getString(sectionIdIndex);
                record.setId(sectionId);
                int sectionTitleIndex = cursor.getColumnIndex("section_title");
                String sectionTitle = cursor.getString(sectionTitleIndex);
                record.setTitle(sectionTitle);
                int hasSubSectionIndex = cursor.getColumnIndex("has_sub_section");
                String hasSubSection = cursor.getString(hasSubSectionIndex);
                record.setHasSubSections("YES".equals(hasSubSection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * Returns null when not found or on error; hasSubSections is always false for sub-sections.
     */
    public Option getSubSectionById(String id) {
        Option record = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            String whereClause = "sub_section_id = ?";
            String[] whereArgs = new String[] {id};
            cursor = db.query("sub_section", null, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                record = new Option();
                int sectionIdIndex = cursor.getColumnIndex("sub_section_id");
                String sectionId = cursor.getString(sectionIdIndex);
                record.setId(sectionId);

                int sectionTitleIndex = cursor.getColumnIndex("sub_section_title");
                String sectionTitle = cursor.getString(sectionTitleIndex);
                record.setTitle(sectionTitle);
                record.setHasSubSections(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return record;
    }

    /**
     * Returns the sub-sections whose parent section_id matches, as type-2 Attachments.
     * sub_section_order is not applied, because no sort is given.
     */
    public List<Attachment> getSubSectionsBySection(String sectionId) {
        List<Attachment> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            String whereClause = "section_id = ?";
            String[] whereArgs = new String[] {sectionId};
            cursor = db.query("sub_section", null, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Attachment record = parseSection(true, cursor);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Built on the first getInstance call, which in turn fetches the FaqDatabase and FaqDao
     * singletons.
     */
    private static final class SingletonHolder {
        static final SectionDao INSTANCE = new SectionDao();
    }
}
