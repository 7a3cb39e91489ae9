package net.garrimex.mvp.network.channel;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.RequestDefaults;
import net.garrimex.event.ObjectEvent;
import net.garrimex.mvp.network.channel.request.ChatMessageRequest;
import net.garrimex.presenter.SessionManager;
import net.garrimex.ui.dialog2.ElvaReplies;
import net.garrimex.ui.dialog2.ReplyParser;
import net.garrimex.util.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The chat channel: MQTT to tcp://ApiUrls.socketHost:ApiUrls.mqttPort, as the init response sets
 * them. Messages go to "mqttTopic/up" as {"cmd","uid","seq","data"}; answers and pushes come on
 * "mqttTopic/down/uid" as {"cmd","seq","data"}, seq 0 for a push. The connection is opened on the
 * first send and again whenever the server or the user changes.
 */
public class ChannelClient implements MqttCallback {
    private static final ChannelClient instance = new ChannelClient();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GarriMex channel");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final AtomicLong seq = new AtomicLong();
    /** Login requests waiting for their answer, by seq. */
    private final Map<Long, ChatMessageRequest> pending = new ConcurrentHashMap<>();
    private MqttClient client;
    private String serverUri;
    private String uid;

    public static ChannelClient getInstance() {
        return instance;
    }

    /**
     * Sends a command with its data; no answer reaches the caller.
     */
    public void send(String command, JSONObject data) {
        publish(command, seq.incrementAndGet(), data);
    }

    /**
     * Logs in with a prepared request, of type 1 bot chat, 2 human chat or 3 FAQ unread check.
     * The answer goes to the request's view.
     */
    public void send(int type, ChatMessageRequest request) {
        try {
            JSONObject data = new JSONObject(request.getParams().toString());
            data.put("type", type);
            long id = seq.incrementAndGet();
            pending.put(id, request);
            publish("login", id, data);
        } catch (Exception e) {
            Logger.error("channel login failed, " + e);
        }
    }

    /**
     * Drops every request still waiting for an answer.
     */
    public void cancelAll() {
        pending.clear();
    }

    private void publish(final String command, final long id, final JSONObject data) {
        worker.execute(new Runnable() {
            @Override public void run() {
                try {
                    JSONObject message = new JSONObject();
                    message.put("cmd", command);
                    message.put("uid", RequestDefaults.userId);
                    message.put("seq", id);
                    message.put("data", data != null ? data : new JSONObject());
                    connect().publish(ApiUrls.mqttTopic + "/up", message.toString().getBytes(StandardCharsets.UTF_8), 1, false);
                } catch (Exception e) {
                    Logger.error("channel send " + command + " failed, " + e);
                }
            }
        });
    }

    private MqttClient connect() throws Exception {
        String uri = "tcp://" + ApiUrls.socketHost + ":" + ApiUrls.mqttPort;
        if (client != null && client.isConnected() && uri.equals(serverUri) && RequestDefaults.userId.equals(uid)) {
            return client;
        }
        if (client != null) {
            try {
                client.disconnectForcibly(1000, 1000);
                client.close();
            } catch (Exception e) {
                Logger.warn("channel close failed, " + e);
            }
        }
        serverUri = uri;
        uid = RequestDefaults.userId;
        client = new MqttClient(uri, MqttClient.generateClientId(), new MemoryPersistence());
        client.setCallback(this);
        // A broker that goes away mid-call must not hold the channel's one worker thread.
        client.setTimeToWait(10000);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setConnectionTimeout(10);
        client.connect(options);
        client.subscribe(ApiUrls.mqttTopic + "/down/" + uid, 1);
        return client;
    }

    @Override public void connectionLost(Throwable cause) {
        Logger.warn("channel connection lost, " + cause);
    }

    @Override public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * Login answers go to their request; bot replies and agent messages are posted on the bus as
     * an ObjectEvent holding the MediaItem; acknowledgements, withdrawals and the ticket's close are
     * posted as an ObjectEvent holding the message.
     */
    @Override public void messageArrived(String topic, MqttMessage mqttMessage) {
        try {
            JSONObject message = new JSONObject(new String(mqttMessage.getPayload(), StandardCharsets.UTF_8));
            String command = message.optString("cmd");
            long id = message.optLong("seq");
            JSONObject data = message.optJSONObject("data") != null ? message.optJSONObject("data") : new JSONObject();
            if ("login".equals(command)) {
                ChatMessageRequest request = pending.remove(id);
                if (request != null) request.deliver(data);
            } else if ("alice.message.chat".equals(command)) {
                EventBus.getDefault().post(new ObjectEvent(ElvaReplies.getMqttReply(data.toString())));
            } else if ("chat.private".equals(command) && id == 0) {
                EventBus.getDefault().post(new ObjectEvent(ReplyParser.parseMessage(data.toString())));
                SessionManager.getInstance().onAgentMessage();
            } else {
                EventBus.getDefault().post(new ObjectEvent(message.put("data", data)));
            }
        } catch (Exception e) {
            Logger.error("channel message failed, " + e);
        }
    }
}
