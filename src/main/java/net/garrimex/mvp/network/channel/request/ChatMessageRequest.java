package net.garrimex.mvp.network.channel.request;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import net.garrimex.model2.MediaItem;
import net.garrimex.mvp.base.MvpView;
import net.garrimex.ui.conversation.BaseChatFragment;
import net.garrimex.ui.conversation.ConversationFragment;
import net.garrimex.ui.dialog2.MessageParser;
import net.garrimex.ui.dialog2.ReplyParser;

import org.json.JSONObject;

/**
 * A channel login: its parameters, and the view that receives the answer and, for the human chat,
 * the server's acknowledgements, withdrawals and the ticket's close. Views are called on the main
 * thread.
 */
public class ChatMessageRequest {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JSONObject params = new JSONObject();
    private MvpView view;

    /**
     * Builds the login parameters from the current app and user.
     */
    public void prepare() {
        params = MessageParser.buildCommonParams();
    }

    public JSONObject getParams() {
        return params;
    }

    public void setView(MvpView view) {
        this.view = view;
    }

    /**
     * The login answer, parsed by MessageParser, goes to a chat view as onMessagesLoaded.
     */
    public void deliver(JSONObject data) {
        final List<MediaItem> messages = MessageParser.parseMessages(data.toString());
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if (view instanceof BaseChatFragment) {
                    ((BaseChatFragment<?>) view).onMessagesLoaded(messages);
                }
            }
        });
    }

    /**
     * "chat.private" acknowledges a sent message by its timeStamp, "chat.withdraw" removes an agent
     * message, "chat.close" asks for the rating.
     */
    public void onPush(final String command, final JSONObject data) {
        mainHandler.post(new Runnable() {
            @Override public void run() {
                if (!(view instanceof ConversationFragment)) return;
                ConversationFragment conversation = (ConversationFragment) view;
                if ("chat.private".equals(command)) {
                    conversation.updateMessageStatus(true, data.optLong("timeStamp"));
                } else if ("chat.withdraw".equals(command)) {
                    conversation.removeMessage(ReplyParser.getWithdrawKey(data.toString()));
                } else if ("chat.close".equals(command)) {
                    conversation.requestRating(false);
                }
            }
        });
    }
}
