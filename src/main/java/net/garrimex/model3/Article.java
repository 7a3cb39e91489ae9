package net.garrimex.model3;

/**
 * Article data that carries a locally kept draft next to the fetched content.
 */
public class Article {
    public String getFileName() {
        return fileName;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getUpdateDate() {
        return updateDate;
    }
    //标题
    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    //文章id
    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
    //本地草稿
    public String getDraft() {
        return draft;
    }

    public String getLocale() {
        return locale;
    }

    public String getContentId() {
        return contentId;
    }

    public int getCount() {
        return count;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    /**
     * Has the same effect as setDraft(null): a cleared draft reads back as null, not as an empty
     * string.
     */
    public void clearDraft(){
        this.draft = null;
    }

    private String locale;
    private String content;
    private String title;
    private String imageUrl;
    private String updateDate;
    private String sectionId;
    private String fileName;
    private String id;
    private String draft;
    private String contentId;
    private int count;

    /**
     * This constructor never sets id, so getId returns null until setId is called. count comes
     * after fileName and before draft.
     */
    public Article(String locale, String content, String title, String imageUrl, String updateDate, String sectionId, String fileName, int count,String draft) {
        this.locale = locale;
        this.content = content;
        this.title = title;
        this.imageUrl = imageUrl;
        this.updateDate = updateDate;
        this.sectionId = sectionId;
        this.fileName = fileName;
        this.count = count;
        this.draft = draft;
    }

    public Article() {
    }
}
