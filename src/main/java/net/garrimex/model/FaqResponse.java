package net.garrimex.model;

import java.util.List;

import net.garrimex.mvp.network.json.ElementType;

/**
 * Unlike ItemPage, items has no initializer, so getItems returns null when it is never assigned.
 */
public class FaqResponse {

    private FaqFlags flags;

    private FaqDetail detail;

    private FaqCategory category;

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

    public static abstract class FaqCategory {

        public abstract String getName();

        public abstract String getKey();
    }

    public static abstract class FaqDetail {

        public abstract String getTitle();

        public abstract String getBody();

        public abstract String getUrl();
    }

    public static abstract class FaqFlags {

        public abstract boolean isLocked();

        public abstract boolean isVisible();

        public abstract boolean isFeatured();

        public abstract boolean isPinned();

        public abstract boolean isEnabled();

        public abstract boolean isHidden();
    }

    public static class FaqItem {

        private String label;

        private int count;

        /**
         * Argument order is count, then label.
         */
        public FaqItem(int count, String label) {
            this.count = count;
            this.label = label;
        }

        /**
         * Leaves label null and count 0.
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
