/*
 * Lists and stores FAQ sections in the op_section table and drives a full replace of section and
 * FAQ data. saveSections opens one transaction, calls clearTables, then for each section that has
 * FAQs inserts the section row and hands its FAQ array to FaqDao.insertFaqs. listSections returns
 * (section_id, section_title) pairs, and hasOperateFile reports whether any stored section carries
 * the current AppConfig.operateFileName. Both DAOs are singletons that get their database from the
 * same OperateDatabaseHelper instance.
 */
package net.garrimex.faq.db3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import net.garrimex.api.AppConfig;
import net.garrimex.mvp.network.json.JsonUtils;
import net.garrimex.db.DatabaseContentValues;
import net.garrimex.faq2.OperateDatabaseHelper;
import net.garrimex.faq.model.ParcelableStringPair;

/**
 * 管理Section的查询与保存，并调用FaqDao保存Section下的FAQ
 */

public class SectionDao {
    private final OperateDatabaseHelper database;
    /**
     * Used only by saveSections to write each section's FAQs while the transaction begun here is
     * open.
     */
    private final FaqDao faqDao;

    private SectionDao() {
        database = OperateDatabaseHelper.getInstance();
        faqDao = FaqDao.getInstance();
    }

    private static final class InstanceHolder {
        final static SectionDao instance = new SectionDao();
    }

    public static SectionDao getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * No orderBy is passed, so rows come back in whatever order SQLite returns them, not by
     * section_order. Returns an empty list when there are no rows or the query throws.
     */
    public List<ParcelableStringPair> listSections() {
        Cursor cursor = null;
        ArrayList<ParcelableStringPair> resultList = new ArrayList<>();
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.query("op_section", null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    ParcelableStringPair parcelableStringPair = readSection(cursor);
                    resultList.add(parcelableStringPair);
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
        return resultList;
    }

    /**
     * Returns false when the query throws as well as when no row matches; one or more matching
     * rows give true.
     */
    public boolean hasOperateFile() {
        int rowCount = 0;
        try {
            // The format call yields "select * from op_section where operate_file_name = ?", and
            // the file name is bound through the ? argument, not spliced into the text.
            Cursor cursor = database.getReadableDatabase().rawQuery(String.format("select * from %s where %s = ?", "op_section", "operate_file_name"), new String[]{String.valueOf(AppConfig.operateFileName)});
            rowCount = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowCount > 0;
    }

    /**
     * clearTables runs inside the transaction. If a section throws, the clear and the inserts roll
     * back together, which keeps the rows stored before.
     */
    public void saveSections(JSONArray sectionJsonArray) {
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = database.getWritableDatabase();
            writableDatabase.beginTransaction();
            database.clearTables();
            // Example: sections with 2, 0 and 1 FAQs give two op_section rows (the first and
            // third) and three op_faq rows.
            for (int i = 0; i < sectionJsonArray.length(); i++) {
                JSONObject jsonObject = JsonUtils.getJsonObject(sectionJsonArray,i);
                JSONArray faqArray = JsonUtils.getJsonArray(jsonObject,"faqs");
                // 只保存含有FAQ的Section
                if (faqArray.length() > 0) {
                    // SQLiteDatabase.insert returns -1 instead of throwing on a constraint
                    // failure, so a repeated section_id drops that section row while its FAQs are
                    // still inserted below under the same id.
                    writableDatabase.insert("op_section", null, DatabaseContentValues.createOperateSectionValues(jsonObject));
                    String secId = jsonObject.optString("sectionId");
                    faqDao.insertFaqs(secId, faqArray);
                }
            }
            // Reached only if clearTables and every loop step finished without throwing; it marks
            // the transaction to commit when endTransaction runs.
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls back the clear and
            // every insert made since beginTransaction.
            if (writableDatabase != null && writableDatabase.inTransaction()) {
                try {
                    writableDatabase.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps the current row to a pair: first value section_id, second value section_title.
     */
    private ParcelableStringPair readSection(Cursor cursor) {
        ParcelableStringPair parcelableStringPair = new ParcelableStringPair();
        parcelableStringPair.setFirstValue(cursor.getString(cursor.getColumnIndex("section_id")));
        parcelableStringPair.setSecondValue(cursor.getString(cursor.getColumnIndex("section_title")));
        return parcelableStringPair;
    }


}
