/*
 * Pairs a title with a url. MediaDetail uses it as its FAQ link.
 */
package net.garrimex.model2;

public class KeyValue {

    private String title;
    private String url;

    public KeyValue(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

}
