/*
 * Caches bot reply JSON in the elva_bot table of the shared ConversationDatabase.
 * insertBotResponse writes rows, getBotResponses reads them back as a JSONArray filtered by the
 * current user id, app id and server domain, and clearForUser removes the current user's rows.
 * Every method catches its own exceptions and prints them, so callers never see a database
 * failure.
 */
package net.garrimex.bot.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.faq.db.ConversationDatabase;
import net.garrimex.db.DatabaseContentValues;

import org.json.JSONArray;
import org.json.JSONObject;

public class BotResponseDao {

    private final ConversationDatabase database;

    /**
     * The holder class is loaded on the first call, so the instance and its ConversationDatabase
     * lookup are created lazily and once; JVM class initialization makes that thread-safe.
     */
    public static BotResponseDao getInstance() {
        return BotResponseDao.SingletonHolder.INSTANCE;
    }

    private BotResponseDao() {
        database = ConversationDatabase.getInstance();
    }

    /**
     * Deletes by uid alone, so the user's rows for every app id and domain go, unlike the
     * three-key filter in getBotResponses. With an empty or null user id nothing is deleted.
     */
    public synchronized void clearForUser() {
        if (!TextUtils.isEmpty(RequestDefaults.userId)) {
            try {
                SQLiteDatabase db = database.getWritableDatabase();
                String whereClause = "uid=?";
                String[] whereArgs = new String[] {RequestDefaults.userId};
                db.delete("elva_bot", whereClause, whereArgs);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads rows scoped to uid, app id and server domain, skipping empty ones. If one raw_response
     * fails to parse, reading stops and the objects parsed so far are returned, never null.
     */
    public JSONArray getBotResponses() {
        Cursor cursor = null;
        JSONArray responses= new JSONArray();
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            cursor = db.query("elva_bot", null, "uid = ? AND app_id = ? AND app_server = ?",
                    new String[]{RequestDefaults.userId, AppConfig.appId, ApiUrls.domain},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                while(!cursor.isAfterLast()) {
                    int rawResponseIndex = cursor.getColumnIndex("raw_response");
                    String rawResponse = cursor.getString(rawResponseIndex);
                    // An unanswered reply is stored as "": it has nothing to send and is skipped.
                    if (!TextUtils.isEmpty(rawResponse)) {
                        responses.put(new JSONObject(rawResponse));
                    }
                    cursor.moveToNext();
                }
            }
            return responses;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return responses;
    }

    /**
     * getBotResponses filters on uid, app_id and app_server, so a row inserted here is returned
     * later only if the values built from ts and rawResponse match the user id, app id and domain
     * current at read time.
     */
    public void insertBotResponse(long ts, String rawResponse) {
        try {
            SQLiteDatabase db = database.getWritableDatabase();
            ContentValues values = DatabaseContentValues.createCacheValues(ts, rawResponse);
            db.insert("elva_bot", null, values);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static final class SingletonHolder {
        static final BotResponseDao INSTANCE = new BotResponseDao();
    }
}
