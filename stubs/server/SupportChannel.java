/*
 * Stand-in for the support server's chat channel: a small MQTT endpoint (Netty's MQTT codec) on a
 * free loopback port that does what the SDK's ChannelClient (Paho) asks of it, each packet answered
 * on its connection's own thread: CONNECT -> CONNACK, SUBSCRIBE -> SUBACK (the connection is then
 * sent what goes to that topic), PUBLISH -> PUBACK (QoS 1) and the server's handlers below,
 * PINGREQ -> PINGRESP, DISCONNECT -> close. The server's answers and pushes go out at QoS 1.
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

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttDecoder;
import io.netty.handler.codec.mqtt.MqttEncoder;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.codec.mqtt.MqttSubscribeMessage;
import io.netty.handler.codec.mqtt.MqttTopicSubscription;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

@ChannelHandler.Sharable
final class SupportChannel extends SimpleChannelInboundHandler<MqttMessage> {
    private final SupportServer server;
    /** The connections subscribed to each topic. */
    private final Map<String, ChannelGroup> subscribers = new ConcurrentHashMap<>();
    private final AtomicInteger packetId = new AtomicInteger();
    private EventLoopGroup group;
    private Channel listener;

    SupportChannel(SupportServer server) {
        this.server = server;
    }

    void start() {
        group = new NioEventLoopGroup();
        listener = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override protected void initChannel(SocketChannel channel) {
                        channel.pipeline().addLast(new MqttDecoder(), MqttEncoder.INSTANCE, SupportChannel.this);
                    }
                }).bind(SupportServer.HOST, 0).syncUninterruptibly().channel();
    }

    void stop() {
        if (group != null) {
            listener.close().syncUninterruptibly();
            group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
            group = null;
        }
    }

    int port() {
        return ((InetSocketAddress) listener.localAddress()).getPort();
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
        String topic = topic() + "/down/" + uid;
        ChannelGroup channels = subscribers.get(topic);
        if (channels == null) return;
        for (Channel channel : channels) {
            int id = packetId.updateAndGet(n -> n % 0xFFFF + 1);
            channel.writeAndFlush(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
                    .retained(false).messageId(id).payload(Unpooled.wrappedBuffer(bytes)).build());
        }
    }

    @Override protected void channelRead0(ChannelHandlerContext context, MqttMessage message) {
        if (message.decoderResult().isFailure()) {
            message.decoderResult().cause().printStackTrace();
            context.close();
            return;
        }
        switch (message.fixedHeader().messageType()) {
            case CONNECT:
                // CONNECT is answered with an accepted CONNACK without looking at its client id,
                // credentials or clean-session flag, and sessionPresent is always false. An MQTT
                // broker checks these fields and, for a non-clean session, resumes the stored
                // session.
                context.writeAndFlush(MqttMessageBuilders.connAck()
                        .returnCode(MqttConnectReturnCode.CONNECTION_ACCEPTED).sessionPresent(false).build());
                break;
            case SUBSCRIBE:
                MqttSubscribeMessage subscribe = (MqttSubscribeMessage) message;
                MqttMessageBuilders.SubAckBuilder subAck = MqttMessageBuilders.subAck()
                        .packetId(subscribe.variableHeader().messageId());
                for (MqttTopicSubscription subscription : subscribe.payload().topicSubscriptions()) {
                    // Topic filters are stored as given and later found by exact string lookup in
                    // send, so a filter with the + or # wildcard receives nothing in this stub. An
                    // MQTT broker matches wildcard filters against each published topic.
                    subscribers.computeIfAbsent(subscription.topicName(),
                            topic -> new DefaultChannelGroup(GlobalEventExecutor.INSTANCE)).add(context.channel());
                    subAck.addGrantedQos(MqttQoS.valueOf(Math.min(subscription.qualityOfService().value(), 1)));
                }
                context.writeAndFlush(subAck.build());
                break;
            case PUBLISH:
                MqttPublishMessage publish = (MqttPublishMessage) message;
                // A QoS 2 publish gets no PUBREC here, only a QoS 1 publish is acknowledged,
                // whereas an MQTT broker must answer QoS 2 with PUBREC. PUBACKs that the client
                // sends back for the stub's own QoS 1 sends are ignored, and unacknowledged sends
                // are never resent.
                if (publish.fixedHeader().qosLevel() == MqttQoS.AT_LEAST_ONCE) {
                    context.writeAndFlush(MqttMessageBuilders.pubAck().packetId(publish.variableHeader().packetId()).build());
                }
                // A client publish is only handed to the handlers and is not forwarded to the
                // connections subscribed to its topic, unlike an MQTT broker, which delivers it to
                // every matching subscriber.
                onPublish(publish.variableHeader().topicName(), publish.payload().toString(StandardCharsets.UTF_8));
                break;
            case PINGREQ:
                context.writeAndFlush(MqttMessage.PINGRESP);
                break;
            case DISCONNECT:
                context.close();
                break;
            // UNSUBSCRIBE falls through here, so it gets no UNSUBACK and the connection stays in
            // its subscriber groups, whereas an MQTT broker must reply with UNSUBACK and stop
            // delivering to that filter.
            default:
                break;
        }
    }

    @Override public void exceptionCaught(ChannelHandlerContext context, Throwable error) {
        error.printStackTrace();
        context.close();
    }

    private void onPublish(String topic, String payload) {
        if (!topic.equals(topic() + "/up")) return;
        try {
            JSONObject request = new JSONObject(payload);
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
