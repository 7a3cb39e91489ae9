/*
 * Holds a title, a url and a type string. MediaDetail uses it as its form link.
 */
package net.garrimex.model2;

public class LinkInfo {

    private String title;
    private String url;
    private String type;

    public LinkInfo(String title, String url, String type) {
        this.title = title;
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
