/*
 * Splits a type-10 message's text into prose and the first image URL found by IMAGE_LINK, shows
 * the prose, and loads the URL through the inherited bindImage. Text with no match is shown whole
 * and the image view is hidden.
 */
package net.garrimex.ui.adapter2.item.robot;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.R;
import net.garrimex.model2.MediaItem;
import net.garrimex.ui.adapter.ViewHolder;

/**
 * An agent message whose text holds an image link (type 10): the text without the link, then
 * the image.
 */
public class RobotLinkItem extends RobotImageItem {

    /**
     * Matches http: or https: and //, then as few characters as possible up to the first png, jpg
     * or jpeg ending (either all-lower or all-upper case), never crossing a double quote, so a URL
     * inside a quoted attribute stops at its quote.
     */
    private static final Pattern IMAGE_LINK = Pattern.compile("(http:|https:)(//)((?!\").)*?.(PNG|png|JPG|jpg|JPEG|jpeg)");

    public RobotLinkItem(Context context) {
        super(context);
    }

    @Override
    public void bindView(ViewHolder holder, MediaItem item, int position) {
        bindHeader(holder, item);
        holder.setVisible(R.id.garrimex_ll_robot_actions, false);
        // For this type the message text is carried in the path.
        Matcher matcher = IMAGE_LINK.matcher(item.getPath());
        if (matcher.find()) {
            // replace removes every occurrence of the matched URL, and trim only strips whitespace
            // left at the two ends, not spaces inside the text.
            bindText(holder, item.getPath().replace(matcher.group(), "").trim());
            bindImage(holder, matcher.group());
        } else {
            bindText(holder, item.getPath());
            holder.setVisible(R.id.garrimex_iv_holder, false);
        }
    }

    @Override
    public boolean isForType(MediaItem item, int position) {
        return item.getType() == 10;
    }
}
