/*
 * Drives the matches screen over the test data: a pager with one MatchesListFragment per play
 * round, each found by its "playround" argument. A page is read by laying its list out at a fixed
 * size and collecting the visible texts, so day headings and match rows come out in display order.
 * Expected dates and times pass through local(), because the app shows start times in the device's
 * zone and locale. Further tests cover refresh through MatchesService, a reload that overlaps a
 * finished background load, the status strings from UIUtils, and failing or malformed responses,
 * which must keep the stored matches and raise the error toast.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.activity.MatchDetailsActivity;
import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.fragment.MatchesListFragment;
import com.evverel.voetbalapp.lib.model.Match;
import com.evverel.voetbalapp.lib.service.MatchesService;
import com.evverel.voetbalapp.lib.util.UIUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Matches per play round: pager, play-round dialog, day headings, refresh, details, failures. */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    /** The pager page of the given play round. */
    static MatchesListFragment page(MatchesActivity activity, String playround) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Every MatchesListFragment is expected to carry arguments, and the first whose round
            // matches is returned.
            if (f instanceof MatchesListFragment && playround.equals(f.getArguments().getString("playround"))) {
                return (MatchesListFragment) f;
            }
        }
        // Throwing AssertionError makes a missing page fail the test with the round named in the
        // message.
        throw new AssertionError("no page for play round " + playround);
    }

    static ListView list(MatchesActivity activity, String playround) {
        return page(activity, playround).getListView();
    }

    /** The visible texts of a page's list, heading and rows in order. */
    static List<String> texts(MatchesActivity activity, String playround) {
        ListView list = list(activity, playround);
        // A ListView only creates child views for rows that fit its height. Measuring and laying
        // it out at 480 by 4000 pixels lets every row of a round exist before the children are
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<String>();
        collect(list, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view's whole subtree is skipped, so texts inside a hidden container are left
        // out too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A start time of the data file ("yyyy-MM-dd HH:mm" in Amsterdam) as the app formats it here. */
    static String local(String amsterdam, String pattern) throws Exception {
        // The input pattern carries no zone, so the instant parsed depends on the Amsterdam zone
        // set next. The output formatter uses the default zone and locale, the same basis the app
        // formats with.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        in.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));
        return new SimpleDateFormat(pattern).format(in.parse(amsterdam));
    }

    @Test
    public void roundsArePagesWithMatchesUnderDayHeadings_dialogChangesRound_tapOpensDetails() throws Exception {
        MatchesActivity activity = AppHarness.openMatches();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager opens on its second page, round "2", whose texts are checked below.
        assertEquals(1, pager.getCurrentItem());
        for (String round : new String[] {"1", "2"}) {
            assertEquals("Round " + round, ((TextView) page(activity, round).getView().findViewById(R.id.playround)).getText().toString());
        }
        // Each day heading precedes its matches. A row reads home team, score, away team, then
        // "FT" when finished, the live minute when playing, or the local start time with "-" for
        // the score when not yet begun.
        assertEquals(Arrays.asList(
                local("2014-08-16 18:30", "EEEE d MMMM"), "SV Hooghaven", "2 : 0", "Polderboys", "FT",
                local("2014-08-17 14:30", "EEEE d MMMM"), "VV Duinrand", "1 : 2", "FC Molendorp", "67'",
                "FC Torenburg", "-", "Rood-Wit Kanaalstad", local("2014-08-17 16:45", "HH:mm")),
                texts(activity, "2"));

        // The play-round dialog lists the rounds by label, the current one checked; choosing round 1
        // moves the pager there and loads that round.
        activity.findViewById(R.id.selectPlayround).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rounds = dialog.getListView();
        assertEquals("Round 1", ((TextView) rounds.getAdapter().getView(0, null, rounds)).getText().toString());
        // Checked position 1 is round 2, the round shown before the choice.
        assertEquals(1, rounds.getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        // settle lets the pager move and round 1's load deliver before the checks.
        AppHarness.settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1", activity.getSelectedPlayround());
        List<String> round1 = texts(activity, "1");
        assertEquals(Arrays.asList(local("2014-08-09 18:30", "EEEE d MMMM"), "FC Molendorp", "3 : 1", "SV Hooghaven", "FT"),
                round1.subList(0, 5));
        assertTrue(round1.toString(), round1.contains(local("2014-08-10 14:30", "EEEE d MMMM")));

        // Refresh asks MatchesService for the shown round again.
        activity.findViewById(R.id.refresh).performClick();
        Intent service = AppHarness.app().peekNextStartedService();
        assertEquals(MatchesService.class.getName(), service.getComponent().getClassName());
        assertEquals("1", service.getStringExtra("playround"));
        // getIntExtra falls back to 0 when the extra is absent, so expecting 1 shows the
        // competition was really passed.
        assertEquals(1, service.getIntExtra("competition", 0));
        AppHarness.settle();

        // A tap on a match (not on a heading) opens its details.
        ListView list = list(activity, "1");
        // Row 0 is the day heading, so position 1 is the first match, id 101.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = AppHarness.app().getNextStartedActivity();
        assertEquals(MatchDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(101, details.getIntExtra("match_id", 0));
    }

    @Test
    public void reloadAskedWhileAFinishedLoadAwaitsDeliveryStillShowsTheStoredMatches() throws Exception {
        MatchesActivity activity = AppHarness.openMatches();
        // Round 2's stored matches are deleted before the reload, so the correct final result is
        // an empty list.
        DatabaseAdapter.getInstance().deleteMatchesForPlayround("2");
        activity.onDataChanged();
        // Waits for the background load to finish without idling the main looper, so its result is
        // not yet delivered to the page.
        while (AppHarness.loadersRunning()) {
            Thread.sleep(10);
        }
        // The load has finished in the background; its result still waits on the main thread.
        activity.onDataChanged();
        AppHarness.settle();
        assertEquals(0, list(activity, "2").getAdapter().getCount());
    }

    @Test
    public void statusAndExtraMessageFollowTheMatchState() throws Exception {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The winner is named from the result. 1-2 after extra time means the away side wins; 1-1
        // with penalties 4-3 means the home side wins.
        assertEquals("FC Torenburg wins after extra time", UIUtils.getMatchStatusExtraMessageString(c, match("fin", "Fin", "E/T", "1-2", "")));
        assertEquals("VV Duinrand wins on penalties (4-3)", UIUtils.getMatchStatusExtraMessageString(c, match("fin", "Fin", "Pen", "1-1", "4-3")));
        // While the shoot-out is still running (status "Pen"), only the penalty score so far is
        // shown.
        assertEquals("Penalties: 2-1", UIUtils.getMatchStatusExtraMessageString(c, match("live", "Pen", "E/T", "1-1", "2-1")));
        // A match decided in normal time gets an empty extra message.
        assertEquals("", UIUtils.getMatchStatusExtraMessageString(c, match("fin", "Fin", "2 HF", "1-1", "")));
        assertEquals("HT", UIUtils.getMatchStatusString(c, match("live", "H/T", "1 HF", "0-0", "")));
        assertEquals("Post.", UIUtils.getMatchStatusString(c, match("fin", "Post", "", "", "")));
    }

    /**
     * Fills only the fields these status checks use. The team names are fixed so the winner named
     * in the messages can be verified.
     */
    private static Match match(String statusType, String status, String lastPeriod, String result, String penalties) {
        Match match = new Match();
        match.setHomeTeam("VV Duinrand");
        match.setAwayTeam("FC Torenburg");
        match.setStatusType(statusType);
        match.setStatus(status);
        match.setLastPeriod(lastPeriod);
        match.setResultCurrent(result);
        match.setResultPenalties(penalties);
        return match;
    }

    @Test
    public void errorStatusAndMalformedJsonKeepStoredMatchesAndToast() throws Exception {
        MatchesActivity activity = AppHarness.openMatches();
        AppHarness.server.setFailStatus("/matches/", 500);
        // The failing answer must leave the three stored round-2 matches in place and raise the
        // generic error toast.
        activity.findViewById(R.id.refresh).performClick();
        AppHarness.settle();
        assertEquals(activity.getString(R.string.exception), ShadowToast.getTextOfLatestToast());
        assertEquals(3, DatabaseAdapter.getInstance().getMatchesForPlayround("2").size());
        assertTrue(texts(activity, "2").contains("VV Duinrand"));

        // Resetting the toast shadow means the next toast check can only match a toast raised by
        // the malformed response.
        ShadowToast.reset();
        AppHarness.server.clearOverrides();
        // The status override was cleared above, so this second failure comes from the body, not
        // from an error status.
        AppHarness.server.setMalformed("/matches/");
        activity.findViewById(R.id.refresh).performClick();
        AppHarness.settle();
        assertEquals(activity.getString(R.string.exception), ShadowToast.getTextOfLatestToast());
        assertEquals(3, DatabaseAdapter.getInstance().getMatchesForPlayround("2").size());
    }
}
