/*
 * Reads and writes FAQ rows in the op_faq table of the shared OperateDatabaseHelper database.
 * findFaqByMainId and listFaqsBySection query by one column and turn each row into an OperateFaq
 * through readFaq, while insertFaqs writes a JSON array of FAQs for one section and is called from
 * SectionDao.saveSections inside that class's transaction. Every method catches and prints its own
 * exceptions, so callers get null, an empty list or a partial insert instead of an exception.
 */
package net.garrimex.faq.db3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import net.garrimex.db.DatabaseContentValues;
import net.garrimex.faq2.OperateDatabaseHelper;
import net.garrimex.faq.model.OperateFaq;

public class FaqDao {
    private final OperateDatabaseHelper database;

    private FaqDao() {
        database = OperateDatabaseHelper.getInstance();
    }

    /**
     * The holder class is initialized on the first getInstance call, and Java class initialization
     * runs once, so one FaqDao is created lazily and thread-safely.
     */
    private static final class InstanceHolder {
        final static FaqDao instance = new FaqDao();
    }

    public static FaqDao getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * faq_main_id is UNIQUE in the schema, so at most one row matches; null is returned both when
     * none matches and when the query throws.
     */
    public synchronized OperateFaq findFaqByMainId(String faqMainId){
        OperateFaq operateFaq = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.query("op_faq",null,"faq_main_id = ?",new String[]{faqMainId},null,null,null);
            if(cursor.moveToFirst()) {
                operateFaq = readFaq(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return operateFaq;
    }


    public ArrayList<OperateFaq> listFaqsBySection(String secId) {
        Cursor cursor = null;
        ArrayList<OperateFaq> operateFaqList = new ArrayList<>();
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.query("op_faq", null, "section_id = ?", new String[]{secId}, null, null, null);
            // A query with no matches skips the loop, so the caller gets an empty list, never
            // null.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    OperateFaq operateFaq = readFaq(cursor);
                    operateFaqList.add(operateFaq);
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
        return operateFaqList;
    }


    /**
     * CONFLICT_IGNORE skips a row whose faq_main_id already exists, keeping the stored one; an
     * array with ids A, B, A stores two rows. An exception at element i is caught here, so
     * elements before i stay inserted and the caller's transaction does not see the failure.
     */
    void insertFaqs(String secId, JSONArray jsonArray) {
        try {
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject faqObject = jsonArray.getJSONObject(i);
                writableDatabase.insertWithOnConflict("op_faq", null, DatabaseContentValues.createOperateFaqValues(secId, faqObject), SQLiteDatabase.CONFLICT_IGNORE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the row the cursor is on; the caller positions it. The column names must match the
     * op_faq create statement in OperateDatabaseHelper.
     */
    private OperateFaq readFaq(Cursor cursor) {
        OperateFaq operateFaq = new OperateFaq();
        operateFaq.setFaqId(cursor.getString(cursor.getColumnIndex("faq_main_id")));
        operateFaq.setFaqTitle(cursor.getString(cursor.getColumnIndex("faq_title")));
        operateFaq.setFaqContent(cursor.getString(cursor.getColumnIndex("faq_content")));
        operateFaq.setSecId(cursor.getString(cursor.getColumnIndex("section_id")));
        operateFaq.setFaqImageUrl(cursor.getString(cursor.getColumnIndex("img_url")));
        operateFaq.setFaqUpdateDate(cursor.getString(cursor.getColumnIndex("last_update_date")));
        return operateFaq;
    }



}
