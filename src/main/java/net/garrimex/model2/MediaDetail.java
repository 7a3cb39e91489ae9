/*
 * Extends MediaItem with the fields of one bot reply: message text, template, raw JSON, FAQ id,
 * question, tag choices, action strings, a form link and a FAQ link. Each of the four setters for
 * tags, actions, form link and FAQ link also raises a matching loaded flag. The actions and
 * form-link setters also advance TagOrder with their own key, so calling those setters has a side
 * effect beyond storing the value.
 */
package net.garrimex.model2;

import java.util.List;

import net.garrimex.mvp.network.json.ElementType;
import net.garrimex.ui.dialog2.TagOrder;

public class MediaDetail extends MediaItem {

    private String message, template, rawJson, faqId, question;

    /**
     * The four loaded flags start false. Each is set to true only by its setter, and nothing here
     * resets them.
     */
    private boolean unanswered, similarMatch, actionsLoaded, formLinkLoaded, tagsLoaded, faqLinkLoaded;

    @ElementType(ChoiceItem.class)
    private List<ChoiceItem> tags;

    @ElementType(String.class)
    private List<String> actions;

    private LinkInfo formLink;

    private KeyValue faqLink;

    /**
     * The implicit MediaItem() call already stamped the time; it is taken again here. Type starts
     * at 1 instead of 0.
     */
    public MediaDetail() {
        setType(1);
        setTimestamp(System.currentTimeMillis());
    }

    private void markActionsLoaded() {
        actionsLoaded = true;
        // Runs on every setActions call, so setting actions twice advances TagOrder twice.
        TagOrder.advance("6");
    }

    private void markFormLinkLoaded() {
        formLinkLoaded = true;
        TagOrder.advance("4");
    }

    private void markTagsLoaded() {
        tagsLoaded = true;
    }

    private void markFaqLinkLoaded() { faqLinkLoaded = true; }

    public String getTemplate() {
        return template;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isUnanswered() {
        return unanswered;
    }

    public boolean isActionsLoaded() {
        return actionsLoaded;
    }

    public boolean isFormLinkLoaded() {
        return formLinkLoaded;
    }

    public boolean isTagsLoaded() {
        return tagsLoaded;
    }

    public boolean isFaqLinkLoaded() { return faqLinkLoaded; }

    public boolean isSimilarMatch() {
        return similarMatch;
    }

    /**
     * The flag is raised even when actions is null or empty, so isActionsLoaded reports that the
     * setter ran, not that actions exist.
     */
    public void setActions(List<String> actions) {
        this.actions = actions;
        markActionsLoaded();
    }

    /**
     * Storing the form link is what marks it loaded and advances TagOrder with "4".
     */
    public void setFormLink(LinkInfo formLink) {
        this.formLink = formLink;
        markFormLinkLoaded();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUnanswered(boolean unanswered) {
        this.unanswered = unanswered;
    }

    public void setTags(List<ChoiceItem> tags) {
        this.tags = tags;
        markTagsLoaded();
    }

    /**
     * As with the other loaded flags, a null link still marks the FAQ link as loaded.
     */
    public void setFaqLink(KeyValue faqLink) {
        this.faqLink = faqLink;
        markFaqLinkLoaded();
    }

    public void setFaqId(String faqId) {
        this.faqId = faqId;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setSimilarMatch(boolean similarMatch) {
        this.similarMatch = similarMatch;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public List<String> getActions() {
        return actions;
    }

    public LinkInfo getFormLink() {
        return formLink;
    }

    public String getMessage() {
        return message;
    }

    public List<ChoiceItem> getTags() {
        return tags;
    }

    public KeyValue getFaqLink() {
        return faqLink;
    }

    public String getFaqId() {
        return faqId;
    }

    public String getRawJson() {
        return rawJson;
    }
}
