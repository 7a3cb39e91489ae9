/*
 * Describes one media entry, with url, local path, title, type, status, load flag, timestamp,
 * thumbnail path and image size. generateThumbnail reads a frame from the file at path, saves it
 * as a JPEG, and records the result through setThumbnailPath, which in turn sets imageSize from
 * that file. Each constructor sets the timestamp to the current time.
 */
package net.garrimex.model2;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.ui.dialog2.ImageUtils;
import net.garrimex.util.Logger;
import net.garrimex.util.MediaUtils;

/**
 * Every instance is stamped with its creation time. The type/status constructor chains to the
 * no-argument one, so it gets a timestamp too.
 */
public class MediaItem {

    private String url;

    /**
     * Not filled from path; it changes through setImageSize or as a side effect of
     * setThumbnailPath.
     */
    private int[] imageSize;

    private boolean loaded;

    private int type, status;

    private long timestamp;

    private String path, title;

    private String thumbnailPath;

    public MediaItem() {
        setTimestamp(System.currentTimeMillis());
    }

    public String getUrl() {
        return url;
    }

    public int[] getImageSize() {
        return imageSize;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    /**
     * Null or empty titles come back as "", so callers never receive null here.
     */
    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Needs path to be set first. Every failure is printed and logged instead of thrown, so the
     * caller can only tell success by thumbnailPath changing.
     */
    public void generateThumbnail() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String filePath = getPath();
            Pattern p = Pattern.compile("^(/.+)+\\.(mp4|MP4)$");
            Matcher m = p.matcher(filePath);
            boolean isMp4 = m.matches();
            if(isMp4) {
                retriever.setDataSource(filePath);
            } else {
                retriever.setDataSource(filePath, new HashMap<String, String>());
            }
            Bitmap thumb = retriever.getFrameAtTime();
            File outputFile = MediaUtils.createMediaFile(1);
            if (outputFile != null) {
                // A failure while writing is caught here, so the code still goes on to record the
                // output path even if the JPEG was not fully written.
                try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setThumbnailPath(outputFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("prepareVideoThumbnail failed, " + e.toString());
        }
        // Release sits outside the main try so the retriever is freed whether the thumbnail step
        // succeeded or threw.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageSize(int[] imageSize) {
        this.imageSize = imageSize;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setThumbnailPath(String thumbnailPath) {
        // Setting the path also replaces imageSize with whatever ImageUtils.getImageSize
        // returns for that path.
        this.thumbnailPath = thumbnailPath;
        this.setImageSize(ImageUtils.getImageSize(thumbnailPath));
    }

    /**
     * this() stamps the timestamp before type and status are assigned.
     */
    public MediaItem(int type, int status) {
        this();
        this.type = type;
        this.status = status;
    }
}
