/*
 * Runs the human-agent conversation end to end under Robolectric. Each test starts the SDK against
 * a SupportServer through SdkHost.startSdk and opens SupportActivity through GarriMexStarter. It
 * then drives ConversationFragment's views while the server sends agent messages and records what
 * the client sends. open() takes the fragment from the top of FaqHostFragment's child stack and
 * waits until its send button is enabled. server.await(topic, timeout) returns the next recorded
 * message on a topic. tearDown stops the server, drains the looper, destroys any opened activity
 * and resets the timestamp flag.
 */
package net.garrimex.ui.conversation;

import static net.garrimex.ui.faq.SdkHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.garrimex.R;
import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.config.enums.ConversationIntent;
import net.garrimex.manager.GarriMexStarter;
import net.garrimex.model2.MediaItem;
import net.garrimex.mvp.network.channel.ChannelClient;
import net.garrimex.settings.SupportConfig;
import net.garrimex.ui.FaqHostFragment;
import net.garrimex.ui.SupportActivity;
import net.garrimex.ui.dialog2.FragmentHelper;
import net.garrimex.ui.faq.SdkHost;
import net.garrimex.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.SupportServer;

/**
 * The human conversation as the SDK's activity hosts it, against the server replacement; the test
 * plays the agent.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SupportServer server;
    private ActivityController<SupportActivity> controller;
    private ConversationFragment fragment;
    /**
     * The SDK's user id, read after startSdk and passed to the server so agent messages and ticket
     * events are addressed to this user.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.startSdk();
        uid = RequestDefaults.userId;
    }

    @After
    public void tearDown() {
        server.stop();
        // What the server sent last reaches the bus's one main-thread delivery before the next test.
        idleFor(500);
        // The controller is null when a test never called open(), since each test has its own
        // instance.
        if (controller != null) controller.pause().stop().destroy();
        // showChatTimestamp is static and set by the pull-to-refresh test, so it is reset to keep
        // later tests from showing timestamps.
        AppConfig.showChatTimestamp = false;
    }

    /**
     * The game's call opens the conversation, which logs in. As on a device, the window is attached
     * before the activity starts its screens, so the login answer finds the list on display.
     */
    private void open() throws Exception {
        // The start call returns no activity; it starts an intent on the application, which
        // Robolectric records.
        GarriMexStarter.startWithSectionItem(new SupportConfig.SupportConfigBuilder().setIntent(ConversationIntent.HUMAN_SUPPORT).build());
        // The start may happen after the call returns, so this polls until the intent has been
        // recorded.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(SupportActivity.class, shadowOf(app).getNextStartedActivity())
                .create().visible().start().postCreate(null).resume();
        FaqHostFragment host = (FaqHostFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment = (ConversationFragment) FragmentHelper.getTopFragment(host.getChildManager());
        // Typing waits until the send button is enabled, so no test sends before the conversation
        // is ready.
        await(() -> fragment.sendButton.isEnabled());
    }

    private MediaItem last() {
        List<MediaItem> items = fragment.adapter.getItems();
        return items.get(items.size() - 1);
    }

    /**
     * The click sends whatever text the input holds.
     */
    private void send(String text) {
        fragment.inputEditText.setText(text);
        fragment.sendButton.performClick();
    }

    /**
     * Advances the paused main looper's clock and runs every task due within that span, so a
     * 20-second timeout passes without waiting in real time.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The laid-out row of the last message. */
    private View lastRow() {
        // The list is laid out explicitly so the newest row has a view holder;
        // findViewHolderForAdapterPosition finds holders only for rows that are laid out.
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 320, 4000);
        return fragment.recyclerView.findViewHolderForAdapterPosition(fragment.adapter.getItemCount() - 1).itemView;
    }

    /**
     * A .png name gets a real 40 by 30 image so it can be decoded and compressed; any other name
     * gets a few bytes of content.
     */
    private File file(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        if (name.endsWith(".png")) {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            Files.write(file.toPath(), new byte[] {0, 0, 0, 24});
        }
        return file;
    }

    @Test
    public void openShowsTheWelcomeAndTheTicketAndLeavingLogsOutAndKeepsTheDraft() throws Exception {
        // The agent message is sent before open(), so it has to be loaded when the conversation
        // opens.
        server.agentSays(uid, "Your order is on its way");
        open();
        List<MediaItem> items = fragment.adapter.getItems();
        assertEquals("Hello! Leave your message here and an agent will answer you soon.", items.get(0).getPath());
        assertEquals("Your order is on its way", items.get(1).getPath());
        assertEquals("Anna (Support)", items.get(1).getTitle());
        // The unread count of the user's agent messages is synced.
        await(() -> PreferenceStore.getInstance().getInt(uid, 0) == 1);

        fragment.inputEditText.setText("half a question");
        controller.pause().stop().destroy();
        // Destroying the activity sends the logout, which for this conversation carries type 2.
        assertEquals(2, server.await("logout", 5000).data.getInt("type"));
        open();
        // The text typed before leaving comes back in the input when the conversation is opened
        // again.
        assertEquals("half a question", fragment.inputEditText.getText().toString());
    }

    @Test
    public void textTurnsSentOnTheAcknowledgementOrFailsWithoutOneAndIsRetried() throws Exception {
        open();
        send("Where is my order?");
        MediaItem sent = last();
        // A message reads 1001 right after sending and 1003 once the server has acknowledged it.
        assertEquals(1001, sent.getStatus());
        await(() -> sent.getStatus() == 1003);
        assertEquals("Where is my order?", server.await("chat.private", 5000).data.getString("msg"));
        // Idling 21 seconds passes the 20-second timeout and shows that an acknowledged message
        // stays at 1003.
        idleFor(21000);
        assertEquals(1003, sent.getStatus());

        // The channel is unreachable: no acknowledgement within 20 s marks the message failed.
        String port = ApiUrls.mqttPort;
        ApiUrls.mqttPort = "1";
        send("Hello?");
        MediaItem lost = last();
        idleFor(21000);
        assertEquals(1002, lost.getStatus());

        ApiUrls.mqttPort = port;
        lastRow().findViewById(R.id.garrimex_iv_msg_retry).performClick();
        // The retried message is again the last item and pending at 1001 until the new
        // acknowledgement arrives.
        assertEquals(1001, last().getStatus());
        await(() -> last().getStatus() == 1003);
        assertEquals("Hello?", server.await("chat.private", 5000).data.getString("msg"));
    }

    @Test
    public void agentMessagesAppearWithTheNicknameAndAWithdrawnOneDisappears() throws Exception {
        open();
        int before = fragment.adapter.getItemCount();
        // agentSays returns the message's id, which is used later to withdraw the message.
        long first = server.agentSays(uid, "I am looking into it");
        // A null text with a file gives an image-only message.
        server.agentSends(uid, null, "shot.png", new byte[] {1});
        server.agentSends(uid, "Is this your screen?", "shot.png", new byte[] {1});
        // Three agent messages add four rows, because a time hint comes before them.
        await(() -> fragment.adapter.getItemCount() == before + 4);
        List<MediaItem> items = fragment.adapter.getItems();
        // A time hint first, then text, image and text with image.
        int[] types = {4, 1, 8, 10};
        for (int i = 0; i < 4; i++) assertEquals(types[i], items.get(before + i).getType());
        assertEquals("Anna (Support)", last().getTitle());

        assertTrue(server.withdraw(uid, first));
        await(() -> fragment.adapter.getItemCount() == before + 3);
        // items is the adapter's own list, so it shows the withdrawal: the text at before + 1 is
        // gone and the image has moved into its place.
        assertEquals(8, items.get(before + 1).getType());
    }

    @Test
    public void pullToRefreshPrependsOlderPagesWithTheirTimeHints() throws Exception {
        AppConfig.showChatTimestamp = true;
        for (int i = 1; i <= 11; i++) server.agentSays(uid, "old answer " + i);
        // An earlier ticket was rated, so its messages are history.
        ChannelClient.getInstance().send("alice.chat.evaluate", new JSONObject());
        server.await("alice.chat.evaluate", 5000);
        open();
        assertEquals(1, fragment.adapter.getItemCount());

        // The test cannot drag the layout, so it reads SwipeRefreshLayout's private listener by
        // reflection and calls onRefresh directly.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) field.get(
                controller.get().findViewById(R.id.garrimex_refresh_layout));
        pull.onRefresh();
        // Twelve rows are the welcome, a type-4 time hint at index 0 and the ten newest answers, 2
        // through 11; the second pull adds another hint and answer 1, making 14.
        await(() -> fragment.adapter.getItemCount() == 12);
        assertEquals(4, fragment.adapter.getItems().get(0).getType());
        assertEquals("old answer 2", fragment.adapter.getItems().get(1).getPath());
        pull.onRefresh();
        await(() -> fragment.adapter.getItemCount() == 14);
        assertEquals("old answer 1", fragment.adapter.getItems().get(1).getPath());
        // The second page's history request carries index "2".
        assertEquals("2", server.await(ApiUrls.sdkHistoryPath, 5000).data.getString("index"));
    }

    @Test
    public void pickedVideoAndImageAreUploadedAndSentAndTheImageOpensInTheViewer() throws Exception {
        // The permission is granted up front so the attach button leads straight to the content
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        Activity activity = controller.get();
        // A clip that the platform cannot open goes up without a frame.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(new File(app.getCacheDir(), "bad.mp4").getPath()), new IllegalArgumentException());
        // Each round taps attach, answers the ACTION_GET_CONTENT picker with the file's URI, waits
        // until the last row has the file's type (6 for an image, 7 for a video) and status 1003,
        // and then reads the URL that was sent.
        for (String name : new String[] {"clip.mp4", "shot.png", "bad.mp4", "face.png"}) {
            activity.findViewById(R.id.garrimex_iv_attach).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            File picked = file(name);
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            await(() -> last().getType() == (name.endsWith(".png") ? 6 : 7) && last().getStatus() == 1003);
            String url = server.await("chat.private", 5000).data.getString("msg");
            // The image goes up compressed, the video as it is.
            assertTrue(url, url.startsWith(server.baseUrl() + "/files/") && url.endsWith(name.endsWith(".png") ? ".jpg" : name));
        }

        // Once loaded, a tap on the image opens it in the viewer.
        View image = lastRow().findViewById(R.id.garrimex_iv_holder);
        // The image accepts taps only once it has loaded, so the tap is repeated with 250 ms of
        // idling between tries until a dialog appears.
        await(() -> {
            idleFor(250);
            image.performClick();
            return ShadowDialog.getLatestDialog() != null;
        });

        // A file over the 25 MiB limit is refused with the size message.
        Uri big = Uri.fromFile(file("big.mp4"));
        RoboCursor size = new RoboCursor();
        size.setColumnNames(Arrays.asList(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE));
        // The reported size is 26214401 bytes, one byte over 25 × 1024 × 1024 = 26214400.
        size.setResults(new Object[][] {{"big.mp4", "26214401"}});
        // The cursor is tied to this URI, so the size query returns the fake row instead of the
        // small file's real length.
        shadowOf(app.getContentResolver()).setCursor(big, size);
        int count = fragment.adapter.getItemCount();
        activity.findViewById(R.id.garrimex_iv_attach).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(big));
        assertEquals("The file is too large. Please upload a file under 25MB", ShadowToast.getTextOfLatestToast());
        // The refused file adds no row.
        assertEquals(count, fragment.adapter.getItemCount());
    }

    @Test
    public void closedTicketAsksForStarsTagsAndTextAndSendsTheRating() throws Exception {
        open();
        server.closeTicket(uid);
        await(() -> ShadowDialog.getLatestDialog() != null);
        // Idling lets the close take effect, after which the input row is hidden.
        idleFor(600);
        assertEquals(View.GONE, controller.get().findViewById(R.id.garrimex_ll_input).getVisibility());
        // Closed unrated, the rate row's button asks again.
        ShadowDialog.getLatestDialog().dismiss();
        idleFor(10);
        controller.get().findViewById(R.id.garrimex_btn_go_rate).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());

        RatingBar stars = rate.findViewById(R.id.garrimex_rating_bar);
        // setRating sets 2 as a programmatic change; the key press then moves it one step to 3 as
        // a user change, and 3 is the star_index the rating sends.
        stars.setRating(2);
        stars.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // The star change opens a second dialog with tags and a text box.
        Dialog suggestion = ShadowDialog.getLatestDialog();
        ListView tags = suggestion.findViewById(R.id.garrimex_lv_suggest);
        // getView builds a fresh view for the first tag, and the click works through the listener
        // that getView sets on it.
        tags.getAdapter().getView(0, null, tags).performClick();
        ((EditText) suggestion.findViewById(R.id.garrimex_et_suggest)).setText("Quick and kind ");
        suggestion.findViewById(R.id.garrimex_btn_confirm).performClick();

        JSONObject rating = server.await("alice.chat.evaluate", 5000).data;
        assertEquals(3, rating.getInt("star_index"));
        assertEquals("Quick and kind", rating.getString("else_msg"));
        assertEquals("The answer came quickly", rating.getJSONArray("choose_list").getJSONObject(0).getString("msg"));
        assertFalse(rate.isShowing());
        // Confirming closes the rating dialog, and another dialog is left showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
