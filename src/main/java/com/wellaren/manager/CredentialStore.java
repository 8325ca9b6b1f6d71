/*
 * Stores one username and one password per forum in the private preferences file "credentials",
 * keyed by moduleId; module 5, for example, uses username_5 and password_5. Each setter applies
 * its own edit. A read right after a write sees the new value, because apply updates the in-memory
 * copy at once and writes to disk later.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.model.ForumAccount;

/**
 * Each forum's stored sign-in, kept across app starts in the app's preferences. Setting null
 * clears it.
 */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumAccount forum) {
        return preferences.getString("username_" + forum.moduleId, null);
    }

    public String getPassword(ForumAccount forum) {
        return preferences.getString("password_" + forum.moduleId, null);
    }

    public void setUsername(ForumAccount forum, String username) {
        preferences.edit().putString("username_" + forum.moduleId, username).apply();
    }

    public void setPassword(ForumAccount forum, String password) {
        preferences.edit().putString("password_" + forum.moduleId, password).apply();
    }
}
