/*
 * Opens the teams and news screens through the side menu of a freshly opened matches screen. It
 * checks their lists, the pager screens that a tapped row starts, and what the lists keep when
 * loading fails. A tapped row leads to an activity with a ViewPager, and the helpers read the
 * fragment of the current page and move the pager, calling AppHarness.settle before reading. setUp
 * pins the default time zone that the expected date strings are written in, and tearDown must put
 * the saved zone back.
 */
package com.evverel.voetbalapp.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.activity.BaseActivity;
import com.evverel.voetbalapp.lib.activity.NewsItemActivity;
import com.evverel.voetbalapp.lib.activity.TeamActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Teams and news, opened from the side menu after the start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeamsNewsTest {

    /**
     * The JVM-wide default zone as found before setUp, kept so tearDown can restore it; without
     * that, tests run later in the same JVM would format dates in Amsterdam time.
     */
    private TimeZone mTimeZone;

    @Before
    public void setUp() throws Exception {
        AppHarness.setUp();
        // Dates are shown in the device's zone; the stand-in's news are Amsterdam times
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
    }

    private Activity open(int menuTitle) throws Exception {
        // Every call opens a new matches screen and takes the menu from it, so no screen from an
        // earlier call is reused.
        return AppHarness.openMenuItem(AppHarness.openMatches(), menuTitle);
    }

    /** Taps a row of the screen's list and opens the screen that starts. */
    private static Activity tap(Activity activity, int position) throws Exception {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The row view comes fresh from the adapter with no convertView, and the position is
        // passed as the id too, so a click listener that reads the id sees the row index, not the
        // adapter's getItemId.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return AppHarness.follow();
    }

    /** The page the pager of a screen shows. */
    private static View currentPage(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // instantiateItem for the current index must hand back the page's support Fragment; the
        // cast fails for any other page type, and getView is null until that fragment has created
        // its view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static void swipe(Activity activity, int page) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(page);
        // The tests read the new page only after settle, never straight after setCurrentItem.
        AppHarness.settle();
    }

    private static String text(View page, int id) {
        // A view with this id that is not a TextView throws ClassCastException, and a missing id
        // throws NullPointerException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void teamsListOpensTheTappedTeamsPage() throws Exception {
        Activity teams = open(R.string.teams);
        // Rows come in alphabetical order, so position 3 below is the fourth name, Rood-Wit
        // Kanaalstad.
        assertEquals(Arrays.asList("FC Molendorp", "FC Torenburg", "Polderboys", "Rood-Wit Kanaalstad", "SV Hooghaven", "VV Duinrand"),
                AppHarness.listRows((ListView) teams.findViewById(android.R.id.list)));

        // Index 3 of the list above, so the pager opens on Rood-Wit Kanaalstad's page.
        Activity team = tap(teams, 3);
        assertTrue(team instanceof TeamActivity);
        View page = currentPage(team);
        assertEquals("Rood-Wit Kanaalstad", text(page, R.id.name));
        assertEquals("http://roodwitkanaalstad.example", text(page, R.id.website));
        assertEquals("Sluisweg 20\n5555 EE Kanaalstad", text(page, R.id.address));
        assertEquals("Sluispark", text(page, R.id.stadium));
        assertEquals("11000", text(page, R.id.stadium_capacity));
        // Four players split two and two between the left and right columns, one name per line.
        assertEquals("Mees Sluisman\nJens Kadijker", text(page, R.id.players_left));
        assertEquals("Siem Brugsma\nCas Tolhuis", text(page, R.id.players_right));

        // The page before is the team before in the list; an odd squad puts the extra player right
        swipe(team, 2);
        page = currentPage(team);
        assertEquals("Polderboys", text(page, R.id.name));
        assertEquals("Jesse Koopsma\nTimo Rijkelt", text(page, R.id.players_left));
        assertEquals("Lars Wolfsen\nStijn Boerhave\nMats Dirksland", text(page, R.id.players_right));
    }

    @Test
    public void newsListFollowsItemsSettingAndOpensTheTappedItem() throws Exception {
        // The setting is stored as the string "5", not an int, and it is written before the screen
        // opens, so the first list already holds five rows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("items_news", "5").commit();
        Activity news = open(R.string.news);
        ListView list = (ListView) news.findViewById(android.R.id.list);
        List<String> rows = AppHarness.listRows(list);
        assertEquals(5, rows.size());
        // Newest item first; each row is the date, formatted in the pinned Amsterdam zone, then "
        // | " and the title.
        assertEquals("Sunday 17 August 09:00 | Voorbeschouwing: Duinrand ontvangt koploper Molendorp", rows.get(0));
        assertEquals("Saturday 16 August 20:40 | Hooghaven herstelt zich tegen Polderboys", rows.get(1));

        // Raised to 10 while the screen stays open, yet only six rows appear, so six items exist
        // in all and the oldest, from 9 August, is last at index 5.
        PreferenceManager.getDefaultSharedPreferences(news).edit().putString("items_news", "10").commit();
        AppHarness.settle();
        rows = AppHarness.listRows(list);
        assertEquals(6, rows.size());
        assertEquals("Saturday 9 August 21:05 | Molendorp wint openingsduel van Hooghaven", rows.get(5));

        // Row 1 is the item dated Saturday 16 August 20:40, which the opened page's HTML must
        // show.
        Activity item = tap(news, 1);
        assertTrue(item instanceof NewsItemActivity);
        WebView webView = (WebView) currentPage(item).findViewById(R.id.webview);
        // The data loaded into the WebView is URL-encoded, so it is decoded before the substring
        // checks; passing html as the message shows the whole page when a check fails.
        String html = Uri.decode(shadowOf(webView).getLastLoadData().data);
        assertTrue(html, html.contains("<span class=\"date\">Saturday 16 August 20:40</span>"));
        assertTrue(html, html.contains("<span class=\"title\">Hooghaven herstelt zich tegen Polderboys</span>"));
        assertTrue(html, html.contains("<p style=\"clear:both;\">SV Hooghaven won met 2-0 van Polderboys.</p><p>Vlietstra en Stellinga scoorden.</p>"));
        // This item's source has a display name, NUsport, which becomes the link text.
        assertTrue(html, html.contains("<a href=\"http://news.example/5\">NUsport</a>"));

        // The next page is the next item; a source without a display name is shown as it is
        swipe(item, 2);
        // Page 2 matches list row 2, the item after the tapped one.
        html = Uri.decode(shadowOf((WebView) currentPage(item).findViewById(R.id.webview)).getLastLoadData().data);
        assertTrue(html, html.contains("<span class=\"title\">Duinrand haalt verdediger terug</span>"));
        assertTrue(html, html.contains("<a href=\"http://news.example/4\">clubnieuws</a>"));
    }

    @Test
    public void failuresKeepTheShownListsAndToast() throws Exception {
        Activity teams = open(R.string.teams);
        ListView teamsList = (ListView) teams.findViewById(android.R.id.list);
        RankingTopscorersTest.assertKeptWithToast(teams, teamsList, "/application-data/");
        // play rounds that parse, with the teams missing, keep the stored teams too
        List<String> shown = RankingTopscorersTest.rows(teamsList);
        // This body parses: it has one play round and no teams key at all.
        AppHarness.server.setBody("/application-data/", "{\"playrounds\": [{\"id\": \"1\", \"competition_id\": 1, \"label\": \"1\"}]}");
        // A refresh click and a direct onDataChanged call both run, each followed by settle,
        // before the rows are compared with those shown before.
        teams.findViewById(R.id.refresh).performClick();
        AppHarness.settle();
        ((BaseActivity) teams).onDataChanged();
        AppHarness.settle();
        assertEquals(shown, RankingTopscorersTest.rows(teamsList));
        // Cleared before news opens, so the teams override above does not apply to the news
        // screen.
        AppHarness.server.clearOverrides();
        Activity news = AppHarness.openMenuItem(teams, R.string.news);
        RankingTopscorersTest.assertKeptWithToast(news, (ListView) news.findViewById(android.R.id.list), "/news");
    }
}
