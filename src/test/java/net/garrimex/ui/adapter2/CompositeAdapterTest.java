/*
 * Tests the chat list adapters under Robolectric: CompositeAdapter's choice of row per message
 * type, tap reports through CompositeListener, insert and remove notifications, and a video row
 * that is rebound to another message. show() builds a themed RecyclerView around a
 * CompositeAdapter and records each listener call in calls as a prefixed string. It lays the list
 * out at a fixed 1080 by 20000 pixels so every row is attached and child i is adapter position i.
 * setUp installs one Picasso singleton because the image rows load through it.
 */
package net.garrimex.ui.adapter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.garrimex.R;
import net.garrimex.model2.KeyValue;
import net.garrimex.model2.MediaDetail;
import net.garrimex.model2.MediaItem;
import net.garrimex.ui.adapter.SingleTypeAdapter;
import net.garrimex.ui.adapter.ViewHolder;
import net.garrimex.ui.adapter.message.UserTextItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The chat list as BaseChatFragment builds it: one CompositeAdapter showing every kind of
 * message, each by its type.
 */
@RunWith(RobolectricTestRunner.class)
public class CompositeAdapterTest {

    private Context context;
    /**
     * Each callback adds one entry, so comparing the whole list checks both which callbacks ran
     * and in what order; JUnit gives each test a new instance, so the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // Wrapping the application in the SDK theme lets the row layouts inflate against that
        // theme.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.GarriMexTheme);
        // Picasso.setSingletonInstance throws IllegalStateException once a singleton exists, and
        // the process outlives a single test, so every call after the first lands in the catch.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context).build());
        } catch (IllegalStateException alreadySet) {
            // one Picasso per process, as GarriMexManager sets it
        }
    }

    private RecyclerView show(MediaItem... items) {
        CompositeAdapter adapter = new CompositeAdapter(context);
        adapter.setListener(new CompositeAdapter.CompositeListener() {
            @Override public void onLinkClicked(String text) {
                calls.add("text " + text);
            }

            @Override public void onActionClicked(String text) {
                calls.add("query " + text);
            }

            @Override public void onHelpfulVoted(boolean active, long conversationId) {
                calls.add("state " + active + " " + conversationId);
            }

            @Override public void onFaqLinkClicked(MediaDetail mediaDetail) {
                calls.add("entry " + mediaDetail.getFaqLink().getUrl());
            }
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        adapter.replaceItems(Arrays.asList(items), true);
        // The exact 20000-pixel height fits every row, so none is recycled and getChildAt follows
        // item order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /**
     * Builds a bare message of the given type whose path carries its content: text, a file path or
     * a URL.
     */
    private static MediaItem message(int type, String path) {
        MediaItem item = new MediaItem(type, 1003);
        item.setPath(path);
        return item;
    }

    /**
     * A view that is missing counts as not shown, so a negated check passes whether the layout
     * hides the view or lacks it.
     */
    private static boolean shown(View row, int id) {
        View view = row.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Seven items give seven rows, one per item, each laid out for its type.
     */
    @Test
    public void eachMessageWidthGetsItsRow() {
        MediaDetail reply = new MediaDetail();
        reply.setMessage("How can I help?");
        MediaDetail faq = new MediaDetail();
        faq.setType(5);
        faq.setMessage("See this article");
        faq.setFaqLink(new KeyValue("Reset password", "http://127.0.0.1:1/faq?id=42"));
        // The reply has no type set and becomes a bot text row, type 2 gets the sending indicator,
        // type 4 a bare TextView, type 5 the FAQ card, and types 6, 8 and 10 an image holder.
        RecyclerView list = show(reply, message(2, "hello"), message(4, "1700000000000"), faq,
                message(6, "/tmp/none.png"), message(8, "http://127.0.0.1:1/a.png"),
                message(10, "look http://127.0.0.1:1/b.png"));

        assertEquals(7, list.getChildCount());
        TextView botText = list.getChildAt(0).findViewById(R.id.garrimex_admin_message_text);
        assertEquals("How can I help?", botText.getText().toString());
        assertNotNull(list.getChildAt(1).findViewById(R.id.garrimex_iv_msg_sending));
        assertTrue(list.getChildAt(2) instanceof TextView);
        assertTrue(shown(list.getChildAt(3), R.id.garrimex_tv_faq_title));
        assertNotNull(list.getChildAt(4).findViewById(R.id.garrimex_iv_holder));
        assertTrue(shown(list.getChildAt(5), R.id.garrimex_iv_holder));
        // A type-8 message is a URL alone, so its row shows the image and no text.
        assertTrue(!shown(list.getChildAt(5), R.id.garrimex_admin_message_text));
        TextView linkText = list.getChildAt(6).findViewById(R.id.garrimex_admin_message_text);
        assertEquals("look", linkText.getText().toString());
        assertTrue(shown(list.getChildAt(6), R.id.garrimex_iv_holder));
    }

    @Test
    public void botRowsReportTheirTapsToTheListener() {
        MediaDetail reply = new MediaDetail();
        reply.setMessage("Pick one");
        reply.setActions(Arrays.asList("Refund"));
        MediaDetail faq = new MediaDetail();
        faq.setType(5);
        faq.setTimestamp(77L);
        faq.setFaqLink(new KeyValue("Reset password", "http://127.0.0.1:1/faq?id=42"));
        RecyclerView list = show(reply, faq);

        ViewGroup actions = list.getChildAt(0).findViewById(R.id.garrimex_ll_robot_actions);
        // The first action child is the "Refund" button, so its tap reaches
        // onActionClicked("Refund") and records "query Refund".
        actions.getChildAt(0).performClick();
        View card = list.getChildAt(1);
        card.findViewById(R.id.garrimex_tv_faq_title).performClick();
        // The un-helpful vote passes false and the card's timestamp, 77, in the conversationId
        // parameter, which records "state false 77".
        card.findViewById(R.id.garrimex_iv_un_helpful).performClick();

        assertEquals(Arrays.asList("query Refund", "entry http://127.0.0.1:1/faq?id=42", "state false 77"), calls);
        // After a vote the card swaps its evaluate row for the advice text.
        assertTrue(!shown(card, R.id.garrimex_ll_evaluate_faq));
        assertTrue(shown(card, R.id.garrimex_tv_advice));
    }

    /** An added row is an insert, a removed row is its own index, and the delegate that binds a row gives its type. */
    @Test
    public void adaptersReportTheRowsTheyChangeAndTypeRowsByTheirBinder() {
        final List<String> changes = new ArrayList<>();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) {
                changes.add("insert " + start);
            }

            @Override public void onItemRangeRemoved(int start, int count) {
                changes.add("remove " + start);
            }
        };
        CompositeAdapter chat = new CompositeAdapter(context);
        chat.registerAdapterDataObserver(observer);
        // The first item added to an empty adapter is reported as an insert at 0.
        chat.addItem(message(2, "hello"));
        SingleTypeAdapter<MediaItem> rows = new SingleTypeAdapter<MediaItem>(context) {
            { addDelegate(new UserTextItem(context)); }

            // Nothing is bound here, because the test reads only notifications and the view type
            // and attaches no views.
            @Override protected void bindItem(ViewHolder holder, MediaItem item, int position) {
            }

            @Override protected int getItemLayoutId() {
                return R.layout.garrimex_layout_list_empty;
            }
        };
        rows.addItems(Arrays.asList(message(2, "a"), message(2, "b")));
        // The observer is registered after addItems, so the two inserts are not recorded and only
        // the removal is.
        rows.registerAdapterDataObserver(observer);
        rows.removeItem(0);
        // UserTextItem is the only delegate, and the row it binds reports type 0.
        changes.add("type " + rows.getItemViewType(0));
        assertEquals(Arrays.asList("insert 0", "remove 0", "type 0"), changes);
    }

    /** A video row rebound to another message while the first one's thumbnail is made keeps the new message. */
    @Test
    public void aLateThumbnailStaysOutOfARowShowingAnotherMessage() throws Exception {
        RecyclerView list = show(message(7, "/tmp/none.mp4"));
        MediaItem failed = message(7, "/tmp/other.mp4");
        // The replacement carries status 1002, the value the conversation tests treat as failed,
        // and a thumbnail path of its own.
        failed.setStatus(1002);
        failed.setThumbnailPath("/tmp/other.jpg");
        ((CompositeAdapter) list.getAdapter()).replaceItems(Arrays.asList(failed), true);
        // Measuring and laying out again rebinds the row to the new message.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View image = list.getChildAt(0).findViewById(R.id.garrimex_iv_holder);
        // Each pass sleeps in real time so background thumbnail work can progress, then idles the
        // looper so whatever it posted runs; after at most 20 passes of 50 ms, or as soon as a
        // listener appears, the loop ends.
        for (int i = 0; i < 20 && !image.hasOnClickListeners(); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(image.hasOnClickListeners());
    }
}
