/*
 * Checks match notifications end to end: push bundles are handed to AppHarness.deliverPush, and
 * what reaches the notification manager and the watchlist is read back. setUp reloads the
 * watchlist, marks the notifications purchase as made, switches notifications on and follows one
 * team, so each test starts where a push about that team gets notified. Match 202 is the one match
 * in most tests, and its id is also the notification id. The last test swaps the GCM singleton
 * through reflection to make registration fail from the settings screen, and restores it
 * afterwards.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evverel.voetbalapp.lib.activity.MatchDetailsActivity;
import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.activity.SettingsActivity;
import com.evverel.voetbalapp.lib.gcm.GcmHelper;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;
import com.evverel.voetbalapp.lib.model.Match;
import com.evverel.voetbalapp.lib.notification.Watchlist;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * GCM registration from the settings, and match notifications: push messages delivered to the
 * app's push receiver become notifications for watched matches, shaped and filtered by the
 * settings, with working actions.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * GOAL is an away event and YELLOW a home event, which is why the texts below name the away
     * and home team respectively.
     */
    private static final String GOAL = "{\"type\":\"\",\"period\":\"2HF\",\"minute\":67,\"player\":\"Joris Wiegerink\",\"home\":false}";
    private static final String YELLOW = "{\"type\":\"Yellow\",\"minute\":70,\"player\":\"Gijs Marsveld\",\"home\":true}";

    private Context mContext;
    private SharedPreferences mPrefs;
    private NotificationManager mManager;

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
        AppHarness.reloadWatchlist();
        mContext = RuntimeEnvironment.getApplication();
        IabStatusHelper.getInstance(mContext).setPurchasedNotifications(true);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // "notifications_teams" holds the followed team, and a push about that team's match puts
        // the match on the watchlist.
        mPrefs.edit().putBoolean("notifications_enabled", true).putString("notifications_teams", "FC Molendorp").commit();
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // settle runs whatever setUp posted, before a test pushes anything.
        AppHarness.settle();
    }

    /** A matches item, as the matches route serves it. */
    private static String match(int id, String home, String away, String status, String result) throws Exception {
        // Any status other than "Fin" is sent as a live match.
        String statusType = status.equals("Fin") ? "fin" : "live";
        // Shapes the match like one item of the matches route, so the push path parses it the same
        // way as downloaded data.
        return new JSONObject().put("id", id).put("round", new JSONObject().put("name", "2"))
                .put("start_date_time", new JSONObject().put("date", "2014-08-17 14:30:00").put("timezone", "Europe/Amsterdam"))
                .put("ct", 67).put("minute_string", "67'").put("result_current", result).put("result_full_time", "")
                .put("result_half_time", "").put("result_extra_time", "").put("result_penalties", "")
                .put("last_period", status).put("status", status).put("status_type", statusType)
                .put("home_team", new JSONObject().put("name", home)).put("away_team", new JSONObject().put("name", away)).toString();
    }

    private static String match202(String status, String result) throws Exception {
        return match(202, "VV Duinrand", "FC Molendorp", status, result);
    }

    private static void push(String match, String event, String eventJson) throws Exception {
        Bundle data = new Bundle();
        data.putString("match", match);
        data.putString("event", event);
        // The event's own JSON goes under a key equal to the event name, for example "goal" →
        // GOAL; status pushes carry none.
        if (eventJson != null) {
            data.putString(event, eventJson);
        }
        AppHarness.deliverPush(data);
    }

    private Notification only() {
        // Fails unless exactly one notification exists, then fetches it by the match id 202.
        assertEquals(1, shadowOf(mManager).size());
        return shadowOf(mManager).getNotification(202);
    }

    private static String text(Notification n, String key) {
        CharSequence text = n.extras.getCharSequence(key);
        // Converts the extra to a String, keeping null when the key is absent.
        return text == null ? null : text.toString();
    }

    /**
     * Only the id is set, which is what the Watchlist.contains checks in these tests use.
     */
    private static Match match202() {
        Match match = new Match();
        match.setId(202);
        return match;
    }

    @Test
    public void goalOfAFollowedTeamIsNotifiedAndItsMatchWatched() throws Exception {
        push(match202("2 HF", "1-2"), "goal", GOAL);

        assertTrue(Watchlist.getInstance().contains(match202()));
        Notification n = only();
        assertEquals("VV Duinrand - FC Molendorp", text(n, Notification.EXTRA_TITLE));
        // The text is minute, score with a colon, then the event and the team it counts for.
        assertEquals("67' 1:2 goal for FC Molendorp", text(n, Notification.EXTRA_TEXT));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
        // Push handling must release the wake lock it took.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void openingShowsDetailsAboveMatchesAndClearsTheNotification() throws Exception {
        push(match202("2 HF", "1-2"), "goal", GOAL);
        // The content intent holds a back stack, with the matches screen below the details screen.
        Intent[] stack = shadowOf(only().contentIntent).getSavedIntents();

        assertEquals(MatchesActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(MatchDetailsActivity.class.getName(), stack[1].getComponent().getClassName());
        // Opening the details from that intent must clear the match's notification.
        AppHarness.launch(MatchDetailsActivity.class, stack[1]);
        assertEquals(0, shadowOf(mManager).size());
    }

    @Test
    public void unwatchedMatchOfAnUnfollowedTeamGivesNothing() throws Exception {
        push(match(203, "Rood-Wit Kanaalstad", "FC Torenburg", "1 HF", "0-0"), "status", null);

        assertEquals(0, shadowOf(mManager).size());
        assertTrue(Watchlist.getInstance().getMatches().isEmpty());
    }

    @Test
    public void severalEventsShowAsInboxAndNoEventTwice() throws Exception {
        push(match202("2 HF", "1-2"), "goal", GOAL);
        push(match202("2 HF", "1-2"), "card", YELLOW);
        // Pushing the same goal again adds no third line, so each event shows once.
        push(match202("2 HF", "1-2"), "goal", GOAL);

        Notification n = only();
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(2, lines.length);
        assertEquals("67' 1:2 goal for FC Molendorp", lines[0].toString());
        assertEquals("70' yellow card for VV Duinrand", lines[1].toString());
        // With two events the notification becomes inbox style: the info text is the event count
        // and the main text the score and minute.
        assertEquals("2", text(n, Notification.EXTRA_INFO_TEXT));
        assertEquals("1:2 67'  new events", text(n, Notification.EXTRA_TEXT));

        // Dismissing clears the events; a repeated one stays away, a new one shows alone
        n.deleteIntent.send();
        AppHarness.settle();
        assertEquals(0, shadowOf(mManager).size());
        push(match202("2 HF", "1-2"), "card", YELLOW);
        // The yellow card seen before the dismissal is still not notified again.
        assertEquals(0, shadowOf(mManager).size());
        push(match202("H/T", "1-2"), "status", null);
        assertEquals("1:2 half time", text(only(), Notification.EXTRA_TEXT));
        // A single new event shows as plain text, with no inbox lines.
        assertNull(only().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void removeFromWatchlistActionUnwatchesTheMatch() throws Exception {
        push(match202("2 HF", "1-2"), "goal", GOAL);
        Notification.Action action = only().actions[0];
        assertEquals(mContext.getString(R.string.remove_from_watchlist), action.title.toString());

        action.actionIntent.send();
        AppHarness.settle();
        assertEquals(0, shadowOf(mManager).size());
        assertFalse(Watchlist.getInstance().contains(match202()));
    }

    @Test
    public void settingsChooseTheEventsAndTheSound() throws Exception {
        mPrefs.edit().putBoolean("notifications_enabled", false).commit();
        // With notifications switched off, even a red card must produce nothing.
        push(match202("2 HF", "1-2"), "card", YELLOW.replace("Yellow", "Red"));
        // Goals off, cards limited to "Red" and "Yellow/Red" (separated by ";"), and status
        // limited to "Fin". The goal, the yellow card and half time below are therefore all
        // filtered out.
        mPrefs.edit().putBoolean("notifications_enabled", true).putBoolean("notifications_events_goals", false)
                .putString("notifications_events_cards", "Red;Yellow/Red")
                .putString("notifications_events_status", "Fin")
                .putString("notifications_sounds_card", "vibrate")
                .putString("notifications_sounds_status", "content://media/internal/audio/media/7").commit();
        push(match202("2 HF", "1-2"), "goal", GOAL);
        push(match202("2 HF", "1-2"), "card", YELLOW);
        push(match202("H/T", "1-2"), "status", null);
        assertEquals(0, shadowOf(mManager).size());

        push(match202("2 HF", "1-2"), "card", YELLOW.replace("Yellow", "Red"));
        Notification n = only();
        assertEquals("70' red card for VV Duinrand", text(n, Notification.EXTRA_TEXT));
        // Choosing "vibrate" for cards gives the pattern {0, 1000}, meaning no delay and then 1000
        // ms of vibration, with no sound.
        assertArrayEquals(new long[]{0, 1000}, n.vibrate);
        assertNull(n.sound);

        push(match202("Fin", "1-2"), "status", null);
        n = only();
        // Full time joins the red card already shown, so it is the second inbox line, and the
        // notification takes the status sound URI.
        assertEquals("1:2 full time", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[1].toString());
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);
    }

    /** Ticks the notifications switch as the user does, and waits for the registration thread. */
    private String tickNotificationsEnabled(SettingsActivity settings) throws Exception {
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // The switch is found by identity among the adapter items and then clicked by its
        // position.
        Preference box = settings.findPreference("notifications_enabled");
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == box) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        // Waits at most 250 rounds of 20 ms, 5 seconds in all. It stops once the presence of a
        // stored registration id matches the new setting, or once any toast appears. Each round
        // idles the main looper so that results posted from the registration thread are delivered.
        boolean enabled = mPrefs.getBoolean("notifications_enabled", false);
        for (int i = 0; i < 250 && mPrefs.contains(GcmHelper.PREF_GCM_REGISTRATION_ID) != enabled
                && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Null when no registration id was stored.
        return mPrefs.getString(GcmHelper.PREF_GCM_REGISTRATION_ID, null);
    }

    /**
     * A GoogleCloudMessaging whose registration always fails with an IOException.
     */
    static class FailingGcm extends GoogleCloudMessaging {
        @Override
        public synchronized String register(String... senderIds) throws IOException {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    @Test
    public void failedRegistrationShowsTheGcmToast() throws Exception {
        // Reflection puts FailingGcm into the private static sInstance field. The finally block
        // sets it back to null so that later tests are not affected.
        Field instance = GoogleCloudMessaging.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, new FailingGcm());
        try {
            // Notifications start off, so the click turns them on and starts registration.
            mPrefs.edit().putBoolean("notifications_enabled", false).commit();
            SettingsActivity settings = AppHarness.launch(SettingsActivity.class, new Intent());
            // Registration failed, so no id is stored and the GCM error toast is shown.
            assertNull(tickNotificationsEnabled(settings));
            assertEquals(mContext.getString(R.string.gcm_exception), ShadowToast.getTextOfLatestToast());
        } finally {
            instance.set(null, null);
        }
    }
}
