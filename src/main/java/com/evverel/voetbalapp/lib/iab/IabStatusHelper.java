/*
 * Tracks in-app purchase state: two purchase flags saved in the default shared preferences, and
 * two price strings kept only in memory. getInstance lazily creates one process-wide instance that
 * holds the application context, so the flags survive restarts but the prices must be set again on
 * each run. The disable-ads flag also reads as true for any user that BaseApplication reports as
 * an old pro user.
 */
package com.evverel.voetbalapp.lib.iab;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evverel.voetbalapp.lib.BaseApplication;

public class IabStatusHelper {
    public static final String PREF_PURCHASED_DISABLE_ADS = "purchased_disable_ads";
    public static final String PREF_PURCHASED_NOTIFICATIONS = "purchased_notifications";

    /**
     * Created on the first getInstance call; later calls ignore their Context argument and return
     * this same object.
     */
    private static IabStatusHelper sInstance;

    private Context mContext;

    /**
     * Both prices are null until their setters are called, because nothing here loads them from
     * storage.
     */
    private String mNoAdsPrice;
    private String mNotificationsPrice;

    private IabStatusHelper(Context c) {
        // The application context is stored instead of the caller's, so the static instance holds
        // no reference to the caller's own context object.
        mContext = c.getApplicationContext();
    }

    public static IabStatusHelper getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new IabStatusHelper(c);
        }
        return sInstance;
    }

    public boolean purchasedDisableAds() {
        // Returns true without reading preferences when BaseApplication reports an old pro user;
        // otherwise the stored flag decides, and it defaults to false if it was never written.
        return BaseApplication.getContext().isOldProUser() ||
                PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_PURCHASED_DISABLE_ADS, false);
    }

    public void setPurchasedDisabledAds(boolean purchasedDisableAds) {
        // commit applies the change before returning, so a purchasedDisableAds call made right
        // after sees the new value; setPurchasedNotifications below works the same way.
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean(PREF_PURCHASED_DISABLE_ADS, purchasedDisableAds)
                .commit();
    }

    public boolean purchasedNotifications() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(PREF_PURCHASED_NOTIFICATIONS, false);
    }

    public void setPurchasedNotifications(boolean purchasedNotifications) {
        PreferenceManager.getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean(PREF_PURCHASED_NOTIFICATIONS, purchasedNotifications)
                .commit();
    }

    public String getNoAdsPrice() {
        return mNoAdsPrice;
    }

    public void setNoAdsPrice(String noAdsPrice) {
        mNoAdsPrice = noAdsPrice;
    }

    public String getNotificationsPrice() {
        return mNotificationsPrice;
    }

    public void setNotificationsPrice(String notificationsPrice) {
        mNotificationsPrice = notificationsPrice;
    }
}
