/*
 * Builds ContentValues rows for local database inserts: one for a cached raw server response, and
 * others that map FAQ, section and sub-section JSON objects onto column names. Each method is a
 * static, stateless factory. The JSON fields are read with optString, so a missing key becomes an
 * empty string rather than an error. The JSON-based methods wrap their puts in a catch that only
 * prints the exception, so on failure the puts already made stay in the returned object and the
 * rest are absent.
 */
package net.garrimex.db;

import android.content.ContentValues;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.util.ColorUtils;

import org.json.JSONObject;

public class DatabaseContentValues {

    /**
     * Stamps the row with the user id, app id and server domain read from static config at call
     * time, so each cached response records which user and server it came from alongside its
     * timestamp.
     */
    public static ContentValues createCacheValues(long timeStamp, String rawResponse) {
        ContentValues values = new ContentValues();
        values.put("uid", RequestDefaults.userId);
        values.put("app_id", AppConfig.appId);
        values.put("app_server", ApiUrls.domain);
        values.put("time_stamp", timeStamp);
        values.put("raw_response", rawResponse);
        return values;
    }

    public static ContentValues createFaqValues(String sectionId, JSONObject jsonObject) {
        ContentValues values = new ContentValues();
        try {
            values.put("faq_main_id", jsonObject.optString("kmMainid"));
            values.put("faq_display_id", jsonObject.optString("faqId"));
            values.put("faq_content_id", jsonObject.optString("kmContentId"));
            values.put("section_id", sectionId);
            values.put("faq_title", jsonObject.optString("question"));
            values.put("faq_keywords", jsonObject.optString("keyWords"));
            values.put("faq_content", jsonObject.optString("content"));
            // The content is stored twice: as received, and in a separate column after passing
            // through ColorUtils.stripHtml.
            values.put("faq_content_no_html", ColorUtils.stripHtml(jsonObject.optString("content")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    public static ContentValues createOperateFaqValues(String sectionId, JSONObject jsonObject) {
        ContentValues values = new ContentValues();
        try {
            values.put("section_id", sectionId);
            values.put("faq_main_id", jsonObject.optString("kmMainid"));
            values.put("faq_title", jsonObject.optString("question"));
            values.put("faq_content", jsonObject.optString("content"));
            values.put("img_url", jsonObject.optString("imgUrl"));
            values.put("last_update_date", jsonObject.optString("lastUpdateDate"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    public static ContentValues createOperateSectionValues(JSONObject jsonObject) {
        ContentValues values = new ContentValues();
        try {
            values.put("section_id", jsonObject.optString("sectionId"));
            values.put("section_title", jsonObject.optString("sectionName"));
            // orderNo is stored here as a string, unlike in createSectionValues, which parses it
            // to an int.
            values.put("section_order", jsonObject.optString("orderNo"));
            values.put("operate_file_name", AppConfig.operateFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    /**
     * 获取 section
     */
    public static ContentValues createSectionValues(JSONObject jsonObject, boolean hasSubs) {
        ContentValues values = new ContentValues();
        try {
            String sectionId = jsonObject.optString("sectionId");
            String sectionName = jsonObject.optString("sectionName");
            String sectionOrderNo = jsonObject.optString("orderNo");

            String sectionBId = jsonObject.optString("sectionBId");
            String sectionBName = jsonObject.optString("sectionBName");
            String sectionBOrderNo = jsonObject.optString("sectionBOrderNo");

            // hasSubs picks the B-prefixed fields over the plain ones for id, title and order, and
            // is itself recorded as YES or NO.
            values.put("section_id", hasSubs ? sectionBId : sectionId);
            values.put("section_title", hasSubs ? sectionBName : sectionName);
            // parseInt throws on an empty or non-numeric order, and an absent key yields "". The
            // catch then returns a row with only section_id and section_title, with no order, flag
            // or file name.
            values.put("section_order", Integer.valueOf(hasSubs ? Integer.parseInt(sectionBOrderNo) : Integer.parseInt(sectionOrderNo)));
            values.put("has_sub_section", hasSubs ? "YES" : "NO");
            values.put("faq_file_name", AppConfig.faqFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    public static ContentValues createSubSectionValues(JSONObject jsonObject) {
        ContentValues values = new ContentValues();
        try {
            String subSectionId = jsonObject.optString("sectionId");
            String subSectionName = jsonObject.optString("sectionName");
            String subSectionOrderNo = jsonObject.optString("orderNo");

            // The parent id comes from sectionBId, while the object's own sectionId, name and
            // order fill the sub-section columns. An unparsable order drops only
            // sub_section_order, because it is the last put.
            values.put("section_id", jsonObject.optString("sectionBId"));
            values.put("sub_section_id", subSectionId);
            values.put("sub_section_title", subSectionName);
            values.put("sub_section_order", Integer.parseInt(subSectionOrderNo));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }
}
