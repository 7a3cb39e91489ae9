package net.garrimex.presenter;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import net.garrimex.mvp.network.channel.request.ChatMessageRequest;
import net.garrimex.ui.faq.AbstractFaqFragment;

/**
 * Hands out channel login requests, and keeps the FAQ screen that is on display so that an agent
 * message arriving meanwhile can show the new-message entry there.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<AbstractFaqFragment<?>> attached = new WeakReference<>(null);

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * A new login request; the chat presenters prepare it before sending.
     */
    public static ChatMessageRequest newChatRequest() {
        return new ChatMessageRequest();
    }

    /**
     * A login request with its parameters already built.
     */
    public static ChatMessageRequest buildChatRequest() {
        ChatMessageRequest request = newChatRequest();
        request.prepare();
        return request;
    }

    public void attach(AbstractFaqFragment<?> fragment) {
        attached = new WeakReference<AbstractFaqFragment<?>>(fragment);
    }

    /**
     * Called by the channel when the agent writes: the attached FAQ screen shows its new-message
     * entry if it is visible.
     */
    public void onAgentMessage() {
        mainHandler.post(new Runnable() {
            @Override public void run() {
                AbstractFaqFragment<?> fragment = attached.get();
                if (fragment != null) {
                    fragment.onSearchVisible();
                }
            }
        });
    }
}
