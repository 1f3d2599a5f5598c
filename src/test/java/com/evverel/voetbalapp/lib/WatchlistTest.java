/*
 * Checks the long-press menu of match rows on the matches screen and the watchlist dialog behind
 * its watchlist button. longPress opens the menu for a row of round 2's list and reads the item
 * titles from the newest AlertDialog; choose clicks one of them by title and then settles. Choices
 * are checked across AppHarness.reloadWatchlist through Watchlist.getInstance and the
 * notifications_teams preference. The first test sets both the notifications purchase flag and the
 * notifications_enabled preference; the second shows that without them nothing is offered and the
 * button is GONE.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;
import com.evverel.voetbalapp.lib.notification.Watchlist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Watchlist and followed teams: the match context menu behind the purchase, and the watchlist dialog. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
        // Reloaded after AppHarness.setUp, so the Watchlist instance the tests read starts from
        // this test's state.
        AppHarness.reloadWatchlist();
    }

    /** Long-presses the row at position of round 2's list; returns the titles of the visible menu items. */
    private static List<String> longPress(MatchesActivity activity, int position) {
        ListView list = MatchesTest.list(activity, "2");
        MatchesTest.texts(activity, "2");
        // The previous dialog is saved so that a press that opens no menu returns an empty list
        // instead of an old dialog's items.
        Dialog before = ShadowDialog.getLatestDialog();
        // getChildAt takes an index among the views currently laid out, which equals the adapter
        // position only while the list is scrolled to its top.
        list.showContextMenuForChild(list.getChildAt(position));
        List<String> titles = new ArrayList<String>();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        if (menu != null && menu != before) {
            ListAdapter items = menu.getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                titles.add(items.getItem(i).toString());
            }
        }
        return titles;
    }

    private static void choose(MatchesActivity activity, int position, String title) throws Exception {
        List<String> titles = longPress(activity, position);
        // A title the menu does not offer makes indexOf return -1, which is passed to clickOnItem
        // unchanged.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(titles.indexOf(title));
        AppHarness.settle();
    }

    @Test
    public void longPressWatchesAndFollows_watchlistDialogListsAndDeletes() throws Exception {
        // The menu needs both the purchase flag and the enabled preference; the second test runs
        // without them.
        IabStatusHelper.getInstance(RuntimeEnvironment.getApplication()).setPurchasedNotifications(true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("notifications_enabled", true).commit();
        MatchesActivity activity = AppHarness.openMatches();

        // Round 2: heading, 201 (finished), heading, 202 (live), 203 (scheduled).
        assertEquals(Arrays.asList("Follow SV Hooghaven", "Follow Polderboys"), longPress(activity, 1));
        // Row 1 (finished match 201) offers only the two follow items, while row 3 (live match
        // 202) also offers the watchlist.
        List<String> live = longPress(activity, 3);
        assertEquals(Arrays.asList("Add to watchlist", "Follow VV Duinrand", "Follow FC Molendorp"), live);
        choose(activity, 3, "Add to watchlist");
        choose(activity, 3, "Follow FC Molendorp");
        choose(activity, 4, "Add to watchlist");
        // Each choice flips only its own label: add becomes remove and follow becomes stop
        // following, while the untouched Duinrand entry stays.
        assertEquals(Arrays.asList("Remove from watchlist", "Follow VV Duinrand", "Stop following FC Molendorp"), longPress(activity, 3));

        // The choices persist: the database and the preferences hold them for a new process.
        AppHarness.reloadWatchlist();
        // Two matches, those at rows 3 and 4 added above.
        assertEquals(2, Watchlist.getInstance().getMatches().size());
        // Only the followed team's name is stored, as the whole string.
        assertEquals("FC Molendorp", PreferenceManager.getDefaultSharedPreferences(activity).getString("notifications_teams", null));

        // The watchlist dialog lists the watched matches and deletes the checked ones.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watchlist).getVisibility());
        activity.findViewById(R.id.watchlist).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        // Row 0 is the match at row 3 and row 1 the match at row 4, each shown as home - away.
        assertEquals("VV Duinrand - FC Molendorp", rows.getItem(0).toString());
        assertEquals("FC Torenburg - Rood-Wit Kanaalstad", rows.getItem(1).toString());
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(1);
        // The two clicks check both rows, and the neutral button deletes the checked ones, which
        // empties the watchlist.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHarness.settle();
        AppHarness.reloadWatchlist();
        assertTrue(Watchlist.getInstance().getMatches().isEmpty());

        // Remove and unfollow undo the choices; delete all empties the watchlist.
        choose(activity, 3, "Add to watchlist");
        choose(activity, 4, "Add to watchlist");
        // Of the two re-added matches only row 3's stays, so one remains.
        choose(activity, 4, "Remove from watchlist");
        choose(activity, 3, "Stop following FC Molendorp");
        // Unfollowing the only team leaves an empty string, not a removed key.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("notifications_teams", null));
        assertEquals(1, Watchlist.getInstance().getMatches().size());
        activity.findViewById(R.id.watchlist).performClick();
        // The negative button deletes every watched match without any rows being checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.settle();
        AppHarness.reloadWatchlist();
        assertTrue(Watchlist.getInstance().getMatches().isEmpty());

        activity.findViewById(R.id.watchlist).performClick();
        // With nothing watched, the dialog shows a message instead of rows.
        assertEquals(activity.getString(R.string.watchlist_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withoutThePurchaseLongPressOffersNothing_watchlistIconHiddenWithoutNotifications() throws Exception {
        MatchesActivity activity = AppHarness.openMatches();
        // No purchase flag is set here, so the live row's long press opens no new menu.
        assertTrue(longPress(activity, 3).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.watchlist).getVisibility());
    }
}
