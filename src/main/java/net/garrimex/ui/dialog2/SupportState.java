/*
 * Holds support-session state for the whole process in static fields: the evaluation ItemPage used
 * by the rating dialogs, plus flags for realtime chat, in-chat, waiting for an agent and chat
 * open. MessageParser sets the page, realtime and chat-open values from a login response.
 * sendStatusEvent reads the flags to choose which EventBus event to post, and resetFlags clears
 * all four flags but keeps the page. uploadLogFile sends the configured log file when a transfer
 * to a human is requested.
 */
package net.garrimex.ui.dialog2;

import android.text.TextUtils;

import java.io.File;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.common.network.state.monitor.NetworkMonitor;
import net.garrimex.mvp.network.http.HttpClient;
import net.garrimex.mvp.network.http.callback.ResultCallback;
import org.greenrobot.eventbus.EventBus;
import net.garrimex.event.IntPairEvent;
import net.garrimex.model.ItemPage;
import net.garrimex.util.Logger;

/**
 * 支持状态管理器
 */
public class SupportState {

    private static ItemPage state;

    private static boolean realtimeEnabled = false;

    private static boolean inChat = false;

    private static boolean waitingForAgent = false;

    private static boolean chatOpen;

    /**
     * 获取状态对象，为空时新建
     */
    public static ItemPage getState() {
        // Lazy creation means callers such as EvaluateDialogs always get a non-null page, even
        // before any evaluation data arrives.
        if (null == state) {
            state = new ItemPage();
        }
        return state;
    }

    public static boolean getWaitingForAgent() {
        return waitingForAgent;
    }

    public static boolean getInChat() {
        return inChat;
    }

    public static boolean getRealtimeEnabled() {
        return realtimeEnabled;
    }

    public static boolean getChatOpen() {
        return chatOpen;
    }

    public static void resetFlags() {
        setWaitingForAgent(false);
        setInChat(false);
        setRealtimeEnabled(false);
        setChatOpen(false);
    }

    /**
     * Package-private so that only this package can replace the page; a null value is replaced by
     * a new page on the next getState.
     */
    static void setState(ItemPage state) {
        SupportState.state = state;
    }

    public static void setWaitingForAgent(boolean waitingForAgent) {
        SupportState.waitingForAgent = waitingForAgent;
    }

    public static void setInChat(boolean inChat) {
        SupportState.inChat = inChat;
    }

    public static void setRealtimeEnabled(boolean realtimeEnabled) {
        SupportState.realtimeEnabled = realtimeEnabled;
    }

    static void setChatOpen(boolean chatOpen) {
        SupportState.chatOpen = chatOpen;
    }

    /**
     * 上传日志文件（仅限 .txt、.log、.bytes）
     */
    public static void uploadLogFile(boolean transToHuman) {
        // The request flag is set on every call, even when nothing is uploaded.
        AppConfig.logUploadRequested = true;
        if (transToHuman && AppConfig.logUploadEnabled && !TextUtils.isEmpty(AppConfig.logFilePath)) {
            final File file = new File(AppConfig.logFilePath);
            if (file.exists() && !file.isDirectory()) {
                String filename = file.getName();
                if (!TextUtils.isEmpty(filename)) {
                    int i = filename.lastIndexOf(".");
                    // i > 0 excludes names that start with a dot, such as ".log". The extension is
                    // lowercased before comparing, so "APP.LOG" gives ".log" and is uploaded.
                    if (i > 0 && i < filename.length()) {
                        String extension = filename.substring(i).toLowerCase();
                        if (".txt".equals(extension) || ".log".equals(extension) || ".bytes".equals(extension)) {
                            HttpClient.getInstance().upload(ApiUrls.uploadFilePath, file, new ResultCallback<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    Logger.log("upload log success");
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    public static void sendStatusEvent(boolean isNowWaiting) {
        // The 1002 event is always posted first; the others are posted only when the network is
        // available.
        EventBus.getDefault().post(new IntPairEvent(1002));
        if (!NetworkMonitor.getInstance().isAvailable()) {
            return;
        }
        // In-chat or waiting takes priority: inChat true posts (1001, 1007) whatever isNowWaiting
        // is. With neither set, realtime or isNowWaiting posts (1001, 1006), and with all false
        // nothing more is sent.
        if (getInChat() || getWaitingForAgent()) {
            EventBus.getDefault().post(new IntPairEvent(1001, 1007));
        } else if (isNowWaiting || getRealtimeEnabled()) {
            EventBus.getDefault().post(new IntPairEvent(1001, 1006));
        }
    }
}
