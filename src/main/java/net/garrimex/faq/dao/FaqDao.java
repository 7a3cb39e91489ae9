/*
 * Stores and reads FAQ articles in the faq table of FaqDatabase. storeFaqs inserts one row per
 * JSON object under a section id. parseFaq maps a full row to an Article for getRealFaqList and
 * getFaqByKey, while getFaqListBySection builds lighter Attachment entries from three columns.
 * updateHelpfulStatus writes the user's vote back into is_helpful. Errors are printed and sent to
 * ErrorReporter, and readers then return what they built so far, an empty list or null.
 */
package net.garrimex.faq.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import net.garrimex.logging.ErrorReporter;
import net.garrimex.mvp.network.json.JsonUtils;
import net.garrimex.faq.db2.FaqDatabase;
import net.garrimex.model3.Article;
import net.garrimex.model3.Attachment;
import net.garrimex.db.DatabaseContentValues;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaqDao {

    private final FaqDatabase database;

    public static FaqDao getInstance() {
        return FaqDao.SingletonHolder.INSTANCE;
    }

    private FaqDao() {
        database = FaqDatabase.getInstance();
    }

    /**
     * Reads the row at the cursor's current position and does not move the cursor. A NULL
     * is_helpful reads as 0.
     */
    private Article parseFaq(Cursor cursor) {
        Article record = new Article();
        int faqMainIdIndex = cursor.getColumnIndex("faq_main_id");
        String faqMainId = cursor.getString(faqMainIdIndex);
        record.setMainId(faqMainId);

        int faqDisplayIdIndex = cursor.getColumnIndex("faq_display_id");
        String faqDisplayId = cursor.getString(faqDisplayIdIndex);
        record.setDisplayId(faqDisplayId);

        int faqContentIdIndex = cursor.getColumnIndex("faq_content_id");
        String faqContentId = cursor.getString(faqContentIdIndex);
        record.setContentId(faqContentId);

        int sectionIdIndex = cursor.getColumnIndex("section_id");
        String sectionId = cursor.getString(sectionIdIndex);
        record.setSectionId(sectionId);

        int faqTitleIndex = cursor.getColumnIndex("faq_title");
        String faqTitle = cursor.getString(faqTitleIndex);
        record.setTitle(faqTitle);

        int keywordsIndex = cursor.getColumnIndex("faq_keywords");
        String keywords = cursor.getString(keywordsIndex);
        record.setKeywords(keywords);

        int faqContentIndex = cursor.getColumnIndex("faq_content");
        String faqContent = cursor.getString(faqContentIndex);
        record.setContent(faqContent);

        int faqContentNoHtmlIndex = cursor.getColumnIndex("faq_content_no_html");
        String faqContentNoHtml = cursor.getString(faqContentNoHtmlIndex);
        record.setPlainContent(faqContentNoHtml);

        int isHelpfulIndex = cursor.getColumnIndex("is_helpful");
        // Together with the 1 and -1 written by updateHelpfulStatus, this gives three states: 0
        // unrated, 1 helpful, -1 not helpful.
        int isHelpful = cursor.getInt(isHelpfulIndex);
        record.setHelpfulStatus(isHelpful);

        return record;
    }

    /**
     * Rows are inserted one by one with no transaction of their own; when called from
     * SectionDao.storeSections they run while that method's transaction is open. A duplicate
     * faq_main_id breaks the UNIQUE column, which SQLiteDatabase.insert reports by returning -1,
     * so that row is skipped and the loop goes on. An exception thrown mid-array stops the loop
     * and keeps the earlier rows unless an outer transaction rolls back.
     */
    public void storeFaqs(String sectionId, JSONArray faqArray) {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            for (int i = 0; i < faqArray.length(); i++) {
                JSONObject faq = JsonUtils.getJsonObject(faqArray, i);
                ContentValues values = DatabaseContentValues.createFaqValues(sectionId, faq);
                db.insert("faq", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report("FaqDBController#storeFaqs", e);
        }
    }

    /**
     * Returns the number of rows changed. That is 0 for an empty or null id, an unknown id or an
     * error, and at most 1 otherwise, because faq_main_id is UNIQUE.
     */
    public synchronized int updateHelpfulStatus(String faqId, Boolean isHelpful) {
        if (TextUtils.isEmpty(faqId)) {
            return 0;
        }
        int updateCount = 0;
        ContentValues values = new ContentValues();
        // true stores 1 and false stores -1, so 0 (a NULL column) still means an FAQ that was
        // never rated.
        values.put("is_helpful", isHelpful ? 1 : -1);
        String whereClause = "faq_main_id = ?";
        String[] whereArgs = new String[] {faqId};
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            updateCount = db.update("faq", values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report("FaqDBController#updateHelpfulStatus", e);
        }
        return updateCount;
    }

    /**
     * There is no ORDER BY, so order follows whatever the query yields.
     */
    public ArrayList<Attachment> getFaqListBySection(String sectionId) {
        ArrayList<Attachment> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.query("faq", null, "section_id = ?", new String[]{sectionId}, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Attachment record = new Attachment();
                    int faqMainIdIndex = cursor.getColumnIndex("faq_main_id");
                    String faqMainId = cursor.getString(faqMainIdIndex);
                    record.setId(faqMainId);
                    int faqContentIdIndex = cursor.getColumnIndex("faq_content_id");
                    String faqContentId = cursor.getString(faqContentIdIndex);
                    record.setContentId(faqContentId);
                    int faqTitleIndex = cursor.getColumnIndex("faq_title");
                    String faqTitle = cursor.getString(faqTitleIndex);
                    record.setTitle(faqTitle);
                    // Type 3 marks an FAQ entry, beside the 1 and 2 that SectionDao.parseSection
                    // gives sections and sub-sections. Only the main id, content id and title are
                    // filled in.
                    record.setType(3);
                    records.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report("FaqDBController#getDisplayFaqList", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }

    public ArrayList<Article> getRealFaqList(String sectionId) {
        ArrayList<Article> faqArray = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.query("faq", null, "section_id = ?", new String[]{sectionId}, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Article faq = parseFaq(cursor);
                    // Each row is inserted at index 0, so the list comes out in reverse cursor
                    // order. For example, rows A, B and C read in that order give [C, B, A].
                    faqArray.add(0, faq);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report("FaqDBController#getRealFaqList", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return faqArray;
    }

    /**
     * keyType picks the column and only the first matching row is parsed. faq_main_id is UNIQUE,
     * but faq_content_id and faq_display_id are not, so with several matches the first row the
     * query yields wins. Returns null for an empty key, no match or an error.
     */
    public synchronized Article getFaqByKey(int keyType, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Article faq = null;
        Cursor cursor = null;
        try {
            // 1 looks up by main id, 2 by content id, anything else by display id
            String condition = "faq_display_id = ?";
            if (keyType == 1) {
                condition = "faq_main_id = ?";
            } else if (keyType == 2) {
                condition = "faq_content_id = ?";
            }
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.query("faq", null, condition, new String[] { key }, null, null, null);
            if (cursor.moveToFirst()) {
                faq = parseFaq(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report("FaqDBController#getFaqById", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return faq;
    }

    /**
     * Created on the first getInstance call, which is also when the FaqDatabase singleton is
     * fetched.
     */
    private static final class SingletonHolder {
        static final FaqDao INSTANCE = new FaqDao();
    }
}
