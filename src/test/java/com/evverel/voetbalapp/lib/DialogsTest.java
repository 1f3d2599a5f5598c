/*
 * Exercises the help, about and what's-new dialogs on the running matches screen. Help and about
 * are opened from the side menu by item position through SideMenuTest.clickMenuItem and then taken
 * as the latest shown dialog. Help is also built directly, to see how its sections react to the
 * config and to the notifications purchase. The what's-new test relies on ShadowDialog remembering
 * every shown dialog, so a count tells whether a later launch showed a new one.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.dialog.AboutDialog;
import com.evverel.voetbalapp.lib.dialog.HelpDialog;
import com.evverel.voetbalapp.lib.dialog.UpdateChangesDialog;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;
import com.evverel.voetbalapp.lib.util.OneTimeMessageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Help and about (from the side menu) and the what's-new dialog of a new version. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    /**
     * Gives the view's y in window coordinates, so two views start at the same height exactly when
     * these values match; location[0] is x and is not used.
     */
    private static int topInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    @Test
    public void helpLinksScrollToTheirSections() throws Exception {
        Activity matches = AppHarness.openMatches();
        // Side menu position 7 opens help, as the cast on the next line relies on.
        SideMenuTest.clickMenuItem(matches, 7);
        HelpDialog help = (HelpDialog) ShadowDialog.getLatestDialog();
        ScrollView scroll = (ScrollView) help.findViewById(R.id.scroll);
        TextView link = (TextView) help.findViewById(R.id.link_ranking);
        assertEquals(matches.getString(R.string.help_ranking_title), link.getText().toString());

        link.performClick();
        // settle runs any posted scroll before the scroll position is read.
        AppHarness.settle();
        assertTrue(scroll.getScrollY() > 0);
        // After the jump, the section title sits exactly at the top edge of the scroll view.
        assertEquals(topInWindow(scroll), topInWindow(help.findViewById(R.id.ranking_title)));

        // No settle is needed here, because the back-to-top link must scroll to 0 at once.
        help.findViewById(R.id.back_top_ranking).performClick();
        assertEquals(0, scroll.getScrollY());
    }

    /**
     * findViewById returns null for an id missing from the layout, which makes this throw, so
     * every id checked must exist in the layout even when hidden.
     */
    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void helpSectionsFollowTheConfigAndThePurchase() throws Exception {
        Activity matches = AppHarness.openMatches();
        HelpDialog help = new HelpDialog(matches);
        help.show();
        // With the default config and no purchase, the ranking and line-up sections show and the
        // upgrade sections do not.
        assertTrue(shown(help, R.id.link_ranking) && shown(help, R.id.ranking_title) && shown(help, R.id.lineup_text));
        assertFalse(shown(help, R.id.screen_upgrades) || shown(help, R.id.screen_links_upgrades));

        // A fresh HelpDialog is built after these changes so that its sections are laid out under
        // the new purchase state and config.
        IabStatusHelper.getInstance(matches).setPurchasedNotifications(true);
        AppHarness.setConfig("lineups_supported", "false");
        AppHarness.setConfig("is_league", "false");
        help = new HelpDialog(matches);
        help.show();
        assertTrue(shown(help, R.id.screen_upgrades) && shown(help, R.id.screen_links_upgrades));
        assertFalse(shown(help, R.id.lineup_text) || shown(help, R.id.help_lineup_image));
        assertFalse(shown(help, R.id.link_ranking) || shown(help, R.id.ranking_title) || shown(help, R.id.ranking_text));
        // Only the first 20 characters of the no-lineups text are matched, so that string must be
        // at least 20 characters long or substring throws.
        assertTrue(((TextView) help.findViewById(R.id.match_details_text)).getText().toString()
                .startsWith(matches.getString(R.string.help_match_details_text_no_lineups).substring(0, 20)));
    }

    @Test
    public void aboutShowsTheVersionAndWorkingLinks() throws Exception {
        Activity matches = AppHarness.openMatches();
        // Side menu position 8 opens about.
        SideMenuTest.clickMenuItem(matches, 8);
        AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
        assertEquals("Voetbal 2.5.1", ((TextView) about.findViewById(R.id.versionText)).getText().toString());

        TextView text = (TextView) about.findViewById(R.id.aboutText);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        // Both links are URL spans inside the about text, and their order there fixes links[0] as
        // the store page and links[1] as the mail link.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);
        assertEquals("market://details?id=" + matches.getPackageName(), links[0].getURL());
        assertEquals("mailto:" + matches.getString(R.string.developer_email) + "?subject=Voetbal", links[1].getURL());
        // Clicking a URLSpan fires an ACTION_VIEW intent for its URL, which the shadow application
        // records instead of starting.
        links[0].onClick(text);
        Intent view = AppHarness.app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(links[0].getURL()), view.getData());
    }

    /**
     * Collects every what's-new dialog shown since setUp, in the order shown, whether it is still
     * open or dismissed.
     */
    private static List<Dialog> whatsNewDialogs() {
        List<Dialog> dialogs = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateChangesDialog) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    @Test
    public void whatsNewShowsOncePerNewVersion() throws Exception {
        Activity matches = AppHarness.openMatches();
        Dialog dialog = whatsNewDialogs().get(0);
        assertTrue(dialog.isShowing());
        // Without the notifications purchase, the what's-new dialog includes the price text.
        assertTrue(shown(dialog, R.id.update_new_text_prices));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHarness.settle();
        assertFalse(dialog.isShowing());

        // the next start of the matches screen, same version: no dialog
        AppHarness.launch(MatchesActivity.class, new Intent());
        // The count stays at one, so the second launch showed no new what's-new dialog.
        assertEquals(1, whatsNewDialogs().size());

        // an update: the version seen last is older than this one
        int version = BaseApplication.getContext().getVersion();
        // Storing version - 1 as the version seen last makes the next launch count as an update.
        // commit writes synchronously, so the launch below already sees the value.
        PreferenceManager.getDefaultSharedPreferences(matches).edit()
                .putInt(OneTimeMessageHelper.ONE_TIME_MESSAGE_UPDATE_CHANGES_VERSION, version - 1).commit();
        IabStatusHelper.getInstance(matches).setPurchasedNotifications(true);
        AppHarness.launch(MatchesActivity.class, new Intent());
        // The new dialog is second in show order, hence index 1 below.
        assertEquals(2, whatsNewDialogs().size());
        dialog = whatsNewDialogs().get(1);
        assertTrue(dialog.isShowing());
        // with the notifications bought, the price text is left out
        assertFalse(shown(dialog, R.id.update_new_text_prices));
    }
}
