/*
 * Shows the matches of one playround as a list grouped by day, with a date heading above each
 * day's group. A loader reads the matches from the database adapter, and onLoadFinished splits
 * them into runs of same-day matches, building a fresh MergeAdapter of heading views and per-day
 * ArrayAdapters. Each row view carries a MatchViewHolder tag holding the match id and team names.
 * The click and context-menu handlers read that tag to open match details, follow or unfollow a
 * team, or change the watchlist. The fragment registers with its hosting MatchesActivity on
 * attach, so a data-changed callback restarts the loader and rebuilds the list.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.BaseActivity;
import com.evverel.voetbalapp.lib.activity.MatchDetailsActivity;
import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;
import com.evverel.voetbalapp.lib.model.Match;
import com.evverel.voetbalapp.lib.model.Playround;
import com.evverel.voetbalapp.lib.notification.FavoriteTeams;
import com.evverel.voetbalapp.lib.notification.Watchlist;
import com.evverel.voetbalapp.lib.util.AsyncLoader;
import com.evverel.voetbalapp.lib.util.PlayroundLabelUtil;
import com.evverel.voetbalapp.lib.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MatchesListFragment extends ListFragment implements
    BaseActivity.OnDataChangedListener,
    LoaderManager.LoaderCallbacks<List<Match>> {

    /**
     * Tag set on every match row so the click and context-menu handlers can read the match id and
     * team names from the view alone; getView creates a new one on each bind.
     */
    public static class MatchViewHolder {
        public int id;
        public String homeTeam;
        public String awayTeam;
    }

    /**
     * Bundle key for the playround identifier; the same arguments bundle is handed to the loader,
     * which reads it back in onCreateLoader.
     */
    private static final String ARGUMENT_PLAYROUND = "playround";

    private TextView mPlayroundTextView;
    private MatchesActivity mCallbackActivity;
    /**
     * Created empty in onCreate so the list has an adapter before the first load, then replaced by
     * a new instance on every onLoadFinished.
     */
    private MergeAdapter mMergeAdapter;

    /**
     * Factory method to generate a new instance of the fragment for the given
     * {@code playround}.
     *
     * @param playround
     *     the playround for which the schedules are fetched
     * @return a new instance of the {@code MatchesListFragment}
     */
    public static MatchesListFragment getInstance(String playround, String label) {
        // Only the playround goes into the arguments bundle, which the framework keeps when it
        // recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_PLAYROUND, playround);

        MatchesListFragment fragment = new MatchesListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registers for data changes of the hosting activity
        mCallbackActivity = (MatchesActivity) activity;
        // The cast above throws ClassCastException unless the host is a MatchesActivity;
        // registering lets the host call onDataChanged, which reloads the matches.
        mCallbackActivity.registerOnDataChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Unregisters so the activity stops calling back into a detached fragment; the null check
        // skips this when the reference is already cleared.
        if (mCallbackActivity != null) {
            mCallbackActivity.unregisterOnDataChangedListener(this);
            mCallbackActivity = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMergeAdapter = new MergeAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        mPlayroundTextView = (TextView) view.findViewById(R.id.playround);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The empty merge adapter is set first; initLoader reuses an existing loader with id 0, so
        // a retained result is delivered to onLoadFinished without querying again.
        setListAdapter(mMergeAdapter);
        getLoaderManager().initLoader(0, getArguments(), this);

        // Without this registration a long press on a row would not call onCreateContextMenu.
        registerForContextMenu(getListView());

        // The playround record is looked up synchronously here, only to build the heading label
        // above the list.
        String playround = getArguments().getString(ARGUMENT_PLAYROUND);
        Playround playroundObject = DatabaseAdapter.getInstance()
                .getPlayround(playround);

        // Formats the playround label
        PlayroundLabelUtil playroundLabelUtil = new PlayroundLabelUtil(getActivity());
        mPlayroundTextView.setText(playroundLabelUtil.getPlayroundLabel(playroundObject));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MatchViewHolder viewHolder = (MatchViewHolder) v.getTag();

        // Starts the match detail activity
        int matchId = viewHolder.id;
        // Only positive ids open the details screen; a row with id 0 or below does nothing on
        // click.
        if (matchId > 0) {
            Intent intent = new Intent(getActivity(), MatchDetailsActivity.class);
            intent.putExtra("match_id", matchId);
            getActivity().startActivity(intent);
            // Passing 0 for both animations starts the details activity with no transition.
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        IabStatusHelper iabStatusHelper = IabStatusHelper.getInstance(mCallbackActivity);
        // Without purchased notifications nothing is inflated, so the long press shows no menu at
        // all.
        if (!iabStatusHelper.purchasedNotifications()) {
            return;
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Hides some options
        getActivity().getMenuInflater().inflate(R.menu.context_menu_matches, menu);
        // Both watchlist items start hidden and are shown below only for a stored match that is
        // not finished.
        menu.findItem(R.id.add_to_watchlist).setVisible(false);
        menu.findItem(R.id.remove_from_watchlist).setVisible(false);

        MatchViewHolder viewHolder = (MatchViewHolder) info.targetView.getTag();
        String homeTeam = viewHolder.homeTeam;
        String awayTeam = viewHolder.awayTeam;

        FavoriteTeams favoriteTeams = FavoriteTeams.getInstance(getActivity());

        // For each team exactly one of follow and unfollow is visible, with the team name put into
        // the string resource by String.format.
        if (favoriteTeams.contains(homeTeam)) {
            menu.findItem(R.id.follow_home_team).setVisible(false);
            menu.findItem(R.id.unfollow_home_team).setVisible(true).setTitle(String.format(getActivity().getString(R.string.unfollow), homeTeam));
        }
        else {
            menu.findItem(R.id.unfollow_home_team).setVisible(false);
            menu.findItem(R.id.follow_home_team).setVisible(true).setTitle(String.format(getActivity().getString(R.string.follow), homeTeam));
        }

        if (favoriteTeams.contains(awayTeam)) {
            menu.findItem(R.id.follow_away_team).setVisible(false);
            menu.findItem(R.id.unfollow_away_team).setVisible(true).setTitle(String.format(getActivity().getString(R.string.unfollow), awayTeam));
        }
        else {
            menu.findItem(R.id.unfollow_away_team).setVisible(false);
            menu.findItem(R.id.follow_away_team).setVisible(true).setTitle(String.format(getActivity().getString(R.string.follow), awayTeam));
        }

        int matchId = viewHolder.id;
        // Id 0 means there is no stored match to look up, so the watchlist items stay hidden.
        if (matchId != 0) {
            // Retrieves the match from persistent storage.
            Match match = DatabaseAdapter.getInstance().getMatch(matchId);
            Match.Status status = Match.Status.fromString(match.getStatus());

            // A finished match keeps both watchlist items hidden; otherwise the choice depends on
            // whether the watchlist already holds it.
            if (status != Match.Status.FINISHED) {
                if (Watchlist.getInstance().contains(match)) {
                    menu.findItem(R.id.add_to_watchlist).setVisible(false);
                    menu.findItem(R.id.remove_from_watchlist).setVisible(true);
                }
                else {
                    menu.findItem(R.id.add_to_watchlist).setVisible(true);
                    menu.findItem(R.id.remove_from_watchlist).setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        FavoriteTeams favoriteTeams = FavoriteTeams.getInstance(getActivity());

        // The menu info is the one built for the long-pressed row, so targetView is that row and
        // its tag is the MatchViewHolder set in getView.
        MatchViewHolder viewHolder = (MatchViewHolder) info.targetView.getTag();
        int matchId = viewHolder.id;
        String homeTeam = viewHolder.homeTeam;
        String awayTeam = viewHolder.awayTeam;
        Match match = null;

        // The match stays null when the row's id is 0.
        if (matchId != 0) {
            // Retrieves the match from persistent storage.
            match = DatabaseAdapter.getInstance().getMatch(matchId);
        }

        boolean result;
        int itemId = item.getItemId();
        if (itemId == R.id.add_to_watchlist) {
            Watchlist.getInstance().addMatch(match);
            result = true;
        }
        else if (itemId == R.id.remove_from_watchlist) {
            Watchlist.getInstance().removeMatch(match);
            result = true;
        }
        else if (itemId == R.id.follow_home_team) {
            favoriteTeams.addFavoriteTeam(homeTeam);
            result = true;
        }
        else if (itemId == R.id.follow_away_team) {
            favoriteTeams.addFavoriteTeam(awayTeam);
            result = true;
        }
        else if (itemId == R.id.unfollow_home_team) {
            favoriteTeams.removeFavoriteTeam(homeTeam);
            result = true;
        }
        else if (itemId == R.id.unfollow_away_team) {
            favoriteTeams.removeFavoriteTeam(awayTeam);
            result = true;
        }
        else {
            // Item ids not handled here go to the superclass's onOptionsItemSelected, whose result
            // is returned.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onDataChanged() {
        // restartLoader drops the current loader and builds a new one through onCreateLoader, so
        // the list is rebuilt from storage.
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    @Override
    public Loader<List<Match>> onCreateLoader(int id, Bundle args) {
        // args is the bundle passed to initLoader or restartLoader, which is this fragment's
        // arguments.
        return new MatchesLoader(getActivity(), args.getString(ARGUMENT_PLAYROUND));
    }

    @Override
    public void onLoadFinished(Loader<List<Match>> loader, List<Match> data) {
        // A new adapter is made on each load so headings and day adapters from the previous result
        // are not appended to.
        mMergeAdapter = new MergeAdapter();

        // Creates a list of matches for each day
        List<Match> matchesForDay = new ArrayList<Match>();
        Match previousMatch = null;
        // Only adjacent matches are grouped. For example, with Sat, Sat, Sun, the third match
        // differs in day from the previous one, so [Sat, Sat] is flushed and [Sun] is started. A
        // day that reappears after another day gets a second heading.
        for (Match match: data) {
            if ((previousMatch != null) && (!previousMatch.onSameDay(match))) {
                addMatchesForDay(matchesForDay);
                matchesForDay = new ArrayList<Match>();
            }
            matchesForDay.add(match);
            previousMatch = match;
        }
        // Flushes the last group; with no data the list is empty and addMatchesForDay adds
        // nothing.
        addMatchesForDay(matchesForDay);

        // Needed because mMergeAdapter now refers to a new object that the list does not yet use.
        setListAdapter(mMergeAdapter);
    }

    @Override
    public void onLoaderReset(Loader<List<Match>> loader) {
    }

    /**
     * Formats the list of matches for the same day.
     *
     * @param matches
     * 		the matches on the same day
     */
    private void addMatchesForDay(List<Match> matches) {
        // An empty group adds nothing, which avoids a heading with no matches and the get(0) call
        // below.
        if (matches.size() != 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // The pattern gives the full weekday name, day number and full month name in the
            // default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE d MMMM");

            // Creates a heading for the match's play date
            View heading = inflater.inflate(R.layout.list_item_matches_heading, null);
            TextView dateTextView = (TextView) heading.findViewById(R.id.date);
            // The heading date comes from the first match, since every match in the group is on
            // the same day.
            String date = dateFormat.format(matches.get(0).getStartDateTime());
            dateTextView.setText(date);
            mMergeAdapter.addView(heading);

            // Adds the matches to the adapter
            mMergeAdapter.addAdapter(getMatchesAdapter(matches));
        }
    }

    /**
     * Creates the new list adapter that displays the provided {@code matches}.
     *
     * @param matches
     * 		the list of matches for the adapter
     * @return the new adapter
     */
    private ArrayAdapter<Match> getMatchesAdapter(List<Match> matches) {
        return new ArrayAdapter<Match>(getActivity(), R.layout.list_item_matches, matches) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());

                View view;
                // A recycled row is reused as is; every field and the tag are rewritten below, so
                // no values from its previous match remain.
                if (convertView == null) {
                    view = inflater.inflate(R.layout.list_item_matches, null);
                }
                else {
                    view = convertView;
                }

                TextView homeClubTextView = (TextView) view.findViewById(R.id.homeClub);
                TextView awayClubTextView = (TextView) view.findViewById(R.id.awayClub);
                TextView resultTextView = (TextView) view.findViewById(R.id.result);
                TextView statusTextView = (TextView) view.findViewById(R.id.status);
                TextView statusExtraMessageTextView = (TextView) view.findViewById(R.id.statusExtraMessage);

                Match match = getItem(position);

                MatchViewHolder viewHolder = new MatchViewHolder();
                viewHolder.id = match.getId();
                viewHolder.homeTeam = match.getHomeTeam();
                viewHolder.awayTeam = match.getAwayTeam();
                view.setTag(viewHolder);

                // Sets the text fields
                if (homeClubTextView != null) {
                    homeClubTextView.setText(match.getHomeTeam());
                }
                if (awayClubTextView != null) {
                    awayClubTextView.setText(match.getAwayTeam());
                }
                if (resultTextView != null) {
                    String result = match.getResultCurrent();
                    // A null or empty result shows the noscore string; otherwise each dash is
                    // widened, so "2-1" becomes "2 : 1".
                    if (TextUtils.isEmpty(result)) {
                        result = getActivity().getString(R.string.noscore);
                    }
                    else {
                        result = result.replace("-", " : ");
                    }
                    resultTextView.setText(result);
                }
                if (statusTextView != null) {
                    statusTextView.setText(UIUtils.getMatchStatusString(getActivity(), match));
                }
                if (statusExtraMessageTextView != null) {
                    // Hidden first so a recycled row does not keep an earlier message, then shown
                    // only when the extra message is non-empty.
                    statusExtraMessageTextView.setVisibility(View.GONE);
                    String extraMessage = UIUtils.getMatchStatusExtraMessageString(getActivity(), match);
                    if (!TextUtils.isEmpty(extraMessage)) {
                        statusExtraMessageTextView.setVisibility(View.VISIBLE);
                        statusExtraMessageTextView.setText(extraMessage);
                    }
                }

                return view;
            }

        };
    }

    /**
     * Loader for retrieving the schedules from storage.
     */
    public static class MatchesLoader extends AsyncLoader<List<Match>> {

        /**
         * Playround identifier passed to getMatchesForPlayround when the loader runs.
         */
        private String mPlayround;

        /**
         * Constructor.
         *
         * @param context
         *     the context
         * @param playround
         *     the playround for which the matches are loaded
         */
        public MatchesLoader(Context context, String playround) {
            super(context);

            mPlayround = playround;
        }

        @Override
        public List<Match> loadInBackground() {
            // Retrieves the schedules
            return DatabaseAdapter.getInstance().getMatchesForPlayround(mPlayround);
        }

    }
}
