/*
 * Shrinks an image file on a background thread and hands the result back on the main thread.
 * with() starts a Builder, load() and setCompressListener() fill it, and launch() runs compress()
 * on a new thread. compress() first reads only the image's size. It then picks a power-of-two
 * sample size that brings the longer side to 1280 pixels or less, decodes at that size, and writes
 * a JPEG at quality 75 into the app's cache folder.
 */
package net.garrimex.core.util.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Compresses a picture before upload: scaled down until its longer side is at most 1280 pixels,
 * and saved as a JPEG in the cache folder. The work runs on its own thread.
 */
public class Luban {

    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Throws when the file cannot be decoded as an image; otherwise returns the new cache file,
     * named by the current time in milliseconds.
     */
    static File compress(Context context, String path) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // A bounds-only decode that fails leaves no positive width or height, so this stops before
        // the full decode.
        if (longer <= 0) {
            throw new IllegalArgumentException("not an image: " + path);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles until the longer side divided by the sample size is at most 1280; for a
        // 4000-pixel side, 4000 and 2000 are too large, and 4 gives 1000.
        while (longer / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        File file = new File(context.getCacheDir(), "luban_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }

    public static class Builder {
        private final Context context;
        private String path;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            this.path = path;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The listener must be set first or this throws; onStart runs at once on the caller's
         * thread, and success or error is later posted to the main looper.
         */
        public void launch() {
            final Handler handler = new Handler(Looper.getMainLooper());
            listener.onStart();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File file = compress(context, path);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(file);
                            }
                        });
                    } catch (final Exception e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(e);
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
