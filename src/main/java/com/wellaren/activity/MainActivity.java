/*
 * Entry screen: it tints the action bar with the theme's colour and fills the content view with a
 * ForumAccountFragment for the intent's module. refresh always swaps in a brand-new fragment, and
 * that swap is the only way the screen reloads.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The start: hosts the forum's Account screen for the module id in its intent.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String actionBarColor = ((ApplicationContext) getApplication()).themeManager.theme.ActionBarBgColor;
        // Color.parseColor throws IllegalArgumentException on a colour string it cannot read, and
        // that stops the activity here.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(actionBarColor)));
        // After a restore the fragment manager brings the old fragment back by itself, so
        // refreshing here would start a second load.
        if (savedInstanceState == null) {
            refresh();
        }
    }

    /**
     * Shows the Account screen anew.
     */
    public void refresh() {
        Bundle args = new Bundle();
        // A missing extra gives module id 0.
        args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Sign in (3) and Sign up (7) report here, and the screen is shown anew.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled sign-in also reloads.
        if (requestCode == 3 || requestCode == 7) {
            refresh();
        }
    }
}
