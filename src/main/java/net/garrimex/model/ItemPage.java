/*
 * Describes a page of entries, each with a title, content and a selected mark, plus a limit that
 * defaults to 3.
 */
package net.garrimex.model;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.mvp.network.json.ElementType;

public class ItemPage {

    /**
     * Starts as an empty list, so a new page can be iterated without a null check; the annotation
     * names the element class that erasure hides.
     */
    @ElementType(ItemPageEntry.class)
    private List<ItemPageEntry> items = new ArrayList<>();

    private int limit = 3;

    public List<ItemPageEntry> getItems() {
        return items;
    }

    public int getLimit() {
        return limit;
    }

    public static class ItemPageEntry {

        private String title;

        private String content;

        private boolean selected;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        /**
         * selected is the only value here that callers can change.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
