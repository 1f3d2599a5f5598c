/*
 * Checks the ranking and top scorers screens against the data served by AppHarness.server. Each
 * test either reaches a screen through the side menu of the matches screen or launches it
 * directly. It then reads the screen's lists as text rows through rows, which evens out white
 * space so rows can be compared with fixed strings. rankingPage turns the ViewPager to a page and
 * finds the list shown there, teams picks out the team column, and row builds stored Ranking
 * entries. assertKeptWithToast is package-visible and checks that failed refreshes keep what was
 * shown, clearing the server overrides when it ends.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.activity.BaseActivity;
import com.evverel.voetbalapp.lib.activity.RankingActivity;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.model.Ranking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ranking and top scorers, opened from the side menu after the start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankingTopscorersTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
    }

    /**
     * Opens the matches screen first and then the menu item with the given title resource, so the
     * screen is reached the way a user reaches it, and returns the screen that item started.
     */
    private Activity open(int menuTitle) throws Exception {
        return AppHarness.openMenuItem(AppHarness.openMatches(), menuTitle);
    }

    /** Rows of a list with runs of (non-breaking) white space made one space. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (String row : AppHarness.listRows(list)) {
            // In Java regex \s does not match U+00A0, so the non-breaking space is listed beside
            // it; any run of either, such as a tab followed by two non-breaking spaces, becomes
            // one plain space.
            rows.add(row.replaceAll("[\\s\\u00a0]+", " "));
        }
        return rows;
    }

    /** Swipes the ranking pager to a page and returns that page's list. */
    private static ListView rankingPage(Activity ranking, int page) {
        ViewPager pager = (ViewPager) ranking.findViewById(R.id.viewPager);
        // false turns the page without a smooth scroll; running the main looper 100 ms ahead then
        // lets layout and pending callbacks finish, which is why the subtitle checks after this
        // call already see the new page's title.
        pager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A ViewPager also keeps neighbouring pages as children, so the shown page is the child
        // whose left edge equals the pager's scroll offset: with page 1 current and a pager width
        // w, scrollX is w and the child laid out at w is chosen; the list is that page's second
        // child, index 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return (ListView) ((ViewGroup) child).getChildAt(1);
            }
        }
        // Reached when no child sits at the scroll offset, for example for a page index the pager
        // does not have.
        throw new AssertionError("page " + page + " not shown");
    }

    private static List<String> teams(ListView list) {
        List<String> teams = new ArrayList<String>();
        for (String row : rows(list)) {
            // Cells are joined by " | ", so index 1 is the team cell that follows the position;
            // "2. | FC Torenburg | 1 | ..." gives "FC Torenburg", and a row with no separator
            // would throw here.
            teams.add(row.split(" \\| ")[1]);
        }
        return teams;
    }

    @Test
    public void rankingShowsTotalHomeAndAwayTables() throws Exception {
        Activity ranking = open(R.string.ranking);
        TextView subtitle = (TextView) ranking.findViewById(R.id.subtitle);

        // Cells are position, team with any label, played, won, drawn, lost, points, and goal
        // difference with goals for and against; for example SV Hooghaven has played 2 = 1 won + 0
        // drawn + 1 lost, 3 points, and 3 - 3 gives 0.
        assertEquals(Arrays.asList(
                "1. | FC Molendorp (Champions League) | 1 | 1 | 0 | 0 | 3 | +2 (3 - 1)",
                "2. | FC Torenburg | 1 | 1 | 0 | 0 | 3 | +2 (2 - 0)",
                "3. | SV Hooghaven | 2 | 1 | 0 | 1 | 3 | 0 (3 - 3)",
                "4. | VV Duinrand | 1 | 0 | 1 | 0 | 1 | 0 (1 - 1)",
                "5. | Polderboys | 2 | 0 | 1 | 1 | 1 | -2 (1 - 3)",
                "6. | Rood-Wit Kanaalstad (Relegation) | 1 | 0 | 0 | 1 | 0 | -2 (0 - 2)"),
                rows(rankingPage(ranking, 0)));
        assertEquals("Total", subtitle.getText().toString());

        ListView home = rankingPage(ranking, 1);
        assertEquals("Home", subtitle.getText().toString());
        // Home and Away pages order the same teams by their own results, so their order differs
        // from the total page.
        assertEquals(Arrays.asList("FC Molendorp", "SV Hooghaven", "Polderboys", "FC Torenburg", "VV Duinrand", "Rood-Wit Kanaalstad"), teams(home));
        // Only home figures count here: SV Hooghaven's home 2 - 0 win and its away 1 - 3 loss
        // checked below add up to the total row's 2 played and 3 - 3.
        assertEquals("2. | SV Hooghaven | 1 | 1 | 0 | 0 | 3 | +2 (2 - 0)", rows(home).get(1));

        ListView away = rankingPage(ranking, 2);
        assertEquals("Away", subtitle.getText().toString());
        assertEquals(Arrays.asList("FC Torenburg", "VV Duinrand", "FC Molendorp", "Rood-Wit Kanaalstad", "SV Hooghaven", "Polderboys"), teams(away));
        assertEquals("5. | SV Hooghaven | 1 | 0 | 0 | 1 | 0 | -2 (1 - 3)", rows(away).get(4));
    }

    @Test
    public void topscorersFollowTheItemsSetting() throws Exception {
        // The setting is stored as a string and written before the screen opens, so the first load
        // uses five items.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("items_topscorers", "5").commit();
        Activity topscorers = open(R.string.topscorers);
        ListView list = (ListView) topscorers.findViewById(android.R.id.list);
        List<String> shown = rows(list);
        assertEquals(5, shown.size());
        assertEquals("1. | Daan Verhoef (FC Molendorp) | 3", shown.get(0));
        assertEquals("3. | Noud Klokkema (FC Torenburg) | 2", shown.get(2));

        // Only 5 were asked for and stored; more show only if the change asks the stand-in again
        PreferenceManager.getDefaultSharedPreferences(topscorers).edit().putString("items_topscorers", "10").commit();
        // The same list view is read again after the change, so the open screen must update it in
        // place rather than needing to be reopened.
        AppHarness.settle();
        assertEquals(8, rows(list).size());
        assertEquals("8. | Luuk Brandsen (FC Molendorp) | 1", rows(list).get(7));
    }

    @Test
    public void totalFollowsPositionAndHomeAwayTiesGoToMorePlayedThenName() throws Exception {
        // Stored positions 3, 1 and 2 give the total order Zz, Mm, Aa. Each row has one home win
        // and 2 - 2 at home, so home results tie: more home matches put Zz (3) first, and the name
        // puts Aa before Mm. Away only the played count differs, so Mm (1) leads and Aa comes
        // before Zz by name.
        DatabaseAdapter db = DatabaseAdapter.getInstance();
        db.insertRanking(row("Aa", 3, 2, 0));
        db.insertRanking(row("Zz", 1, 3, 0));
        db.insertRanking(row("Mm", 2, 2, 1));
        // The stand-in fails, so the screen shows the stored table
        AppHarness.server.setFailStatus("/ranking", 500);
        Activity ranking = AppHarness.launch(RankingActivity.class, new Intent());

        assertEquals(Arrays.asList("Zz", "Mm", "Aa"), teams(rankingPage(ranking, 0)));
        assertEquals(Arrays.asList("Zz", "Aa", "Mm"), teams(rankingPage(ranking, 1)));
        assertEquals(Arrays.asList("Mm", "Aa", "Zz"), teams(rankingPage(ranking, 2)));
    }

    /** A row with one home win, 2-2 in goals at home over homePlayed matches, and nothing away but awayPlayed. */
    private static Ranking row(String team, int position, int homePlayed, int awayPlayed) {
        Ranking r = new Ranking();
        r.setTeam(team);
        r.setPosition(position);
        r.setResult("");
        r.setHomePlayed(homePlayed);
        r.setHomeWins(1);
        r.setHomeGoalsFor(2);
        r.setHomeGoalsAgainst(2);
        r.setAwayPlayed(awayPlayed);
        return r;
    }

    @Test
    public void failuresKeepTheShownDataAndToast() throws Exception {
        // The ranking check clears the server overrides when it ends, so the top scorers screen
        // opened from it loads normally before its own failures are tested.
        Activity ranking = open(R.string.ranking);
        assertKeptWithToast(ranking, rankingPage(ranking, 0), "/ranking");
        Activity topscorers = AppHarness.openMenuItem(ranking, R.string.topscorers);
        assertKeptWithToast(topscorers, (ListView) topscorers.findViewById(android.R.id.list), "/topscorers/");
    }

    /** Refreshes while the stand-in answers an error status, then malformed JSON: each time a toast, and the list unchanged, also reloaded from storage. */
    static void assertKeptWithToast(Activity screen, ListView list, String path) throws Exception {
        // The rows shown before any failure are the reference, and the size check keeps an empty
        // list from passing every comparison.
        List<String> shown = rows(list);
        assertTrue(shown.size() > 0);
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                AppHarness.server.setFailStatus(path, 500);
            } else {
                AppHarness.server.setMalformed(path);
            }
            // Reset so that the toast checked next can only come from this round's refresh.
            ShadowToast.reset();
            screen.findViewById(R.id.refresh).performClick();
            AppHarness.settle();
            assertEquals(screen.getString(R.string.exception), ShadowToast.getTextOfLatestToast());
            ((BaseActivity) screen).onDataChanged();
            AppHarness.settle();
            assertEquals(shown, rows(list));
        }
        // Cleared so that later steps of the calling test get normal responses.
        AppHarness.server.clearOverrides();
    }
}
