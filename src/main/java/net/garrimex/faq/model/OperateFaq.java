/*
 * Plain holder for one operational FAQ entry: title, section id, FAQ id, content, image URL and
 * last-update date, all kept as strings with no validation.
 */
package net.garrimex.faq.model;

public class OperateFaq {
    private String faqTitle;
    private String secId;
    private String faqId;
    private String faqContent;
    private String faqImageUrl;
    private String faqUpdateDate;

    public String getFaqContent() {
        return faqContent;
    }

    public String getFaqId() {
        return faqId;
    }

    public String getFaqImageUrl() {
        return faqImageUrl;
    }

    public String getFaqTitle() {
        return faqTitle;
    }

    public String getFaqUpdateDate() {
        return faqUpdateDate;
    }

    public void setFaqContent(String faqContent) {
        this.faqContent = faqContent;
    }

    public void setFaqId(String faqId) {
        this.faqId = faqId;
    }

    public void setFaqImageUrl(String faqImageUrl) {
        this.faqImageUrl = faqImageUrl;
    }

    public void setFaqTitle(String faqTitle) {
        this.faqTitle = faqTitle;
    }

    public void setFaqUpdateDate(String faqUpdateDate) {
        this.faqUpdateDate = faqUpdateDate;
    }

    /**
     * secId has a setter but no getter, so outside the class it appears only in toString.
     */
    public void setSecId(String secId) {
        this.secId = secId;
    }

    /**
     * Lists every field with secId first; a null field prints as the text null.
     */
    @Override
    public String
    toString() {
        return "OperateFaq{" +
                "secId='" + secId + '\'' +
                ", faqTitle='" + faqTitle + '\'' +
                ", faqId='" + faqId + '\'' +
                ", faqContent='" + faqContent + '\'' +
                ", faqImageUrl='" + faqImageUrl + '\'' +
                ", faqUpdateDate='" + faqUpdateDate + '\'' +
                '}';
    }
}
