/*
 * Opens the details screen for matches in the test data after the matches screen has loaded, and
 * reads back what it shows. Row texts and event icons are gathered by asking each list adapter for
 * a fresh view at every position, so every row is checked, not only those laid out on screen. The
 * pager holds the events list as child 0 and the line-up list as child 1. The refresh button is
 * judged by the service intent it starts.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.activity.MatchDetailsActivity;
import com.evverel.voetbalapp.lib.service.MatchDetailsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Match details: header, events in time order with notes and icons, line-ups, refresh. */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailsTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    /** Opens the details of a match as a tap in the matches list does, after the app has started. */
    private static MatchDetailsActivity open(int matchId) throws Exception {
        // The activity must read the match id from the "match_id" extra, and the refresh check
        // below expects the same key on the service intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailsActivity.class).putExtra("match_id", matchId);
        return AppHarness.launch(MatchDetailsActivity.class, intent);
    }

    /** Page 0 (events) or 1 (line-up) of the details pager. */
    private static ListView page(MatchDetailsActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Relies on both pages being direct children of the pager in page order; the cast passes a
        // null through if a page has not been created.
        return (ListView) pager.getChildAt(position);
    }

    /** Each row's non-empty texts joined by "|". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter build a new row for each position, so no state
        // carries over from one row to the next.
        for (int i = 0; i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collect(adapter.getView(i, null, list), texts);
            // A row without visible text still adds an entry, an empty string, so the row count
            // always equals the adapter count.
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // Empty TextViews and those not marked visible are left out, but only the view's own
        // visibility is checked; a visible text inside a hidden parent is still collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are walked depth first, so texts come out in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The icon of each event row: right of a home minute, left of an away minute. */
    private static List<Integer> icons(ListView list) {
        List<Integer> icons = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Compound drawables are indexed left, top, right, bottom, so index 2 is the home
            // column's right drawable and index 0 the away column's left one.
            Drawable home = ((TextView) row.findViewById(R.id.homeIcon)).getCompoundDrawables()[2];
            Drawable away = ((TextView) row.findViewById(R.id.awayIcon)).getCompoundDrawables()[0];
            // The home drawable wins when present. getCreatedFromResId gives the resource the
            // drawable was loaded from, for comparison with R.drawable ids below.
            icons.add(shadowOf(home != null ? home : away).getCreatedFromResId());
        }
        return icons;
    }

    @Test
    public void detailsShowHeaderEventsInTimeOrderAndLineUps_refreshReloads() throws Exception {
        AppHarness.openMatches();
        MatchDetailsActivity activity = open(101);
        List<String> texts = AppHarness.visibleTexts(activity);
        // The header is located by the position of the home team's name among all visible texts,
        // and the four texts from there are compared. On failure the message prints the whole
        // list.
        assertEquals(texts.toString(), Arrays.asList("FC Molendorp", "3 : 1", "SV Hooghaven", "FT"),
                texts.subList(texts.indexOf("FC Molendorp"), texts.indexOf("FC Molendorp") + 4));
        assertEquals(View.GONE, activity.findViewById(R.id.statusExtraMessage).getVisibility());

        ListView events = page(activity, 0);
        // Events come in minute order. A home event reads minute then player, an away event player
        // then minute. A second player or a note such as "(penalty)" follows on a new line within
        // the same text.
        assertEquals(Arrays.asList(
                "12'|Daan Verhoef", "Ruben Haaksma|30'", "Bram Stellinga|40'", "55'|Daan Verhoef\n(penalty)",
                "60'|Sem Kuipersma", "65'|Sem Kuipersma\nLuuk Brandsen", "Ruben Haaksma|70'",
                "Koen Vlietstra\nNiels Achterberg|72'", "78'|Luuk Brandsen"), rows(events));
        // One icon per event row, in the same order as the rows above.
        assertEquals(Arrays.asList(R.drawable.ic_goal, R.drawable.ic_yellow_card, R.drawable.ic_goal, R.drawable.ic_goal,
                R.drawable.ic_yellow_card, R.drawable.ic_substitution, R.drawable.ic_yellow_red_card,
                R.drawable.ic_substitution, R.drawable.ic_goal), icons(events));

        // Each line-up row pairs the home side with the away side, with shirt numbers in brackets;
        // "Starting line-up" and "Substitutes" are single-text heading rows.
        assertEquals(Arrays.asList(
                "Coach:|Henk Zandvliet|Coach:|Gert Ossendrijver", "Formation:|4-3-3|Formation:|4-4-2",
                "Starting line-up", "Thijs Olderaan (1)|Milan Dekkering (1)", "Joris Wiegerink (4)|Ruben Haaksma (3)",
                "Sem Kuipersma (8)|Koen Vlietstra (6)", "Daan Verhoef (9)|Bram Stellinga (10)",
                "Substitutes", "Luuk Brandsen (11)|Niels Achterberg (14)"), rows(page(activity, 1)));

        activity.findViewById(R.id.refresh).performClick();
        // peekNextStartedService leaves the intent queued. The refresh must start
        // MatchDetailsService for the same match id the screen was opened with.
        Intent service = AppHarness.app().peekNextStartedService();
        assertEquals(MatchDetailsService.class.getName(), service.getComponent().getClassName());
        assertEquals(101, service.getIntExtra("match_id", 0));
    }

    @Test
    public void ownGoalIsNoted_redCardIcon_missingCoachIsUnknown() throws Exception {
        AppHarness.openMatches();
        MatchDetailsActivity activity = open(102);
        ListView events = page(activity, 0);
        assertEquals(Arrays.asList("51'|Jesse Koopsma", "Stijn Boerhave\n(own goal)|83'", "88'|Timo Rijkelt"), rows(events));
        assertEquals(R.drawable.ic_red_card, (int) icons(events).get(2));
        // A missing coach is shown as "Unknown" on both sides.
        assertEquals("Coach:|Unknown|Coach:|Unknown", rows(page(activity, 1)).get(0));
    }
}
