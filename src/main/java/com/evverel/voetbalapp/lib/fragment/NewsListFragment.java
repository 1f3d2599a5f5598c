/*
 * Shows the stored news items in a list, one row per item with its title and publication time, and
 * opens NewsItemActivity when a row is tapped. The rows come from NewsItemsLoader, which reads how
 * many items to fetch from the default shared preferences and queries DatabaseAdapter. The cursor
 * it returns is handed to NewsItemAdapter through the loader callbacks. The fragment registers
 * with its NewsActivity host on attach and unregisters on detach. Each data-changed notification
 * restarts the loader, so the list re-queries the database.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.BaseActivity;
import com.evverel.voetbalapp.lib.activity.NewsActivity;
import com.evverel.voetbalapp.lib.activity.NewsItemActivity;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.util.SimpleCursorLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts both as the loader callback that feeds cursors to the adapter and as the host's
 * data-changed listener that triggers a reload.
 */
public class NewsListFragment extends ListFragment implements BaseActivity.OnDataChangedListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Created once in onCreate with no cursor; it only shows rows after onLoadFinished swaps one
	 * in.
	 */
	private CursorAdapter mAdapter;
	/**
	 * Set in onAttach and cleared in onDetach, so it is non-null for the whole attached lifetime,
	 * including onActivityCreated.
	 */
	private NewsActivity mCallbackActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a NewsActivity host is supported; any other activity makes this cast throw
		// ClassCastException.
		mCallbackActivity = (NewsActivity) activity;
		mCallbackActivity.registerOnDataChangedListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Guards against onDetach running without a completed onAttach, so unregister is never
		// called on null.
		if (mCallbackActivity != null) {
			mCallbackActivity.unregisterOnDataChangedListener(this);
			mCallbackActivity = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null cursor means an empty list until the loader delivers data.
		mAdapter = new NewsItemAdapter(getActivity(), R.layout.list_item_news, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Relies on onAttach having already run, which the fragment lifecycle guarantees before
		// onActivityCreated.
		mCallbackActivity.showRefresh();
		setListShown(true);

		setListAdapter(mAdapter);
		// Loader id 0 is the only loader here; initLoader reuses an existing loader with that id
		// instead of querying again.
		getLoaderManager().initLoader(0, getArguments(), this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), NewsItemActivity.class);
		// Only the row position is passed, not the row id or link.
		intent.putExtra("position", position);
		getActivity().startActivity(intent);
		// Zero for both animation resources starts the new activity with no transition animation.
		getActivity().overridePendingTransition(0, 0);

	}

	@Override
	public void onDataChanged() {
		// restartLoader drops the current loader and creates a fresh one through onCreateLoader,
		// so the new query sees the changed data.
		getLoaderManager().restartLoader(0, getArguments(), this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		return new NewsItemsLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor returns the old cursor without closing it; the loader keeps ownership of the
		// cursors it delivers.
		mAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor here keeps the adapter from reading a cursor the loader is about to
		// release.
		mAdapter.swapCursor(null);
	}

	private static class NewsItemAdapter extends ResourceCursorAdapter {

		protected int mTitleColumn;
		protected int mPublishedColumn;
		/**
		 * -1 marks that the column indexes have not been looked up yet; bindView resolves all
		 * three on the first row it binds.
		 */
		protected int mLinkColumn = -1;

		public NewsItemAdapter(Context context, int layout, Cursor c) {
			// The false flag turns off auto-requery; fresh data arrives only through the loader.
			super(context, layout, c, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The indexes are cached once, which assumes every cursor swapped in later has the
			// same column layout.
			if (mLinkColumn == -1) {
				mLinkColumn = cursor.getColumnIndex("link");
				mPublishedColumn = cursor.getColumnIndex("published");
				mTitleColumn = cursor.getColumnIndex("title");
			}

			// The item's link is stored as the row view's tag.
			view.setTag(cursor.getString(mLinkColumn));
			TextView dateTextView = (TextView) view.findViewById(R.id.date);
			TextView titleTextView = (TextView) view.findViewById(R.id.title);

			if (dateTextView != null) {
				// The published column is read as a long and passed to Date, which takes
				// milliseconds since the epoch.
				long timestamp = cursor.getLong(mPublishedColumn);
				Date date = new Date(timestamp);
				// Pattern gives the full weekday name, day of month, full month name and 24-hour
				// time, in the device's default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM HH:mm");
				dateTextView.setText(sdf.format(date));
			}
			if (titleTextView != null) {
				String title = cursor.getString(mTitleColumn);
				// Titles are parsed as HTML, so entities and simple tags in stored titles render
				// as formatted text.
				titleTextView.setText(Html.fromHtml(title));
			}
		}
	}

	public static class NewsItemsLoader extends SimpleCursorLoader {

		public NewsItemsLoader(Context context) {
			super(context);
		}

		@Override
		public Cursor loadInBackground() {
			// The preference is stored as a string, so it is parsed to an int; when it is unset
			// the default "20" yields twenty items.
			int count =
					Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext())
							.getString("items_news", "20"));
			return DatabaseAdapter.getInstance().getNewsItems(count);
		}
	}
}
