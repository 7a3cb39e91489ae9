package net.garrimex.model3;

/**
 * One row of the FAQ lists. searchKey has no setter, so it is set only by the five-argument
 * constructor and stays null after the no-argument one.
 */
public class Attachment {
    private String contentId;
    private int type;
    private boolean hasSubSections;
    private String id;
    private String title;
    private String searchKey;

    public String getContentId() {
        return contentId;
    }
    public int getType() {
        return type;
    }
    public String getId() {
        return id;
    }
    public String getSearchKey() {
        return searchKey;
    }
    public String getTitle() {
        return title;
    }
    public boolean hasSubSections() {
        return hasSubSections;
    }
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
    public void setType(int type) {
        this.type = type;
    }
    public void setHasSubSections(boolean hasSubSections) {
        this.hasSubSections = hasSubSections;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public Attachment() {
    }

    /**
     * The arguments run type, id, contentId, title, searchKey, which is not the field order.
     * Swapping the four strings still compiles.
     */
    public Attachment(int type, String id, String contentId, String title, String searchKey) {
        this.type = type;
        this.id = id;
        this.contentId = contentId;
        this.title = title;
        this.searchKey = searchKey;
    }

}
