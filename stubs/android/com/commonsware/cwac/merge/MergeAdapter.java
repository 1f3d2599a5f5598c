// Stand-in for cwac-merge's MergeAdapter: one ListAdapter made of single views and other
// adapters, shown one after the other in the order they were added.
package com.commonsware.cwac.merge;

import java.util.ArrayList;
import java.util.List;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Joins views and adapters into one list. A view added with {@link #addView(View)} is one row that
 * is not enabled (not clickable); an adapter's rows keep their own enabled state and view types.
 * Changes in an added adapter's data are passed on to this adapter's observers.
 */
public class MergeAdapter extends BaseAdapter {

    /**
     * One added piece: either a single view or an adapter.
     */
    private static class Piece {
        View view;
        ListAdapter adapter;

        int getCount() {
            return view != null ? 1 : adapter.getCount();
        }

        int getViewTypeCount() {
            return view != null ? 1 : adapter.getViewTypeCount();
        }
    }

    private final List<Piece> mPieces = new ArrayList<Piece>();

    private final DataSetObserver mObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public MergeAdapter() {
    }

    /**
     * Adds a single row showing {@code view}; the row is not enabled.
     */
    public void addView(View view) {
        Piece piece = new Piece();
        piece.view = view;
        mPieces.add(piece);
        notifyDataSetChanged();
    }

    /**
     * Adds all rows of {@code adapter}, and follows its data changes.
     */
    public void addAdapter(ListAdapter adapter) {
        Piece piece = new Piece();
        piece.adapter = adapter;
        mPieces.add(piece);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.view != null ? piece.view : piece.adapter.getItem(position);
            }
            position -= count;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.view != null ? -1 : piece.adapter.getItemId(position);
            }
            position -= count;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.view != null ? piece.view
                        : piece.adapter.getView(position, convertView, parent);
            }
            position -= count;
        }
        return null;
    }

    /**
     * Each view is a type of its own and each adapter brings its own types, numbered after those
     * of the pieces added before it.
     */
    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.view != null ? typeOffset
                        : typeOffset + piece.adapter.getItemViewType(position);
            }
            position -= count;
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Piece piece : mPieces) {
            int count = piece.getCount();
            if (position < count) {
                return piece.view == null && piece.adapter.isEnabled(position);
            }
            position -= count;
        }
        return false;
    }
}
