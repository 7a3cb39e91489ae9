/*
 * Opens the FAQ screens through GarriMexStarter's entry points against the SupportServer that
 * SdkHost.startSdk returns, and checks what is shown and which requests reach the server. Before
 * each test the support flags are reset and the FAQ database is emptied, so the home screen starts
 * with no cached catalogue unless an earlier open in the same test stored one. The helpers wait
 * for a list to reach a row and lay it out, read a row's title, and search a view tree for a shown
 * string. Several tests open the home first, so the catalogue is cached before a section or
 * article is opened by id.
 */
package net.garrimex.ui.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.R;
import net.garrimex.api.ApiUrls;
import net.garrimex.api.AppConfig;
import net.garrimex.api.RequestDefaults;
import net.garrimex.config.enums.ShowConversationMoment;
import net.garrimex.event.IntPairEvent;
import net.garrimex.faq.db2.FaqDatabase;
import net.garrimex.manager.GarriMexStarter;
import net.garrimex.settings.FaqConfig;
import net.garrimex.ui.FaqHostFragment;
import net.garrimex.ui.SupportActivity;
import net.garrimex.ui.conversation.IntentUrlFragment;
import net.garrimex.ui.dialog2.FragmentHelper;
import net.garrimex.ui.dialog2.SkinResourceManager;
import net.garrimex.ui.dialog2.SupportState;
import net.garrimex.ui.loading.LoadingHelper;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.SupportServer;

/**
 * The FAQ screens as the host opens them through GarriMexStarter, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqScreensTest {
    /**
     * Started anew for each test and stopped after it; tests read the requests it received and
     * make it send agent messages.
     */
    private SupportServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkHost.startSdk();
        SupportState.resetFlags();
        // Emptying the tables removes any catalogue a previous test cached, which the offline and
        // cache checks rely on.
        FaqDatabase.getInstance().clearTables();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static FaqConfig config(ShowConversationMoment moment) {
        return new FaqConfig.FaqConfigBuilder().setShowConversationMoment(moment).build();
    }

    private static Fragment top(SupportActivity activity) {
        // The activity's content holds the FAQ host fragment; the screen on show is the top
        // fragment of its child manager.
        FaqHostFragment host = (FaqHostFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return FragmentHelper.getTopFragment(host.getChildManager());
    }

    /** The list's row at the position, laid out. */
    private static View row(SupportActivity activity, int listId, int position) throws Exception {
        // Polls until the list exists and its adapter has more items than the position, since the
        // rows appear only after the catalogue is loaded.
        SdkHost.await(() -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.getAdapter().getItemCount() > position;
        });
        RecyclerView list = activity.findViewById(listId);
        // Measuring and laying out at a fixed 480 by 800 creates view holders, without which
        // findViewHolderForAdapterPosition returns none for the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.garrimex_tv_title)).getText().toString();
    }

    /** Whether a shown TextView under the view holds the string. */
    private static boolean shows(View view, int stringId) {
        // isShown also needs every ancestor to be visible, so text inside a hidden container does
        // not count.
        if (view instanceof TextView && view.isShown()
                && ((TextView) view).getText().toString().equals(view.getContext().getString(stringId))) {
            return true;
        }
        // Otherwise each child of a group is searched depth first; any other view yields false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), stringId)) return true;
            }
        }
        return false;
    }

    private SupportActivity openHome(ShowConversationMoment moment) throws Exception {
        // Waiting for the first section row means the catalogue has been downloaded or read from
        // the cache before the test goes on.
        SupportActivity activity = SdkHost.open(() -> GarriMexStarter.startWithLaunchParams(config(moment)));
        row(activity, R.id.garrimex_rv_faq_section, 0);
        return activity;
    }

    @Test
    public void homeDownloadsTheCatalogueOnceThenOpensOfflineFromTheCache() throws Exception {
        // The current network info is kept so it can be put back between the offline and online
        // steps.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the device look offline; with an empty cache the home shows
        // the network error and sends no catalogue request.
        shadowOf(network).setActiveNetworkInfo(null);
        SupportActivity offline = SdkHost.open(() -> GarriMexStarter.startWithLaunchParams(config(ShowConversationMoment.NEVER)));
        assertTrue(shows(offline.getWindow().getDecorView(), R.string.garrimex_network_error));
        assertTrue(server.received("/cdn/elva/api/faqs1").isEmpty());

        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, the home downloads the catalogue once; its sections come in the order
        // Account, Payments, Gameplay.
        SupportActivity home = openHome(ShowConversationMoment.NEVER);
        assertEquals("Account", text(row(home, R.id.garrimex_rv_faq_section, 0)));
        assertEquals("Gameplay", text(row(home, R.id.garrimex_rv_faq_section, 2)));
        assertEquals(1, server.received("/cdn/elva/api/faqs1").size());

        shadowOf(network).setActiveNetworkInfo(null);
        // Offline again, the home still lists sections from the cached copy, and the request count
        // stays at 1.
        SupportActivity again = openHome(ShowConversationMoment.NEVER);
        assertEquals("Payments", text(row(again, R.id.garrimex_rv_faq_section, 1)));
        assertEquals(1, server.received("/cdn/elva/api/faqs1").size());

        // Without a catalogue at the CDN path the list comes from faqsPath.
        shadowOf(network).setActiveNetworkInfo(online);
        // Clearing the tables makes this open download again instead of reading the cache.
        FaqDatabase.getInstance().clearTables();
        ApiUrls.faqs1Path = "/elva/api/none";
        openHome(ShowConversationMoment.NEVER);
        assertEquals(1, server.received(ApiUrls.faqsPath).size());
    }

    @Test
    public void sectionsLeadThroughSubSectionsToQuestionsAndTheirArticles() throws Exception {
        SupportActivity activity = openHome(ShowConversationMoment.NEVER);
        // Row 2 is Gameplay; clicking it opens its question list, whose first row here is a
        // sub-section.
        row(activity, R.id.garrimex_rv_faq_section, 2).performClick();
        // Idling applies the screen change that the click queued before the new title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gameplay", ((TextView) activity.findViewById(R.id.garrimex_tv_question_title)).getText().toString());
        View subSection = row(activity, R.id.garrimex_rv_question, 0);
        assertEquals("Base building", text(subSection));

        // A sub-section opens another question list, titled with its own name and now listing
        // questions.
        subSection.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Base building", ((TextView) activity.findViewById(R.id.garrimex_tv_question_title)).getText().toString());
        View question = row(activity, R.id.garrimex_rv_question, 0);
        assertEquals("How do I upgrade my headquarters?", text(question));

        question.performClick();
        // The article is loaded into the web view as data some time after the click, so the test
        // waits for that load before checking the fragment and the HTML.
        SdkHost.await(() -> shadowOf((WebView) activity.findViewById(R.id.garrimex_web_view)).getLastLoadDataWithBaseURL() != null);
        assertTrue(top(activity) instanceof QuestionContentFragment);
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.garrimex_web_view)).getLastLoadDataWithBaseURL().data
                .contains("Tap your headquarters and choose <b>Upgrade</b>."));
        // Opening the article is tracked with its main id.
        assertTrue(server.await(ApiUrls.collectPath, 5000).data.optString("extendData").contains("\"publishId\":\"m311\""));
    }

    @Test
    public void searchListsTitleHitsFirstAndMarksTheKeywordInTheArticle() throws Exception {
        SupportActivity activity = openHome(ShowConversationMoment.NEVER);
        EditText search = activity.findViewById(R.id.garrimex_et_search);
        search.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();

        search.setText("zzz");
        // A keyword with no match shows the empty-search text.
        SdkHost.await(() -> shows(activity.getWindow().getDecorView(), R.string.garrimex_search_empty));
        // An empty keyword searches nothing and shows no empty state.
        search.setText("");
        SdkHost.await(() -> !shows(activity.getWindow().getDecorView(), R.string.garrimex_search_empty));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.garrimex_rv_faq_search)).getAdapter().getItemCount());

        // "alliance" is in one question's title and in another's text, which is stored first.
        search.setText("Alliance");
        // The match ignores case; the title hit takes row 0 and the body hit row 1.
        assertEquals("How do I speed up construction?", text(row(activity, R.id.garrimex_rv_faq_search, 1)));
        assertEquals("How do I join an alliance?", text(row(activity, R.id.garrimex_rv_faq_search, 0)));

        row(activity, R.id.garrimex_rv_faq_search, 0).performClick();
        SdkHost.await(() -> shadowOf((WebView) activity.findViewById(R.id.garrimex_web_view)).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf((WebView) activity.findViewById(R.id.garrimex_web_view)).getLastLoadDataWithBaseURL().data;
        // The keyword is wrapped in bold and a coloured span with its casing kept, and the later
        // match after "pick an" is wrapped as well.
        assertTrue(page, page.contains("<b><span style=\"color:#") && page.contains("\">Alliance</span></b> menu, pick an <span"));

        // The hit carries the content id to the helpfulness report.
        activity.findViewById(R.id.garrimex_iv_helpful).performClick();
        // Marking the article helpful sends a point request with the content id and type2 5;
        // marking it unhelpful sends 6, as the next test shows.
        SupportServer.Request point = server.await(ApiUrls.pointPath, 5000);
        assertEquals("c321", point.data.optString("id"));
        assertEquals("5", point.data.optString("type2"));
    }

    @Test
    public void notHelpfulIsStoredOffersContactAndTakesWrittenFeedback() throws Exception {
        // Opening the home first caches the catalogue, so sub-section id 101 can open straight to
        // its article.
        openHome(ShowConversationMoment.AFTER_MARKING_UNHELPFUL);
        SupportActivity activity = SdkHost.open(() -> GarriMexStarter.startSubSectionList("101", config(ShowConversationMoment.AFTER_MARKING_UNHELPFUL)));
        assertTrue(top(activity) instanceof QuestionContentFragment);
        View contactUs = activity.findViewById(R.id.garrimex_tv_contact_us);
        // With AFTER_MARKING_UNHELPFUL the contact entry stays hidden until the article is marked
        // unhelpful, while the rating footer shows.
        assertEquals(View.GONE, contactUs.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.garrimex_question_footer).getVisibility());

        activity.findViewById(R.id.garrimex_iv_un_helpful).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, contactUs.getVisibility());
        // The same article gives c101 in the point request and m101 in the feedback request below.
        SupportServer.Request point = server.await(ApiUrls.pointPath, 5000);
        assertEquals("c101", point.data.optString("id"));
        assertEquals("6", point.data.optString("type2"));

        activity.findViewById(R.id.garrimex_tv_advice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText feedback = dialog.findViewById(R.id.garrimex_et_feedback);
        // Feedback made only of spaces is not sent, and the dialog stays open.
        feedback.setText("   ");
        dialog.findViewById(R.id.garrimex_tv_confirm).performClick();
        assertTrue(dialog.isShowing());
        feedback.setText("Add a picture please");
        dialog.findViewById(R.id.garrimex_tv_confirm).performClick();
        SupportServer.Request like = server.await(ApiUrls.faqLikePath, 5000);
        // Exactly one feedback request arrives, so the blank attempt sent none.
        assertEquals(1, server.received(ApiUrls.faqLikePath).size());
        assertEquals("m101", like.data.optString("FaqId"));
        assertEquals("Add a picture please", like.data.optString("Message"));

        // A rated article opens without its footer.
        SupportActivity again = SdkHost.open(() -> GarriMexStarter.startSubSectionList("101", config(ShowConversationMoment.AFTER_MARKING_UNHELPFUL)));
        SdkHost.await(() -> shadowOf((WebView) again.findViewById(R.id.garrimex_web_view)).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.GONE, again.findViewById(R.id.garrimex_question_footer).getVisibility());
    }

    @Test
    public void hostOpensASectionAndAnUnknownIdOnTheWebPage() throws Exception {
        openHome(ShowConversationMoment.NEVER);
        // With the catalogue cached, a known section id opens its question list directly.
        SupportActivity section = SdkHost.open(() -> GarriMexStarter.startSectionList("s2", config(ShowConversationMoment.NEVER)));
        assertEquals("Payments", ((TextView) section.findViewById(R.id.garrimex_tv_question_title)).getText().toString());
        assertEquals("I paid but did not receive my items", text(row(section, R.id.garrimex_rv_question, 0)));

        SupportActivity unknown = SdkHost.open(() -> GarriMexStarter.startSectionList("s9", config(ShowConversationMoment.NEVER)));
        // An id that is not in the catalogue falls back to the web FAQ page, loaded from the
        // server's base url with the id passed as sectionid.
        assertTrue(top(unknown) instanceof IntentUrlFragment);
        String url = shadowOf((WebView) unknown.findViewById(R.id.garrimex_web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/sdk_faq/src/index.html?") && url.contains("sectionid=s9"));
    }

    @Test
    public void aSubSectionOpenedBeforeTheCatalogueIsLoadedListsItsQuestionsOnceLoaded() throws Exception {
        openHome(ShowConversationMoment.NEVER);
        // The stored catalogue belongs to another name (as after an init that names a new one).
        String catalogue = AppConfig.faqFileName;
        AppConfig.faqFileName = "faqs-v2";
        SupportActivity section = SdkHost.open(() -> GarriMexStarter.startSectionList("s31", config(ShowConversationMoment.NEVER)));
        // row() waits for the list, so this passes only once the catalogue under the new name has
        // been loaded.
        assertEquals("How do I upgrade my headquarters?", text(row(section, R.id.garrimex_rv_question, 0)));
        // Restoring the name keeps the change away from later tests.
        AppConfig.faqFileName = catalogue;
    }

    /** The contact-us signals (1001) that the screens post on the bus. */
    public static class ContactSignals {
        /**
         * A copy-on-write list, because the bus calls on() on whichever thread posts while the
         * test thread reads.
         */
        final List<Integer> kinds = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(IntPairEvent event) {
            // Only code 1001 events are kept, and each one's data is recorded as the signal kind.
            if (event.getCode() == 1001) kinds.add(event.getData());
        }
    }

    @Test
    public void unreadAgentMessagesSignalTheContactEntry() throws Exception {
        ContactSignals signals = new ContactSignals();
        EventBus.getDefault().register(signals);
        try {
            // With ONLY_IN_ANSWERS, opening the home fetches messages; none are waiting, so no
            // signal may follow.
            openHome(ShowConversationMoment.ONLY_IN_ANSWERS);
            server.await(ApiUrls.messageFetchPath, 5000);
            // The pause and idle give a late signal time to arrive, so an empty list means none
            // was posted rather than none yet.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(signals.kinds.isEmpty());

            // The server queues an agent message for the user; the next open's fetch finds it, and
            // kind 1007 is posted.
            server.agentSays(RequestDefaults.userId, "Your items have arrived");
            openHome(ShowConversationMoment.ONLY_IN_ANSWERS);
            SdkHost.await(() -> signals.kinds.contains(1007));
            // One fetch per home open, two in total.
            assertEquals(2, server.received(ApiUrls.messageFetchPath).size());
        } finally {
            // Unregistering in finally keeps this subscriber off the shared default bus after the
            // test, even when an assertion fails.
            EventBus.getDefault().unregister(signals);
        }
    }

    @Test
    public void skinImagesOfTheInitAreShownOnTheArticle() throws Exception {
        // Waits for the file at skin path 16, which the init writes; String.valueOf turns a null
        // path into the text null, so polling goes on until a real file exists.
        SdkHost.await(() -> new File(String.valueOf(SkinResourceManager.getPath(16))).isFile());
        openHome(ShowConversationMoment.NEVER);
        SupportActivity activity = SdkHost.open(() -> GarriMexStarter.startSubSectionList("101", config(ShowConversationMoment.NEVER)));
        ImageView helpful = activity.findViewById(R.id.garrimex_iv_helpful);
        // The helpful icon counts as skinned only when it is a bitmap whose pixel at (8, 8) has
        // the expected colour.
        SdkHost.await(() -> helpful.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) helpful.getDrawable()).getBitmap().getPixel(8, 8) == Color.parseColor("#2E7D32"));
    }

    /** A content view whose context is not an activity still swaps to the loading view and back. */
    @Test
    public void loadingSwapsAContentViewOutsideAnActivity() {
        // The themed wrapper over the application gives the views a styled context that is not an
        // activity.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.GarriMexTheme);
        FrameLayout parent = new FrameLayout(context);
        View content = new View(context);
        parent.addView(content);
        LoadingHelper loading = new LoadingHelper(content);
        // Showing loading swaps the content for the loading view in the same parent, where the
        // progress view is then found.
        loading.showLoading("");
        assertTrue(parent.findViewById(R.id.garrimex_loading_progress) != null);
        loading.restoreOriginal();
        // Restoring puts the original view back at the first position.
        assertEquals(content, parent.getChildAt(0));
    }
}
