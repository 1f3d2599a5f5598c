/*
 * Shows a ranked list of top scorers from a database cursor, with rank, name, team and goals in
 * each row. TopscorersLoader asks DatabaseAdapter for as many rows as the items_topscorers
 * preference sets, and onLoadFinished swaps that cursor into the adapter. When the host
 * TopscorersActivity reports changed data, the loader restarts and a fresh cursor replaces the old
 * one. onLoaderReset clears the adapter's cursor so the adapter no longer holds one the loader may
 * close.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.BaseActivity;
import com.evverel.voetbalapp.lib.activity.TopscorersActivity;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.util.SimpleCursorLoader;

public class TopscorersListFragment extends ListFragment implements BaseActivity.OnDataChangedListener, LoaderManager.LoaderCallbacks<Cursor> {

	private TopscorersActivity mCallbackActivity;
	
	private CursorAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbackActivity = (TopscorersActivity)activity;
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
		
		// Starts with no cursor and with auto-requery off, so rows appear only once the loader
		// delivers a cursor.
		mAdapter = new TopscorersAdapter(getActivity(), R.layout.list_item_topscorers, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_topscorers, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mCallbackActivity.showRefresh();
		
		setListAdapter(mAdapter);
		
		getLoaderManager().initLoader(0, getArguments(), this);
	}
	
	@Override
	public void onDataChanged() {
		getLoaderManager().restartLoader(0, getArguments(), this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		return new TopscorersLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the old cursor; the loader owns and closes the cursors it
		// delivers.
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
	
	private static class TopscorersAdapter extends ResourceCursorAdapter {
		
		/**
		 * -1 marks that the column indexes have not been looked up yet.
		 */
		protected int mPositionColumn = -1;
		protected int mNameColumn;
		protected int mTeamColumn;
		protected int mGoalsColumn;
		
		public TopscorersAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			// The indexes are looked up once, on the first bind, and reused for every later
			// cursor. Each cursor swapped in must therefore keep the same columns in the same
			// order.
			if(mPositionColumn == -1) {
				mPositionColumn = cursor.getColumnIndex("position");
				mNameColumn = cursor.getColumnIndex("name");
				mTeamColumn = cursor.getColumnIndex("team");
				mGoalsColumn = cursor.getColumnIndex("goals");
			}
			
			TextView positionTextView = (TextView)view.findViewById(R.id.position);
			TextView playerTextView = (TextView)view.findViewById(R.id.player);
			TextView goalsTextView =(TextView)view.findViewById(R.id.goals);
			
			// Any of the three views may be missing from the row layout, and a missing one is
			// skipped.
			if(positionTextView != null) {
				// A position of 3 is shown as "3.".
				positionTextView.setText(cursor.getString(mPositionColumn) + ".");
			}
			
			if(playerTextView != null) {
				String playerName = cursor.getString(mNameColumn);
				String playerTeam = cursor.getString(mTeamColumn);
				
				// Builds, for example, "Name<br><small><em>(Team)</em></small>", so the team
				// appears in small italics on the line under the name. The name and team strings
				// are inserted into the HTML as they are.
				playerTextView.setText(Html.fromHtml(playerName + "<br><small><em>" + "(" + playerTeam + ")" + "</em></small>"));
			}
			
			if(goalsTextView != null) {
				goalsTextView.setText(cursor.getString(mGoalsColumn));
			}
		}
		
	}
	
	public static class TopscorersLoader extends SimpleCursorLoader {
		
		public TopscorersLoader(Context context) {
			super(context);
		}
		
		@Override
		public Cursor loadInBackground() {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			// The preference is stored as a string. The default "20" gives 20 rows, and a value
			// that is not a whole number makes parseInt throw NumberFormatException.
			int amount = Integer.parseInt(preferences.getString("items_topscorers", "20"));
			
			return DatabaseAdapter.getInstance().getTopscorers(amount);
		}
		
	}

}
