/*
 * Wraps an activity's content in a shared container with a title, a menu button and a side
 * navigation menu. onCreate must run first, because the other methods use the views it finds. It
 * picks the menu from the app config: league with lineups, league, or cup. Menu clicks open the
 * matching activity or show the help or about dialog. onKeyDown lets the back and menu keys close
 * and open the sidebar.
 */
package com.evverel.voetbalapp.lib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.devspark.sidenavigation.ISideNavigationCallback;
import com.devspark.sidenavigation.SideNavigationView;
import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.activity.NewsActivity;
import com.evverel.voetbalapp.lib.activity.RankingActivity;
import com.evverel.voetbalapp.lib.activity.SettingsActivity;
import com.evverel.voetbalapp.lib.activity.TeamsActivity;
import com.evverel.voetbalapp.lib.activity.TopscorersActivity;
import com.evverel.voetbalapp.lib.activity.UpgradeActivity;
import com.evverel.voetbalapp.lib.dialog.AboutDialog;
import com.evverel.voetbalapp.lib.dialog.HelpDialog;

public class SidebarNavigationHelper {

    private Activity mActivity;
    private SideNavigationView mSideNavigationView;

    /**
     * The inflated container that becomes the activity's whole content view.
     */
    private ViewGroup mContentView;

    private ImageView mMenuButton;

    public SidebarNavigationHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Suppresses the null-root lint warning because the container becomes the activity's root view
     * and has no parent to inflate against.
     */
    @SuppressLint("InflateParams")
    public void onCreate(int titleResource, View contentView) {
        // inflate the root container and find widgets
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.container, null);
        TextView titleTextView = (TextView) mContentView.findViewById(R.id.app_title);
        titleTextView.setText(mActivity.getString(titleResource));
        mMenuButton = (ImageView) mContentView.findViewById(R.id.menuButton);
        mMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The sidebar field is read when the click happens, so setting it later in this
                // method is enough.
                mSideNavigationView.toggleMenu();
            }
        });

        // take only the content of the inflated view without container view.
        if (contentView != null) {
            // A view can have only one parent. Detaching it first keeps addView from throwing
            // IllegalStateException.
            ViewParent parent = contentView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(contentView);
            }
            ((ViewGroup) mContentView.findViewById(R.id.contentView)).addView(contentView);
        }

        // set container as main content view
        mActivity.setContentView(mContentView);

        // Looked up only after setContentView, because the activity searches only its current
        // content; the container layout must include this id.
        mSideNavigationView = (SideNavigationView) mActivity.findViewById(R.id.side_navigation_view);

        // The league menu is chosen only when the config reports a league, and lineups add a
        // further variant.
        if (BaseApplication.getConfig().isLeague()) {
            if (BaseApplication.getConfig().lineupsSupported()) {
                mSideNavigationView.setMenuItems(R.menu.side_navigation_league_with_lineups);
            } else {
                mSideNavigationView.setMenuItems(R.menu.side_navigation_league);
            }
        } else {
            mSideNavigationView.setMenuItems(R.menu.side_navigation_cup);
        }

        mSideNavigationView.setMenuClickCallback(new ISideNavigationCallback() {
            @Override
            public void onSideNavigationItemClick(int itemId) {
                // Stays null for ids not handled below, and then the click does nothing.
                Intent intent = null;

                if (itemId == R.id.side_navigation_matches) {
                    intent = new Intent(mActivity, MatchesActivity.class);
                } else if (itemId == R.id.side_navigation_ranking) {
                    intent = new Intent(mActivity, RankingActivity.class);
                } else if (itemId == R.id.side_navigation_topscorers) {
                    intent = new Intent(mActivity, TopscorersActivity.class);
                } else if (itemId == R.id.side_navigation_teams) {
                    intent = new Intent(mActivity, TeamsActivity.class);
                } else if (itemId == R.id.side_navigation_news) {
                    intent = new Intent(mActivity, NewsActivity.class);
                } else if (itemId == R.id.side_navigation_settings) {
                    intent = new Intent(mActivity, SettingsActivity.class);
                    // Asks the settings screen to open its default preference screen.
                    intent.putExtra(SettingsActivity.EXTRA_PREFS_SCREEN, SettingsActivity.PREFS_SCREEN_DEFAULT);
                } else if (itemId == R.id.side_navigation_upgrade) {
                    intent = new Intent(mActivity, UpgradeActivity.class);
                } else if (itemId == R.id.side_navigation_help) {
                    HelpDialog dialog = new HelpDialog(mActivity);
                    dialog.show();
                    // Dialogs return early, so no activity is started for them.
                    return;
                } else if (itemId == R.id.side_navigation_about) {
                    AboutDialog dialog = new AboutDialog(mActivity);
                    dialog.show();
                    return;
                }

                if (intent != null) {
                    // If the target is already in the task, the activities above it are finished
                    // instead of a new copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActivity.startActivity(intent);
                    // Zero resources turn off the transition animation, so switching sections
                    // looks like staying in place.
                    mActivity.overridePendingTransition(0, 0);
                }
            }
        });
        mSideNavigationView.setMode(SideNavigationView.Mode.LEFT);
    }

    /**
     * Returns true when the key toggled the sidebar, and false otherwise so the activity can
     * handle the key itself.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && mSideNavigationView.isShown()) {
            mSideNavigationView.hideMenu();
        } else if (keyCode == KeyEvent.KEYCODE_MENU && !mSideNavigationView.isShown()) {
            mSideNavigationView.showMenu();
        } else {
            handled = false;
        }
        return handled;
    }

    public void showMenuButton() {
        mMenuButton.setVisibility(View.VISIBLE);
    }

    public void hideMenuButton() {
        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        mMenuButton.setVisibility(View.GONE);
    }

}
