package net.garrimex.mvp.network.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.garrimex.api.ApiUrls;
import net.garrimex.api.RequestDefaults;
import net.garrimex.event.ObjectEvent;
import net.garrimex.model2.MediaDetail;
import net.garrimex.model2.MediaItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SupportServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelClientTest {
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private SupportServer server;

    @Subscribe
    public void onChannelMessage(ObjectEvent event) {
        received.add(event.getData());
    }

    @Before
    public void setUp() throws Exception {
        server = new SupportServer().start();
        ApiUrls.socketHost = "127.0.0.1";
        ApiUrls.mqttPort = String.valueOf(server.mqttPort());
        ApiUrls.mqttTopic = "support";
        RequestDefaults.defaultText = "player-7";
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /** A question goes up with the user's id; the bot reply and an agent message come back on the bus. */
    @Test
    public void questionAndAgentMessageTravelTheChannel() throws Exception {
        ChannelClient.getInstance().send("alice.message.chat", new JSONObject().put("msg", "I forgot my password"));

        MediaDetail reply = (MediaDetail) received.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        assertEquals("player-7", server.received("alice.message.chat").get(0).uid);
        assertEquals(5, reply.getWidth());
        assertEquals("m101", reply.getSubtitle());

        long time = server.agentSends("player-7", "Look here", "shot.png", new byte[] {1, 2});
        MediaItem agent = (MediaItem) received.poll(10, TimeUnit.SECONDS);
        assertNotNull(agent);
        assertEquals(time, agent.getTimestamp());
        assertEquals(10, agent.getWidth());
        assertEquals("Anna (Support)", agent.getTitle());
    }
}
