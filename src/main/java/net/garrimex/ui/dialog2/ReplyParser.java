/*
 * Turns stored chat history JSON and single message strings into MediaItem lists. For history,
 * getRetrievedMsgList is the entry point: parseMessages turns each key into a sorted HistoryItem,
 * and buildMsgKey rebuilds the key to fetch that item's body. buildReplyMessages then classifies
 * the body as text, image or video, and addMediaMessages splits out extra image and video items.
 * parseMessage, splitMediaMessages, createMessage and getWithdrawKey handle single messages, and
 * bot replies are delegated to ElvaReplies. The static idCounter is shared by every call that adds
 * media items.
 */
package net.garrimex.ui.dialog2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.api.AppConfig;
import net.garrimex.model.HistoryItem;
import net.garrimex.model2.MediaDetail;
import net.garrimex.model2.MediaItem;
import net.garrimex.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyParser {

    public static MediaDetail getLocalReply(String text) {
        return ElvaReplies.getLocalReply(text);
    }

    /**
     * Shared by all calls and never reset: each media item takes the next value as its offset from
     * its text item's timestamp. Example: the first two images after a message at 5000 get 5010
     * and 5011, and the next media item anywhere gets an offset of 12.
     */
    private static int idCounter = 10;

    /**
     * A key "time|title" gives type 1, and its title is used to look up the assignee nickname. A
     * key that is only a time gives type 2 with an empty title. A key with more than one "|" also
     * gives type 2. Keys whose first part is empty or not numeric are skipped. chatTimestamp is
     * expanded into timestamp items only when timestamps are shown. The result is sorted by
     * HistoryItem's own ordering.
     */
    private static List<HistoryItem> parseMessages(JSONObject jsonObject) {
        ArrayList<HistoryItem> conversations = new ArrayList<>();

        Pattern pattern = Pattern.compile("[0-9]+");

        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (AppConfig.showChatTimestamp && "chatTimestamp".equals(key)) {
                String chatTimestamp = jsonObject.optString("chatTimestamp");
                addTimestampMessages(conversations, chatTimestamp);
                continue;
            }
            // Split on "|": "123|bob" gives type 1 titled bob, "123" gives type 2, and "123|" also
            // gives type 2 because split drops the trailing empty part. Keys that are not numeric,
            // such as assigneeinfo, or chatTimestamp when timestamps are hidden, fail the check
            // below and are skipped.
            String[] split = key.split("\\|");

            Matcher isNumeric = pattern.matcher(split[0]);
            if (isNumeric.matches()) {
                HistoryItem conversation = new HistoryItem();
                // Long.parseLong throws on a digit run too long for a long; getRetrievedMsgList
                // catches the exception and returns an empty list.
                conversation.setTime(Long.parseLong(split[0]));
                if (split.length == 2) {
                    conversation.setType(1);
                    conversation.setTitle(split[1]);
                    applyAssignee(jsonObject, conversation);
                } else {
                    conversation.setType(2);
                    conversation.setTitle("");
                }
                conversations.add(conversation);
            }
        }
        Collections.sort(conversations);
        return conversations;
    }

    /**
     * Rebuilds the key that produced an item: time 123 with title bob gives "123|bob", and an
     * empty or null title gives "123". A key with several parts, such as "123|a|b", rebuilds as
     * "123", so its body is read from that key, and a missing key reads as an empty string.
     */
    private static String buildMsgKey(HistoryItem conversation) {
        String key = String.valueOf(conversation.getTime());
        if (!TextUtils.isEmpty(conversation.getTitle())) {
            key += "|" + conversation.getTitle();
        }
        return key;
    }

    public static MediaDetail getWelcomeMessage() {
        return ElvaReplies.getWelcomeReply();
    }

    /**
     * Returns an empty list for null or empty input; an exception is logged and the items built so
     * far are returned.
     */
    public static List<MediaItem> getRetrievedMsgList(JSONObject jsonObject) {
        List<MediaItem> list = new ArrayList<>();
        try {
            if (jsonObject != null && jsonObject.length() > 0) {
                List<HistoryItem> conversations = parseMessages(jsonObject);

                for (HistoryItem conversation : conversations) {
                    List<MediaItem> messages = buildReplyMessages(conversation, jsonObject.optString(buildMsgKey(conversation)));
                    list.addAll(messages);
                }
            }
        } catch (Exception e) {
            Logger.log("getRetrievedMsgList, Exception " + e.toString());
        }
        return list;
    }

    /**
     * With an empty body, only timestamp items (type 3) produce an entry: item type 4, with the time
     * as its path. All other types yield nothing. A type 2 body is followed by one extra item per
     * image and video link.
     */
    private static List<MediaItem> buildReplyMessages(HistoryItem item, String str) {
        ArrayList<MediaItem> list = new ArrayList<>();

        MediaItem message = new MediaItem();
        message.setTimestamp(item.getTime());
        message.setLoaded(true);

        if (TextUtils.isEmpty(str)) {
            if (item.getType() == 3) {
                message.setType(4);
                message.setStatus(1003);
                message.setPath(String.valueOf(item.getTime()));
                list.add(message);
            }
            return list;
        }

        int type = 1;
        String content = str;
        // Both patterns need http: or https:, then //, then the shortest run without a double
        // quote up to an image or mp4 extension. find locates any such link, while matches
        // requires the whole body to be one link.
        Matcher imageMatcher = Pattern.compile("(http:|https:)(//)((?!\").)*?.(PNG|png|JPG|jpg|JPEG|jpeg)").matcher(content);
        Matcher videoMatcher = Pattern.compile("(http:|https:)(//)((?!\").)*?.(mp4|MP4)").matcher(content);

        // Type 1 items take the nickname set by applyAssignee as their title and keep the whole
        // body as path. The type is 8 when the body is one image link, 10 when it contains one,
        // and 1 otherwise; video links are not checked here.
        if (item.getType() == 1) {
            message.setTitle(item.getUrl());

            if (Pattern.compile("(http:|https:)(//)((?!\").)*?.(PNG|png|JPG|jpg|JPEG|jpeg)").matcher(content).matches()) {
                type = 8;
            } else if (Pattern.compile("(http:|https:)(//)((?!\").)*?.(PNG|png|JPG|jpg|JPEG|jpeg)").matcher(content).find()) {
                type = 10;
            }
        } else {
            // 6: a single image link, 7: a single video link, 2: text with the links removed
            if (imageMatcher.matches()) {
                type = 6;
            } else if (videoMatcher.matches()) {
                type = 7;
            } else {
                while (imageMatcher.find()) {
                    content = content.replace(imageMatcher.group(), "");
                }
                // Recreated on the text without image links, because the first matcher is bound to
                // the original string.
                videoMatcher = Pattern.compile("(http:|https:)(//)((?!\").)*?.(mp4|MP4)").matcher(content);
                while (videoMatcher.find()) {
                    content = content.replace(videoMatcher.group(), "");
                }
                type = 2;
            }
        }

        message.setType(type);
        message.setStatus(1003);
        message.setPath(content);
        list.add(message);

        // Media items are split out only for type 2; single-link bodies (6, 7) and type 1 items
        // stay as one item.
        if (message.getType() == 2) {
            addMediaMessages(str, list, message);
        }
        return list;
    }

    /**
     * Parses one message JSON with optional time, msg and nickname. msg is classified like a type
     * 1 history body; without msg the type is left unset, and invalid JSON returns an item with
     * only loaded and status 1003 set.
     */
    public static MediaItem parseMessage(String str) {
        MediaItem message = new MediaItem();
        message.setLoaded(true);
        message.setStatus(1003);
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("time")) {
                message.setTimestamp(jsonObject.optLong("time"));
            }
            if (jsonObject.has("msg")) {
                int type = 1;
                String textMsg = jsonObject.optString("msg");
                message.setPath(textMsg);
                if (Pattern.compile("(http:|https:)(//)((?!\").)*?.(PNG|png|JPG|jpg|JPEG|jpeg)").matcher(textMsg).matches()) {
                    type = 8;
                } else if (Pattern.compile("(http:|https:)(//)((?!\").)*?.(PNG|png|JPG|jpg|JPEG|jpeg)").matcher(textMsg).find()) {
                    type = 10;
                }
                message.setType(type);
            }
            if (jsonObject.has("nickname")) {
                String title = jsonObject.optString("nickname");
                message.setTitle(title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Returns the link-stripped text as a type 2 item first, even when it becomes empty, then one
     * item per image link and then one per video link.
     */
    public static List<MediaItem> splitMediaMessages(String str) {
        ArrayList<MediaItem> list = new ArrayList<>();
        String content = str;
        Matcher imageMatcher = Pattern.compile("(http:|https:)(//)((?!\").)*?.(PNG|png|JPG|jpg|JPEG|jpeg)").matcher(content);
        while (imageMatcher.find()) {
            content = content.replace(imageMatcher.group(), "");
        }

        Matcher videoMatcher = Pattern.compile("(http:|https:)(//)((?!\").)*?.(mp4|MP4)").matcher(content);
        while (videoMatcher.find()) {
            content = content.replace(videoMatcher.group(), "");
        }

        MediaItem localMsg = new MediaItem();
        localMsg.setType(2);
        localMsg.setStatus(1003);
        localMsg.setPath(content);
        list.add(localMsg);

        addMediaMessages(str, list, localMsg);

        return list;
    }

    public static MediaItem createMessage(boolean isImage, String path) {
        MediaItem item = new MediaItem();
        item.setType(isImage ? 3 : 2);
        item.setStatus(isImage ? 1003 : 1001);
        item.setPath(path);
        return item;
    }


    /**
     * Returns 0 when the key is absent, the JSON is invalid, or the value is not a number.
     */
    public static long getWithdrawKey(String str) {
        long withdrawKey = 0;
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.has("withdrawkey")) {
                withdrawKey = jsonObject.getLong("withdrawkey");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return withdrawKey;
    }

    /**
     * Each numeric entry of the comma list becomes a type 3 item one below the given value; empty
     * entries are skipped. For example, "1000,abc,,2000" gives items at 999 and 1999.
     */
    private static void addTimestampMessages(ArrayList<HistoryItem> list, String chatTimestamp) {
        if (TextUtils.isEmpty(chatTimestamp)) {
            return;
        }
        String[] split = chatTimestamp.split(",");
        Pattern pattern = Pattern.compile("[0-9]+");
        for (String key : split) {
            Matcher isNumeric = pattern.matcher(key);
            if (isNumeric.matches()) {
                HistoryItem conversation = new HistoryItem();
                conversation.setType(3);
                conversation.setTime(Long.parseLong(key) - 1);
                list.add(conversation);
            }
        }
    }

    /**
     * Sets the item's url to the nickname of the first assigneeinfo entry whose username equals
     * the item's title. The value is read with optString and parsed again, so it works whether
     * assigneeinfo holds an array or a string containing one; no match or a parse error leaves url
     * unset.
     */
    private static void applyAssignee(JSONObject jsonObject, HistoryItem conversation) {
        if (jsonObject.has("assigneeinfo")) {
            try {
                JSONArray jsonArray = new JSONArray(jsonObject.optString("assigneeinfo"));
                if (jsonArray.length() > 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject userInfoObj = jsonArray.getJSONObject(j);
                        if (conversation.getTitle().equals(userInfoObj.optString("username"))) {
                            conversation.setUrl(userInfoObj.optString("nickname"));
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the original text rather than the stripped one: images first, then videos in the text
     * with image links removed, so all image items come before video items whatever their order in
     * the text. Each item's timestamp is the text item's plus the next idCounter value.
     */
    private static void addMediaMessages(String str, ArrayList<MediaItem> list, MediaItem message) {
        String content = str;
        Matcher imageMatcher = Pattern.compile("(http:|https:)(//)((?!\").)*?.(PNG|png|JPG|jpg|JPEG|jpeg)").matcher(content);
        while (imageMatcher.find()) {
            String image = imageMatcher.group();
            MediaItem imgMsg = new MediaItem();
            imgMsg.setTimestamp(message.getTimestamp() + idCounter++);
            imgMsg.setLoaded(true);
            imgMsg.setType(6);
            imgMsg.setStatus(1003);
            imgMsg.setPath(image);
            list.add(imgMsg);
            content = content.replace(image, "");
        }
        Matcher videoMatcher = Pattern.compile("(http:|https:)(//)((?!\").)*?.(mp4|MP4)").matcher(content);
        while (videoMatcher.find()) {
            String video = videoMatcher.group();
            MediaItem videoMsg = new MediaItem();
            videoMsg.setTimestamp(message.getTimestamp() + idCounter++);
            videoMsg.setLoaded(true);
            videoMsg.setType(7);
            videoMsg.setStatus(1003);
            videoMsg.setPath(video);
            list.add(videoMsg);
            content = content.replace(video, "");
        }
    }
}
