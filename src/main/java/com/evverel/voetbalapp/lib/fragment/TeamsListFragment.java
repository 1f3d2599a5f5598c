/*
 * Lists team names from the database and opens the team pager at the tapped row. The adapter
 * starts empty and TeamsLoader fills it off the main thread. Whenever the host TeamsActivity
 * reports changed data, the loader is restarted so the list is read again. The fragment registers
 * as a data listener on attach and unregisters on detach, so the registration lasts only while it
 * is attached.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.BaseActivity;
import com.evverel.voetbalapp.lib.activity.TeamActivity;
import com.evverel.voetbalapp.lib.activity.TeamsActivity;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.model.Team;
import com.evverel.voetbalapp.lib.util.AsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class TeamsListFragment extends ListFragment implements BaseActivity.OnDataChangedListener, LoaderManager.LoaderCallbacks<List<Team>> {

	private TeamsActivity mCallbackActivity;
	
	private ArrayAdapter<Team> mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbackActivity = (TeamsActivity)activity;
		// Pairs with the unregister call in onDetach.
		mCallbackActivity.registerOnDataChangedListener(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(mCallbackActivity != null) {
			mCallbackActivity.unregisterOnDataChangedListener(this);
			mCallbackActivity = null;
		}
			
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created once here with an empty list and kept for the fragment's life. onLoadFinished
		// refills this same instance instead of replacing it.
		mAdapter = new TeamsAdapter(getActivity(), R.layout.list_item_teams, new ArrayList<Team>());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mCallbackActivity.showRefresh();
		
		setListAdapter(mAdapter);
		
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// Start the TeamActivity
		
		Intent intent = new Intent(getActivity(), TeamActivity.class);
		// The row index becomes the starting page in TeamPagerFragment.
		intent.putExtra(TeamPagerFragment.ARGUMENT_POSITION, position);
		getActivity().startActivity(intent);
		// Zero for both animations switches to the new screen with no transition.
		getActivity().overridePendingTransition(0, 0);
	}
	
	@Override
	public void onDataChanged() {
		// restartLoader drops the current load, whether it is running or finished, and starts a
		// new TeamsLoader, which reads the teams again.
		getLoaderManager().restartLoader(0, getArguments(), this);
	}

	@Override
	public Loader<List<Team>> onCreateLoader(int id, Bundle arguments) {
		return new TeamsLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<Team>> loader, List<Team> teams) {
		// Replaces the whole contents with the new result, so an empty result leaves an empty
		// list. Each add notifies the list view by default.
		mAdapter.clear();
		
		for(Team team : teams) {
			mAdapter.add(team);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Team>> loader) { }
	
	private static class TeamsAdapter extends ArrayAdapter<Team> {
		
		public TeamsAdapter(Context context, int textViewResourceId, List<Team> objects) {
			super(context, textViewResourceId, objects);
		}
		
		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View view = inflater.inflate(R.layout.list_item_teams, null, false);
			
			TextView nameTextView = (TextView)view.findViewById(R.id.name);
			
			Team team = getItem(position);
			
			nameTextView.setText(team.getName());
			
			return view;
		}
		
	}
	
	public static class TeamsLoader extends AsyncLoader<List<Team>> {

		public TeamsLoader(Context context) {
			super(context);
		}

		@Override
		public List<Team> loadInBackground() {
			// Runs on a background thread and returns the teams from the shared DatabaseAdapter
			// instance.
			return DatabaseAdapter.getInstance().getTeams();
		}

	}

}
