package net.garrimex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import net.garrimex.settings.LocaleManager;

public class MediaUtils {

    public interface OnFrameSavedListener {
        void onFrameSaved(File file);
    }


    /**
     * Decoding runs in an AsyncTask. The callback gets the result on the main thread through
     * onPostExecute.
     */
    public static void extractFrame(String path, OnFrameSavedListener callback) {
        VideoFrameTask task = new VideoFrameTask(callback);
        task.execute(path);
    }

    public static class VideoFrameTask extends AsyncTask<String, Integer, File> {

        private OnFrameSavedListener callback;

        public VideoFrameTask(OnFrameSavedListener callback) {

            this.callback = callback;
        }

        @Override
        protected File doInBackground(String... params) {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            String path = params[0];
            Bitmap bitmap = null;
            // Any path starting with "http", including "https", is opened as remote with no extra
            // headers; everything else is opened as a local path. A source that cannot be opened
            // gives no frame.
            try {
                if (path.startsWith("http")) {
                    media.setDataSource(path, new HashMap<String, String>());

                } else {
                    media.setDataSource(path);
                }
                bitmap = media.getFrameAtTime();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // This can be null when there is no app context or the directory cannot be made.
            File imageFile = MediaUtils.createMediaFile(1);
            // Removes a file left with the same timestamped name so the frame replaces it.
            if (imageFile != null && imageFile.exists()) {
                imageFile.delete();
            }
            // When no frame is written, the callback gets null.
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } catch (Exception e) {
                e.printStackTrace();
                imageFile = null;
            }

            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return imageFile;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (callback != null) {
                callback.onFrameSaved(file);
            }
        }

    }


    /**
     * Returns a path in the external cache dir under garrimex/image. Type 1 gives IMG_<millis>.jpg
     * and type 2 gives VID_<millis>.mp4. Any other type, a missing context or a failed mkdirs
     * gives null. The file itself is not created, and two calls in the same millisecond get the
     * same name.
     */
    public static File createMediaFile(int type) {

        Context context = LocaleManager.getInstance().getAppContext();
        if (context != null) {
            File storageDir = new File(context.getExternalCacheDir() + "/garrimex/image");
            if (!storageDir.exists()) {
                boolean isDirectoryCreated = storageDir.mkdirs();
                if (!isDirectoryCreated) {
                    return null;
                }
            }
            File mediaFile;

            if (type == 1) {
                // For unique image file name appending current timeStamp with file name
                mediaFile = new File(storageDir.getPath() + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");

            } else if (type == 2) {
                // For unique video file name appending current timeStamp with file name
                mediaFile = new File(storageDir.getPath() + File.separator + "VID_" + System.currentTimeMillis() + ".mp4");
            } else {
                return null;
            }
            return mediaFile;
        }
        return null;
    }
}
