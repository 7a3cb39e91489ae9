/*
 * Holds one article's fields: locale, title, keywords, several ids, section, content in two forms,
 * a helpful status and the search key that last matched it. Every field is set only through its
 * setter or the nine-argument constructor, with no checks on the values.
 */
package net.garrimex.model3;

/**
 * Article data that carries the last matching search key next to the fetched content.
 */
public class Article {
    public String getContent() {
        return content;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getDisplayId() {
        return displayId;
    }
    public String getKeywords() {
        return keywords;
    }

    public String getMainId() {
        return mainId;
    }

    public String getPlainContent() {
        return plainContent;
    }

    public String getTitle() {
        return title;
    }
    /**
     * Null after clearSearchKey, setSearchKey(null) or the no-argument constructor.
     */
    public String getSearchKey() {
        return searchKey;
    }

    public String getLocale() {
        return locale;
    }

    public String getContentId() {
        return contentId;
    }

    public int getHelpfulStatus() {
        return helpfulStatus;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public void setPlainContent(String plainContent) {
        this.plainContent = plainContent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setHelpfulStatus(int helpfulStatus) {
        this.helpfulStatus = helpfulStatus;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * Has the same effect as setSearchKey(null): a cleared search key reads back as null, not as an
     * empty string.
     */
    public void clearSearchKey(){
        this.searchKey = null;
    }

    private String locale;
    private String title;
    private String keywords;
    private String mainId;
    private String displayId;
    private String sectionId;
    private String content;
    private String plainContent;
    private String searchKey;
    /**
     * The nine-argument constructor does not set contentId either, so getContentId returns null
     * until setContentId is called.
     */
    private String contentId;
    /**
     * An int field, so it reads 0 until a value is set.
     */
    private int helpfulStatus;

    /**
     * This constructor never sets plainContent, so getPlainContent returns null until
     * setPlainContent is called. helpfulStatus comes after content and before searchKey.
     */
    public Article(String locale, String title, String keywords, String mainId, String displayId, String sectionId, String content, int helpfulStatus,String searchKey) {
        this.locale = locale;
        this.title = title;
        this.keywords = keywords;
        this.mainId = mainId;
        this.displayId = displayId;
        this.sectionId = sectionId;
        this.content = content;
        this.helpfulStatus = helpfulStatus;
        this.searchKey = searchKey;
    }

    /**
     * Leaves every String field null and helpfulStatus at 0; the setters fill them in afterwards.
     */
    public Article() {
    }
}
