package net.garrimex.ui.adapter2;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

import net.garrimex.ui.adapter.ListAdapter;
import net.garrimex.model2.MediaDetail;
import net.garrimex.model2.MediaItem;
import net.garrimex.ui.adapter.hint.HintMessageItem;
import net.garrimex.ui.adapter.message.UserImageItem;
import net.garrimex.ui.adapter.message.UserTextItem;
import net.garrimex.ui.adapter.message.UserVideoItem;
import net.garrimex.ui.adapter2.item.robot.RobotCardItem;
import net.garrimex.ui.adapter2.item.robot.RobotImageItem;
import net.garrimex.ui.adapter2.item.robot.RobotLinkItem;
import net.garrimex.ui.adapter2.item.robot.RobotTextItem;

public class CompositeAdapter extends ListAdapter<MediaItem> {

    /**
     * Only onTextReceived must be implemented. The other callbacks do nothing by default, so a
     * subclass overrides just the events it needs.
     */
    public static abstract class CompositeListener {

        public void onStateChanged(boolean active, long conversationId) {

        }

        public void onQueryChanged(String text) {

        }

        public void onIdReceived(long conversationId, String chatbotAnswerId) {

        }

        public abstract void onTextReceived(String text);

        public void onEntryClicked(MediaDetail mediaDetail) {

        }

        public void onItemClicked(int position, MediaItem item) {

        }

        public void onEntryBound(TextView textView, MediaDetail mediaDetail, String analyticsEventSuffix) {
        }
    }

    private final RobotTextItem headerAdapter;
    private final RobotImageItem secondAdapter;
    private final RobotCardItem thirdAdapter;
    private final UserTextItem fourthAdapter;
    private final UserImageItem fifthAdapter;
    private final UserVideoItem sixthAdapter;

    public CompositeAdapter(Context context) {
        super(context);
        // One delegate per message kind. The hint delegate and the link delegate are registered
        // without a field, and, like the robot image delegate, they never receive the listener.
        headerAdapter = new RobotTextItem(context);
        addDelegate(headerAdapter);
        secondAdapter = new RobotImageItem(context);
        addDelegate(secondAdapter);
        thirdAdapter = new RobotCardItem(context);
        addDelegate(thirdAdapter);
        fourthAdapter = new UserTextItem(context);
        addDelegate(fourthAdapter);
        addDelegate(new HintMessageItem(context));

        fifthAdapter = new UserImageItem(context);
        addDelegate(fifthAdapter);

        sixthAdapter = new UserVideoItem(context);
        addDelegate(sixthAdapter);

        addDelegate(new RobotLinkItem(context));

    }

    public void addItems2(List<MediaItem> mediaItems) {
        // New items go in front of the current ones and keep their own order; for example [c,d]
        // added to [a,b] gives [c,d,a,b].
        items.addAll(0, mediaItems);
        notifyDataSetChanged();
    }

    /**
     * The listener goes to the robot text, robot card and three user delegates only.
     */
    public void setListener(CompositeListener listener) {
        if (headerAdapter != null) {
            headerAdapter.setListener(listener);
        }
        if (thirdAdapter != null) {
            thirdAdapter.setListener(listener);
        }
        if (fourthAdapter != null) {
            fourthAdapter.setListener(listener);
        }
        if (fifthAdapter != null) {
            fifthAdapter.setListener(listener);
        }
        if (sixthAdapter != null) {
            sixthAdapter.setListener(listener);
        }
    }
}
