/*
 * Drives the bot chat screen. It seeds the list with a local welcome reply and sends user text,
 * likes and tickets as requests without callbacks. It also checks each reply's tags for keywords
 * that start a ping or traceroute. The diagnostic result comes back through a callback and is
 * handled through executeAndPostResult. It ends in either a centered toast or a confirm dialog,
 * whose confirm button posts a chat message, reports the chosen action and fires an event bus
 * pair. Both startChat and handleTicket call the view directly, so it must be set before either
 * runs.
 */
package net.garrimex.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.R;
import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.mvp.base.DataModel;
import net.garrimex.mvp.network.channel.ChannelClient;
import net.garrimex.mvp.network.channel.request.ChatMessageRequest;
import net.garrimex.common.network.diagnosis.PingClient;
import net.garrimex.common.network.diagnosis.TraceClient;
import net.garrimex.thread.AsyncExecutors;
import net.garrimex.ui.dialog.CustomDialog;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.event.IntPairEvent;
import net.garrimex.model2.ChoiceItem;
import net.garrimex.model2.MediaDetail;
import net.garrimex.model2.MediaItem;
import net.garrimex.faq.FaqManager;
import net.garrimex.ui.conversation.BaseChatFragment;
import net.garrimex.ui.dialog2.ActionTracker;
import net.garrimex.ui.dialog2.ElvaReplies;
import net.garrimex.ui.dialog2.ReplyParser;
import net.garrimex.util.AppUtils;
import net.garrimex.util.Installation;
import net.garrimex.util.Logger;

import org.json.JSONObject;

public class ElvaPresenter extends CommonPresenter<BaseChatFragment, DataModel> {

    /** The local bot is loaded once per process, before the first chat needs its welcome. */
    private static boolean botLoaded;

    /**
     * The bot is initialized with the application context rather than the passed one. The static
     * flag is set afterwards, so every later presenter in the process skips initBot.
     */
    public ElvaPresenter(Context context) {
        super(context);
        if (!botLoaded) {
            ElvaReplies.initBot(context.getApplicationContext());
            botLoaded = true;
        }
    }

    /**
     * Set by the first startChat that shows the welcome list, so later startChat calls on this
     * presenter only resend the request and never add the welcome again.
     */
    private boolean listLoaded;

    /**
     * Receives a ping or trace result from a diagnostic callback and handles it through
     * executeAndPostResult, hiding the progress indicator first. Both kinds hand the probed
     * address to the global id listener if one is set.
     */
    private void onNetworkResult(final Object result) {
        AsyncExecutors.getExecutor().executeAndPostResult(new Runnable() {
            @Override public void run() {
                view.onVisibilityChanged(false);
                if (result instanceof PingClient.PingResult) {
                    PingClient.PingResult pingResult = (PingClient.PingResult) result;
                    if (AppConfig.idSelectedListener != null) {
                        AppConfig.idSelectedListener.onIdSelected(pingResult.address);
                    }
                    // Example: code 1 with latency 120 shows the fine toast. Code 1 with latency
                    // 450, or code 0 at any latency, falls through to the dialog with ping set to
                    // true.
                    if (pingResult.code > 0 && pingResult.latency < 300) {
                        showNetworkFineToast();
                        return;
                    }
                    showNetworkDialog(pingResult.address, true);
                }
                // Trace results have no pass threshold, so they always lead to the dialog with
                // ping set to false.
                if (result instanceof TraceClient.TraceResult) {
                    TraceClient.TraceResult traceResult = (TraceClient.TraceResult) result;
                    if (AppConfig.idSelectedListener != null) {
                        AppConfig.idSelectedListener.onIdSelected(traceResult.getAddress());
                    }
                    showNetworkDialog(traceResult.getAddress(), false);
                }
            }
        });
    }

    // Report whether the user chose ping or traceroute
    private void reportNetworkAction(String action) {
        // The type is "ping" or "traceroute", as chosen by the dialog's confirm button. A JSON
        // failure is printed and nothing is sent.
        try {
            JSONObject json = new JSONObject();
            json.put("deviceId", Installation.getInstallationId(context));
            json.put("playerId", RequestDefaults.userId);
            json.put("type", action);
            enqueueRequest(ApiUrls.chatNetworkPath, json, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Send a private chat message with the given tags
    private void sendNetworkMessage(String msg, String chatTag) {
        // Sent with no callback, so the outcome of the post is not handled here.
        try {
            JSONObject json = new JSONObject();
            json.put("msg", msg);
            json.put("timeStamp", System.currentTimeMillis());
            json.put("chatTags", chatTag);
            json.put("imgFlag", "0");
            postRequestNoCallback("chat.private", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when the check is enabled, a ping host is set and reply has its tags loaded.
     * In human mode it only shows a toast. For each tag, ping keywords are tried before trace
     * keywords, so a name in both lists runs ping. The first match ends the method, so at most one
     * diagnostic starts per call.
     */
    private void runNetworkCheck(MediaDetail reply) {
        if (AppConfig.networkCheckEnabled
                && !TextUtils.isEmpty(AppConfig.pingHost)
                && reply.isTagsLoaded()) {
            if (view.isHumanMode()) {
                Toast.makeText(context, context.getString(R.string.garrimex_network_check_in_progress), Toast.LENGTH_SHORT).show();
                return;
            }

            // Example: with pingKeywords "lag,ping" and tags named "Account" then "LAG", the first
            // tag matches nothing and the second starts a ping, since the comparison ignores case.
            List<ChoiceItem> faqs = reply.getTags();
            for (ChoiceItem faq : faqs) {
                String[] pingSet = AppConfig.pingKeywords.split(",");
                for (String item : pingSet) {
                    if (item.equalsIgnoreCase(faq.getName())) {
                        // Check network before running network ping
                        if (!isNetworkAvailable()) {
                            Toast.makeText(context, context.getString(R.string.garrimex_network_no_connect), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Shows the progress indicator; onNetworkResult hides it again once the
                        // callback delivers a result.
                        view.onVisibilityChanged(true);
                        PingClient.ping(AppConfig.pingHost, new PingClient.PingCallback() {
                            @Override public void onResult(PingClient.PingResult result) {
                                onNetworkResult(result);
                            }
                        });
                        return;
                    }
                }

                String[] traceSet = AppConfig.traceKeywords.split(",");
                for (String item : traceSet) {
                    if (item.equalsIgnoreCase(faq.getName())) {
                        // Check network before running network traceroute
                        if (!isNetworkAvailable()) {
                            Toast.makeText(context, context.getString(R.string.garrimex_network_no_connect), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        view.onVisibilityChanged(true);
                        TraceClient.traceRoute(AppConfig.pingHost, new TraceClient.TraceCallback() {
                            @Override public void onResult(TraceClient.TraceResult result) {
                                onNetworkResult(result);
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    private void showNetworkFineToast() {
        // A finishing Activity only logs a warning, and a context that is not an Activity shows
        // nothing at all.
        if (context instanceof Activity) {
            Toast toast = new Toast(context);
            toast.setView(View.inflate(context, R.layout.garrimex_toast_network_fine, null));
            toast.setGravity(Gravity.CENTER, 0, 0);
            if (!((Activity) context).isFinishing()) {
                toast.show();
            } else {
                Logger.warn("Activity finished when network toast is about to show.");
            }
        }
    }

    private void showNetworkDialog(final String address, final boolean ping) {
        // The dialog needs an Activity context and a visible chat view; if either check fails, the
        // result is dropped without any UI.
        if (context instanceof Activity && view.isVisible()) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            builder.setCustomLayout(R.layout.garrimex_dia_upload_net_check);
            builder.setWidthByScreen();
            final CustomDialog dialog = builder.create();

            // Set cancel OnClickListener
            dialog.setViewOnClick(R.id.garrimex_tv_cancel, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Set confirm OnClickListener
            dialog.setViewOnClick(R.id.garrimex_tv_confirm, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Confirm posts the event pair, sends the address as a private chat message
                    // tagged by diagnostic kind, reports the kind, then closes the dialog; cancel
                    // only closes it. A traceroute yields tags "network,traceroute" and action
                    // "traceroute".
                    EventBus.getDefault().post(new IntPairEvent(1001, 1007));
                    sendNetworkMessage(address, ping ? "network,ping" : "network,traceroute");
                    reportNetworkAction(ping ? "ping" : "traceroute");
                    dialog.dismiss();
                }
            });
            // Show confirm dialog
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            } else {
                Logger.warn("Activity finished when network dialog is about to show.");
            }
        }
    }

    public void sendMessage(String text) {
        // User text goes out as a wildcard-answer bot message with no callback; a JSON error is
        // only printed.
        try {
            JSONObject json = new JSONObject();
            json.put("msg", text);
            json.put("answer_type", "wildcard");
            postRequestNoCallback("alice.message.chat", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleTicket(MediaDetail reply) {
        // Called for a bot reply. The raw JSON is saved under the reply's timestamp before the
        // send is reported and the tags are checked for diagnostic keywords.
        FaqManager.getInstance().saveConversation(reply.getTimestamp(), reply.getRawJson());
        ActionTracker.reportMessageSent(reply);
        // Run network check if content matches pre-defined keywords
        runNetworkCheck(reply);
    }

    public void sendLikeFeedback(boolean like, long ticketCreateTime) {
        try {
            JSONObject json = new JSONObject();
            // isLike is "1" for a like and "2" for anything else. The ticket creation time is the
            // only other value sent with the rating.
            json.put("isLike", like ? "1" : "2");
            json.put("timeMillis", ticketCreateTime);
            postRequestNoCallback("alice.faq.like", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void submitTicket(MediaDetail reply, String point, String value) {
        try {
            JSONObject json = new JSONObject();
            // PlayerId joins app id and user id with a bar; for example, app "a1" and user "u9"
            // give "a1|u9". The timestamp is sent twice: as a number under TicketId and as a
            // string under CreateTime.
            json.put("PlayerId", String.format("%s|%s", AppConfig.appId, RequestDefaults.userId));
            json.put("PlayerName", RequestDefaults.userName);
            json.put("PlayerQuestion", reply.getQuestion());
            json.put("TicketId", reply.getTimestamp());
            json.put("PitchonQuestion", reply.getMessage());
            json.put("FaqId", reply.getFaqId());
            json.put("Message", value);
            json.put("Type", "1");
            json.put("Language", AppConfig.language);
            json.put("CreateTime", String.valueOf(reply.getTimestamp()));
            enqueueRequest(ApiUrls.faqLikePath, json, null);
            // The click report comes after the enqueue, so a JSON error above skips both the
            // request and the report.
            ActionTracker.reportContentClick(
                    String.valueOf(reply.getTimestamp()), point, reply.getFaqId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request is prepared before anything else. The welcome message is added only when there
     * is no user id, the app is ready and no list was shown yet. An unanswered welcome message is
     * left out, so showMessages can receive an empty list. The welcome is shown even offline,
     * while the request itself is sent only with a network.
     */
    public void startChat(ChatMessageRequest request) {
        // prepare runs even when offline, before the welcome check.
        request.prepare();
        // Show welcome message
        if (TextUtils.isEmpty(AppConfig.userId) && AppUtils.isReady() && !listLoaded) {
            ArrayList<MediaItem> data = new ArrayList<MediaItem>();
            MediaDetail message = ReplyParser.getWelcomeMessage();
            if (!message.isUnanswered()) {
                data.add(message);
                // Set only when the welcome is actually added; an unanswered welcome leaves the
                // flag as it was.
                AppConfig.hasExpandedSection = true;
            }

            // clear faq conversation state
            FaqManager.getInstance().clearConversations();
            view.showMessages(data);
            listLoaded = true;
        }
        // Check network before running request
        if (isNetworkAvailable()) {
            // The request receives the view right before ChannelClient sends it with type 1.
            request.setView(view);
            ChannelClient.getInstance().send(1, request);
        } else {
            view.showToast(context.getResources().getString(R.string.garrimex_network_no_connect));
        }
    }
}
