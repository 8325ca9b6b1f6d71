/*
 * Empty Activity, started by the Forum card's People row.
 */
package com.wellaren.activity.forum;

import android.app.Activity;

public class ForumPeopleActivity extends Activity {
}
