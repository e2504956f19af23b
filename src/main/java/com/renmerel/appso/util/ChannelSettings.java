/*
 * Lazily created singleton that stores per-user boolean flags in AppPreferences, with each key
 * suffixed by the current user id from UserSession.
 */
package com.renmerel.appso.util;

public class ChannelSettings {
    private AppPreferences settings;
    private static ChannelSettings instance;

    private ChannelSettings() {
        settings = AppPreferences.getInstance();
    }

    public static ChannelSettings getInstance() {
        if (instance == null) {
            instance = new ChannelSettings();
        }
        return instance;
    }

    /**
     * The id is appended, not prefixed: key channel_comment_replied for user 42 becomes
     * channel_comment_replied42. After clearLogin, or before any login, the suffix is 0.
     */
    private String prefixedKey(String key) {
        return key + UserSession.getUserId();
    }

    public void saveBoolean(String key, boolean value) {
        settings.put(prefixedKey(key), value);
    }

    public void setAppWallVoted(boolean voted) {
        saveBoolean("channel_app_wall_voted", voted);
    }

    public void setCommentReplied(boolean replied) {
        saveBoolean("channel_comment_replied", replied);
    }

    public void setSharedAppComment(boolean voted) {
        saveBoolean("channel_shared_app_comment", voted);
    }
}
