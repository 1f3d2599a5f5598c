/*
 * Application subclass that keeps a static reference to itself so any code can reach the app
 * context and its ApplicationConfig. onCreate builds the config, schedules a repeating broadcast
 * to CurrentPlayroundBroadcastReceiver, initializes the shared image loader and starts
 * CurrentPlayroundService. It then loads the persisted preferences and checks for an installed
 * older pro package with a matching signature. Old-pro status, current playround and main
 * competition are cached in fields, and their setters write through to the default
 * SharedPreferences so field and stored value stay in step. The ads network is kept only in
 * memory.
 */
package com.evverel.voetbalapp.lib;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evverel.voetbalapp.lib.iab.IabStatusHelper;
import com.evverel.voetbalapp.lib.service.CurrentPlayroundService;
import com.evverel.voetbalapp.lib.util.Base64PublicKeyBuilder;
import com.evverel.voetbalapp.lib.util.CurrentPlayroundBroadcastReceiver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

	/**
	 * Compared with Signature.hashCode() of each signature of the package named below. A match
	 * marks the user as an old pro user.
	 */
	private static final int SIGNATURE_HASH = -2094169811;
	private static final String OLD_PRO_PACKAGE = "com.evverel.eredivisieinfopro";
	public static final String PREFS_CURRENT_PLAYROUND = "current_playround_string";
	public static final String PREFS_OLD_PRO_USER = "old_pro_user";
	public static final String PREFS_MAIN_COMPETITION = "main_competition";
	private static final String TAG = "EredivisieInfo";
	private boolean mOldProUser;
	/**
	 * Assigned in the constructor, so getContext returns this once the framework has created the
	 * application. getConfig returns null until onCreate has built mConfig.
	 */
	private static BaseApplication mInstance;
	private String mCurrentPlayround;
	private int mMainCompetition;
	private String mAdsNetwork;

	private ApplicationConfig mConfig;

	public BaseApplication() {
		super();
		mInstance = this;
	}

	public static BaseApplication getContext() {
		return mInstance;
	}

	public static ApplicationConfig getConfig() {
		return mInstance.getApplicationConfig();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mConfig = new ApplicationConfig(this);
		Intent intent = new Intent(this, CurrentPlayroundBroadcastReceiver.class);
		// Request code 0 and flags 0 make every launch produce an equal PendingIntent, so setting
		// the alarm again replaces the earlier one instead of adding another.
		PendingIntent pIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// Start every 12 hours
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), 1000 * 60 * 60 * 12, pIntent);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.build();
		ImageLoader.getInstance().init(config);
		Intent startIntent = new Intent(this, CurrentPlayroundService.class);
		startService(startIntent);
		// Must run before checkOldProInstallation, which is skipped when the persisted flag is
		// already true, and before the isOldProUser test below.
		initialize();
		checkOldProInstallation();

		if (isOldProUser()) {
			Log.d(TAG, "Old pro user, removing ads");
			// Re-applied on every launch, because the old-pro flag is read back from preferences.
			IabStatusHelper.getInstance(this).setPurchasedDisabledAds(true);
		}
	}

	public ApplicationConfig getApplicationConfig() {
		return mConfig;
	}

	private void initialize() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		mOldProUser = preferences.getBoolean(PREFS_OLD_PRO_USER, false);
		// Defaults when nothing is stored: not an old pro user, playround "1", competition 0.
		mCurrentPlayround = preferences.getString(PREFS_CURRENT_PLAYROUND, "1");
		mMainCompetition = preferences.getInt(PREFS_MAIN_COMPETITION, 0);
	}

	/**
	 * Runs only while the flag is false. Once set, the flag is persisted and this method never
	 * clears it, so it survives later removal of the old package.
	 */
	private void checkOldProInstallation() {
		if (mOldProUser == false) {

			PackageManager pm = getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(OLD_PRO_PACKAGE, PackageManager.GET_SIGNATURES);
				// Returns at the first matching signature. NameNotFoundException means the package
				// is absent and leaves the flag unchanged.
				if (packageInfo != null) {
					for (Signature signature : packageInfo.signatures) {
						if (signature.hashCode() == SIGNATURE_HASH) {
							setOldProUser(true);
							return;
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// Ignore that.
				return;
			}

		}
	}

	public boolean isOldProUser() {
		return mOldProUser;
	}

	public void setOldProUser(boolean oldProUser) {
		mOldProUser = oldProUser;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously on the calling thread. The same pattern keeps the other
		// persisted fields in step.
		preferences.edit().putBoolean(PREFS_OLD_PRO_USER, oldProUser).commit();
	}

	/**
	 * Looks up this app's own package, so the catch only satisfies the checked exception.
	 */
	public int getVersion() {
		try {
			PackageInfo packageInfo;
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public int getMainCompetition() {
		return mMainCompetition;
	}

	public void setMainCompetition(int mainCompetition) {
		this.mMainCompetition = mainCompetition;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.edit().putInt(PREFS_MAIN_COMPETITION, mainCompetition).commit();
	}

	public String getCurrentPlayround() {
		return mCurrentPlayround;
	}

	public void setCurrentPlayround(String currentPlayround) {
		this.mCurrentPlayround = currentPlayround;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.edit().putString(PREFS_CURRENT_PLAYROUND, currentPlayround).commit();
	}

	public boolean isTabletSize() {
		return getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * A new builder is created on each call, and its result is not cached.
	 */
	public String getApplicationPublicKey() {
		Base64PublicKeyBuilder keyBuilder = new Base64PublicKeyBuilder();
		return keyBuilder.getPublicKey();
	}
	
	public void setAdsNetwork(String network){
		this.mAdsNetwork = network;
	}
	
	public String getAdsNetwork(){
		return this.mAdsNetwork;
	}
}
