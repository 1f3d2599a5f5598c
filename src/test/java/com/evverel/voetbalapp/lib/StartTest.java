/*
 * Checks the launch path. SplashActivity is opened as the launcher would open it, and when the
 * application data request succeeds it moves on to MatchesActivity. When the request fails, it
 * leaves a failure text and a refresh button that retries. Native graphics mode lets
 * AppHarness.showScreen render each screen. The last test recreates the splash after a failure, as
 * turning the device does, to check that the new instance's refresh button still leads on.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The start: opens SplashActivity as the launcher does, lets it load the application data from
 * the stand-in and move on to the matches, printing each screen and saving a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    @Test
    public void startShowsTheMatchesOfTheCurrentPlayround() throws Exception {
        Activity splash = AppHarness.openSplash();
        AppHarness.showScreen(splash, "splash");
        Activity matches = AppHarness.follow();
        assertTrue(matches instanceof MatchesActivity);
        AppHarness.showScreen(matches, "matches");
        List<String> texts = AppHarness.visibleTexts(matches);
        // Printing texts on failure shows what the matches screen showed instead of the expected
        // team names.
        assertTrue(texts.toString(), texts.contains("VV Duinrand"));
        assertTrue(texts.toString(), texts.contains("FC Torenburg"));
    }

    @Test
    public void failedStartShowsRefreshThatRetries() throws Exception {
        // The override is set before the splash opens, so its very first load fails.
        AppHarness.server.setFailStatus("/application-data/", 500);
        Activity splash = AppHarness.openSplash();
        AppHarness.showScreen(splash, "splash-failed");
        assertEquals(splash.getString(R.string.app_init_failed), ((TextView) splash.findViewById(R.id.text)).getText().toString());
        Button refresh = (Button) splash.findViewById(R.id.buttonRefresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // The overrides are cleared before the tap, so the retry gets normal data and follow finds
        // the matches screen.
        AppHarness.server.clearOverrides();
        refresh.performClick();
        AppHarness.settle();
        assertTrue(AppHarness.follow() instanceof MatchesActivity);
    }

    @Test
    public void failedStartTurnedOnItsSideStillMovesOnAfterRefresh() throws Exception {
        AppHarness.server.setFailStatus("/application-data/", 500);
        // setup creates, starts and resumes the splash; recreate then replaces it with a new
        // instance after the failure, so the button is looked up again through controller.get()
        // and belongs to the new instance.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AppHarness.settle();
        controller.recreate();
        AppHarness.settle();

        AppHarness.server.clearOverrides();
        controller.get().findViewById(R.id.buttonRefresh).performClick();
        AppHarness.settle();
        assertTrue(AppHarness.follow() instanceof MatchesActivity);
    }
}
