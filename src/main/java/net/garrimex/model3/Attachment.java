package net.garrimex.model3;

/**
 * Holds one attachment. path has no setter, so it is set only by the five-argument constructor and
 * stays null after the no-argument one.
 */
public class Attachment {
    private String url;
    private int type;
    private boolean read;
    private String title;
    private String name;
    private String path;

    public String getUrl() {
        return url;
    }
    public int getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public String getPath() {
        return path;
    }
    public String getName() {
        return name;
    }
    public boolean isRead() {
        return read;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setRead(boolean read) {
        this.read = read;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setName(String name) {
        this.name = name;
    }

    public Attachment() {
    }

    /**
     * The arguments run type, title, url, name, path, which is not the field order. Swapping the
     * four strings still compiles.
     */
    public Attachment(int type, String title, String url, String name, String path) {
        this.type = type;
        this.title = title;
        this.url = url;
        this.name = name;
        this.path = path;
    }

}
