/*
 * Tracks a current tag value that can only move forward along a fixed order, and flattens the
 * "tags" arrays of JSON items into one array.
 */
package net.garrimex.ui.dialog2;

import java.util.LinkedList;

import net.garrimex.mvp.network.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagOrder {
    private static String current = "0";

    /**
     * Filled on first use by getOrder; a value's position in this list is its rank.
     */
    private final static LinkedList<String> order = new LinkedList<>();

    public static String getCurrent() {
        return current;
    }

    private static LinkedList<String> getOrder() {
        if (order.size() == 0) {
            order.add("0");
            order.add("6");
            order.add("4");
            order.add("5");
            order.add("1");
            order.add("7");
            order.add("8");
            order.add("2");
            order.add("3");
        }
        return order;
    }

    /**
     * Items without "tags" are skipped; tags keep item order, and duplicates are kept.
     */
    public static JSONArray collectTags(JSONArray items) {
        JSONArray tags = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject object = JsonUtils.getJsonObject(items, i);
            if (object.has("tags")) {
                JSONArray array = JsonUtils.getJsonArray(object, "tags");
                for (int j = 0; j < array.length(); j++) {
                    tags.put(array.optJSONObject(j));
                }
            }
        }
        return tags;
    }

    /**
     * 初始化
     */
    public static void reset() {
        current = "0";
    }

    /**
     * 设置下一个节点
     */
    public static void advance(String next) {
        LinkedList<String> order = getOrder();
        // indexOf gives -1 for unknown values, so an unknown next never advances. For example, "4"
        // (index 2) moves to "1" (index 4), but "1" cannot move back to "6" (index 1).
        int start = order.indexOf(current);
        int end = order.indexOf(next);
        if (end > start) {
            current = next;
        }
    }
}
