/*
 * Shows every team as a swipeable page, one TeamFragment per team, and opens on the page whose
 * index arrives in the arguments under ARGUMENT_POSITION. The pager first gets an empty adapter,
 * then TeamsLoader reads the teams from DatabaseAdapter off the main thread. onLoadFinished then
 * sets a new adapter with the real list and jumps to the page. The host must be a TeamActivity,
 * because onAttach casts to it and onActivityCreated calls it.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.TeamActivity;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.model.Team;
import com.evverel.voetbalapp.lib.util.AsyncLoader;
import com.evverel.voetbalapp.lib.util.OneTimeMessageHelper;

import java.util.ArrayList;
import java.util.List;

public class TeamPagerFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Team>>{
	
	/**
	 * Key for the zero-based page index. TeamsListFragment stores the tapped row index under it,
	 * so row and page match only while getTeams returns the teams in the same order both times.
	 */
	public static final String ARGUMENT_POSITION = "position";
	
	private TeamActivity mCallbackActivity;
	
	private ViewPager mViewPager;
	private PagerAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbackActivity = (TeamActivity)activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mCallbackActivity = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		OneTimeMessageHelper oneTimeMessageHelper = new OneTimeMessageHelper(getActivity());
		oneTimeMessageHelper.showMessageSlideTeam();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_pager, container, false);
		
		mViewPager = (ViewPager)view.findViewById(R.id.viewPager);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mCallbackActivity.hideRefresh();
		
		// Placeholder with zero pages so the pager has an adapter until the load finishes.
		mAdapter = new TeamsPagerAdapter(getFragmentManager(), new ArrayList<Team>());
		mViewPager.setAdapter(mAdapter);
		
		getLoaderManager().initLoader(0, getArguments(), this);
	}
	
	@Override
	public Loader<List<Team>> onCreateLoader(int id, Bundle arguments) {
		return new TeamsLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<Team>> loader, List<Team> teams) {
		// A new adapter is built around the loaded list, because getCount and getItem read only
		// the list the adapter was given.
		mAdapter = new TeamsPagerAdapter(getFragmentManager(), teams);
		mViewPager.setAdapter(mAdapter);
		
		// For example, a value of 3 opens the fourth team.
		mViewPager.setCurrentItem(getArguments().getInt(ARGUMENT_POSITION));
	}
	
	@Override
	public void onLoaderReset(Loader<List<Team>> loader) { }
	
	public static class TeamsPagerAdapter extends FragmentStatePagerAdapter {
		
		private List<Team> mTeams;

		public TeamsPagerAdapter(FragmentManager fm, List<Team> teams) {
			super(fm);
			mTeams = teams;
		}

		@Override
		public Fragment getItem(int position) {
			// Pages are built on demand from the team at that index. FragmentStatePagerAdapter
			// keeps only the saved state of pages that leave the screen.
			return TeamFragment.newInstance(mTeams.get(position));
		}

		@Override
		public int getCount() {
			return mTeams.size();
		}
		
	}
	
	public static class TeamsLoader extends AsyncLoader<List<Team>> {

		public TeamsLoader(Context context) {
			super(context);
		}

		@Override
		public List<Team> loadInBackground() {
			return DatabaseAdapter.getInstance().getTeams();
		}

	}

}
