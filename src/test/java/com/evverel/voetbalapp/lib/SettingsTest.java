/*
 * Checks the settings screens opened from item 5 of the matches screen's side menu. It covers
 * which preferences are listed with and without the notifications purchase, how list dialogs store
 * their choices, and how the notifications checkbox stores or removes a registration id. The
 * helpers drive the screen as a user would: click finds a preference by key in the list adapter
 * and taps its row, items and choose read and tap the open dialog of a DialogPreference, and
 * titles lists what is shown. mPreferences holds the default shared preferences and is read after
 * each action to see what was saved.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evverel.voetbalapp.lib.activity.SettingsActivity;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;
import com.evverel.voetbalapp.lib.notification.FavoriteTeams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings screens, reached through the side menu of the matches screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SharedPreferences mPreferences;

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static SettingsActivity openSettings() throws Exception {
        Activity matches = AppHarness.openMatches();
        // Position 5 is the settings item in the full menu order that SideMenuTest asserts; follow
        // then returns the screen that tap started.
        SideMenuTest.clickMenuItem(matches, 5);
        return (SettingsActivity) AppHarness.follow();
    }

    /** Taps the preference's row in the settings list, as a user does. */
    @SuppressWarnings("deprecation")
    private static Preference click(SettingsActivity settings, String key) throws Exception {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // Category rows are adapter items too, so the match is by key, and a row view from the
        // adapter is passed so the click reaches the list's item listener as a real tap does; the
        // returned preference lets callers cast it and reach its dialog or checked state.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                AppHarness.settle();
                return (Preference) item;
            }
        }
        // fail throws, so the null is never returned; it is there only because the method must
        // return a value.
        fail(key + " is not listed");
        return null;
    }

    /** The titles of the settings list, categories included. */
    @SuppressWarnings("deprecation")
    private static List<String> titles(SettingsActivity settings) {
        ListAdapter adapter = settings.getListView().getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every item is cast to Preference, which holds for categories because
            // PreferenceCategory is a Preference; an item without a title would throw here.
            titles.add(((Preference) adapter.getItem(i)).getTitle().toString());
        }
        return titles;
    }

    /** The items of the preference's open dialog. */
    private static List<String> items(DialogPreference preference) {
        // getDialog gives null until the preference has been clicked, so this may only be called
        // while its dialog is open.
        ListView list = ((AlertDialog) preference.getDialog()).getListView();
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    /** Taps the items with these labels in the preference's open dialog, then OK. */
    private static void choose(DialogPreference preference, String... labels) throws Exception {
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        ListView list = dialog.getListView();
        for (String label : labels) {
            // Each label is looked up by its text, so the order of the labels does not matter:
            // "Polderboys", "FC Molendorp" taps positions 2 and then 0.
            int position = items(preference).indexOf(label);
            assertTrue(label, position >= 0);
            // In a multi-choice list each tap toggles the item, so tapping an item that is already
            // checked unchecks it; the reopened teams dialog relies on this.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
        // OK must close the dialog; a dialog still showing would mean the choice was not accepted.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void chosenTeamsAreSavedJoinedForFavoriteTeams() throws Exception {
        // The purchase is marked before the screen opens, so the notifications category and its
        // entries are listed.
        IabStatusHelper.getInstance(RuntimeEnvironment.getApplication()).setPurchasedNotifications(true);
        SettingsActivity settings = openSettings();
        List<String> texts = titles(settings);
        for (int title : new int[] {R.string.preference_news_title, R.string.preference_topscorers_title,
                R.string.preference_category_notifications, R.string.preference_notifications_enabled_title,
                R.string.preference_notifications_events_title, R.string.preference_notifications_sounds_title,
                R.string.preference_notifications_teams_title}) {
            assertTrue(texts.toString(), texts.contains(settings.getString(title)));
        }

        DialogPreference teams = (DialogPreference) click(settings, "notifications_teams");
        // The teams are listed in alphabetical order, which fixes the positions that choose taps
        // and that the checks below read.
        assertEquals(Arrays.asList("FC Molendorp", "FC Torenburg", "Polderboys", "Rood-Wit Kanaalstad",
                "SV Hooghaven", "VV Duinrand"), items(teams));
        choose(teams, "Polderboys", "FC Molendorp");
        // The value is saved joined with ";" in list order, not tap order: Polderboys was tapped
        // first, yet FC Molendorp comes first.
        assertEquals("FC Molendorp;Polderboys", mPreferences.getString("notifications_teams", null));
        FavoriteTeams favoriteTeams = FavoriteTeams.getInstance(settings);
        assertTrue(favoriteTeams.contains("FC Molendorp") && favoriteTeams.contains("Polderboys"));
        assertFalse(favoriteTeams.contains("VV Duinrand"));

        // reopened, the dialog checks the saved teams; unchecking one saves the rest
        click(settings, "notifications_teams");
        ListView list = ((AlertDialog) teams.getDialog()).getListView();
        // Positions 0 and 2 are FC Molendorp and Polderboys in the list asserted above; position
        // 1, FC Torenburg, was not chosen.
        assertTrue(list.isItemChecked(0) && list.isItemChecked(2) && !list.isItemChecked(1));
        choose(teams, "FC Molendorp");
        assertEquals("Polderboys", mPreferences.getString("notifications_teams", null));
        assertFalse(favoriteTeams.contains("FC Molendorp"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void withoutThePurchaseOnlyTheGeneralSettingsShow() throws Exception {
        SettingsActivity settings = openSettings();
        List<String> texts = titles(settings);
        assertTrue(texts.contains(settings.getString(R.string.preference_news_title)));
        assertTrue(texts.contains(settings.getString(R.string.preference_topscorers_title)));
        assertFalse(texts.contains(settings.getString(R.string.preference_category_notifications)));
        // A null from findPreference shows the teams preference is taken off the screen, not
        // merely hidden or disabled.
        assertNull(settings.findPreference("notifications_teams"));
    }

    @Test
    public void eventsAndSoundsScreensSaveTheirChoices() throws Exception {
        IabStatusHelper.getInstance(RuntimeEnvironment.getApplication()).setPurchasedNotifications(true);
        SettingsActivity settings = openSettings();

        click(settings, "notifications_events");
        SettingsActivity events = (SettingsActivity) AppHarness.follow();
        List<String> texts = titles(events);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                events.getString(R.string.preference_notifications_events_goals_title),
                events.getString(R.string.preference_notifications_events_status_title),
                events.getString(R.string.preference_notifications_events_cards_title))));
        // the values NotificationHelper compares with the card types and statuses of the match data
        choose((DialogPreference) click(events, "notifications_events_cards"), "Red card", "Yellow card");
        // Saved in the dialog's list order, not tap order: tapping Red card and then Yellow card
        // stores "Yellow;Red".
        assertEquals("Yellow;Red", mPreferences.getString("notifications_events_cards", null));
        choose((DialogPreference) click(events, "notifications_events_status"), "Full time", "Half time");
        // Likewise, Full time then Half time stores "H/T;Fin", with the half time value first.
        assertEquals("H/T;Fin", mPreferences.getString("notifications_events_status", null));

        // Stored before the sounds screen opens, for the final check that confirming its dialog
        // without a tap keeps this value.
        mPreferences.edit().putString("notifications_sounds_card", "vibrate").commit();
        // The tap goes to the main settings screen, whose list holds notifications_sounds, not to
        // the events screen opened above.
        click(settings, "notifications_sounds");
        SettingsActivity sounds = (SettingsActivity) AppHarness.follow();
        texts = titles(sounds);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                sounds.getString(R.string.preference_notifications_sounds_goal_title),
                sounds.getString(R.string.preference_notifications_sounds_card_title),
                sounds.getString(R.string.preference_notifications_sounds_status_title),
                sounds.getString(R.string.preference_notifications_sounds_multiple_title))));
        DialogPreference goalSound = (DialogPreference) click(sounds, "notifications_sounds_goal");
        // The default notification entry is offered besides the vibrate choice, and picking the
        // vibrate label stores the value "vibrate" rather than the label.
        assertTrue(items(goalSound).contains(sounds.getString(R.string.default_notification)));
        choose(goalSound, sounds.getString(R.string.vibrate));
        assertEquals("vibrate", mPreferences.getString("notifications_sounds_goal", null));
        // a stored sound stays when its dialog is confirmed without a tap
        choose((DialogPreference) click(sounds, "notifications_sounds_card"));
        assertEquals("vibrate", mPreferences.getString("notifications_sounds_card", null));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void enablingNotificationsRegistersAndDisablingUnregisters() throws Exception {
        IabStatusHelper.getInstance(RuntimeEnvironment.getApplication()).setPurchasedNotifications(true);
        SettingsActivity settings = openSettings();

        // The first tap turns the checkbox on, since it starts unchecked; waitFor polls because
        // the registration is stored from background work.
        click(settings, "notifications_enabled");
        assertTrue(mPreferences.getBoolean("notifications_enabled", false));
        assertTrue(waitFor(true));

        // The second tap turns it off, after which the stored registration id must disappear.
        CheckBoxPreference enabled = (CheckBoxPreference) click(settings, "notifications_enabled");
        assertFalse(enabled.isChecked());
        assertTrue(waitFor(false));
    }

    /** Waits for GcmHelper's background work to store (or drop) the registration id. */
    private boolean waitFor(boolean registered) throws Exception {
        // Polls up to 200 times with 10 ms sleeps, about two seconds, and returns false instead of
        // failing so that the caller's assertTrue reports the timeout.
        for (int i = 0; i < 200; i++) {
            if (mPreferences.contains("gcm_registration_id") == registered) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
