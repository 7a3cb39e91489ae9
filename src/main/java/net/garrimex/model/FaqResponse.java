/*
 * Holds a parsed FAQ reply as plain read-only data: one set of flags, one detail block, one
 * category and a list of items, each in its own nested static class. Nothing here checks or fills
 * fields, so each getter returns whatever was stored: null for an object, or false and zero for a
 * primitive, when the source left a value out.
 */
package net.garrimex.model;

import java.util.List;

import net.garrimex.mvp.network.json.ElementType;

public class FaqResponse {

    private FaqFlags flags;

    private FaqDetail detail;

    private FaqCategory category;

    /**
     * The annotation names FaqItem as the list's element class, which the declared generic type
     * cannot supply at run time because of erasure.
     */
    @ElementType(FaqItem.class)
    private List<FaqItem> items;

    public FaqFlags getFlags() {
        return flags;
    }

    public FaqDetail getDetail() {
        return detail;
    }

    public List<FaqItem> getItems() {
        return items;
    }

    public FaqCategory getCategory() {
        return category;
    }

    public static class FaqCategory {

        private String name;

        private String key;

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }
    }

    public static class FaqDetail {

        private String title;

        private String body;

        private String url;

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class FaqFlags {

        private boolean locked, visible, featured, pinned, enabled, hidden;

        public boolean isLocked() {
            return locked;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isFeatured() {
            return featured;
        }

        public boolean isPinned() {
            return pinned;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isHidden() {
            return hidden;
        }
    }

    public static class FaqItem {

        private String label;

        private int count;

        /**
         * Note the argument order: count first, then label.
         */
        public FaqItem(int count, String label) {
            this.count = count;
            this.label = label;
        }

        /**
         * Leaves label null and count zero.
         */
        public FaqItem() {
        }

        public String getLabel() {
            return label;
        }

        public int getCount() {
            return count;
        }
    }
}
