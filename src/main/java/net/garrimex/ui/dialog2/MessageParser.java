/*
 * Builds the common request parameters and turns a login response JSON into the list of MediaItem
 * messages to show, updating SupportState along the way. "chat_private" sets the realtime and
 * chat-open flags. "re_type" 1 adds a reply from "msgs" and clears stored conversations, while
 * "re_type" 2 adds a welcome item followed by retrieved messages. "evaluation" replaces the
 * SupportState items. A parse failure is printed, and whatever was collected so far is returned.
 */
package net.garrimex.ui.dialog2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.common.network.state.monitor.NetworkMonitor;
import net.garrimex.mvp.network.json.JsonUtils;
import net.garrimex.model.ItemPage;
import net.garrimex.model2.MediaItem;
import net.garrimex.faq.FaqManager;
import net.garrimex.util.GameInfo;
import net.garrimex.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageParser {

    /**
     * appId is sent under both "appId" and "gameId"; user names, time, network type and game info
     * are added only when enableGameInfo is set. A failed put is printed and the partly filled
     * object is returned.
     */
    public static JSONObject buildCommonParams() {
        JSONObject postParams = new JSONObject();
        try {
            postParams.put("appId", AppConfig.appId);
            postParams.put("gameId", AppConfig.appId);
            postParams.put("gameUid", RequestDefaults.userId);
            if (AppConfig.enableGameInfo) {
                postParams.put("userPlayerName", RequestDefaults.userName);
                postParams.put("userDisplayName", RequestDefaults.userName);
                postParams.put("cmdBaseTime", Long.toString(System.currentTimeMillis()));
                postParams.put("type", NetworkMonitor.getInstance().getType());
                postParams.put("gameInfo", GameInfo.getInstance().toJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postParams;
    }

    public static List<MediaItem> parseMessages(String response) {
        List<MediaItem> messages = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A response with errorCode yields an empty list and leaves SupportState unchanged.
            if (jsonObject.has("errorCode")) {
                Logger.log("mqtt login failed, " + response);
            } else {
                // A missing or empty chat_private is treated as "{}", which sets realtimeEnabled
                // and chatOpen to false.
                String chatPrivateStr = TextUtils.isEmpty(jsonObject.optString("chat_private")) ? "{}" : jsonObject.optString("chat_private");
                JSONObject chatPrivateObject = new JSONObject(chatPrivateStr);
                SupportState.setRealtimeEnabled(chatPrivateObject.length() > 0);
                SupportState.setChatOpen(chatPrivateObject.has("flag"));
                // The reply branch runs only for re_type "1", and only when a bot key is set or
                // the bot is disabled.
                if ((!TextUtils.isEmpty(AppConfig.botKey) || !AppConfig.botEnabled) && String.valueOf(1).equals(jsonObject.optString("re_type"))) {
                    JSONArray msgArray = JsonUtils.getJsonArray(jsonObject, "msgs");
                    int contextType = jsonObject.optInt("contextType");
                    // Only context types 0 and 2 take the first msgs entry; conversations are
                    // cleared for those types even when msgs is empty.
                    if (contextType == 0 || contextType == 2) {
                        if (msgArray.length() > 0) {
                            MediaItem item = ElvaReplies.getMqttReply(JsonUtils.getJsonObject(msgArray, 0).toString(), true);
                            messages.add(item);
                        }
                        FaqManager.getInstance().clearConversations();
                    }
                }
                if (String.valueOf(2).equals(jsonObject.optString("re_type"))) {
                    // The welcome item is added ahead of the messages retrieved from chat_private,
                    // so it heads that part of the list.
                    MediaItem item = new MediaItem(1, 1003);
                    item.setTimestamp(100L);
                    item.setPath(getWelcomeMessage(jsonObject.optString("vip_wlcm_msg")));
                    messages.add(item);
                    List<MediaItem> mediaItems = ReplyParser.getRetrievedMsgList(chatPrivateObject);
                    messages.addAll(mediaItems);
                }
                if (jsonObject.has("evaluation")) {
                    ItemPage state = JsonUtils.fromJson(jsonObject.optString("evaluation"), ItemPage.class);
                    SupportState.setState(state);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messages;
    }

    /**
     * 获取欢迎语
     */
    private static String getWelcomeMessage(String standardWelcome) {
        // Precedence is: configured welcome, then default welcome, then the server's vip_wlcm_msg,
        // then the fixed English text. For example, with both config fields empty and the server
        // sending "Hi", "Hi" is returned.
        if (!TextUtils.isEmpty(AppConfig.welcomeMessage)) {
            return AppConfig.welcomeMessage;
        } else if (!TextUtils.isEmpty(AppConfig.defaultWelcome)) {
            return AppConfig.defaultWelcome;
        } else if (!TextUtils.isEmpty(standardWelcome)) {
            return standardWelcome;
        } else {
            return "How can we help you?";
        }
    }
}
