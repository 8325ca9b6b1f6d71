/*
 * Copies two colour strings from resources once, when constructed. theme is one shared mutable
 * object, so a change to its fields is seen by every later reader.
 */
package com.wellaren.manager;

import android.content.Context;

import com.learn.barmaga.R;

/**
 * Holds the app's theme, read from the settings shipped in res/values/settings.xml.
 */
public class ThemeManager {
    public final Theme theme = new Theme();

    public ThemeManager(Context context) {
        theme.PrimaryBgColor = context.getString(R.string.theme_primary_bg_color);
        theme.ActionBarBgColor = context.getString(R.string.theme_action_bar_bg_color);
    }

    public static class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }
}
