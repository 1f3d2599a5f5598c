/*
 * Each test starts from AppHarness.setUp, opens the app through the splash screen and inspects
 * adViewContainer. That container must hold exactly one visible AdView reading "Ad", whose layout
 * size in pixels is the expected dp size times the screen density. The purchase test stores the
 * no-ads flag through IabStatusHelper while a screen is open. It then expects both that screen's
 * container and a newly launched screen's container to be empty.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.activity.RankingActivity;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The ad below each screen: the ad stand-in's placeholder in adViewContainer, a banner on phones
 * and a leaderboard on tablets, and none once the no-ads purchase is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    private static ViewGroup adContainer(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.adViewContainer);
    }

    /** Checks that the screen shows one ad placeholder of the given size in dp. */
    private static void assertAd(Activity activity, int widthDp, int heightDp) {
        ViewGroup container = adContainer(activity);
        assertEquals(1, container.getChildCount());
        View ad = container.getChildAt(0);
        assertTrue(ad instanceof AdView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("Ad", ((TextView) ad).getText().toString());
        float density = activity.getResources().getDisplayMetrics().density;
        // Rounds as dp-to-pixel conversion does. At density 1.5, 320 dp gives (int)(480 + 0.5) =
        // 480 and 50 dp gives (int)(75 + 0.5) = 75.
        assertEquals((int) (widthDp * density + 0.5f), ad.getLayoutParams().width);
        assertEquals((int) (heightDp * density + 0.5f), ad.getLayoutParams().height);
    }

    @Test
    public void phoneScreenShowsBannerPlaceholder() throws Exception {
        assertAd(AppHarness.openMatches(), 320, 50);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletScreenShowsLeaderboardPlaceholder() throws Exception {
        // The sw600dp qualifier makes Robolectric pick the tablet resources, hence the 728 by 90
        // size.
        assertAd(AppHarness.openMatches(), 728, 90);
    }

    @Test
    public void storedNoAdsPurchaseHidesTheOpenAdAndShowsNoneOnOtherScreens() throws Exception {
        Activity matches = AppHarness.openMatches();
        assertAd(matches, 320, 50);

        IabStatusHelper.getInstance(matches).setPurchasedDisabledAds(true);
        // Checked right after the flag is set, with no settle, so the open screen must remove its
        // ad at once.
        assertEquals(0, adContainer(matches).getChildCount());

        Activity ranking = AppHarness.launch(RankingActivity.class, null);
        assertEquals(0, adContainer(ranking).getChildCount());
    }
}
