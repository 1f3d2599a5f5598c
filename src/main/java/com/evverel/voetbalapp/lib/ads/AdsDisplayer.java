package com.evverel.voetbalapp.lib.ads;

import android.view.ViewGroup;

/**
 * Displays ads.
 * 
 */
public interface AdsDisplayer {

	/**
	 * Display the ad.
	 * 
	 * @param view
	 *            The view to display the ad in.
	 */
	public void show(ViewGroup view);

	/**
	 * Hide the ad.
	 * 
	 * @param view
	 *            The view the ad is displayed in.
	 */
	public void hide(ViewGroup view);

	/**
	 * Destroy any components involved in displaying the ad.
	 */
	public void destroy();
}
