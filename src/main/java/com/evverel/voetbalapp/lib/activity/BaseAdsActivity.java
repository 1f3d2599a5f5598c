/*
 * Places one content fragment above an ad and hides the ad once the no-ads purchase is known.
 * onCreate builds the displayer and shows the ad unless the purchase is already recorded. onResume
 * checks again and starts listening to the default shared preferences, and onPause stops
 * listening, so preference changes reach onSharedPreferenceChanged only while the screen is
 * resumed. onDestroy releases the displayer, and subclasses put their content in through
 * setContentFragment.
 */
package com.evverel.voetbalapp.lib.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.ads.AdsDisplayer;
import com.evverel.voetbalapp.lib.ads.AdsDisplayerFactory;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;

/**
 * Base for screens that show one content fragment with an ad below it. The ad is left out when
 * the no-ads item was bought, and hidden as soon as the purchase is stored.
 */
public abstract class BaseAdsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Created in onCreate and used by every later callback, so none of them may run before
	 * onCreate has.
	 */
	private AdsDisplayer mAdsDisplayer;
	private LinearLayout mAdViewContainer;

	public BaseAdsActivity(int titleResource) {
		super(titleResource);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseActivity sets the container layout, which holds adViewContainer.
		super.onCreate(savedInstanceState);

		// The cast fails if the view with this id is not a LinearLayout.
		mAdViewContainer = (LinearLayout) findViewById(R.id.adViewContainer);
		// The factory ignores the network name, which is null until the application data has
		// loaded.
		mAdsDisplayer = AdsDisplayerFactory.create(BaseApplication.getContext().getAdsNetwork(), this);
		// The purchase is read once here; later changes reach the ad only through onResume and the
		// preference listener.
		if (!IabStatusHelper.getInstance(this).purchasedDisableAds()) {
			mAdsDisplayer.show(mAdViewContainer);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A purchase stored while this screen was in the background was not delivered to the
		// listener.
		if (IabStatusHelper.getInstance(this).purchasedDisableAds()) {
			mAdsDisplayer.hide(mAdViewContainer);
		}
		// Registered here and unregistered in onPause so the two calls stay paired and the
		// preferences never call back into a paused activity.
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called last, after the super call; the displayer is not used again after this.
		mAdsDisplayer.destroy();
	}

	/**
	 * Subclasses that override this must call super, or the ad stays after a no-ads purchase.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Acts only when the no-ads flag becomes true; clearing the flag or changing any other key
		// leaves the ad as it is, and nothing here shows it again.
		if (IabStatusHelper.PREF_PURCHASED_DISABLE_ADS.equals(key)
				&& sharedPreferences.getBoolean(key, false)) {
			mAdsDisplayer.hide(mAdViewContainer);
		}
	}

	/**
	 * Replaces the fragment shown in contentView. The transaction runs when the fragment manager
	 * executes pending transactions, at the latest in onStart.
	 */
	protected void setContentFragment(Fragment fragment, String tag) {
		// commit queues the transaction instead of running it at once; calling it after the state
		// has been saved throws, which is why subclasses call it from onCreate.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.contentView, fragment, tag)
				.commit();
	}
}
