/*
 * Pages through cursor rows, one fragment per row. Each fragment gets the row's columns as string
 * arguments keyed by the projection names. Swapping the cursor refreshes the pager, and a null
 * cursor shows no pages. Fragments are never torn down by the adapter.
 */
package com.evverel.voetbalapp.lib.util;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class CursorPagerAdapter<F extends Fragment> extends FragmentStatePagerAdapter {

    /**
     * Instantiated by reflection, so the fragment class needs a public no-argument constructor.
     */
    private final Class<F> mFragmentClass;
    /**
     * Name i is paired with cursor column i, so the order must match the cursor's columns.
     */
    private final String[] mProjection;

    private Cursor mCursor;

    public CursorPagerAdapter(FragmentManager fm, Class<F> fragmentClass, String[] projection, Cursor cursor) {
        super(fm);
        mFragmentClass = fragmentClass;
        mProjection = projection;
        mCursor = cursor;
    }

    /**
     * Creates a new fragment and moves the cursor to the page's row. It copies every projected
     * column as a string: with projection {"title","body"}, column 0 goes under "title" and column
     * 1 under "body". Returns null when there is no cursor.
     */
    @Override
    public F getItem(int position) {
        Fragment fragment;
        if (mCursor == null) {
            fragment = null;
        } else {
            try {
                fragment = mFragmentClass.newInstance();
            } catch (Exception ex) {
                // Reflection failures are rethrown unchecked because getItem cannot declare
                // checked exceptions.
                throw new RuntimeException(ex);
            }

            mCursor.moveToPosition(position);
            Bundle arguments = new Bundle();
            for (int i = 0; i < mProjection.length; i++) {
                arguments.putString(mProjection[i], mCursor.getString(i));
            }
            fragment.setArguments(arguments);
        }
        return (F) fragment;
    }

    @Override
    public int getCount() {
        // No cursor means zero pages, so getItem is never asked for a row.
        return (mCursor == null) ? 0 : mCursor.getCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // ignore this call to prevent deletion of fragments
    }

    /**
     * Notifies only when a different cursor is passed, so passing the current one again causes no
     * refresh.
     */
    public void swapCursor(Cursor cursor) {
        if (mCursor != cursor) {
            mCursor = cursor;
            notifyDataSetChanged();
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }
}
