/*
 * Holds one user's profile as read-only values that are copied from the nested builder when it
 * builds. The builder supplies anonymous defaults for anything the host leaves unset, and the push
 * type is wrapped in its own PushConfig.
 */
package net.garrimex.settings;

import android.text.TextUtils;

import net.garrimex.api.RequestDefaults;

/**
 * The host's user: id, name, server, tags, custom data and push token. Built by AppInfoBuilder and
 * handed to GarriMexStarter.startSearch.
 */
public class AppInfo {
    private final String userId;
    private final String userName;
    private final String serverId;
    private final String tags;
    private final String customMetadata;
    private final String pushToken;
    private final PushConfig pushConfig;

    /**
     * Private, so instances come only from AppInfoBuilder.build(). Fields are read from the
     * builder at this moment, so setters called on the builder afterwards do not change this
     * object.
     */
    private AppInfo(AppInfoBuilder builder) {
        this.userId = builder.userId;
        this.userName = builder.userName;
        this.serverId = builder.serverId;
        this.tags = builder.tags;
        this.customMetadata = builder.customMetadata;
        this.pushToken = builder.pushToken;
        this.pushConfig = new PushConfig(builder.pushType);
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getTags() {
        return tags;
    }

    public String getCustomMetadata() {
        return customMetadata;
    }

    public String getPushToken() {
        return pushToken;
    }

    public PushConfig getPushConfig() {
        return pushConfig;
    }

    /**
     * A user the host has signed in, that is one with an id.
     */
    public boolean isLoggedIn() {
        // TextUtils.isEmpty accepts null, so both the "" default and a null passed to setUserId
        // report false.
        return !TextUtils.isEmpty(userId);
    }

    public static class PushConfig {
        private final int pushType;

        PushConfig(int pushType) {
            this.pushType = pushType;
        }

        public int getPushType() {
            return pushType;
        }
    }

    /**
     * Unset values keep the anonymous defaults: name "anonymous", server "-1".
     */
    public static class AppInfoBuilder {
        private String userId = "";
        private String userName = "anonymous";
        private String serverId = "-1";
        private String tags = "";
        private String customMetadata = RequestDefaults.defaultCustomMetadata;
        /**
         * Stays null, with pushType 0, unless setPushTokenAndType is called.
         */
        private String pushToken;
        private int pushType;

        public AppInfoBuilder setUserId(String userId) {
            // Unlike setCustomData, this stores null or empty input as given, which makes
            // isLoggedIn return false.
            this.userId = userId;
            return this;
        }

        public AppInfoBuilder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        public AppInfoBuilder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        /** Comma-separated tags. */
        public AppInfoBuilder setTags(String tags) {
            this.tags = tags;
            return this;
        }

        /** JSON object text with the host's custom data. */
        public AppInfoBuilder setCustomData(String customMetadata) {
            // A null or empty argument keeps the earlier value, which is
            // RequestDefaults.defaultCustomMetadata if nothing else was set.
            if (!TextUtils.isEmpty(customMetadata)) {
                this.customMetadata = customMetadata;
            }
            return this;
        }

        /** Push token and its service type (1 to 4). */
        public AppInfoBuilder setPushTokenAndType(String pushToken, int pushType) {
            this.pushToken = pushToken;
            this.pushType = pushType;
            return this;
        }

        public AppInfo build() {
            // Each call returns a new AppInfo from the builder's current values, so one builder
            // can produce several instances.
            return new AppInfo(this);
        }
    }
}
