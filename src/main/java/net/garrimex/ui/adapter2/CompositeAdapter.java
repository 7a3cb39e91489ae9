/*
 * Builds one list adapter for MediaItem rows out of several item delegates, each registered with
 * the base ListAdapter through addDelegate in the constructor. Six of the eight delegates are also
 * kept in fields, and setListener hands one CompositeListener to five of them so their rows report
 * taps and votes to the same receiver. The rows come from the base class's items list, and
 * prependItems adds to its front.
 */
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
     * Only onLinkClicked must be implemented. The other callbacks do nothing by default, so a
     * subclass overrides just the events it needs.
     */
    public static abstract class CompositeListener {

        public void onHelpfulVoted(boolean solved, long timestamp) {

        }

        public void onActionClicked(String question) {

        }

        public void onFormLinkClicked(long timestamp, String url) {

        }

        public abstract void onLinkClicked(String url);

        public void onFaqLinkClicked(MediaDetail mediaDetail) {

        }

        public void onRetryClicked(int position, MediaItem item) {

        }

        public void onAdviceClicked(TextView advice, MediaDetail mediaDetail, String faqId) {
        }
    }

    /**
     * These references let setListener reach the delegates after construction; the hint and link
     * delegates are held only by the base adapter.
     */
    private final RobotTextItem robotTextItem;
    private final RobotImageItem robotImageItem;
    private final RobotCardItem robotCardItem;
    private final UserTextItem userTextItem;
    private final UserImageItem userImageItem;
    private final UserVideoItem userVideoItem;

    public CompositeAdapter(Context context) {
        super(context);
        robotTextItem = new RobotTextItem(context);
        addDelegate(robotTextItem);
        robotImageItem = new RobotImageItem(context);
        addDelegate(robotImageItem);
        robotCardItem = new RobotCardItem(context);
        addDelegate(robotCardItem);
        userTextItem = new UserTextItem(context);
        addDelegate(userTextItem);
        addDelegate(new HintMessageItem(context));

        userImageItem = new UserImageItem(context);
        addDelegate(userImageItem);

        userVideoItem = new UserVideoItem(context);
        addDelegate(userVideoItem);

        addDelegate(new RobotLinkItem(context));

    }

    /**
     * Inserts the whole batch at index 0 in its own order, ahead of the rows already there, then
     * redraws every row: with items [c, d], prepending [a, b] gives [a, b, c, d]. An empty list
     * changes nothing but still triggers the refresh, and a null list makes addAll throw.
     */
    public void prependItems(List<MediaItem> mediaItems) {
        items.addAll(0, mediaItems);
        notifyDataSetChanged();
    }

    /**
     * The same listener goes to the robot text, robot card, user text, user image and user video
     * delegates; robotImageItem gets none. Each field is final and assigned a new object in the
     * constructor, so every null check here passes.
     */
    public void setListener(CompositeListener listener) {
        if (robotTextItem != null) {
            robotTextItem.setListener(listener);
        }
        if (robotCardItem != null) {
            robotCardItem.setListener(listener);
        }
        if (userTextItem != null) {
            userTextItem.setListener(listener);
        }
        if (userImageItem != null) {
            userImageItem.setListener(listener);
        }
        if (userVideoItem != null) {
            userVideoItem.setListener(listener);
        }
    }
}
