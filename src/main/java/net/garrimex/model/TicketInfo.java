/*
 * Holds one support ticket's data as read-only fields: text such as subject, content and answer,
 * timestamps kept as strings, integer status and priority, several yes/no marks, and two nested
 * values, a category and an attachment pair. The class has getters only, so values come from
 * whoever fills the fields. Unset ones stay at their defaults: null for objects, false for
 * booleans and zero for ints, with version as the exception.
 */
package net.garrimex.model;

public class TicketInfo {

    private String ticketNumber;

    private boolean closed;

    private boolean replied;

    private boolean anonymous;

    private String subject;

    private String title;

    private TicketCategory category;

    private String language;

    private String summary;

    private String answer;

    private String extra;

    private TicketOption attachment;

    private String region;

    private String content;

    private String author;

    /**
     * Starts at -1 rather than 0, so a ticket whose version was never set can be told apart from
     * one at version 0.
     */
    private int version = -1;

    private String description;

    /**
     * Created and updated times are kept as raw strings; nothing here parses or compares them.
     */
    private String createdAt;

    private String updatedAt;

    private String contactEmail;

    /**
     * Status and priority are plain ints with no range checks, so any stored value is returned as
     * is.
     */
    private int status;

    private String phone;

    private String imageUrl;

    private String avatarUrl;

    private int priority;

    private boolean resolved;

    private boolean urgent;

    private boolean rated;

    private boolean read;

    private String ticketNumber2;

    private String title2;

    private String tag;

    public boolean isClosed() {
        return closed;
    }

    public boolean isReplied() {
        return replied;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Returns ticketNumber2, a field separate from ticketNumber; neither getter falls back to the
     * other.
     */
    public String getTicketNumber2() {
        return ticketNumber2;
    }

    public String getTitle2() {
        return title2;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public TicketCategory getCategory() {
        return category;
    }

    public String getLanguage() {
        return language;
    }

    public String getSummary() {
        return summary;
    }

    public String getAnswer() {
        return answer;
    }

    public String getExtra() {
        return extra;
    }

    public TicketOption getAttachment() {
        return attachment;
    }

    public String getRegion() {
        return region;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public int getVersion() {
        return version;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public int getStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isResolved() {
        return resolved;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public boolean isRated() {
        return rated;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * A key/value pair: the attachment's file name and its URL.
     */
    public static class TicketOption {

        /**
         * Either half may be null if the pair was not filled.
         */
        private String key;

        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
