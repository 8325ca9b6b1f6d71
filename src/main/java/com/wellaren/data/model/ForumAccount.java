/*
 * Plain data that AccountService fills: loadForumConfig replaces config whole and loadUser
 * replaces user whole, so neither is edited in place. The checks read both fields at call time, so
 * their answers change as soon as a load finishes. Any flag value other than exactly "1",
 * including null or "0", counts as off.
 */
package com.wellaren.data.model;

/**
 * One forum as the app knows it: the forum's config (null until loaded) and the signed-in user
 * (null for a guest). The config's flags are "1" when on.
 */
public class ForumAccount {
    public final long moduleId;
    public Config config;
    public User user;

    public ForumAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchAllowed() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isRestricted() {
        // A guest, whose user is null, is never restricted.
        return user != null && user.restricted;
    }

    public boolean isMessageSupported() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationSupported() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public static class Config {
        public String signUpEnabled;
        public String guestPeopleEnabled;
        public String guestSearchEnabled;
        public String messageEnabled;
        public String conversationEnabled;
    }

    public static class User {
        public long userId;
        public String userName;
        public String avatarUrl;
        public boolean restricted;
    }
}
