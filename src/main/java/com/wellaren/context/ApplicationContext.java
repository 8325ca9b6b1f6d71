/*
 * Builds the three app-wide services once in onCreate and exposes them as public fields, which
 * activities reach by casting getApplication(). They are null until onCreate runs, and tests
 * overwrite their contents directly.
 */
package com.wellaren.context;

import android.app.Application;

import com.learn.barmaga.R;
import com.wellaren.manager.AccountService;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ThemeManager;

public class ApplicationContext extends Application {
    public ThemeManager themeManager;
    public AccountService accountService;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        themeManager = new ThemeManager(this);
        accountService = new AccountService(getString(R.string.forum_server_url));
        credentialStore = new CredentialStore(this);
    }
}
