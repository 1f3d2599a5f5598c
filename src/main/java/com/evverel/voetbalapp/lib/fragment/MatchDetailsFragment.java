/*
 * Shows one match's details: a header with the team names, score and status, plus a swipeable
 * pager whose first page lists match events and whose optional second page shows the line-ups. The
 * match id comes from the fragment arguments and goes to a loader that reads the details from the
 * database adapter; onLoadFinished then fills the header and builds new list adapters for both
 * pages. The host must be a MatchDetailsActivity, and while attached the fragment is registered
 * with it so that a data-change notice restarts the loader and redraws everything. Whether the
 * line-up page exists is read from the app config in onCreate, and that flag decides which views
 * are inflated and which pager adapter is built.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.BaseActivity;
import com.evverel.voetbalapp.lib.activity.MatchDetailsActivity;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.model.Goal;
import com.evverel.voetbalapp.lib.model.LineUp;
import com.evverel.voetbalapp.lib.model.Match;
import com.evverel.voetbalapp.lib.model.MatchDetails;
import com.evverel.voetbalapp.lib.model.MatchEvent;
import com.evverel.voetbalapp.lib.model.Substitution;
import com.evverel.voetbalapp.lib.util.AsyncLoader;
import com.evverel.voetbalapp.lib.util.IterablePair;
import com.evverel.voetbalapp.lib.util.OneTimeMessageHelper;
import com.evverel.voetbalapp.lib.util.Pair;
import com.evverel.voetbalapp.lib.util.UIUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own loader callback for MatchDetails and as the activity's data-change listener, so
 * a reload can be started from outside the fragment.
 */
public class MatchDetailsFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<MatchDetails>, BaseActivity.OnDataChangedListener {
    /**
     * The caller must put an int match id under this key in the arguments Bundle; onCreateLoader
     * reads it with getInt, so a missing key gives id 0.
     */
    public final static String ARGUMENT_MATCH_ID = "match_id";
    private View mRootView;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    /**
     * Pager pages are inflated once in onCreateView; mLineUpView stays null when line-ups are not
     * supported, and only the two-page adapter ever touches it.
     */
    private View mMatchEventsView;
    private View mLineUpView;
    private MatchDetailsActivity mCallbackActivity;
    /**
     * Set in onCreate before any view exists, because onCreateView, onActivityCreated and
     * onLoadFinished all branch on it and must agree on whether the second page exists.
     */
    private boolean mLineupsSupported;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        this.mCallbackActivity = (MatchDetailsActivity) activity;
        // Paired with the unregister call in onDetach, so the activity never calls back into a
        // detached fragment.
        this.mCallbackActivity.registerOnDataChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCallbackActivity != null) {
            mCallbackActivity.unregisterOnDataChangedListener(this);
            this.mCallbackActivity = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLineupsSupported = BaseApplication.getConfig().lineupsSupported();
        if (mLineupsSupported) {
            OneTimeMessageHelper messageHelper = new OneTimeMessageHelper(
                    getActivity());
            // The slide hint is requested only when the pager will have a second page to swipe to.
            messageHelper.showMessageSlideMatchDetails();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_match_details,
                container, false);
        this.mViewPager = (ViewPager) mRootView.findViewById(R.id.viewPager);
        // Inflated without a parent because the pager adapter adds it to the ViewPager itself in
        // instantiateItem; attaching it here would give the view two parents.
        mMatchEventsView = inflater.inflate(R.layout.fragment_match_events,
                null, false);
        if (mLineupsSupported) {
            mLineUpView = inflater.inflate(R.layout.fragment_line_up, null,
                    false);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the activity to show its refresh state before the first load is started below.
        this.mCallbackActivity.showRefresh();
        if (mLineupsSupported) {
            // Two-page adapter: position 0 is the events view and 1 the line-up view. The same
            // view objects are reused, so destroyItem must remove them from the pager before
            // instantiateItem can add them again.
            this.mAdapter = new PagerAdapter() {
                @Override
                public Object instantiateItem(View collection, int position) {
                    View view = null;

                    switch (position) {
                        case 0:
                            view = mMatchEventsView;
                            break;
                        case 1:
                            view = mLineUpView;
                            break;
                        // With a count of 2 this branch is not reached; it falls back to the
                        // events view.
                        default:
                            view = mMatchEventsView;
                            break;
                    }

                    ((ViewPager) collection).addView(view);
                    return view;
                }

                @Override
                public void destroyItem(View collection, int position, Object view) {
                    ((ViewPager) collection).removeView((View) view);
                }

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page object is the view itself, so identity comparison is how the pager
                    // matches a page to its view.
                    return view == object;
                }
            };
        } else {
            // Single-page adapter for when line-ups are off; every position maps to the events
            // view.
            this.mAdapter = new PagerAdapter() {
                @Override
                public Object instantiateItem(View collection, int position) {
                    View view = null;

                    switch (position) {
                        case 0:
                            view = mMatchEventsView;
                            break;
                        default:
                            view = mMatchEventsView;
                            break;
                    }

                    ((ViewPager) collection).addView(view);
                    return view;
                }

                @Override
                public void destroyItem(View collection, int position, Object view) {
                    ((ViewPager) collection).removeView((View) view);
                }

                @Override
                public int getCount() {
                    return 1;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            };
        }
        this.mViewPager.setAdapter(this.mAdapter);
        // initLoader reuses an existing loader with id 0 across configuration changes instead of
        // reloading; the arguments Bundle carries the match id to onCreateLoader.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void onDataChanged() {
        // restartLoader drops the current loader's result and loads again with the same arguments,
        // so changed data in the database is read afresh.
        getLoaderManager().restartLoader(0, getArguments(), this);
    }

    @Override
    public Loader<MatchDetails> onCreateLoader(int id, Bundle arguments) {
        // Requires non-null arguments; getArguments() is passed straight through from initLoader
        // and restartLoader.
        int matchId = arguments.getInt(ARGUMENT_MATCH_ID);
        return new MatchDetailsLoader(getActivity(), matchId);
    }

    @Override
    public void onLoadFinished(Loader<MatchDetails> loader,
                               final MatchDetails matchDetails) {
        // When both team names are null the whole update is skipped and the previous display stays
        // as it was.
        if (matchDetails.getHomeTeam() != null
                || matchDetails.getAwayTeam() != null) {

            TextView tvHomeTeam = (TextView) mRootView
                    .findViewById(R.id.homeClub);
            TextView tvAwayTeam = (TextView) mRootView
                    .findViewById(R.id.awayClub);
            TextView tvResult = (TextView) mRootView.findViewById(R.id.result);
            TextView tvStatus = (TextView) mRootView.findViewById(R.id.status);
            TextView tvStatusExtraMessage = (TextView) mRootView.findViewById(R.id.statusExtraMessage);

            String result = matchDetails.getResultCurrent();
            if (!TextUtils.isEmpty(result)) {
                // Each hyphen becomes a spaced colon, e.g. "2-1" becomes "2 : 1"; an empty or null
                // result is passed through unchanged.
                result = result.replace("-", " : ");
            }

            tvHomeTeam.setText(matchDetails.getHomeTeam());
            tvAwayTeam.setText(matchDetails.getAwayTeam());
            tvResult.setText(result);
            tvStatus.setText(UIUtils.getMatchStatusString(getActivity(), matchDetails));

            String statusExtraText = UIUtils.getMatchStatusExtraMessageString(getActivity(), matchDetails);
            // An empty text hides the view, so a message of an earlier load does not stay.
            if (!TextUtils.isEmpty(statusExtraText)) {
                tvStatusExtraMessage.setVisibility(View.VISIBLE);
                tvStatusExtraMessage.setText(statusExtraText);
            } else {
                tvStatusExtraMessage.setVisibility(View.GONE);
            }

            // Outside league mode, penalty shootout goals are removed from the list
            List<MatchEvent> matchEvents = matchDetails.getMatchEvents();
            // Removal goes through the iterator because removing inside a for-each loop would
            // throw ConcurrentModificationException; the list from the model is changed in place
            // and then shown.
            if (!BaseApplication.getConfig().isLeague()) {
                for (Iterator<MatchEvent> iter = matchEvents.iterator(); iter
                        .hasNext(); ) {
                    MatchEvent matchEvent = iter.next();
                    if (matchEvent instanceof Goal) {
                        Goal goal = (Goal) matchEvent;
                        if (Match.Period.fromString(goal.getPeriod()) == Match.Period.PENALTIES) {
                            iter.remove();
                        }
                    }
                }
            }

            ListView listView = (ListView) mMatchEventsView
                    .findViewById(android.R.id.list);
            // A new adapter is built on every load. Each row has a home and an away column, and
            // only the side of the team that owns the event is filled.
            ArrayAdapter<MatchEvent> adapter = new ArrayAdapter<MatchEvent>(
                    getActivity(), R.layout.list_item_matchevent, matchEvents) {
                @Override
                public View getView(int position, View convertView,
                                    ViewGroup parent) {
                    View view;

                    LayoutInflater inflater = LayoutInflater
                            .from(getActivity());
                    // A recycled row may still hold another event's text and icons, which is why
                    // both sides are fully rewritten further down.
                    if (convertView == null) {
                        view = inflater.inflate(R.layout.list_item_matchevent,
                                null);
                    } else {
                        view = convertView;
                    }

                    TextView homeDescription = (TextView) view
                            .findViewById(R.id.homeDescription);
                    TextView homeIcon = (TextView) view
                            .findViewById(R.id.homeIcon);
                    TextView awayDescription = (TextView) view
                            .findViewById(R.id.awayDescription);
                    TextView awayIcon = (TextView) view
                            .findViewById(R.id.awayIcon);

                    MatchEvent matchEvent = getItem(position);
                    // Trimmed first, so the labels added below start on clean new lines.
                    String text = matchEvent.getText().trim();

                    if (matchEvent instanceof Goal) {
                        Goal goal = (Goal) matchEvent;
                        // Own goal and penalty labels can both be added, each on its own line,
                        // e.g. text "Smith" with a penalty becomes "Smith\n(" plus the penalty
                        // string plus ")".
                        if (goal.isOwnGoal()) {
                            text += "\n(" + getActivity().getString(R.string.own_goal) + ")";
                        }
                        if (goal.isPenalty()) {
                            text += "\n(" + getActivity().getString(R.string.penalty) + ")";
                        }
                    }

                    Spannable description = null;
                    // Substitution text must hold a newline: the part before the first newline is
                    // colored red and the rest green. For "A\nB", newlineIndex is 1, so red covers
                    // [0,1) and green covers [2,3).
                    if (matchEvent instanceof Substitution) {
                        description = new SpannableString(text);
                        int newlineIndex = description.toString().indexOf("\n");
                        description.setSpan(new ForegroundColorSpan(Color.rgb(205, 0, 0)), 0, newlineIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        description.setSpan(new ForegroundColorSpan(Color.rgb(0, 205, 0)), newlineIndex + 1, description.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        description = new SpannableString(text);
                    }

                    // Home events show the minute and the icon to the right of it in the home
                    // column; away events mirror this with the icon on the left. The other column
                    // is cleared because rows are recycled.
                    if (matchEvent.isHomeTeamEvent()) {
                        homeDescription.setText(description,
                                TextView.BufferType.SPANNABLE);
                        // The minute gets an apostrophe, e.g. 45 is shown as "45'".
                        homeIcon.setText(matchEvent.getMinute() + "\'");
                        homeIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                matchEvent.getIconResource(), 0);
                        awayDescription.setText("");
                        awayIcon.setText("");
                        awayIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                0, 0);
                    } else {
                        homeDescription.setText("");
                        homeIcon.setText("");
                        homeIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                0, 0);
                        awayDescription.setText(description,
                                TextView.BufferType.SPANNABLE);
                        awayIcon.setText(matchEvent.getMinute() + "\'");
                        awayIcon.setCompoundDrawablesWithIntrinsicBounds(
                                matchEvent.getIconResource(), 0, 0, 0);
                    }

                    return view;
                }
            };
            listView.setAdapter(adapter);

            // The line-up list is one MergeAdapter that chains items in order: coach row,
            // formation row, starters heading, starter pairs, bench heading, bench pairs.
            if (mLineupsSupported) {
                LayoutInflater inflater = LayoutInflater
                        .from(getActivity());
                MergeAdapter mergeAdapter = new MergeAdapter();

                ////////////////////////////
                // COACH
                ////////////////////////////
                View coachView = inflater.inflate(
                        R.layout.list_item_line_up_label_row, null);
                TextView coachLabelLeft = (TextView) coachView
                        .findViewById(R.id.labelLeft);
                TextView coachLabelRight = (TextView) coachView
                        .findViewById(R.id.labelRight);
                // The left and right columns get the same label; only the values below differ per
                // team.
                coachLabelLeft.setText(getActivity().getString(R.string.coach)
                        + ":");
                coachLabelRight.setText(getActivity().getString(R.string.coach)
                        + ":");

                TextView coachTextLeft = (TextView) coachView
                        .findViewById(R.id.textLeft);
                TextView coachTextRight = (TextView) coachView
                        .findViewById(R.id.textRight);

                // A null or empty coach name falls back to the "unknown" string; formation values
                // below have no such fallback.
                coachTextLeft.setText(TextUtils.isEmpty(matchDetails
                        .getCoachHomeTeam()) ? getActivity().getString(
                        R.string.unknown) : matchDetails.getCoachHomeTeam());
                coachTextRight.setText(TextUtils.isEmpty(matchDetails
                        .getCoachAwayTeam()) ? getActivity().getString(
                        R.string.unknown) : matchDetails.getCoachAwayTeam());

                mergeAdapter.addView(coachView);

                ////////////////////////////
                // FORMATION
                ////////////////////////////
                View formationView = inflater.inflate(
                        R.layout.list_item_line_up_label_row, null);
                TextView formationLabelLeft = (TextView) formationView
                        .findViewById(R.id.labelLeft);
                TextView formationLabelRight = (TextView) formationView
                        .findViewById(R.id.labelRight);
                formationLabelLeft.setText(getActivity().getString(
                        R.string.formation)
                        + ":");
                formationLabelRight.setText(getActivity().getString(
                        R.string.formation)
                        + ":");

                TextView formationTextLeft = (TextView) formationView
                        .findViewById(R.id.textLeft);
                TextView formationTextRight = (TextView) formationView
                        .findViewById(R.id.textRight);

                formationTextLeft.setText(matchDetails.getFormationHomeTeam());
                formationTextRight.setText(matchDetails.getFormationAwayTeam());

                mergeAdapter.addView(formationView);

                ////////////////////////////
                // START
                ////////////////////////////
                View starterHeading = inflater.inflate(
                        R.layout.list_item_line_up_heading, null);
                TextView startersHeadingText = (TextView) starterHeading
                        .findViewById(R.id.text);
                startersHeadingText.setText(getActivity().getString(
                        R.string.starters));
                mergeAdapter.addView(starterHeading);

                List<LineUp> homeTeamStarters = matchDetails
                        .getLineUpStartingHomeTeam();
                List<LineUp> awayTeamStarters = matchDetails
                        .getLineUpStartingAwayTeam();
                IterablePair<LineUp, LineUp> startersPairs = new IterablePair<LineUp, LineUp>(
                        homeTeamStarters, awayTeamStarters);
                // The pairs are copied into a List because ArrayAdapter takes a List, not an
                // Iterable.
                List<Pair<LineUp, LineUp>> startersPairList = new ArrayList<Pair<LineUp, LineUp>>();
                for (Pair<LineUp, LineUp> pair : startersPairs) {
                    startersPairList.add(pair);
                }
                mergeAdapter.addAdapter(getLineUpAdapter(startersPairList));

                ////////////////////////////
                // BENCH
                ////////////////////////////
                View benchHeading = inflater.inflate(
                        R.layout.list_item_line_up_heading, null);
                TextView benchHeadingText = (TextView) benchHeading
                        .findViewById(R.id.text);
                benchHeadingText.setText(getActivity()
                        .getString(R.string.bench));
                mergeAdapter.addView(benchHeading);

                List<LineUp> homeTeamBench = matchDetails
                        .getLineUpBenchHomeTeam();
                List<LineUp> awayTeamBench = matchDetails
                        .getLineUpBenchAwayTeam();
                IterablePair<LineUp, LineUp> benchPairs = new IterablePair<LineUp, LineUp>(
                        homeTeamBench, awayTeamBench);
                List<Pair<LineUp, LineUp>> benchPairList = new ArrayList<Pair<LineUp, LineUp>>();
                for (Pair<LineUp, LineUp> pair : benchPairs) {
                    benchPairList.add(pair);
                }
                mergeAdapter.addAdapter(getLineUpAdapter(benchPairList));

                // The local listView is reused and now points at the list on the line-up page.
                listView = (ListView) mLineUpView.findViewById(android.R.id.list);
                listView.setAdapter(mergeAdapter);
            }
        }
    }

    /**
     * Builds a row adapter over home/away player pairs: the home player goes in the left cell and
     * the away player in the right, each as name plus shirt number, e.g. name "Jansen" with shirt
     * 9 shows "Jansen (9)". A null side is set to an empty string, so a recycled row shows no
     * stale name.
     */
    private ArrayAdapter<Pair<LineUp, LineUp>> getLineUpAdapter(
            List<Pair<LineUp, LineUp>> lineUpPairs) {
        ArrayAdapter<Pair<LineUp, LineUp>> lineUpAdapter = new ArrayAdapter<Pair<LineUp, LineUp>>(
                getActivity(), R.layout.list_item_line_up, lineUpPairs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                if (convertView == null) {
                    view = inflater.inflate(R.layout.list_item_line_up, null);
                } else {
                    view = convertView;
                }

                TextView playerHomeTextView = (TextView) view
                        .findViewById(R.id.playerHome);
                TextView playerAwayTextView = (TextView) view
                        .findViewById(R.id.playerAway);
                Pair<LineUp, LineUp> players = getItem(position);
                LineUp playerHome = players.first();
                LineUp playerAway = players.second();
                if (playerHome != null) {
                    playerHomeTextView.setText(playerHome.getName() + " ("
                            + playerHome.getShirtNumber() + ")");
                } else {
                    playerHomeTextView.setText("");
                }
                if (playerAway != null) {
                    playerAwayTextView.setText(playerAway.getName() + " ("
                            + playerAway.getShirtNumber() + ")");
                } else {
                    playerAwayTextView.setText("");
                }
                return view;
            }
        };
        return lineUpAdapter;
    }

    /**
     * Left empty; the adapters set in onLoadFinished keep their own lists from the last delivered
     * result.
     */
    @Override
    public void onLoaderReset(Loader<MatchDetails> loader) {
    }

    /**
     * Static, so the loader holds only a context and the match id and no reference to the
     * fragment.
     */
    public static class MatchDetailsLoader extends AsyncLoader<MatchDetails> {
        private int mMatchId;

        public MatchDetailsLoader(Context context, int matchId) {
            super(context);
            this.mMatchId = matchId;
        }

        @Override
        public MatchDetails loadInBackground() {
            DatabaseAdapter adapter = DatabaseAdapter.getInstance();
            // onLoadFinished calls getters on the result directly, so it expects a non-null
            // MatchDetails here.
            return adapter.getMatchDetails(mMatchId);
        }
    }

}
