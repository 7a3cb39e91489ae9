package net.garrimex.model2;

/**
 * Fields are set only by the constructor; any argument, null included, is stored as given.
 */
public class LinkInfo {

    private String title;
    private String url;
    private String icon;

    public LinkInfo(String title, String url, String icon) {
        this.title = title;
        this.url = url;
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
