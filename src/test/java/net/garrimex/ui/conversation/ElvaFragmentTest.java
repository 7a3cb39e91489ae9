/*
 * Tests the bot chat, ElvaFragment, under Robolectric. setUp starts the SDK against a
 * SupportServer, opens SupportActivity with a default SupportConfig through GarriMexStarter, and
 * waits until the send button is enabled. ask() types, sends and idles one second so that the
 * local answer's delay passes. Questions the local bot cannot answer go to the server, whose
 * replies arrive later, so those tests poll with await. tearDown resets the static AppConfig flags
 * the tests change, stops the server, drains the looper and destroys the activity.
 */
package net.garrimex.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.garrimex.ui.faq.SdkHost.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import net.garrimex.R;
import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.faq.FaqManager;
import net.garrimex.manager.GarriMexStarter;
import net.garrimex.model2.MediaDetail;
import net.garrimex.model2.MediaItem;
import net.garrimex.settings.SupportConfig;
import net.garrimex.ui.FaqHostFragment;
import net.garrimex.ui.dialog2.FragmentHelper;
import net.garrimex.ui.dialog2.TagOrder;
import net.garrimex.ui.faq.SdkHost;
import net.garrimex.ui.SupportActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.SupportServer;

/**
 * The bot chat (support_mode 1) as the SDK's activity hosts it, against the server replacement:
 * the local bot answers first, the server answers what it cannot.
 */
@RunWith(RobolectricTestRunner.class)
public class ElvaFragmentTest {
    private SupportServer server;
    private ActivityController<SupportActivity> controller;
    private FaqHostFragment host;
    private ElvaFragment chat;

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Before
    public void setUp() throws Exception {
        server = SdkHost.startSdk();
        Application app = RuntimeEnvironment.getApplication();
        GarriMexStarter.startWithSectionItem(new SupportConfig.SupportConfigBuilder().build());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(SupportActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Idling briefly commits the pending fragment transactions, so the chat is on top of the
        // host's child stack.
        idle(10);
        host = (FaqHostFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        chat = (ElvaFragment) FragmentHelper.getTopFragment(host.getChildManager());
        await(() -> chat.sendButton.isEnabled());
    }

    @After
    public void tearDown() {
        // These AppConfig flags are static and outlive the test; opening the chat sets
        // hasExpandedSection, as the first test asserts.
        AppConfig.networkCheckEnabled = false;
        AppConfig.pingHost = "";
        AppConfig.hasExpandedSection = false;
        if (server != null) server.stop();
        // The bus's main-thread delivery is one for the whole run: what the server sent last is
        // delivered here, before the looper is reset for the next test.
        idle(500);
        if (controller != null) controller.pause().stop().destroy();
    }

    private MediaItem last() {
        return chat.adapter.getItems().get(chat.adapter.getItemCount() - 1);
    }

    /**
     * Bot replies are MediaDetail objects holding their text as the message; other items keep
     * their text in the path.
     */
    private static String text(MediaItem item) {
        return item instanceof MediaDetail ? ((MediaDetail) item).getMessage() : item.getPath();
    }

    /** Types the question and taps send; the local answer comes after its delay. */
    private void ask(String question) {
        chat.inputEditText.setText(question);
        chat.sendButton.performClick();
        idle(1000);
    }

    /** The row of a message, as the list shows it. */
    private View row(final int position) throws InterruptedException {
        // A holder exists only for a row the recycler has laid out, so this polls until the
        // position has one.
        await(() -> chat.recyclerView.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder holder = chat.recyclerView.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    /**
     * Finds an action button of a row by its label and fails the test, naming the label, when no
     * button matches.
     */
    private static View action(View row, String label) {
        ViewGroup actions = row.findViewById(R.id.garrimex_ll_robot_actions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (((TextView) actions.getChildAt(i)).getText().toString().equals(label)) return actions.getChildAt(i);
        }
        throw new AssertionError("no action " + label);
    }

    @Test
    public void openShowsTheLocalWelcomeAndLogsIn() throws Exception {
        JSONObject login = server.await("login", 5000).data;
        // The bot chat logs in with type 1, where the human conversation's logout uses type 2.
        assertEquals(1, login.getInt("type"));
        assertEquals("app1", login.getString("appId"));
        // The login answer has no message for a local bot: the local welcome stays.
        assertEquals(1, chat.adapter.getItemCount());
        assertTrue(text(last()).contains("your support assistant"));
        assertTrue(AppConfig.hasExpandedSection);
    }

    @Test
    public void localAnswerComesFirstAndTheRestGoesToTheServer() throws Exception {
        ask("Hello");
        assertEquals("Hello! Ask me anything about the game.", text(last()));
        // Nothing was recorded on the server's chat topic, so the local bot answered "Hello" by
        // itself.
        assertTrue(server.received("alice.message.chat").isEmpty());

        ask("How do I upgrade my headquarters?");
        assertEquals("How do I upgrade my headquarters?", server.await("alice.message.chat", 5000).data.getString("msg"));
        // The server's answer arrives later as a FAQ card, type 5, naming the matched FAQ.
        await(() -> last().getType() == 5);
        assertEquals("m311", ((MediaDetail) last()).getFaqId());
    }

    @Test
    public void replyLinksActionsAndVotes() throws Exception {
        // A FAQ card from the server opens its article, and its vote goes to the server.
        seedFaqs();
        ask("I paid but did not receive my items");
        await(() -> last().getType() == 5);
        View card = row(chat.adapter.getItemCount() - 1);
        card.findViewById(R.id.garrimex_tv_faq_title).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.garrimex_question_footer).getVisibility());
        sheet.dismiss();
        card.findViewById(R.id.garrimex_iv_helpful).performClick();
        // A helpful vote is sent with isLike "1".
        assertEquals("1", server.await("alice.faq.like", 5000).data.getString("isLike"));
        assertEquals("1", TagOrder.getCurrent());

        // An action button of the welcome asks its text; the form link opens in the support screen.
        action(row(0), "I want a refund").performClick();
        // The action asks its own text, and the one-second idle lets the local answer with the
        // form link arrive.
        idle(1000);
        assertEquals("Refund form", ((MediaDetail) last()).getFormLink().getTitle());
        action(row(chat.adapter.getItemCount() - 1), "Refund form").performClick();
        // The form link opens through a child fragment transaction, which this idle commits.
        idle(10);
        IntentUrlFragment page = (IntentUrlFragment) FragmentHelper.getTopFragment(host.getChildManager());
        assertEquals("https://service.example/form/refund.html", page.getArguments().getString("intent_url"));
        assertEquals("7", TagOrder.getCurrent());
    }

    @Test
    public void typingSuggestsFaqs() throws Exception {
        seedFaqs();
        // Only typing, with no send, brings up the suggestion list.
        chat.inputEditText.setText("password");
        RecyclerView alerts = chat.getView().findViewById(R.id.garrimex_rv_faq_alert);
        await(() -> alerts.getVisibility() == View.VISIBLE && alerts.getChildCount() > 0);
        TextView suggestion = alerts.getChildAt(0).findViewById(R.id.garrimex_tv_faq_title);
        assertEquals("How do I reset my password?", suggestion.getText().toString());

        suggestion.performClick();
        idle(1000);
        // The tapped suggestion is sent as a question, so it is second to last, with its answer
        // after it.
        assertEquals("How do I reset my password?", text(chat.adapter.getItems().get(chat.adapter.getItemCount() - 2)));
    }

    @Test
    public void namedCheckRunsAndItsResultIsReported() throws Exception {
        AppConfig.networkCheckEnabled = true;
        AppConfig.pingHost = "127.0.0.1";
        // A host that answers at once: only the "connection is fine" toast, no report.
        AppConfig.pingKeywords = "ping";
        AppConfig.traceKeywords = "";
        // The same question is asked in both rounds; only the keyword settings differ, and they
        // decide between a toast and a report dialog.
        ask("The game lags");
        await(() -> ShadowToast.shownToastCount() > 0);
        // The toast has a custom view, so its text is read from that view.
        assertEquals(chat.getString(R.string.garrimex_network_fine), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        idle(500);
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        AppConfig.pingKeywords = "";
        AppConfig.traceKeywords = "trace";
        ask("The game lags");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.garrimex_tv_confirm).performClick();
        // Confirming the report sends a private chat message tagged "network,traceroute" that
        // starts with the checked host, and a traceroute record to the network path.
        JSONObject sent = server.await("chat.private", 5000).data;
        assertEquals("network,traceroute", sent.getString("chatTags"));
        assertTrue(sent.getString("msg").startsWith("127.0.0.1"));
        assertEquals("traceroute", server.await(ApiUrls.chatNetworkPath, 5000).data.getString("type"));
    }

    @Test
    public void leavingSendsTheSessionWithLogout() throws Exception {
        ConnectivityManager network = (ConnectivityManager) chat.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // The first question is asked with no active network; the second is asked after the
        // network is restored.
        shadowOf(network).setActiveNetworkInfo(null);
        ask("Where is my castle?");
        shadowOf(network).setActiveNetworkInfo(online);
        ask("Hello");

        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // The activity is already destroyed here, so clearing the controller keeps tearDown from
        // destroying it again.
        controller = null;
        JSONArray session = server.await("logout", 5000).data.getJSONArray("session_msgs");
        // The session sent with the logout ends with the local reply to "Hello".
        assertEquals("Hello! Ask me anything about the game.", session.getJSONObject(session.length() - 1).getString("msg"));
    }

    /** The FAQ catalogue as the FAQ screens store it from the server. */
    private void seedFaqs() throws Exception {
        // Reads the catalogue JSON from the server over HTTP and saves its faqlist array through
        // FaqManager.
        try (InputStream in = new URL(server.baseUrl() + ApiUrls.faqs1Path).openStream()) {
            FaqManager.getInstance().saveFaqs(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("faqlist"));
        }
    }
}
