/*
 * Subclasses supply loadInBackground, which opens the cursor. onLoadInBackground makes the rows
 * get counted off the main thread, and deliverResult swaps the new cursor into mCursor and closes
 * the previous one. onStartLoading replays or reloads, while onCanceled and onReset close cursors
 * that nobody will receive. Every cursor that passes through ends up either held in mCursor or
 * closed.
 */
package com.evverel.voetbalapp.lib.util;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader for a cursor that does not come from a content provider. The loader owns its cursors:
 * it closes the previous one after delivering a new one, and closes the current one when it is
 * reset. Callers swap cursors without closing them.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {

    private Cursor mCursor;

    public SimpleCursorLoader(Context context) {
        super(context);
    }

    /**
     * Runs on the loader thread. getCount fills the cursor window here rather than on the main
     * thread.
     */
    @Override
    protected Cursor onLoadInBackground() {
        // AsyncTaskLoader's version calls loadInBackground, so the subclass's query runs here.
        Cursor cursor = super.onLoadInBackground();
        if (cursor != null) {
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            // Nobody will use a cursor that arrives after the reset.
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;

        if (isStarted()) {
            super.deliverResult(cursor);
        }

        // Closed only after the new cursor has been delivered, so the adapter has let go of it.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            // The identity check keeps a redelivered cursor, such as the one onStartLoading passes
            // back in, from being closed while it is still current.
            oldCursor.close();
        }
    }

    /**
     * The support Loader's onStartLoading does nothing, so loading is started here.
     */
    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        // takeContentChanged clears the flag as it reads it, so one change causes one reload.
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Called with the result of a load that was cancelled or abandoned.
     */
    @Override
    public void onCanceled(Cursor cursor) {
        // A cancelled cursor never reaches mCursor, so nothing else would close it.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // isClosed avoids closing again a cursor that was closed elsewhere.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
