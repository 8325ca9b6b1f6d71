/*
 * Client for the forum server. It pairs a per-module cache of ForumAccount objects with one set of
 * in-memory login credentials shared by every module. loadForumConfig and loadUser each make one
 * request through call and then replace a whole field of the cached account. signOut sends the
 * same credentials and only reports whether the request went through. setCredentials must run
 * before loadUser for a sign-in to happen at all.
 */
package com.wellaren.manager;

import com.wellaren.data.model.ForumAccount;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one ForumAccount per module id while the app runs, and fills it from the forum server
 * over HTTP with JSON, at serverUrl (the setting forum_server_url).
 */
public class AccountService {
    public String serverUrl;
    public String loginName;
    public String loginPassword;
    /**
     * A ConcurrentHashMap lets background loads and main-thread reads share it, and its atomic
     * computeIfAbsent gives exactly one ForumAccount per id.
     */
    private final Map<Long, ForumAccount> forums = new ConcurrentHashMap<>();

    public AccountService(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public ForumAccount getForum(long moduleId) {
        // Never returns null: an unseen id, even 0, gets a fresh empty ForumAccount that stays
        // cached, so later calls return the same object.
        return forums.computeIfAbsent(moduleId, ForumAccount::new);
    }

    public boolean hasCredentials() {
        // Both values must be set; an empty string still counts.
        return loginName != null && loginPassword != null;
    }

    public void setCredentials(String name, String password) {
        loginName = name;
        loginPassword = password;
    }

    public void loadForumConfig(long moduleId) throws IOException, JSONException {
        // With no body the request stays a GET. A key the reply lacks gives a null flag, which
        // ForumAccount reads as off.
        JSONObject json = call(moduleId, "config", null);
        ForumAccount.Config config = new ForumAccount.Config();
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
        config.guestSearchEnabled = json.optString("guestSearchEnabled", null);
        config.messageEnabled = json.optString("messageEnabled", null);
        config.conversationEnabled = json.optString("conversationEnabled", null);
        // Assigned only after parsing succeeds, so a failed request leaves the previous config in
        // place.
        getForum(moduleId).config = config;
    }

    /**
     * Signs in with loginName and loginPassword; without them the user stays a guest. A refusal
     * throws.
     */
    public void loadUser(long moduleId) throws IOException, JSONException {
        // Without credentials the cached user is left as it was, not cleared.
        if (!hasCredentials()) {
            return;
        }
        JSONObject json = call(moduleId, "signin", credentials());
        ForumAccount.User user = new ForumAccount.User();
        // getLong throws JSONException when userId is missing, leaving the cached user unchanged;
        // the other fields default to null or false.
        user.userId = json.getLong("userId");
        user.userName = json.optString("userName", null);
        user.avatarUrl = json.optString("avatarUrl", null);
        user.restricted = json.optBoolean("restricted");
        getForum(moduleId).user = user;
    }

    public boolean signOut(long moduleId) {
        try {
            // The reply is parsed and dropped; neither the cached user nor the credentials are
            // cleared here.
            call(moduleId, "signout", credentials());
            return true;
        } catch (IOException | JSONException e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    private JSONObject credentials() throws JSONException {
        // org.json's put with a null value removes the key, so an unset name or password is sent
        // as an absent field.
        return new JSONObject().put("name", loginName).put("password", loginPassword);
    }

    private JSONObject call(long moduleId, String action, JSONObject body) throws IOException, JSONException {
        // For example, module 5 with action signin requests serverUrl + "/forum/5/signin".
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/forum/" + moduleId + "/" + action).openConnection();
        try {
            if (body != null) {
                // setDoOutput makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, even another 2xx, throws IOException naming the action
            // and code. The error body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(action + " refused: HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                // The \A pattern matches only at the start of input, so the Scanner's single token
                // is the whole reply body.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } finally {
            // Runs on every path, including the throws above.
            connection.disconnect();
        }
    }
}
