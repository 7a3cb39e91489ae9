package net.garrimex.mvp.network.channel.request;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

import net.garrimex.model2.MediaItem;
import net.garrimex.mvp.base.MvpView;
import net.garrimex.ui.conversation.BaseChatFragment;
import net.garrimex.ui.dialog2.MessageParser;

import org.json.JSONObject;

/**
 * A channel login: its parameters, and the view that receives the answer on the main thread.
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
}
