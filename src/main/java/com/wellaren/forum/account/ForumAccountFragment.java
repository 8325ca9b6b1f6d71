/*
 * Shows a forum module's account screen as two cards: an account card (sign in, sign up, messages,
 * conversations, profile, sign out) and a browse card (people, statistics). onActivityCreated
 * reads the module id, looks up the shared ForumAccount, hides both cards and starts
 * LoadCardsTask. That task fills in any missing config and user in the background, then on the
 * main thread builds fresh cards from the account's current state and fades out the progress bar.
 * Refresh, a result with request code 111, and the search field all feed back into this flow.
 * Tapping a card row dispatches on its action string to start the matching activity, and sign-out
 * clears stored credentials before SignOutTask runs.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.AsyncLoader;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.learn.barmaga.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2.a_3;
import it.gmariotti.cardslib.library.prototypes.a_2.c_2;
import it.gmariotti.cardslib.library.prototypes.a_2.d_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after launching a
     * search.
     */
    protected MenuItem searchItem = null;
    /**
     * Looked up once per onActivityCreated and shared by the cards, row listeners and both
     * loaders; its user field is cleared in place on sign-out, so later card builds and profile
     * taps see the signed-out state.
     */
    private ForumAccount forumAccount;
    /**
     * Read from the fragment arguments and passed as ARG_MODULE_ID to every launched activity and
     * to the account service calls.
     */
    protected long moduleId;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    private SearchView searchView;
    /**
     * The most recent loader; refresh checks its status so that a tap during a running load does
     * not start a second one.
     */
    private LoadCardsTask loadTask;
    /**
     * Gives access to themeManager, accountService and credentialStore, which every inner class
     * reads.
     */
    protected ApplicationContext app;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onCreateOptionsMenu, and the refresh and search
        // items are not added.
        setHasOptionsMenu(true);
        // The cast holds only when the application object is an ApplicationContext; any other
        // application class throws ClassCastException here.
        app = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only the exact string "DARK" selects the dark layout; any other value, including "dark",
        // falls back to light. The card row layouts and header title colours use the same test.
        if (app.themeManager.theme.PrimaryBgColor.equals("DARK")) {
            // With a null parent the view is not attached here; the fragment manager adds the
            // returned view to its container.
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment must be created with an arguments bundle. A missing ARG_MODULE_ID makes
        // getLong return 0, which is then used as the module id.
        Bundle args = getArguments();
        moduleId = args.getLong("ARG_MODULE_ID");
        forumAccount = app.accountService.getForum(moduleId);
        // The cards are found through the activity rather than this fragment's view. They stay
        // GONE until the first load finishes, so empty cards never appear.
        accountCard = getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // A new load starts every time the activity is created, so config and user are rechecked
        // after each recreation.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu resource must contain menu_refresh and menu_search; if either is missing, the
        // null dereference below is caught and logged by the outer try.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search appears only when guests may search or the user is signed in, and only inside
            // MainActivity. In the else branch the refresh icon keeps its default from the menu
            // resource.
            if ((forumAccount.isGuestSearchAllowed() || forumAccount.isSignedIn()) && (getActivity() instanceof MainActivity)) {
                searchItem.setVisible(true);

                // 获取 SearchView
                searchView = (SearchView) searchItem.getActionView();
                // The inner try lets a SearchView setup failure be logged while the icons below
                // are still tinted.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));// 设置默认提示文字

                    // Searchable info is looked up for the host activity's component; when
                    // SearchManager is null, that step is skipped but the listeners are still
                    // attached.
                    SearchManager searchManager = (SearchManager) app.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info); // 为该SearchView组件设置资源配置
                    }
                    // The fragment itself handles the query, so a submit opens ForumSearchActivity
                    // via onQueryTextSubmit.
                    searchView.setOnQueryTextListener(this); // 为该SearchView组件设置事件监听器
                    searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                // 按钮亮色
                int actionBarColor = Color.parseColor(app.themeManager.theme.ActionBarBgColor);
                // White icons are chosen when ColorUtils reports WHITE as the contrast colour for
                // the action bar background. A malformed ActionBarBgColor makes parseColor throw,
                // which the outer catch logs, leaving both icons as they were.
                boolean darkActionBar = ColorUtils.getContrastColor(actionBarColor) == Color.WHITE;
                if (darkActionBar) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh: {
                // A new loader starts only if none exists or the last one has FINISHED; taps while
                // a load is pending or running do nothing.
                if (loadTask == null || loadTask.status == AsyncLoader.Status.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
            }
        }
        // Refresh is not marked as consumed here; the superclass result is returned for every
        // item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 111 reloads the cards, whatever the resultCode.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    /**
     * Runs onPreExecute (show the progress bar), then doInBackground (loadAccount), then
     * onPostExecute (build the cards). The cards are rebuilt even when loadAccount returns false;
     * they then reflect whatever config and user the account already holds.
     */
    private final class LoadCardsTask extends AsyncLoader {

        @Override
        protected final Object doInBackground() {
            return loadAccount();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The background work may finish after the fragment has been detached. In that case
            // getString and getActivity in the card code would fail, so the whole rebuild is
            // skipped.
            if (isAdded()) {
                // A new card is built on every load, so its rows are computed from the account
                // state at this moment rather than at the first load.
                AccountCard card = new AccountCard(app);
                card.w();
                // The first load attaches the card with setCard; once the view already holds a
                // card, the replacement is passed through a(card) instead.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(card);
                } else {
                    accountCard.a(card);
                }
                accountCard.setVisibility(View.VISIBLE);

                ForumBrowseCard browseCard = new ForumBrowseCard(app);
                browseCard.w();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(browseCard);
                } else {
                    forumCard.a(browseCard);
                }
                forumCard.setVisibility(View.VISIBLE);

                //Load completed
                try {
                    // When the view has already been destroyed the fade is skipped, since there is
                    // no progress bar to hide.
                    if (getView() != null) {
                        ProgressBar progressBar = getView().findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // The bar is set to GONE only when the fade ends, so it fades out rather
                        // than vanishing at once.
                        fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final void onCancelled() {

        }

        /**
         * Fetches only what is missing: the forum config when config is null, and the user when
         * user is null. This means a refresh after both are set does no network work. Any
         * exception is logged and yields false; otherwise true, including when nothing needed
         * loading.
         */
        private Boolean loadAccount() {
            try {
                // Once config is non-null, later refreshes skip this call.
                if (forumAccount.config == null) {
                    app.accountService.loadForumConfig(moduleId);
                }
                if (forumAccount.user == null) {
                    // Stored credentials are pushed into the service only when it has none. After
                    // a sign-out has nulled them in credentialStore, null username and password
                    // are passed on.
                    if (!app.accountService.hasCredentials()) {
                        String username = app.credentialStore.getUsername(forumAccount);
                        String password = app.credentialStore.getPassword(forumAccount);
                        app.accountService.setCredentials(username, password);
                    }
                    app.accountService.loadUser(moduleId);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
                return false;
            }

            return true;
        }

        @Override
        protected final void onPreExecute() {
            try {
                // If the view is already gone, the null dereference is caught and logged, and the
                // load still proceeds to doInBackground.
                getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Only the end of the fade matters; the start and repeat callbacks are empty on purpose.
     */
    final class ProgressFadeListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public final void onAnimationStart(Animation animation) {
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationEnd(Animation animation) {
            // GONE hides the bar for good after the fade and frees its layout space.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies everything the card needs: a() returns the header, c() returns the rows, a(c_2,
     * View) binds one row view, and d() picks the row layout by theme.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            AccountHeader header = new AccountHeader(v);
            // The user's name is shown only when signed in with a non-empty userName. Otherwise
            // the generic account string is used and avatarUrl stays null, so the header shows the
            // theme's default avatar.
            if (forumAccount.isSignedIn() && !TextUtils.isEmpty(forumAccount.user.userName)) {
                header.A = forumAccount.user.userName;
                header.avatarUrl = forumAccount.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<c_2> c() {
            // Rows are rebuilt on every call, in this order: sign in, sign up, messages,
            // conversations, profile, sign out. For example, a signed-in user with messages
            // supported but not conversations gets Messages, Profile and Sign out.
            items = new ArrayList<c_2>();

            if (!forumAccount.isSignedIn()) {
                AccountItem cardItem = new AccountItem(this);
                cardItem.label = getString(R.string.sign_in);
                cardItem.action = "SIGNIN";
                cardItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(cardItem);
            }

            // signUpEnabled is a string flag; sign-up is offered only to signed-out users when it
            // equals "1". A null config, a null flag, or a value such as "true" hides the row.
            if (!forumAccount.isSignedIn() && forumAccount.config != null && forumAccount.config.signUpEnabled != null
                    && forumAccount.config.signUpEnabled.equals("1")) {
                AccountItem cardItem = new AccountItem(this);
                cardItem.label = getString(R.string.sign_up);
                cardItem.action = "SIGNUP";
                cardItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(cardItem);
            }

            if (forumAccount.isSignedIn() && forumAccount.isMessageSupported()) {
                AccountItem cardItem = new AccountItem(this);
                cardItem.label = getString(R.string.messages);
                cardItem.action = "MESSAGE";
                cardItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(cardItem);
            }

            if (forumAccount.isSignedIn() && forumAccount.isConversationSupported()) {
                AccountItem cardItem = new AccountItem(this);
                cardItem.label = getString(R.string.conversations);
                cardItem.action = "CONVERSATION";
                cardItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(cardItem);
            }

            if (forumAccount.isSignedIn()) {
                AccountItem cardItem = new AccountItem(this);
                cardItem.label = getString(R.string.profile);
                cardItem.action = "PROFILE";
                cardItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(cardItem);
            }

            if (forumAccount.isSignedIn()) {
                AccountItem cardItem = new AccountItem(this);
                cardItem.label = getString(R.string.sign_out);
                cardItem.action = "SIGNOUT";
                cardItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(cardItem);
            }

            return items;
        }

        /**
         * The cast holds because c() adds only AccountItem rows. No row sets value, so row_value
         * gets null, which a TextView shows as empty text.
         */
        @Override
        public final View a(c_2 cardItem, View view) {
            TextView title = view.findViewById(R.id.row_label);
            TextView value = view.findViewById(R.id.row_value);
            ImageView icon = view.findViewById(R.id.icon);

            AccountItem item = (AccountItem) cardItem;
            title.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconRes);
            // Every row icon gets the same tint, with alpha 200 out of 255, regardless of theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            int layout;
            if (app.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                layout = R.layout.forum_account_cardwithlist_item_dark;
            } else {
                layout = R.layout.forum_account_cardwithlist_item_light;
            }
            return layout;
        }

        /**
         * A single row: label and value are shown as text, iconRes as the icon, and action is the
         * string the click listener dispatches on.
         */
        public final class AccountItem extends a_3 {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public AccountItem(b_2 card) {
                super(card);
                // Each branch starts an activity for this module via ARG_MODULE_ID. The comparison
                // calls equals on action, so every item must have action set; c() sets it on each
                // item it builds.
                d_2 listener = new d_2() {
                    @Override
                    public final void a(c_2 item) {
                        AccountItem cardItem = (AccountItem) item;
                        if (cardItem.action.equals("MESSAGE")) {
                            Intent forumMessageIntent = new Intent(app, ForumMessageActivity.class);
                            forumMessageIntent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(forumMessageIntent);
                        } else if (cardItem.action.equals("CONVERSATION")) {
                            Intent forumMessageIntent = new Intent(app, ForumConversationActivity.class);
                            forumMessageIntent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(forumMessageIntent);
                        } else if (cardItem.action.equals("SETTINGS")) {
                            Intent forumSettingsIntent = new Intent(app, ForumSettingsActivity.class);
                            forumSettingsIntent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(forumSettingsIntent);
                        } else if (cardItem.action.equals("PEOPLE")) {
                            Intent forumPeopleIntent = new Intent(app, ForumPeopleActivity.class);
                            forumPeopleIntent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(forumPeopleIntent);
                        } else if (cardItem.action.equals("PROFILE")) {
                            // Signed-in status is checked again at tap time, because a sign-out
                            // can clear user after the card was built; userName and userId are
                            // read from that user.
                            if (forumAccount.isSignedIn()) {
                                Intent forumProfileIntent = new Intent(app, ForumProfileActivity.class);
                                forumProfileIntent.putExtra("ARG_MODULE_ID", moduleId);
                                forumProfileIntent.putExtra("ARG_USER_NAME", forumAccount.user.userName);
                                forumProfileIntent.putExtra("ARG_USER_ID", forumAccount.user.userId);
                                app.startActivity(forumProfileIntent);
                            }
                        } else if (cardItem.action.equals("SIGNIN")) {
                            Intent signInIntent = new Intent(app, ForumSignInActivity.class);
                            signInIntent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up are started through the host activity for a
                            // result, with request codes 3 and 7.
                            getActivity().startActivityForResult(signInIntent, 3);
                        } else if (cardItem.action.equals("SIGNUP")) {
                            Intent signUpIntent = new Intent(app, ForumSignUpActivity.class);
                            signUpIntent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(signUpIntent, 7);
                        } else if (cardItem.action.equals("SIGNOUT")) {
                            // The confirmation dialog gates sign-out; the No button has no
                            // listener and only dismisses it.
                            new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
												@Override
												public final void onClick(DialogInterface dialog, int which) {
													// Local state is cleared first: the user is nulled
													// and the stored username and password are erased.
													// Then the server sign-out starts in the background
													// and MainActivity.refresh runs immediately, without
													// waiting for it. The host must be a MainActivity,
													// or the cast throws.
													forumAccount.user = null;
													app.credentialStore.setUsername(forumAccount, null);
													app.credentialStore.setPassword(forumAccount, null);
													new SignOutTask().execute();
													((MainActivity) getActivity()).refresh();
												}
											}).setNegativeButton(getString(R.string.no),
											null).show();

                        }
                    }
                };
                a(listener);
            }
        }

        /**
         * Binds the account header layout: an avatar (the user's URL or the theme default) and the
         * title text held in A.
         */
        public final class AccountHeader extends i {
            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                // A null view leaves the header unbound.
                if (view != null) {
                    // Retrieve Views
                    SimpleDraweeView cardHeaderIcon = view.findViewById(R.id.card_header_ico);

                    if (cardHeaderIcon != null) {
                        try {
                            // A null or empty avatarUrl loads the theme's default avatar resource;
                            // otherwise the URL is parsed into a URI. Both paths build the
                            // controller the same way. A failure here is logged, and the title
                            // below is still set.
                            if (TextUtils.isEmpty(avatarUrl)) {
                                // No avatar: show the theme's default one
                                int defaultAvatar;
                                if (app.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                                    defaultAvatar = R.drawable.default_avatar_dark;
                                } else {
                                    defaultAvatar = R.drawable.default_avatar_light;
                                }
                                cardHeaderIcon.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(defaultAvatar).a())
                                        .a(false)
                                        .a(cardHeaderIcon.getController())
                                        .c());
                            } else {
                                cardHeaderIcon.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a())
                                        .a(false)
                                        .a(cardHeaderIcon.getController())
                                        .c());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    // The title shows A, coloured by the same "DARK" theme test used elsewhere.
                    TextView headerTitle = view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        headerTitle.setText(A);

                        if (app.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                            headerTitle.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Same structure as AccountCard, with a fixed "forum" title and at most two rows: People and
     * Statistics.
     */
    public final class ForumBrowseCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<c_2> items;

        public ForumBrowseCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            ForumBrowseHeader header = new ForumBrowseHeader(v);
            // avatarUrl is never set on this header, so its icon is hidden when the header is
            // bound.
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void b() {
            this.a(false);
        }

        @Override
        protected final List<c_2> c() {
            items = new ArrayList<c_2>();

            // Here && binds tighter than ||. The row is hidden when config is null, or the account
            // is restricted, or guest people is not "1" and the user is signed out. For example,
            // with config present, not restricted, guestPeopleEnabled "0" and signed in: false ||
            // false || (true && false) is false, so People is shown; the same case signed out
            // hides it. A null config short-circuits before guestPeopleEnabled is read.
            boolean peopleHidden = forumAccount.config == null || forumAccount.isRestricted()
                    || (forumAccount.config.guestPeopleEnabled == null || !forumAccount.config.guestPeopleEnabled.equals("1"))
                    && !forumAccount.isSignedIn();
            if (!peopleHidden) {
                ForumBrowseItem cardItem = new ForumBrowseItem(this);
                cardItem.label = getString(R.string.people);
                cardItem.action = "PEOPLE";
                cardItem.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(cardItem);
            }

            // Statistics is added unconditionally, so this card always has at least one row.
            ForumBrowseItem statisticsItem = new ForumBrowseItem(this);
            statisticsItem.label = getString(R.string.statistics);
            statisticsItem.action = "STATISTICS";
            statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticsItem);

            return items;
        }

        @Override
        public final View a(c_2 cardItem, View view) {
            TextView title = view.findViewById(R.id.row_label);
            TextView value = view.findViewById(R.id.row_value);
            ImageView icon = view.findViewById(R.id.icon);

            // The cast holds because c() adds only ForumBrowseItem rows; value is never set, so
            // the value text shows empty.
            ForumBrowseItem item = (ForumBrowseItem) cardItem;
            title.setText(item.label);
            value.setText(item.value);

            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            int layout;
            if (app.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                layout = R.layout.forum_account_cardwithlist_item_dark;
            } else {
                layout = R.layout.forum_account_cardwithlist_item_light;
            }
            return layout;
        }

        public final class ForumBrowseItem extends a_3 {
            public String label;
            public String value;
            public int iconRes;
            public String action;

            public ForumBrowseItem(b_2 card) {
                super(card);
                d_2 listener = new d_2() {
                    @Override
                    public final void a(c_2 item) {
                        ForumBrowseItem cardItem = (ForumBrowseItem) item;
                        // Only STATISTICS and PEOPLE start an activity; any other action string
                        // does nothing.
                        if (cardItem.action.equals("STATISTICS")) {
                            Intent statisticsIntent = new Intent(app, ForumStatisticsActivity.class);
                            statisticsIntent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(statisticsIntent);
                        } else if (cardItem.action.equals("PEOPLE")) {
                            Intent forumPeopleIntent = new Intent(app, ForumPeopleActivity.class);
                            forumPeopleIntent.putExtra("ARG_MODULE_ID", moduleId);
                            app.startActivity(forumPeopleIntent);
                        }
                    }
                };
                this.a(listener);
            }
        }

        /**
         * Unlike AccountHeader, there is no default avatar here: an empty URL hides the icon
         * entirely.
         */
        public final class ForumBrowseHeader extends i {
            public String avatarUrl;

            public ForumBrowseHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    // Retrieve Views
                    SimpleDraweeView cardHeaderIcon = view.findViewById(R.id.card_header_ico);

                    if (cardHeaderIcon != null) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            // GONE removes the icon's space, so the title takes its place.
                            cardHeaderIcon.setVisibility(View.GONE);
                        } else {
                            try {
                                // Only controller setup is guarded; a bad URL is logged and the
                                // title is still bound below.
                                cardHeaderIcon.setController(com.facebook.drawee.a.a.a_2.a.b()
                                        .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a())
                                        .a(false)
                                        .a(cardHeaderIcon.getController())
                                        .c());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView headerTitle = view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        headerTitle.setText(A);

                        if (app.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                            headerTitle.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Calls accountService.signOut off the main thread and stores its result in signedOut. It then
     * clears the service's loginName and loginPassword and returns null.
     */
    private final class SignOutTask extends AsyncLoader {
        private boolean signedOut;

        @Override
        protected final Object doInBackground() {
            signedOut = app.accountService.signOut(moduleId);
            // The login fields are cleared whatever signOut returned.
            app.accountService.loginName = null;
            app.accountService.loginPassword = null;

            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPreExecute() {

        }
    }

    /**
     * Returning false leaves the SearchView's own close handling in place.
     */
    @Override
    public final boolean onClose() {
        return false;
    }

    /**
     * Opens ForumSearchActivity with the module id and the submitted query. Returning true marks
     * the submit as handled by this listener. Collapsing the search item closes the field once the
     * search screen has been launched.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent searchIntent = new Intent(app, ForumSearchActivity.class);
        searchIntent.putExtra("ARG_MODULE_ID", moduleId);
        searchIntent.putExtra("ARG_SEARCH_QUERY", query);
        app.startActivity(searchIntent);

        searchItem.collapseActionView();
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }
}
