package com.evverel.voetbalapp.lib.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evverel.voetbalapp.lib.BaseApplication;

/**
 * A class for displaying AdMob ads.
 * 
 */
public class AdmobAdsDisplayer implements AdsDisplayer {

	/**
	 * Chooses the banner size: tablets get a leaderboard, phones a standard banner.
	 */
	private enum AdType {
		BANNER_PHONE, BANNER_TABLET,
	}

	private Context mContext;
	private AdView mAdView;

	public AdmobAdsDisplayer(Context context) {
		mContext = context;
	}

	@Override
	public void show(final ViewGroup container) {
		AdType adType = getAdType();
		AdSize adSize = getAdSize(adType);

		// The unit id and ad size are set only when the view is first built, so later calls reuse
		// that view and its first size.
		if (mAdView == null) {
			// Create and initialize an ad.
			mAdView = new AdView(mContext);
			mAdView.setAdUnitId(BaseApplication.getConfig().getAdmobAdId());
			mAdView.setAdSize(adSize);
		} else {
			// Remove the ad from its parent to avoid adding it twice.
			ViewGroup group = (ViewGroup) mAdView.getParent();
			if (group != null) {
				group.removeView(mAdView);
			}
		}

		float scale = mContext.getResources().getDisplayMetrics().density;
		// Converts dp to pixels rounded to the nearest pixel, e.g. 50 dp at density 1.33 gives
		// 66.5 + 0.5 = 67 px.
		int width = (int) (adSize.getWidth() * scale + 0.5f);
		int height = (int) (adSize.getHeight() * scale + 0.5f);

		// Make the ad visible again, hide() sets it to GONE.
		mAdView.setVisibility(View.VISIBLE);
		// Add the AdView to the view hierarchy.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				height);
		// The container gets LinearLayout parameters.
		container.addView(mAdView, params);

		// Initiate a request to load an ad.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(
				AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("A207E9E675DF1CA4F46C5EF735BB17B4").build();
		mAdView.loadAd(adRequest);
	}

	@Override
	public void hide(ViewGroup container) {
		if (mAdView != null) {
			// show() sets the view back to VISIBLE.
			mAdView.setVisibility(View.GONE);
			container.removeView(mAdView);
		}
	}

	@Override
	public void destroy() {
		if (mAdView != null) {
			// Does nothing if show() was never called.
			mAdView.destroy();
		}
	}

	private AdType getAdType() {
		return BaseApplication.getContext().isTabletSize() ? AdType.BANNER_TABLET : AdType.BANNER_PHONE;
	}

	private AdSize getAdSize(AdType adType) {
		return adType == AdType.BANNER_TABLET ? AdSize.LEADERBOARD
				: AdSize.BANNER;
	}
}
