package com.facebook;

/**
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the signed-in user's cached
 * profile, none unless a test's own call sets one.
 */
public class Profile {
    private static Profile current;

    private final String name;

    public Profile(String id, String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
