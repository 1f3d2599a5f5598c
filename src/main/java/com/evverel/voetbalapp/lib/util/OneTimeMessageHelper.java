/*
 * Shows tips and dialogs only once, remembering in the default SharedPreferences which ones were
 * shown. Each slide tip stores a boolean flag under its own key. The update-changes dialog instead
 * stores the app version last seen, so it comes back after each version change. The dialog is
 * built from the Context passed in, so that Context must be able to host dialogs.
 */
package com.evverel.voetbalapp.lib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.dialog.UpdateChangesDialog;

public class OneTimeMessageHelper {

    public static final String ONE_TIME_MESSAGE_UPGRADES_AVAILABLE = "one_time_message_upgrades_available";

    /**
     * This key holds an int version, not a boolean flag like the slide keys.
     */
    public static final String ONE_TIME_MESSAGE_UPDATE_CHANGES_VERSION = "one_time_message_update_changes_version";

    public static final String ONE_TIME_MESSAGE_SLIDE_NEWS_ITEMS = "one_time_message_slide_news_items";
    public static final String ONE_TIME_MESSAGE_SLIDE_TEAM = "one_time_message_slide_team";
    public static final String ONE_TIME_MESSAGE_SLIDE_MATCHES = "one_time_message_slide_matches";
    public static final String ONE_TIME_MESSAGE_SLIDE_MATCH_DETAILS = "one_time_message_slide_match_details";
    public static final String ONE_TIME_MESSAGE_SLIDE_RANKING = "one_time_message_slide_ranking";

    private Context mContext;

    public OneTimeMessageHelper(Context context) {
        mContext = context;
    }

    /**
     * Shows the dialog only while the key's flag is false, with false as the default. new
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one;
     * the dialog appears on a later pass of that loop.
     */
    private void showMessageOnce(final String messageKey, final String title, final String message) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean shownBefore = sharedPreferences.getBoolean(messageKey, false);

        if (!shownBefore) {
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage(message).setTitle(title).setPositiveButton(R.string.ok, null).create().show();
                }
            });

            // The flag is committed right away, before the posted dialog runs. If the dialog never
            // appears, for example because the screen is closed first, it still counts as shown.
            sharedPreferences.edit().putBoolean(messageKey, true).commit();
        }
    }

    /**
     * Shows the what's-new dialog once per version: whenever the app's version differs from the
     * version seen last, which is stored under the key.
     */
    public void showUpdateChangesOnce() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        int version = BaseApplication.getContext().getVersion();
        // A missing value reads as 0, so the first run shows the dialog unless the version itself
        // is 0.
        if (sharedPreferences.getInt(ONE_TIME_MESSAGE_UPDATE_CHANGES_VERSION, 0) != version) {
            new UpdateChangesDialog(mContext).show();
            // Stores the current version, so the next call with the same version shows nothing.
            sharedPreferences.edit().putInt(ONE_TIME_MESSAGE_UPDATE_CHANGES_VERSION, version).commit();
        }
    }

    /**
     * Each slide tip uses the same usage-tip title and has its own key, so each one is shown once,
     * independently of the others.
     */
    public void showMessageSlideNewsItems() {
        showMessageOnce(
            ONE_TIME_MESSAGE_SLIDE_NEWS_ITEMS,
            mContext.getString(R.string.usage_tip),
            mContext.getString(R.string.message_slide_news_items));
    }

    public void showMessageSlideTeam() {
        showMessageOnce(
            ONE_TIME_MESSAGE_SLIDE_TEAM,
            mContext.getString(R.string.usage_tip),
            mContext.getString(R.string.message_slide_team));
    }

    public void showMessageSlideMatches() {
        showMessageOnce(
            ONE_TIME_MESSAGE_SLIDE_MATCHES,
            mContext.getString(R.string.usage_tip),
            mContext.getString(R.string.message_slide_matches));
    }

    public void showMessageSlideMatchDetails() {
        showMessageOnce(
            ONE_TIME_MESSAGE_SLIDE_MATCH_DETAILS,
            mContext.getString(R.string.usage_tip),
            mContext.getString(R.string.message_slide_match_details));
    }

    public void showMessageSlideRanking() {
        showMessageOnce(
            ONE_TIME_MESSAGE_SLIDE_RANKING,
            mContext.getString(R.string.usage_tip),
            mContext.getString(R.string.message_slide_ranking));
    }

}
