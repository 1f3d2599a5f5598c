/*
 * Subclasses supply loadInBackground. deliverResult caches each result in mData, onStartLoading
 * replays the cache and loads only when nothing is cached or content has changed, and onReset
 * drops the cache. A result reaches the caller only while the loader is started; a stopped loader
 * keeps it for the next start.
 */
package com.evverel.voetbalapp.lib.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that runs loadInBackground off the main thread and keeps the last result, so a started
 * loader delivers it again without querying. Restarting the loader discards the cached result.
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {

    private T mData;

    public AsyncLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            // The loader is no longer used, so the result is dropped.
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /**
     * The support Loader's onStartLoading does nothing, so loading is started here.
     */
    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // takeContentChanged clears the flag as it reads it, so a change reported while stopped
        // causes exactly one reload on the next start.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // A cancelled load hands its result to onCanceled instead of deliverResult.
        cancelLoad();
    }

    /**
     * A load that finished in the background just before restartLoader cancelled it ends here
     * without a cancellation being reported (support-v4 23.2.1 reports it before it stores the
     * pending loader), so the pending loader would never start. Reporting it here starts it; a
     * second report of the same cancellation finds no listener and does nothing.
     */
    @Override
    public void onCanceled(T data) {
        deliverCancellation();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Stops any running load before the cache is cleared.
        onStopLoading();
        // A null cache makes the next start load afresh.
        mData = null;
    }
}
