/*
 * A mutable history record (type, title, URL, time) that sorts by its time value.
 */
package net.garrimex.model;

public class HistoryItem implements Comparable<HistoryItem> {

    private int type;

    private String title;

    private String url;

    private long time;

    /**
     * Orders by time ascending, so a time of 100 sorts before 200; Long.compare avoids the
     * overflow that subtracting two longs could cause, and equal times compare as 0.
     */
    @Override
    public int compareTo(HistoryItem another) {
        return Long.compare(this.time, another.getTime());
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public long getTime() {
        return time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
