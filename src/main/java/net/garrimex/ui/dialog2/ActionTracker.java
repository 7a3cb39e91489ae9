/*
 * Sends analytics events to the server as JSON posts. Each report method builds its own detail
 * object, wraps it with buildPayload under a numeric trackType, and hands it to sendEvent.
 * sendEvent drops the event when no connected network is found and otherwise posts it through
 * HttpClient. buildPayload adds language, installation id and user id. Depending on a
 * TicketCategory parsed from AppConfig.trackConfig, it also adds game version, device model and OS
 * version. Building failures are caught and printed, so callers never see them, and lastCreateTime
 * is the only state kept between calls.
 */
package net.garrimex.ui.dialog2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.mvp.network.http.HttpClient;
import net.garrimex.mvp.network.json.JsonUtils;
import net.garrimex.model.TicketCategory;
import net.garrimex.model2.MediaDetail;
import net.garrimex.settings.LocaleManager;
import net.garrimex.util.DeviceHelper;
import net.garrimex.util.Installation;

public class ActionTracker {
    /**
     * Holds the createTime of the most recent reportTimeEvent call whose source is 2. It starts at
     * 0.
     */
    private static Long lastCreateTime = 0L;

    public static Long getLastCreateTime(){
        return lastCreateTime;
    }

    /**
     * Builds the envelope shared by most events. Only the first extendData element is used, and
     * with none the extendData key is left out. If a put or the config parse throws, the exception
     * is printed and the partly filled object is still returned, so the event goes out with
     * whatever fields were added before the failure.
     */
    private static JSONObject buildPayload(int trackType, JSONObject... extendData) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("trackType", trackType); // action track type
            payload.put("language", AppConfig.language);
            Context context = LocaleManager.getInstance().getAppContext();
            String installationId = Installation.getInstallationId(context);
            payload.put("deviceId", installationId);
            String uid = RequestDefaults.userId;
            payload.put("userId", uid);
            TicketCategory category;
            // An empty trackConfig uses a default TicketCategory, so the optional fields follow
            // its defaults; a null parse result skips all three optional fields through the null
            // checks below.
            if(!TextUtils.isEmpty(AppConfig.trackConfig))
                category   = JsonUtils.fromJson(AppConfig.trackConfig, TicketCategory.class);
            else{
                category = new TicketCategory();
            }
            if (category != null && category.isGameVersionEnabled()) {
                payload.put("gameVersion", DeviceHelper.getVersionName(LocaleManager.getInstance().getAppContext()));
            }
            if (category != null && category.isDeviceModelEnabled()) {
                payload.put("deviceModel", Build.MODEL);
            }
            if (category != null && category.isOsVersionEnabled()) {
                payload.put("osVersion", Build.VERSION.RELEASE);
            }
            if (extendData != null && extendData.length > 0) {
                payload.put("extendData", extendData[0]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return payload;
    }

    /**
     * A missing ConnectivityManager, no active network, or an active network that is not yet
     * connected all count as unavailable.
     */
    private static boolean isNetworkUnavailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) LocaleManager.getInstance().getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo == null || !activeNetworkInfo.isConnected();
    }

    /**
     * Events raised while offline are dropped, not queued; the third argument to post is null, so
     * no handler is given for the response.
     */
    private static void sendEvent(String path, JSONObject payload) {
        if (isNetworkUnavailable()) {
            return;
        }
        HttpClient.getInstance().post(path, payload, null);
    }

    /**
     * Accepts any number of arguments and does nothing with them.
     */
    public static void noOp(String... params) {
    }


    /**
     * Unlike the other reports, this one posts to pointPath and skips buildPayload, so it carries
     * no device, user or language fields. type1 is always "4"; type2 is "5" for helpful and "6"
     * otherwise.
     */
    public static void reportHelpfulness(String singleFaqId, boolean wasHelpful) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("id", singleFaqId);
            payload.put("type1", "4");
            payload.put("type2", wasHelpful ? "5" : "6"); // yes : no
            sendEvent(ApiUrls.pointPath, payload);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends source 4 when whetherOpenEvent is true and 0 otherwise, under trackType 22.
     */
    public static void reportSourceSelected(boolean whetherOpenEvent) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("source", whetherOpenEvent ? 4 : 0);
            sendEvent(ApiUrls.collectPath, buildPayload(22, payload));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * A null detail throws inside the try, so the event is printed and not sent. Uses type "8"
     * under trackType 6, the same trackType reportContentClick uses with type "9".
     */
    public static void reportPublishedContent(MediaDetail detail) {
        try {
            String contentId = "";
            // contentId stays empty unless the FAQ link is loaded and its URL contains "?id=".
            // Everything after the marker is taken: "page?id=42" gives index 4 and contentId "42".
            if(detail.isFaqLinkLoaded()) {
                int index = android.text.TextUtils.indexOf(detail.getFaqLink().getUrl(), "?id=");
                if(index!=-1){
                    contentId = detail.getFaqLink().getUrl().substring(index + 4);
                }
            }
            JSONObject payload = new JSONObject();
            payload.put("type", "8");
            payload.put("contentId", contentId);
            payload.put("publishId", detail.getFaqId());
            payload.put("createTime", detail.getTimestamp());
            sendEvent(ApiUrls.collectPath, buildPayload(6, payload));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * The click counterpart of reportPublishedContent, with the same fields and trackType 6; here
     * createTime arrives already as a string.
     */
    public static void reportContentClick(String createTime, String contentId, String publishId) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", "9");
            payload.put("contentId", contentId);
            payload.put("publishId", publishId);
            payload.put("createTime", createTime);
            sendEvent(ApiUrls.collectPath, buildPayload(6, payload));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * getRawJson must hold a JSON object string. Otherwise the JSONException skips both
     * events.
     */
    public static void reportMessageSent(MediaDetail detail) {
        try {
            JSONObject payload = new JSONObject();
            // "message" is a nested object, while "tags" holds the tags serialised to a JSON
            // string.
            payload.put("message", new JSONObject(detail.getRawJson()));
            payload.put("tags", JsonUtils.toJson(detail.getTags()));
            sendEvent(ApiUrls.collectPath, buildPayload(11, payload));

            // A second event with trackType 3 is sent only for similar matches, and always after
            // the first.
            if (detail.isSimilarMatch()) {
                JSONObject asJson = new JSONObject();
                asJson.put("message", new JSONObject(detail.getRawJson()));
                asJson.put("action",  detail.getQuestion());
                sendEvent(ApiUrls.collectPath, buildPayload(3, asJson));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Page-open event under trackType 5, with no extendData.
     */
    public static void reportPageOpen() {
        sendEvent(ApiUrls.collectPath, buildPayload(5));
    }

    /**
     * Shares trackType 2 with reportIdClick, which it is told apart from by type "1" against "2".
     */
    public static void reportPublishClick(String publishId, String id) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", "1");
            payload.put("publishId", publishId);
            payload.put("id", id);
            sendEvent(ApiUrls.collectPath, buildPayload(2, payload));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For source 2, createTime is stored before sending, so getLastCreateTime reflects it even
     * when the send is dropped offline. The source goes out as a number under "type", with
     * trackType 4.
     */
    public static void reportTimeEvent(long createTime, int source) {
        try {
            if (2 == source){
               lastCreateTime = createTime;
            }
            JSONObject payload = new JSONObject();
            payload.put("type", source);
            payload.put("createTime", createTime);
            sendEvent(ApiUrls.collectPath, buildPayload(4, payload));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void reportIdClick(String id){
        try {
            JSONObject payload = new JSONObject();
            payload.put("type", "2");
            payload.put("id", id);
            // The one id fills both id and publishId.
            payload.put("publishId", id);
            sendEvent(ApiUrls.collectPath, buildPayload(2, payload));
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Session start uses trackType 21 and session end uses 31, both without extendData.
     */
    public static void reportSessionStart() {
        sendEvent(ApiUrls.collectPath, buildPayload(21));
    }

    public static void reportSessionEnd() {
        sendEvent(ApiUrls.collectPath, buildPayload(31));
    }
}
