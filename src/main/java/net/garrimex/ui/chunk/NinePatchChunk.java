package net.garrimex.ui.chunk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the nine-patch chunk of a raw (uncompiled) .9.png: the black pixels of its top row and
 * left column mark the stretchable parts, those of its bottom row and right column the padding.
 */
public class NinePatchChunk {

    private static final int NO_COLOR = 0x00000001;

    /**
     * Returns a drawable of the image without its one-pixel border, stretching as the border
     * marks.
     */
    public static NinePatchDrawable createDrawable(Context context, Bitmap bitmap, String srcName) {
        int width = bitmap.getWidth() - 2;
        int height = bitmap.getHeight() - 2;
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width, height);

        int[] top = new int[width];
        int[] left = new int[height];
        int[] bottom = new int[width];
        int[] right = new int[height];
        bitmap.getPixels(top, 0, width, 1, 0, width, 1);
        bitmap.getPixels(bottom, 0, width, 1, height + 1, width, 1);
        bitmap.getPixels(left, 0, 1, 0, 1, 1, height);
        bitmap.getPixels(right, 0, 1, width + 1, 1, 1, height);

        List<Integer> xDivs = markedRanges(top);
        List<Integer> yDivs = markedRanges(left);
        List<Integer> xPadding = markedRanges(bottom);
        List<Integer> yPadding = markedRanges(right);
        Rect padding = new Rect();
        if (!xPadding.isEmpty()) {
            padding.left = xPadding.get(0);
            padding.right = width - xPadding.get(xPadding.size() - 1);
        }
        if (!yPadding.isEmpty()) {
            padding.top = yPadding.get(0);
            padding.bottom = height - yPadding.get(yPadding.size() - 1);
        }

        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) colors);
        // offsets of the divs, filled in when the platform reads the chunk
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(0);
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return new NinePatchDrawable(context.getResources(), content, buffer.array(), padding, srcName);
    }

    /**
     * Start and end (exclusive) of each run of black pixels.
     */
    private static List<Integer> markedRanges(int[] pixels) {
        List<Integer> ranges = new ArrayList<>();
        boolean inside = false;
        for (int i = 0; i < pixels.length; i++) {
            boolean marked = pixels[i] == Color.BLACK;
            if (marked != inside) {
                ranges.add(i);
                inside = marked;
            }
        }
        if (inside) {
            ranges.add(pixels.length);
        }
        return ranges;
    }
}
