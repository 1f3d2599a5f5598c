/*
 * Checks the repeating alarm that refreshes the current play round. It reads the alarm scheduled
 * during AppHarness.setUp, then fires due alarms twice: once while the web service fails, and once
 * twelve hours later while it answers. The round lives in memory on the application context and in
 * default shared preferences, and the test asserts both.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The current play round: the 12-hour alarm the application sets refreshes it from the web
 * service.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentPlayroundTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    /**
     * Null means the key was never written, which is how the failing first run is told apart from
     * a run that stored a value.
     */
    private static String stored() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(BaseApplication.PREFS_CURRENT_PLAYROUND, null);
    }

    @Test
    public void twelveHourAlarmStoresTheCurrentPlayround() throws Exception {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm only looks at the alarm, so it stays scheduled for fireDueAlarms
        // below.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, a repeat every twelve hours.
        assertEquals(12 * 60 * 60 * 1000L, alarm.getIntervalMs());

        // While the web service fails, the play round stays as it was
        AppHarness.server.setFailStatus("/application-data/", 500);
        AppHarness.settle();
        AppHarness.fireDueAlarms(0);
        assertEquals("1", BaseApplication.getContext().getCurrentPlayround());
        assertEquals(null, stored());

        // Overrides must be cleared before the second firing, or the same 500 answer would come
        // back and the round would stay "1".
        AppHarness.server.clearOverrides();
        AppHarness.fireDueAlarms(12 * 60 * 60 * 1000L);
        assertEquals("2", BaseApplication.getContext().getCurrentPlayround());
        assertEquals("2", stored());
        // The latest wake lock, taken during the refresh, must be released once the refresh has
        // ended.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
