/*
 * Shows the league table on three swipeable pages, total, home and away, and updates the
 * activity's subtitle to match the visible page. RankingLoader fetches the rankings from
 * DatabaseAdapter. onLoadFinished then fills the total page in the order the loader returned. It
 * builds the home and away pages from cloned lists re-sorted on home or away figures. Each page
 * has its own ArrayAdapter that renders one row per team with position, games, wins, draws,
 * losses, points and goal difference. The fragment registers with its RankingActivity host as a
 * data-changed listener, and every notification restarts the loader so all three pages are
 * rebuilt.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.BaseActivity;
import com.evverel.voetbalapp.lib.activity.RankingActivity;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.model.Ranking;
import com.evverel.voetbalapp.lib.util.AsyncLoader;
import com.evverel.voetbalapp.lib.util.ListUtils;
import com.evverel.voetbalapp.lib.util.OneTimeMessageHelper;
import com.evverel.voetbalapp.lib.util.RankingResultFormatter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Page order is fixed: 0 is total, 1 is home, 2 is away, both in the pager adapter and in the
 * subtitle listener.
 */
public class RankingFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Ranking>>,
		BaseActivity.OnDataChangedListener {

	/**
	 * The pager is the only view taken from the inflated layout; the three page containers below
	 * are built separately and added to it on demand.
	 */
	private ViewPager mViewPager;
	private ViewGroup mTotalView;
	private ListView mTotalListView;
	private ViewGroup mHomeView;
	private ListView mHomeListView;
	private ViewGroup mAwayView;
	private ListView mAwayListView;
	private PagerAdapter mAdapter;
	/**
	 * Root of the inflated fragment layout, holding the pager.
	 */
	private View mRootView;
	private RankingActivity mCallbackActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a RankingActivity host is supported; any other activity makes this cast throw
		// ClassCastException.
		mCallbackActivity = (RankingActivity) activity;
		mCallbackActivity.registerOnDataChangedListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Guards against onDetach running without a completed onAttach.
		if (mCallbackActivity != null) {
			mCallbackActivity.unregisterOnDataChangedListener(this);
			mCallbackActivity = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OneTimeMessageHelper oneTimeMessageHelper = new OneTimeMessageHelper(getActivity());
		oneTimeMessageHelper.showMessageSlideRanking();
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated into the container but not attached, since the fragment manager adds the
		// returned view itself.
		mRootView = inflater.inflate(R.layout.fragment_ranking, container, false);

		mViewPager = (ViewPager) mRootView.findViewById(R.id.viewPager);

		// Each page is inflated with no parent so it stays detached until the pager adds it in
		// instantiateItem.
		mTotalView = (ViewGroup) inflater.inflate(R.layout.fragment_ranking_list, null, false);
		// The list is created in code and sized to fill its page container.
		mTotalListView = new ListView(getActivity());
		mTotalListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mTotalView.addView(mTotalListView);

		mHomeView = (ViewGroup) inflater.inflate(R.layout.fragment_ranking_list, null, false);
		mHomeListView = new ListView(getActivity());
		mHomeListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mHomeView.addView(mHomeListView);

		mAwayView = (ViewGroup) inflater.inflate(R.layout.fragment_ranking_list, null, false);
		mAwayListView = new ListView(getActivity());
		mAwayListView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mAwayView.addView(mAwayListView);

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mCallbackActivity is set in onAttach, which always runs before onActivityCreated.
		mCallbackActivity.showRefresh();

		// The three page views live for the whole view lifetime and are reused each time a page is
		// instantiated.
		mAdapter = new PagerAdapter() {

			@Override
			public int getCount() {
				// Fixed at three pages whether or not rankings have loaded.
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view doubles as its own key object, so identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(View collection, int position) {
				View view;
				// Positions outside 0 to 2 fall back to the total page.
				switch (position) {
				case 0:
					view = mTotalView;
					break;
				case 1:
					view = mHomeView;
					break;
				case 2:
					view = mAwayView;
					break;
				default:
					view = mTotalView;
				}
				((ViewPager) collection).addView(view);
				return view;
			}

			@Override
			public void destroyItem(View collection, int position, Object view) {
				((ViewPager) collection).removeView((View) view);
			}
		};

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

				// Looks up the subtitle in the activity's view tree, so the host layout must
				// contain R.id.subtitle.
				TextView textView = (TextView) getActivity().findViewById(R.id.subtitle);
				switch (position) {
				case 0:
					textView.setText(getActivity().getString(R.string.total));
					break;
				case 1:
					textView.setText(getActivity().getString(R.string.home));
					break;
				case 2:
					textView.setText(getActivity().getString(R.string.away));
					break;
				default:
					textView.setText(getActivity().getString(R.string.total));
					break;
				}
			}
		});

		// Loader id 0 is the only loader; initLoader reuses an existing one with that id rather
		// than loading again.
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	@Override
	public void onDataChanged() {
		// Restarting discards the current loader and creates a fresh one via onCreateLoader, so
		// the next result rebuilds all three pages.
		getLoaderManager().restartLoader(0, getArguments(), this);
	}

	@Override
	public Loader<List<Ranking>> onCreateLoader(int id, Bundle arguments) {
		return new RankingLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<Ranking>> loader, List<Ranking> ranking) {
		// The total page keeps the order the database returned; no sort is applied here.
		mTotalListView.setAdapter(getRankingTotalAdapter(ranking));

		// Sorting happens on the result of ListUtils.clone, not on the list the total adapter
		// holds.
		List<Ranking> homeRanking = ListUtils.clone(ranking);
		// Ordering is descending by home points, then home goal difference, then home goals
		// scored, then home games played, and finally team name ascending. For example, with 10
		// points each, a team with difference +5 comes before one with +3. A result of 1 puts lhs
		// after rhs.
		Collections.sort(homeRanking, new Comparator<Ranking>() {
			@Override
			public int compare(Ranking lhs, Ranking rhs) {
				int result = -1;
				if (lhs.getHomePoints() == rhs.getHomePoints()) {
					if (lhs.getHomeSaldo() == rhs.getHomeSaldo()) {
						if (lhs.getHomeGoalsFor() == rhs.getHomeGoalsFor()) {
							if (lhs.getHomePlayed() == rhs.getHomePlayed()) {
								result = lhs.getTeam().compareTo(rhs.getTeam());
							} else {
								result = lhs.getHomePlayed() < rhs.getHomePlayed() ? 1 : -1;
							}
						} else {
							result = lhs.getHomeGoalsFor() < rhs.getHomeGoalsFor() ? 1 : -1;
						}
					} else {
						result = lhs.getHomeSaldo() < rhs.getHomeSaldo() ? 1 : -1;
					}
				} else {
					// Example: lhs on 10 points and rhs on 12 gives 1, so the team with 12 is
					// listed first.
					result = lhs.getHomePoints() < rhs.getHomePoints() ? 1 : -1;
				}
				return result;
			}
		});
		mHomeListView.setAdapter(getRankingHomeAdapter(homeRanking));

		List<Ranking> awayRanking = ListUtils.clone(ranking);
		// Same ordering as the home sort, but using the away points, goal difference, goals scored
		// and games played.
		Collections.sort(awayRanking, new Comparator<Ranking>() {
			@Override
			public int compare(Ranking lhs, Ranking rhs) {
				int result = -1;
				if (lhs.getAwayPoints() == rhs.getAwayPoints()) {
					if (lhs.getAwaySaldo() == rhs.getAwaySaldo()) {
						if (lhs.getAwayGoalsFor() == rhs.getAwayGoalsFor()) {
							if (lhs.getAwayPlayed() == rhs.getAwayPlayed()) {
								result = lhs.getTeam().compareTo(rhs.getTeam());
							} else {
								result = lhs.getAwayPlayed() < rhs.getAwayPlayed() ? 1 : -1;
							}
						} else {
							result = lhs.getAwayGoalsFor() < rhs.getAwayGoalsFor() ? 1 : -1;
						}
					} else {
						result = lhs.getAwaySaldo() < rhs.getAwaySaldo() ? 1 : -1;
					}
				} else {
					result = lhs.getAwayPoints() < rhs.getAwayPoints() ? 1 : -1;
				}
				return result;
			}
		});
		mAwayListView.setAdapter(getRankingAwayAdapter(awayRanking));

	}

	/**
	 * The adapters keep their lists; they are replaced only when the next load finishes.
	 */
	@Override
	public void onLoaderReset(Loader<List<Ranking>> loader) {
	}

	/**
	 * Builds the adapter for the total page, drawing each row from the team's overall figures plus
	 * its latest result when one is set.
	 */
	private ArrayAdapter<Ranking> getRankingTotalAdapter(List<Ranking> ranking) {
		return new ArrayAdapter<Ranking>(getActivity(), R.layout.list_item_ranking, ranking) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = null;
				// Reuses a recycled row when the list offers one; otherwise a new row is inflated
				// with no parent.
				if (convertView == null) {
					view = inflater.inflate(R.layout.list_item_ranking, null, false);
				} else {
					view = convertView;
				}

				Ranking ranking = getItem(position);
				TextView positionTextView = (TextView) view.findViewById(R.id.position);
				TextView teamTextView = (TextView) view.findViewById(R.id.team);
				TextView playedTextView = (TextView) view.findViewById(R.id.played);
				TextView winsTextView = (TextView) view.findViewById(R.id.wins);
				TextView drawsTextView = (TextView) view.findViewById(R.id.draws);
				TextView lossesTextView = (TextView) view.findViewById(R.id.losses);
				TextView pointsTextView = (TextView) view.findViewById(R.id.points);
				TextView saldoTextView = (TextView) view.findViewById(R.id.saldo);

				// For difference 5 with 20 scored and 15 conceded, this builds "5", a line break,
				// then an indented small italic "(20 - 15)". The sign step below makes it "+5".
				String saldo = ranking.getTotalSaldo() + "<br>&nbsp; &nbsp;<small><em>("
						+ ranking.getTotalGoalsFor() + " - " + ranking.getTotalGoalsAgainst()
						+ ")</em></small>";

				// Only positive differences get a plus; zero shows as "0" and negatives already
				// carry their minus sign.
				if (ranking.getTotalSaldo() > 0) {
					saldo = "+" + saldo;
				}

				String team = ranking.getTeam();
				// A result line is appended under the team name only when the result string is
				// non-empty. RankingResultFormatter turns it into the displayed text.
				if (!TextUtils.isEmpty(ranking.getResult())) {
					RankingResultFormatter formatter = new RankingResultFormatter(getActivity());
					team += "<br><small><em>(" + formatter.formatResult(ranking.getResult())
							+ ")</em></small>";
				}

				// Positions are the row index plus one, so the first row shows "1.".
				positionTextView.setText((position + 1) + ".");
				teamTextView.setText(Html.fromHtml(team));
				playedTextView.setText(String.valueOf(ranking.getTotalPlayed()));
				winsTextView.setText(String.valueOf(ranking.getTotalWins()));
				drawsTextView.setText(String.valueOf(ranking.getTotalDraws()));
				lossesTextView.setText(String.valueOf(ranking.getTotalLosses()));
				pointsTextView.setText(String.valueOf(ranking.getTotalPoints()));
				saldoTextView.setText(Html.fromHtml(saldo));

				return view;
			}
		};
	}

	/**
	 * Same row layout as the total page, but filled from the home figures, and with no result line
	 * under the team name.
	 */
	private ArrayAdapter<Ranking> getRankingHomeAdapter(List<Ranking> ranking) {
		return new ArrayAdapter<Ranking>(getActivity(), R.layout.list_item_ranking, ranking) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = null;
				if (convertView == null) {
					view = inflater.inflate(R.layout.list_item_ranking, null, false);
				} else {
					view = convertView;
				}

				Ranking ranking = getItem(position);
				TextView positionTextView = (TextView) view.findViewById(R.id.position);
				TextView teamTextView = (TextView) view.findViewById(R.id.team);
				TextView playedTextView = (TextView) view.findViewById(R.id.played);
				TextView winsTextView = (TextView) view.findViewById(R.id.wins);
				TextView drawsTextView = (TextView) view.findViewById(R.id.draws);
				TextView lossesTextView = (TextView) view.findViewById(R.id.losses);
				TextView pointsTextView = (TextView) view.findViewById(R.id.points);
				TextView saldoTextView = (TextView) view.findViewById(R.id.saldo);

				// Same goal-difference text as the total row, built from the home goals.
				String saldo = ranking.getHomeSaldo() + "<br>&nbsp; &nbsp;<small><em>("
						+ ranking.getHomeGoalsFor() + " - " + ranking.getHomeGoalsAgainst()
						+ ")</em></small>";

				if (ranking.getHomeSaldo() > 0) {
					saldo = "+" + saldo;
				}

				positionTextView.setText((position + 1) + ".");
				teamTextView.setText(Html.fromHtml(ranking.getTeam()));
				playedTextView.setText(String.valueOf(ranking.getHomePlayed()));
				winsTextView.setText(String.valueOf(ranking.getHomeWins()));
				drawsTextView.setText(String.valueOf(ranking.getHomeDraws()));
				lossesTextView.setText(String.valueOf(ranking.getHomeLosses()));
				pointsTextView.setText(String.valueOf(ranking.getHomePoints()));
				saldoTextView.setText(Html.fromHtml(saldo));

				return view;
			}
		};
	}

	/**
	 * Same row layout as the total page, but filled from the away figures, and with no result line
	 * under the team name.
	 */
	private ArrayAdapter<Ranking> getRankingAwayAdapter(List<Ranking> ranking) {
		return new ArrayAdapter<Ranking>(getActivity(), R.layout.list_item_ranking, ranking) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View view = null;
				if (convertView == null) {
					view = inflater.inflate(R.layout.list_item_ranking, null, false);
				} else {
					view = convertView;
				}

				Ranking ranking = getItem(position);
				TextView positionTextView = (TextView) view.findViewById(R.id.position);
				TextView teamTextView = (TextView) view.findViewById(R.id.team);
				TextView playedTextView = (TextView) view.findViewById(R.id.played);
				TextView winsTextView = (TextView) view.findViewById(R.id.wins);
				TextView drawsTextView = (TextView) view.findViewById(R.id.draws);
				TextView lossesTextView = (TextView) view.findViewById(R.id.losses);
				TextView pointsTextView = (TextView) view.findViewById(R.id.points);
				TextView saldoTextView = (TextView) view.findViewById(R.id.saldo);

				// Same goal-difference text as the total row, built from the away goals.
				String saldo = ranking.getAwaySaldo() + "<br>&nbsp; &nbsp;<small><em>("
						+ ranking.getAwayGoalsFor() + " - " + ranking.getAwayGoalsAgainst()
						+ ")</em></small>";

				if (ranking.getAwaySaldo() > 0) {
					saldo = "+" + saldo;
				}

				positionTextView.setText((position + 1) + ".");
				teamTextView.setText(Html.fromHtml(ranking.getTeam()));
				playedTextView.setText(String.valueOf(ranking.getAwayPlayed()));
				winsTextView.setText(String.valueOf(ranking.getAwayWins()));
				drawsTextView.setText(String.valueOf(ranking.getAwayDraws()));
				lossesTextView.setText(String.valueOf(ranking.getAwayLosses()));
				pointsTextView.setText(String.valueOf(ranking.getAwayPoints()));
				saldoTextView.setText(Html.fromHtml(saldo));

				return view;
			}
		};
	}

	/**
	 * Loads the whole ranking list off the main thread from the shared DatabaseAdapter instance.
	 */
	public static class RankingLoader extends AsyncLoader<List<Ranking>> {
		public RankingLoader(Context context) {
			super(context);
		}

		@Override
		public List<Ranking> loadInBackground() {
			DatabaseAdapter databaseAdapter = DatabaseAdapter.getInstance();
			return databaseAdapter.getRanking();
		}
	}
}
