/*
 * Checks the side menu shared by the screens, using the matches screen. The menu button opens and
 * closes it, each item starts its screen or shows a dialog, the Menu and Back keys open and close
 * it, and config values decide which items are listed. menuOpen judges the menu open by the
 * visibility of its view, and menuTitles renders each adapter row to read its text. clickMenuItem
 * is package-visible so SettingsTest can use it; it opens the menu, taps a row and expects the
 * menu to be closed afterwards.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.activity.NewsActivity;
import com.evverel.voetbalapp.lib.activity.RankingActivity;
import com.evverel.voetbalapp.lib.activity.SettingsActivity;
import com.evverel.voetbalapp.lib.activity.TeamsActivity;
import com.evverel.voetbalapp.lib.activity.TopscorersActivity;
import com.evverel.voetbalapp.lib.activity.UpgradeActivity;
import com.evverel.voetbalapp.lib.dialog.AboutDialog;
import com.evverel.voetbalapp.lib.dialog.HelpDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The side menu of every screen: menu button, items per config, Back and Menu keys. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    private static boolean menuOpen(Activity activity) {
        return activity.findViewById(R.id.side_navigation_menu).getVisibility() == View.VISIBLE;
    }

    private static List<String> menuTitles(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.side_navigation_listview);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds each row fresh, so titles can be read even for rows that are not laid
            // out on screen.
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.side_navigation_item_text)).getText().toString());
        }
        return titles;
    }

    /** Opens the menu with its button and clicks the item at the position. */
    static void clickMenuItem(Activity activity, int position) throws Exception {
        // The row is tapped only once the menu is shown, and the tap must close the menu before
        // the started screen or dialog is let through.
        activity.findViewById(R.id.menuButton).performClick();
        assertTrue(menuOpen(activity));
        ListView list = (ListView) activity.findViewById(R.id.side_navigation_listview);
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        assertFalse(menuOpen(activity));
        AppHarness.settle();
    }

    private List<String> strings(Activity activity, int... ids) {
        List<String> texts = new ArrayList<String>();
        for (int id : ids) {
            texts.add(activity.getString(id));
        }
        return texts;
    }

    @Test
    public void menuButtonTogglesTheMenuWhoseItemsOpenTheirScreens() throws Exception {
        Activity matches = AppHarness.openMatches();
        assertFalse(menuOpen(matches));
        matches.findViewById(R.id.menuButton).performClick();
        assertTrue(menuOpen(matches));
        // This is the full menu order for the default config; the positions clicked below index
        // into this list.
        assertEquals(strings(matches, R.string.matches, R.string.ranking, R.string.topscorers, R.string.teams,
                R.string.news, R.string.menu_settings, R.string.upgrade, R.string.help, R.string.about),
                menuTitles(matches));
        matches.findViewById(R.id.menuButton).performClick();
        assertFalse(menuOpen(matches));

        // Each of the first six items starts its screen with FLAG_ACTIVITY_CLEAR_TOP, which brings
        // back an existing instance on the stack instead of adding another; item 0 starts the
        // matches screen itself. peekNextStartedActivity leaves the intent queued, so follow can
        // still use it.
        List<Class<?>> screens = Arrays.<Class<?>>asList(MatchesActivity.class, RankingActivity.class,
                TopscorersActivity.class, TeamsActivity.class, NewsActivity.class, SettingsActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            clickMenuItem(matches, i);
            Intent intent = AppHarness.app().peekNextStartedActivity();
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertEquals(screens.get(i), AppHarness.follow().getClass());
        }
        // the upgrade screen binds to the store; the upgrade tests open it, here only its start is checked
        clickMenuItem(matches, 6);
        assertEquals(UpgradeActivity.class.getName(),
                AppHarness.app().getNextStartedActivity().getComponent().getClassName());
        clickMenuItem(matches, 7);
        // Help and About open as dialogs over the matches screen instead of starting a screen, so
        // the latest dialog is checked.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog && help.isShowing());
        clickMenuItem(matches, 8);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof AboutDialog && about.isShowing());
    }

    @Test
    public void backClosesAnOpenMenuAndMenuKeyOpensIt() throws Exception {
        Activity matches = AppHarness.openMatches();
        // The Menu key is sent as a down event followed by an up event, as a real key press is.
        matches.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        matches.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(menuOpen(matches));
        // the Menu key leaves an open menu open
        matches.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(menuOpen(matches));

        // With the menu open, the first Back only closes it and does not finish the screen.
        matches.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        matches.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(menuOpen(matches));
        assertFalse(matches.isFinishing());

        // with the menu closed, Back leaves the screen
        matches.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        matches.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(matches.isFinishing());
    }

    @Test
    public void configChoosesTheMenu() throws Exception {
        // The config is set before the screen opens; with lineups_supported false the teams item
        // is left out and every later item moves up one position.
        AppHarness.setConfig("lineups_supported", "false");
        Activity league = AppHarness.openMatches();
        assertEquals(strings(league, R.string.matches, R.string.ranking, R.string.topscorers,
                R.string.news, R.string.menu_settings, R.string.upgrade, R.string.help, R.string.about),
                menuTitles(league));

        // The cup menu also lacks teams, besides ranking, and a new matches screen is launched so
        // that the changed config is read.
        AppHarness.setConfig("is_league", "false");
        Activity cup = AppHarness.launch(MatchesActivity.class, new Intent());
        assertEquals(strings(cup, R.string.matches, R.string.topscorers, R.string.news,
                R.string.menu_settings, R.string.upgrade, R.string.help, R.string.about),
                menuTitles(cup));
        // the cup menu's items map to their own screens: the second opens top scorers
        clickMenuItem(cup, 1);
        assertEquals(TopscorersActivity.class.getName(),
                AppHarness.app().getNextStartedActivity().getComponent().getClassName());
    }
}
