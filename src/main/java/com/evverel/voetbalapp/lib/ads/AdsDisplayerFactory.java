/*
 * Creates an AdMob-backed ads displayer for the context; the ad server argument is never read.
 */
package com.evverel.voetbalapp.lib.ads;

import android.content.Context;

/**
 * Creates ads displayers.
 * 
 */
public class AdsDisplayerFactory {

	public static AdsDisplayer create(String adServer, Context context) {
		return new AdmobAdsDisplayer(context);
	}
}
