/*
 * Computes display dimensions for an image file, divided by a whole-number factor so that the
 * longer side is at most 700 pixels.
 */
package net.garrimex.ui.dialog2;

import android.graphics.BitmapFactory;

import net.garrimex.util.Logger;

public class ImageUtils {

    public static int[] getImageSize(String path) {
        int[] scaledSize = new int[2];
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated.
        bitmapFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapFactoryOptions);
        float maxPix = 700;
        float w = bitmapFactoryOptions.outWidth;
        float h = bitmapFactoryOptions.outHeight;
        float max = Math.max(h, w);
        // Example: 1920x1080 gives ceil(1920/700)=3, so the result is 640x360; images up to 700
        // pixels keep their size.
        double scale = Math.ceil(max / maxPix);
        if (scale <= 1) {
            scale = 1;
        }
        scaledSize[0] = (int) (w / scale);
        scaledSize[1] = (int) (h / scale);

        Logger.log(String.format("宽高信息为：%s -> %s",  w + "x" + h, scaledSize[0] + "x" + scaledSize[1]));

        return scaledSize;
    }

}
