/*
 * Backs the conversation screen: sends chat messages through ChannelClient and HTTP posts, uploads
 * images and videos and then sends the returned link as a message, pages older history into the
 * view, and keeps an input draft and a message count in prefs. The count lives under the user id
 * key, which syncNewMessageCount overwrites from the server and updateUnreadCount steps by one;
 * sendMessage triggers a sync after each send.
 */
package net.garrimex.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.garrimex.R;
import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.mvp.network.http.HttpClient;
import net.garrimex.mvp.network.http.callback.ResultCallback;
import net.garrimex.mvp.network.http.callback.StringCallback;
import net.garrimex.mvp.network.channel.ChannelClient;
import net.garrimex.mvp.network.channel.request.ChatMessageRequest;
import net.garrimex.model.ImageResult;
import net.garrimex.model.VideoResult;
import net.garrimex.model2.MediaItem;
import net.garrimex.mvp.base.DataModel;
import net.garrimex.ui.conversation.ConversationFragment;
import net.garrimex.ui.dialog2.ReplyParser;
import net.garrimex.util.Installation;
import net.garrimex.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatPresenter extends CommonPresenter<ConversationFragment, DataModel> {

    public ChatPresenter(Context context) {
        super(context);
    }

    /**
     * update the new reply count
     */
    private void syncNewMessageCount() {
        try {
            JSONObject param = new JSONObject();
            param.put("appid", AppConfig.appId);
            param.put("uid", RequestDefaults.userId);

            // Posts the app id and user id; an empty response leaves the stored count untouched,
            // and a parse failure is logged.
            postRequest(ApiUrls.messageFetchPath, param, new StringCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject root = new JSONObject(result);
                            // optInt yields 0 when the field is absent or not a number, so such a
                            // reply resets the stored count to 0.
                            int checkedCount = root.optInt("cs_message_count");
                            /* update the new reply count */
                            prefs.put(RequestDefaults.userId, checkedCount);
                        }
                    } catch (Exception e) {
                        Logger.error("Conversation fetch new msg failed, because " + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * send basic data of current message.
     *
     * @param msg: current message
     */
    public void sendChatMessage(long timeStamp, String msg) {
        try {
            JSONObject data = new JSONObject();
            data.put("msg", msg);
            // The same timestamp identifies the message in updateMessageStatus on the upload
            // paths.
            data.put("timeStamp", timeStamp);
            // uploadImage and uploadVideo also send through here with these same fixed fields.
            data.put("chatTags", "");
            data.put("imgFlag", "0");

            /* real post data */
            postRequestNoCallback("chat.private", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send evaluation
     */
    public void sendEvaluation(int star_index, String else_msg, JSONArray jsonArray) {
        try {
            JSONObject data = new JSONObject();
            data.put("star_index", star_index);
            data.put("else_msg", else_msg);
            // The options go in as a nested JSON array; star_index is passed through without a
            // range check.
            data.put("choose_list", jsonArray);

            postRequestNoCallback("alice.chat.evaluate", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear the saved input draft.
     */
    public void clearDraft() {
        prefs.put("sp_input_draft", "");
    }

    /**
     * Get the saved input draft.
     */
    public String getDraft() {
        return prefs.getString("sp_input_draft", "");
    }

    /**
     * fetch current session's conversation
     *
     * @param index index
     */
    public void loadSessionList(int index) {
        if (!isNetworkAvailable()) {
            // Offline, the view still receives a null list, as it does from onError.
            Toast.makeText(context, context.getString(R.string.garrimex_network_no_connect), Toast.LENGTH_SHORT).show();
            view.onOlderMessagesLoaded(null);
        } else {
            try {
                JSONObject data = new JSONObject();
                data.put("userId", RequestDefaults.userId);
                data.put("deviceId", Installation.getInstallationId(context));
                // The page index is sent as a string, not a number.
                data.put("index", String.valueOf(index));

                postRequest(ApiUrls.sdkHistoryPath, data, new StringCallback<String>() {
                    @Override
                    public boolean onError(int code, String msg) {
                        view.onOlderMessagesLoaded(null);
                        return false;
                    }

                    @Override
                    public void onSuccess(String result) {
                        // An empty body or a parse exception leaves onOlderMessagesLoaded
                        // uncalled, unlike the offline and error paths.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject data = new JSONObject(result);
                                List<MediaItem> messages = ReplyParser.getRetrievedMsgList(data);

                                view.onOlderMessagesLoaded(messages);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Basic request of sending chat message.
     *
     * @param request: chat message request.
     */
    public void sendMessage(ChatMessageRequest request) {
        // prepare() runs before the network check, so it happens even when the message is not
        // sent.
        request.prepare();
        if (isNetworkAvailable()) {
            request.setView(view);
            ChannelClient.getInstance().send(2, request);
        } else {
            view.showToast(context.getResources().getString(R.string.garrimex_network_no_connect));
        }

        /* Update new message count after the message is sent. */
        syncNewMessageCount();
    }

    /**
     * save current chat message content
     *
     * @param msg: current message
     */
    public void saveDraft(String msg) {
        // Empty or null text is ignored, so an emptied input keeps the earlier draft until
        // clearDraft runs.
        if (!TextUtils.isEmpty(msg)) {
            prefs.put("sp_input_draft", msg);
        }
    }

    /**
     * reduce or add the unread count
     *
     * @param reduce: is reduce or add.
     */
    public void updateUnreadCount(boolean reduce) {
        int prevCount = prefs.getInt(RequestDefaults.userId, 0);
        // A missing count reads as 0 and there is no lower bound: 0 with reduce gives -1, and 3
        // without reduce gives 4; the next server sync replaces this value.
        prefs.put(RequestDefaults.userId, reduce ? --prevCount : ++prevCount);
    }

    /**
     * Upload image to the chat view.
     */
    public void uploadImage(final File file, final long timeStamp) {
        if (!checkNetwork()) {
            view.showToast(context.getResources().getString(R.string.garrimex_network_no_connect));
            // Offline, updateMessageStatus gets false for the message with this timestamp and
            // nothing is uploaded.
            view.updateMessageStatus(false, timeStamp);
            return;
        }

        HttpClient.getInstance().upload(ApiUrls.uploadPath, file, new ResultCallback<ImageResult>() {

            @Override
            public void onSuccess(ImageResult result) {
                if (result != null) {
                    // The uploaded image's URL is sent as the message text under the same
                    // timestamp; a null result sends nothing.
                    sendChatMessage(timeStamp, result.getUrl());
                }
            }
        });
    }


    /**
     * Upload a video to the chat view.
     */
    public void uploadVideo(final File file, final long timeStamp) {
        if (!checkNetwork()) {
            view.showToast(context.getResources().getString(R.string.garrimex_network_no_connect));
            // Same offline handling as uploadImage, keyed by this timestamp.
            view.updateMessageStatus(false, timeStamp);
            return;
        }

        HttpClient.getInstance().upload(ApiUrls.uploadVideoPath, file, new ResultCallback<VideoResult>() {

            @Override
            public void onSuccess(VideoResult result) {
                if (result != null) {
                    // For videos the sent text comes from getData() rather than a URL getter.
                    sendChatMessage(timeStamp, result.getData());
                }
            }
        });
    }
}
