package net.garrimex.model2;

import java.util.List;

import net.garrimex.mvp.network.json.ElementType;
import net.garrimex.ui.dialog2.TagOrder;

/**
 * The loaded flags are set only by their setters, and nothing here clears them, so they stay true
 * once set.
 */
public class MediaDetail extends MediaItem {

    private String searchKeyword, description, sectionTitle, subtitle, categoryId;

    private boolean expanded, visible, tagsLoaded, faqsLoaded, subSectionsLoaded, sectionsLoaded;

    @ElementType(ChoiceItem.class)
    private List<ChoiceItem> faqs;

    @ElementType(String.class)
    private List<String> tagNames;

    private LinkInfo article;

    private KeyValue section;

    /**
     * The implicit MediaItem() call already stamped the time; it is taken again here. Type starts
     * at 1 instead of 0.
     */
    public MediaDetail() {
        setType(1);
        setTimestamp(System.currentTimeMillis());
    }

    private void markTagsLoaded() {
        tagsLoaded = true;
        TagOrder.advance("6");
    }

    private void markFaqsLoaded() {
        faqsLoaded = true;
        TagOrder.advance("4");
    }

    private void markSubSectionsLoaded() {
        subSectionsLoaded = true;
    }

    private void markSectionsLoaded() { sectionsLoaded = true; }

    public String getDescription() {
        return description;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isTagsLoaded() {
        return tagsLoaded;
    }

    public boolean isFaqsLoaded() {
        return faqsLoaded;
    }

    public boolean isSubSectionsLoaded() {
        return subSectionsLoaded;
    }

    public boolean isSectionsLoaded() { return sectionsLoaded; }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Each data setter marks its flag even when passed null, so "loaded" means the setter ran, not
     * that data exists.
     */
    public void setTagNames(List<String> tagNames) {
        this.tagNames = tagNames;
        markTagsLoaded();
    }

    /**
     * Storing the article is what marks FAQs loaded and advances TagOrder with "4".
     */
    public void setArticle(LinkInfo article) {
        this.article = article;
        markFaqsLoaded();
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Storing the faq list marks sub-sections loaded, not FAQs.
     */
    public void setFaqs(List<ChoiceItem> faqs) {
        this.faqs = faqs;
        markSubSectionsLoaded();
    }

    public void setSection(KeyValue section) {
        this.section = section;
        markSectionsLoaded();
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public List<String> getTagNames() {
        return tagNames;
    }

    public LinkInfo getArticle() {
        return article;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public List<ChoiceItem> getFaqs() {
        return faqs;
    }

    public KeyValue getSection() {
        return section;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }
}
