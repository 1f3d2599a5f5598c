/*
 * Pages through play rounds, one MatchesListFragment per round, and keeps the pager and the
 * activity's selected round in step in both directions. Swiping reports the new round id to the
 * activity; a selection change made by the activity moves the pager through
 * onSelectedPlayroundChanged, which is registered only between onResume and onPause. The adapter
 * is attached by a posted Runnable that also jumps to the selected round, and it is posted only
 * once onActivityCreated has run. The host must be a MatchesActivity.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.MatchesActivity;
import com.evverel.voetbalapp.lib.model.Playround;
import com.evverel.voetbalapp.lib.util.OneTimeMessageHelper;

public class MatchesFragment extends Fragment implements
        MatchesActivity.OnSelectPlayroundChangedListener {
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private View mRootView;
    private MatchesActivity mCallbackActivity;
    private final Handler handler = new Handler();
    /**
     * Pending work that sets the pager adapter and jumps to the selected round; it is rebuilt on
     * each setAdapter call.
     */
    private Runnable runPager;
    /**
     * Marks that onActivityCreated has run, so setAdapter may post runPager at once instead of
     * waiting.
     */
    private boolean mCreated = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mCallbackActivity = (MatchesActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCallbackActivity != null) {
            this.mCallbackActivity = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneTimeMessageHelper messageHelper = new OneTimeMessageHelper(getActivity());
        messageHelper.showMessageSlideMatches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater
                .inflate(R.layout.fragment_view_pager, container, false);
        this.mViewPager = (ViewPager) mRootView.findViewById(R.id.viewPager);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mCallbackActivity.showRefresh();
        // Set before setAdapter below, so that call posts its runnable straight away.
        mCreated = true;
        if (runPager != null) {
            handler.post(runPager);
        }
        this.mAdapter = new MyFragmentStatePagerAdapter(getFragmentManager(), 
                mCallbackActivity);
        setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page position is used as an index into the activity's play-round list, and
                // that round's id becomes the selection.
                mCallbackActivity.setSelectedPlayround(mCallbackActivity.getPlayrounds().get(position).getId());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mCallbackActivity.setOnSelectedPlayroundChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops a pending runPager, so the adapter is not set on the pager after the fragment has
        // paused.
        handler.removeCallbacks(runPager);
        this.mCallbackActivity.setOnSelectedPlayroundChangedListener(null);
    }

    @Override
    public void onSelectedPlayroundChanged(String newPlayround) {
        mViewPager.setCurrentItem(mCallbackActivity.getPlayroundIndex(newPlayround));
    }

    protected void setAdapter(PagerAdapter adapter) {
        this.mAdapter = adapter;
        runPager = new Runnable() {
            public void run() {
                // Posted rather than run directly, so the adapter and the current item are set on
                // a later pass of the main thread's message loop.
                mViewPager.setAdapter(mAdapter);
                mViewPager.setCurrentItem(mCallbackActivity.getPlayroundIndex(mCallbackActivity.getSelectedPlayround()));
            }
        };
        if (mCreated) {
            handler.post(runPager);
        }
    }

    /**
     * The count and the items are read live from the activity's play-round list, so the pages
     * follow whatever list the activity holds.
     */
    public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        private Context mContext;

        public MyFragmentStatePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public Fragment getItem(int position) {
            Playround playround = mCallbackActivity.getPlayrounds().get(position);
            String label = playround.getLabel();
            if (playround.isNumericPlayround()) {
                // Numeric rounds get a prefix, e.g. label "3" becomes the playround string, a
                // space, then "3"; other labels are shown as they are.
                label = mContext.getString(R.string.playround) + " " + label;
            }
            return MatchesListFragment.getInstance(playround.getId(), label);
        }

        @Override
        public int getCount() {
            return mCallbackActivity.getPlayrounds().size();
        }
    }

}
