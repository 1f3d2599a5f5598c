/*
 * Shows stored news items in a swipeable pager, one NewsItemFragment per item, starting at the
 * position given in the arguments. A cursor loader reads a number of items, taken from
 * preferences, using a fixed column list. onLoadFinished swaps that cursor into a
 * CursorPagerAdapter and selects the start page. The column names match the argument keys
 * NewsItemFragment reads, and the host must be a NewsItemActivity.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.NewsItemActivity;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.util.CursorPagerAdapter;
import com.evverel.voetbalapp.lib.util.OneTimeMessageHelper;
import com.evverel.voetbalapp.lib.util.SimpleCursorLoader;

public class NewsItemPagerFragment extends Fragment implements
    LoaderManager.LoaderCallbacks<Cursor> {

    public static final String ARGUMENT_POSITION = "position";

    private ViewPager mViewPager;
    private CursorPagerAdapter<NewsItemFragment> mAdapter;
    private NewsItemActivity mCallbackActivity;
    /**
     * One projection array is shared by the loader query and the pager adapter, so both see the
     * same columns.
     */
    private String[] mProjection;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException unless the host is a NewsItemActivity, whose hideRefresh is
        // called once the activity is created.
        mCallbackActivity = (NewsItemActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbackActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProjection = new String[]{
             "published",
             "title",
             "description",
             "full_text",
             "image",
             "link",
             "source"
        };

        OneTimeMessageHelper oneTimeMessageHelper = new OneTimeMessageHelper(getActivity());
        // Runs on every onCreate of the fragment, including recreation.
        oneTimeMessageHelper.showMessageSlideNewsItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_pager, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the refresh icon
        mCallbackActivity.hideRefresh();

        // The adapter starts with a null cursor, so pages appear only after onLoadFinished swaps
        // one in.
        mAdapter = new CursorPagerAdapter<NewsItemFragment>(getFragmentManager(), NewsItemFragment.class, mProjection, null);
        mViewPager.setAdapter(mAdapter);

        // Starts loading the news items
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new NewsItemsLoader(getActivity(), mProjection);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.swapCursor(cursor);
        mViewPager.setAdapter(mAdapter);
        // The adapter is set again after the swap so the pager rebuilds its pages before jumping;
        // getInt returns 0 when no position was given.
        mViewPager.setCurrentItem(getArguments().getInt(ARGUMENT_POSITION));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Loader for retrieving the news items from storage.
     */
    public static class NewsItemsLoader extends SimpleCursorLoader {

        private String[] mProjection;

        /**
         * Constructor.
         *
         * @param context
         *     the context
         * @param projection
         *     the columns to retrieve
         */
        public NewsItemsLoader(Context context, String[] projection) {
            super(context);

            mProjection = projection;
        }

        @Override
        public Cursor loadInBackground() {
            // The count is kept as a string preference, so a non-numeric value makes parseInt
            // throw NumberFormatException.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Defaults to 20
            int newsCount = Integer.parseInt(preferences.getString("items_news", "20"));

            return DatabaseAdapter.getInstance().getNewsItems(newsCount, mProjection);
        }

    }

}
