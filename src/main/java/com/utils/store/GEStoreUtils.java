package com.utils.store;

/**
 * Holds the store that the game's purchases go through.
 */
public class GEStoreUtils {
    private static GooglePlayStore store;

    public static void init(GooglePlayStore googlePlayStore) {
        store = googlePlayStore;
    }
}
