/*
 * Robolectric tests for the forum Account screen, run against a local ForumServer that each test
 * starts fresh with every flag on and one user. Each test points the shared AccountService at that
 * server and changes server config or stored credentials. It then builds MainActivity and calls
 * settle, so the background loads and their main-thread callbacks finish before it asserts on the
 * cards' rows, titles and icons. AsyncLoader runs tasks one at a time, so settle and the first
 * test control timing by queueing their own tasks before or after the fragment's.
 */
package com.wellaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.learn.barmaga.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.task.AsyncLoader;
import com.wellaren.util.ErrorLogger;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    /**
     * Sent in the intent; opened() checks that every screen started from a row carries it on.
     */
    static final long MODULE = 5;
    ForumServer server;
    ApplicationContext app;
    ForumAccount forum;
    MainActivity activity;

    /** The stand-in forum with every flag on and one user, alice. */
    static ForumServer server() throws IOException {
        ForumServer server = new ForumServer();
        for (String flag : new String[]{"signUpEnabled", "guestPeopleEnabled", "guestSearchEnabled", "messageEnabled", "conversationEnabled"}) {
            // Flags are strings, matching ForumAccount's check for "1".
            server.config.put(flag, "1");
        }
        // 7 is the user id that rowsOpenTheirScreens expects in the profile intent.
        server.addUser("alice", "secret", 7, 0x3366CC);
        return server;
    }

    @Before
    public void setUp() throws IOException {
        server = server();
        // Robolectric builds a fresh application for each test, so its services hold no
        // credentials or cached forums from earlier tests.
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Must be set before any activity is created, since every request reads serverUrl when it
        // runs.
        app.accountService.serverUrl = server.url();
        // The same cached object the fragment gets from getForum, so tests can read or clear its
        // fields.
        forum = app.accountService.getForum(MODULE);
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each one is stopped here.
        server.stop();
    }

    static MainActivity create() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ARG_MODULE_ID", MODULE);
        // setup() runs create, start and resume, so the fragment is attached and its load queued
        // before this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Waits until every task started so far has run its onPostExecute. */
    static void settle() {
        // Runs main-thread work already posted first, so any task it starts is queued ahead of the
        // marker.
        shadowOf(Looper.getMainLooper()).idle();
        AsyncLoader marker = new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                return null;
            }
        };
        // The single AsyncLoader thread runs the marker after every task queued before it. Their
        // onPostExecute posts therefore reach the main looper first and run before the marker's.
        marker.execute();
        waitFor(() -> marker.status == AsyncLoader.Status.FINISHED);
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls for up to 10 seconds, advancing the main looper 10 ms at a time so posted
        // callbacks can run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Gives background threads, such as the AsyncLoader and image threads, a chance to run
            // between polls.
            Thread.yield();
        }
        // Checks once more after the loop, failing with "timed out" if the condition still does
        // not hold.
        assertTrue("timed out", condition.getAsBoolean());
    }

    void start() {
        activity = create();
        settle();
    }

    void storeCredentials(String name, String password) {
        app.credentialStore.setUsername(forum, name);
        app.credentialStore.setPassword(forum, password);
    }

    Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    String title(int card) {
        return ((TextView) activity.findViewById(card).findViewById(R.id.card_header_title)).getText().toString();
    }

    /** The labels of the card's rows, in order. */
    List<TextView> labels(int card) {
        List<TextView> labels = new ArrayList<>();
        ViewGroup view = activity.findViewById(card);
        for (int i = 0; i < view.getChildCount(); i++) {
            // Children without a row_label view are skipped.
            TextView label = view.getChildAt(i).findViewById(R.id.row_label);
            if (label != null) {
                labels.add(label);
            }
        }
        return labels;
    }

    List<String> rows(int card) {
        return labels(card).stream().map(label -> label.getText().toString()).collect(Collectors.toList());
    }

    void tap(int card, String label) {
        // Clicks the label's parent row. Every row with that text is clicked, and an absent label
        // clicks nothing without failing.
        labels(card).stream().filter(row -> row.getText().toString().equals(label)).forEach(row -> ((View) row.getParent()).performClick());
    }

    int headerIcon(int card) {
        ImageView icon = activity.findViewById(card).findViewById(R.id.card_header_ico);
        // Robolectric's shadow gives the resource id the drawable was created from.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    Intent opened(Class<?> screen) {
        // Takes the next start from the application-wide queue, so each tap needs one matching
        // opened call in order. If nothing was started, the intent is null and the next line
        // throws NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The default -1 makes a missing extra fail.
        assertEquals(MODULE, intent.getLongExtra("ARG_MODULE_ID", -1));
        return intent;
    }

    int errorsLogged() {
        // Counts the lines written by ErrorLogger.log in this test.
        return ShadowLog.getLogsForTag(ErrorLogger.TAG).size();
    }

    @Test
    public void guestSeesBothCardsOnceLoadEnds() {
        // Blocks the single AsyncLoader thread, so the fragment's load waits behind it and the
        // loading state can be checked.
        CountDownLatch gate = new CountDownLatch(1);
        new AsyncLoader() {
            @Override
            protected Object doInBackground() {
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return null;
            }
        }.execute();
        activity = create();
        View progress = activity.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_forum).getVisibility());
        // Releases the blocker; settle then waits for the fragment's load to finish.
        gate.countDown();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_forum).getVisibility());
        assertEquals("Account", title(R.id.card_account));
        // The default theme gives a guest the light avatar.
        assertEquals(R.drawable.default_avatar_light, headerIcon(R.id.card_account));
        assertEquals(List.of("Sign in", "Sign up"), rows(R.id.card_account));
        assertEquals("Forum", title(R.id.card_forum));
        // With guestPeopleEnabled "1" a guest sees People.
        assertEquals(List.of("People", "Statistics"), rows(R.id.card_forum));
        // Progress is checked only after another second of looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void darkThemePicksDarkLayouts() {
        // Set before start(), since the fragment reads the theme when it builds its views.
        app.themeManager.theme.PrimaryBgColor = "DARK";
        start();
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Opaque 0x121212, since getColor includes the alpha byte.
        assertEquals(0xFF121212, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(R.drawable.default_avatar_dark, headerIcon(R.id.card_account));
        TextView title = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(activity.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        TextView row = activity.findViewById(R.id.card_forum).findViewById(R.id.row_label);
        assertEquals(0xFFEEEEEE, row.getCurrentTextColor());
    }

    @Test
    public void signUpShowsOnlyWhenEnabled() {
        // Any value but "1" turns the flag off.
        server.config.put("signUpEnabled", "0");
        start();
        assertEquals(List.of("Sign in"), rows(R.id.card_account));
    }

    @Test
    public void storedCredentialsSignTheUserIn() {
        storeCredentials("alice", "secret");
        // With conversations off, only Messages appears among the signed-in rows.
        server.config.put("conversationEnabled", "0");
        start();
        // The server records every successful sign-in.
        assertTrue(server.signedIn.contains("alice"));
        assertEquals("alice", title(R.id.card_account));
        assertEquals(List.of("Messages", "Profile", "Sign out"), rows(R.id.card_account));
        ImageView icon = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // The avatar bitmap arrives from SimpleDraweeView's own thread, so the test waits for it.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void credentialsHeldByTheServiceComeBeforeStoredOnes() {
        // The service's credentials are right and the stored ones wrong, so the title shows which
        // pair was used.
        app.accountService.setCredentials("alice", "secret");
        storeCredentials("alice", "wrong");
        start();
        assertEquals("alice", title(R.id.card_account));
    }

    @Test
    public void refusedSignInIsLoggedAndLeavesAGuestCard() {
        storeCredentials("alice", "wrong");
        start();
        // Exactly one refusal is logged, and the screen stays in its guest state.
        assertEquals(1, errorsLogged());
        assertEquals(List.of("Sign in", "Sign up"), rows(R.id.card_account));
        assertEquals(List.of("People", "Statistics"), rows(R.id.card_forum));
    }

    @Test
    public void peopleFollowsConfigSignInAndRestriction() {
        server.config.put("guestPeopleEnabled", "0");
        start();
        // A guest with guestPeopleEnabled "0" loses the People row.
        assertEquals(List.of("Statistics"), rows(R.id.card_forum));
        storeCredentials("alice", "secret");
        // A new activity each time, sharing the ForumAccount that AccountService keeps cached.
        start();
        assertEquals(List.of("People", "Statistics"), rows(R.id.card_forum));
        // The server now reports alice as restricted at her next sign-in.
        server.users.get("alice").restricted = true;
        forum.user = null;
        start();
        assertEquals(List.of("Statistics"), rows(R.id.card_forum));
    }

    @Test
    public void rowsOpenTheirScreens() {
        storeCredentials("alice", "secret");
        start();
        tap(R.id.card_account, "Messages");
        opened(ForumMessageActivity.class);
        tap(R.id.card_account, "Conversations");
        opened(ForumConversationActivity.class);
        tap(R.id.card_account, "Profile");
        Intent profile = opened(ForumProfileActivity.class);
        // The profile intent carries the signed-in user's name and id.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(7, profile.getLongExtra("ARG_USER_ID", 0));
        tap(R.id.card_forum, "People");
        opened(ForumPeopleActivity.class);
        tap(R.id.card_forum, "Statistics");
        opened(ForumStatisticsActivity.class);
    }

    @Test
    public void signInAndSignUpReportToTheActivity() {
        start();
        tap(R.id.card_account, "Sign up");
        // 7 is the Sign up request code that MainActivity reloads on.
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        tap(R.id.card_account, "Sign in");
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());
        storeCredentials("alice", "secret");
        // -1 is Activity.RESULT_OK. The credentials are stored first, so the reload this triggers
        // signs alice in.
        shadowOf(activity).receiveResult(signIn, -1, null);
        settle();
        assertEquals("alice", title(R.id.card_account));
    }

    @Test
    public void signOutAsksThenSignsOutToAGuest() {
        storeCredentials("alice", "secret");
        start();
        tap(R.id.card_account, "Sign out");
        // The negative button cancels and keeps the stored credentials.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("alice", app.credentialStore.getUsername(forum));
        tap(R.id.card_account, "Sign out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming clears the stored credentials, signs out on the server and clears the
        // service's credentials.
        assertNull(app.credentialStore.getUsername(forum));
        assertNull(app.credentialStore.getPassword(forum));
        assertFalse(server.signedIn.contains("alice"));
        assertFalse(app.accountService.hasCredentials());
        assertEquals(List.of("Sign in", "Sign up"), rows(R.id.card_account));
    }

    @Test
    public void refreshReloadsAndIsIgnoredWhileLoading() {
        start();
        // Stored after the first load, so only the refreshes below see these wrong credentials.
        storeCredentials("alice", "wrong");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        // One error for two clicks: the second refresh came while the first was still loading and
        // did nothing.
        assertEquals(1, errorsLogged());
        // The service's credentials win over the stored wrong ones on the next refresh.
        app.accountService.setCredentials("alice", "secret");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals("alice", title(R.id.card_account));
        // One Profile row shows that a reload replaces the rows rather than adding to them.
        assertEquals(1, rows(R.id.card_account).stream().filter("Profile"::equals).count());
    }

    @Test
    public void activityResult111Reloads() {
        start();
        storeCredentials("alice", "secret");
        // Sent to the fragment directly, code 3 does not reload (the title stays "Account"), while
        // 111 does.
        fragment().onActivityResult(3, -1, null);
        settle();
        assertEquals("Account", title(R.id.card_account));
        fragment().onActivityResult(111, -1, null);
        settle();
        assertEquals("alice", title(R.id.card_account));
    }

    Menu menu() {
        // A fresh menu on every call, so item visibility and icons reflect the state at that
        // moment.
        Menu menu = new MenuBuilder(activity);
        fragment().onCreateOptionsMenu(menu, activity.getMenuInflater());
        return menu;
    }

    @Test
    public void searchShowsForAllowedUsersWithContrastIcons() {
        server.config.put("guestSearchEnabled", "0");
        start();
        // A guest with guestSearchEnabled "0" has search hidden.
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
        storeCredentials("alice", "secret");
        start();
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        // The shipped action bar colour gives the white refresh icon.
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        // White has brightness 255, which is not under 128, so ColorUtils picks black and the
        // search icon turns black.
        app.themeManager.theme.ActionBarBgColor = "#FFFFFF";
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void searchSubmitOpensSearchWithTheQuery() {
        start();
        ((SearchView) menu().findItem(R.id.menu_search).getActionView()).setQuery("cats", true);
        // setQuery with submit true fires the query listener, which starts the search screen with
        // the text.
        assertEquals("cats", opened(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
    }
}
