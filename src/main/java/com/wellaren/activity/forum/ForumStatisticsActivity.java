/*
 * Empty Activity, started by the Forum card's Statistics row.
 */
package com.wellaren.activity.forum;

import android.app.Activity;

public class ForumStatisticsActivity extends Activity {
}
