/*
 * Stand-in for the support server's chat channel: an embedded MQTT broker (moquette) on a free
 * loopback port, and the server's handlers for what the SDK publishes (see CHANNEL.md).
 *
 * SDK -> server, topic "<topic>/up":  {"cmd", "uid", "seq", "data"}
 * server -> SDK, topic "<topic>/down/<uid>":  {"cmd", "seq" (the request's, 0 for a push), "data"}
 * Answers (same cmd and seq):
 *   login               type 1: {"re_type":"1","contextType":0,"msgs":[welcome reply],"chat_private":{..}}
 *                       type 2: {"re_type":"2","vip_wlcm_msg":"..","chat_private":{..},"evaluation":{"limit","items":[{title,content}]}}
 *                       type 3: {"re_type":"3","cs_message_count":n,"chat_private":{..}}
 *                       no uid: {"errorCode":401,"msg":".."}
 *                       chat_private: {"<ms>": user text, "<ms>|<agent>": agent text, "assigneeinfo": "[{username,nickname}]",
 *                                      "chatTimestamp": "<ms>", "flag": 1 once the agent closed the ticket}
 *   alice.message.chat  data {"msg"} -> reply {"timeMillis","question","msg", "url":{title,content} + "alicekm":{"type":"faq","id"}
 *                       | "tags":[{id,name}] | "actions":[{action,reply}] + "alicekm":{"type":"wildcard"}}
 *   chat.private        data {"msg","timeStamp",..} -> stored as the user's message; ack {"timeStamp","key"}
 *   alice.chat.evaluate the ticket is rated: its messages move to the history, the close flag is cleared
 * Pushes (seq 0): chat.private {"time","msg","nickname"}, chat.withdraw {"withdrawkey"}, chat.close {"chat_private":{"flag":1}}.
 * Every command (alice.faq.like, logout, ...) is recorded under its name.
 */
package server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

final class SupportChannel extends AbstractInterceptHandler {
    private final SupportServer server;
    private Server broker;

    SupportChannel(SupportServer server) {
        this.server = server;
    }

    void start() throws IOException {
        Properties properties = new Properties();
        properties.setProperty("host", SupportServer.HOST);
        properties.setProperty("port", "0");
        properties.setProperty("websocket_port", "disabled");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("allow_anonymous", "true");
        // The broker reports nothing to its maker's telemetry server.
        properties.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(new MemoryConfig(properties), Collections.singletonList(this));
    }

    void stop() {
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    int port() {
        return broker.getPort();
    }

    private String topic() {
        return server.data.text("topic");
    }

    void push(String uid, String cmd, JSONObject data) throws Exception {
        send(uid, cmd, 0, data);
    }

    private void send(String uid, String cmd, long seq, JSONObject data) throws Exception {
        byte[] bytes = new JSONObject().put("cmd", cmd).put("seq", seq).put("data", data).toString()
                .getBytes(StandardCharsets.UTF_8);
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic() + "/down/" + uid)
                .qos(MqttQoS.AT_LEAST_ONCE).retained(false).payload(Unpooled.wrappedBuffer(bytes)).build(), "support-server");
    }

    @Override public String getID() {
        return "support-server";
    }

    @Override public void onSessionLoopError(Throwable error) {
        error.printStackTrace();
    }

    @Override public void onPublish(InterceptPublishMessage message) {
        if (!message.getTopicName().equals(topic() + "/up")) return;
        try {
            JSONObject request = new JSONObject(message.getPayload().toString(StandardCharsets.UTF_8));
            String cmd = request.optString("cmd");
            String uid = request.optString("uid");
            JSONObject data = request.optJSONObject("data") != null ? request.optJSONObject("data") : new JSONObject();
            server.record(cmd, uid, data);
            JSONObject answer = answer(cmd, uid, data);
            if (answer != null) send(uid, cmd, request.optLong("seq"), answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject answer(String cmd, String uid, JSONObject data) throws Exception {
        if (uid.isEmpty()) {
            return "login".equals(cmd) ? new JSONObject().put("errorCode", 401).put("msg", "no user id") : null;
        }
        SupportServer.User user = server.user(uid);
        switch (cmd) {
            case "login":
                int type = data.optInt("type");
                if (type == 3) {
                    int count = 0;
                    for (SupportServer.Msg m : server.messages(user, false)) {
                        if (m.agent != null) count++;
                    }
                    return new JSONObject().put("re_type", "3").put("cs_message_count", count)
                            .put("chat_private", server.chatPrivate(server.messages(user, false), user.closed));
                }
                JSONObject answer = new JSONObject().put("re_type", String.valueOf(type))
                        .put("chat_private", server.chatPrivate(server.messages(user, false), user.closed));
                if (type == 1) {
                    JSONObject welcome = server.data.botReply("", "");
                    welcome.put("msg", server.data.text("welcome")).remove("alicekm");
                    return answer.put("contextType", 0).put("msgs", new JSONArray().put(welcome));
                }
                return answer.put("vip_wlcm_msg", server.data.text("vipWelcome"))
                        .put("evaluation", server.data.root.optJSONObject("evaluation"));
            case "alice.message.chat":
                return server.data.botReply(data.optString("msg"), server.baseUrl() + SupportServer.PAGE);
            case "chat.private":
                SupportServer.Msg msg = server.addMessage(uid, null, data.optString("msg"), data.optLong("timeStamp"));
                return new JSONObject().put("timeStamp", data.optLong("timeStamp")).put("key", String.valueOf(msg.time));
            case "alice.chat.evaluate":
                synchronized (user) {
                    for (SupportServer.Msg m : user.msgs) m.archived = true;
                    user.closed = false;
                }
                return null;
            default:
                return null;
        }
    }
}
