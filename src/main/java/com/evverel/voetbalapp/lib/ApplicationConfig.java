/*
 * Reads a fixed set of settings from Android resources into a string map when constructed and
 * serves them through typed getters. Booleans are stored as the strings "true" or "false" and
 * parsed back when read. Every scalar getter goes through getConfigValue, which throws a
 * RuntimeException if a key was never loaded or its resource string is empty, so a missing
 * resource fails at first use instead of returning null. The two older SKU lists skip that check
 * and are returned as loaded.
 */
package com.evverel.voetbalapp.lib;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationConfig {

    private Map<String, String> mConfigValues;
    private Context mContext;
    private List<String> mSkuNoAdsOld;
    private List<String> mSkuNotificationsOld;

    public ApplicationConfig(Context context) {
        mContext = context;
        mConfigValues = new HashMap<String, String>();
        loadConfig();
    }

    /**
     * Public and safe to call again: a second call overwrites the same keys and replaces both
     * lists with ones read from the current resources.
     */
    public void loadConfig() {
        mConfigValues.put("webservice_application_name", mContext.getString(R.string.config_webservice_application_name));
        mConfigValues.put("admob_ad_id", mContext.getString(R.string.config_admob_ad_id));
        // String.valueOf of a boolean is never empty, so these two keys always pass the emptiness
        // check in getConfigValue.
        mConfigValues.put("lineups_supported", String.valueOf(mContext.getResources().getBoolean(R.bool.config_lineups_supported)));
        mConfigValues.put("is_league", String.valueOf(mContext.getResources().getBoolean(R.bool.config_is_league)));
        mConfigValues.put("sku_no_ads", mContext.getString(R.string.config_sku_no_ads));
        mConfigValues.put("sku_notifications", mContext.getString(R.string.config_sku_notifications));
        // Arrays.asList gives a fixed-size list backed by the resource array, so callers that add
        // to or remove from it get UnsupportedOperationException.
        mSkuNoAdsOld = Arrays.asList(mContext.getResources().getStringArray(R.array.config_sku_no_ads_old));
        mSkuNotificationsOld = Arrays.asList(mContext.getResources().getStringArray(R.array.config_sku_notifications_old));
    }

    public String getWebserviceApplicationName() {
        return getConfigValue("webservice_application_name");
    }

    public String getAdmobAdId() {
        return getConfigValue("admob_ad_id");
    }

    public boolean lineupsSupported() {
        return getBooleanConfigValue("lineups_supported");
    }

    public boolean isLeague() {
        return getBooleanConfigValue("is_league");
    }

    public String getSkuNoAds() {
        return getConfigValue("sku_no_ads");
    }

    public String getSkuNotifications() {
        return getConfigValue("sku_notifications");
    }

    private boolean getBooleanConfigValue(String key) {
        // Boolean.valueOf gives true only for "true", ignoring case. Any other stored text parses
        // as false.
        return Boolean.valueOf(getConfigValue(key));
    }

    /**
     * An unknown key and a blank value get different messages. For example, an empty sku_no_ads
     * resource throws "The value for key 'sku_no_ads' is empty".
     */
    private String getConfigValue(String key) {
        if (!mConfigValues.containsKey(key)) {
            throw new RuntimeException("No value set for key '" + key + "'");
        } else {
            String value = mConfigValues.get(key);
            if (TextUtils.isEmpty(value)) {
                throw new RuntimeException("The value for key '" + key + "' is empty");
            }
            return value;
        }
    }

    public List<String> getSkuNoAdsOld() {
        return mSkuNoAdsOld;
    }

    public List<String> getSkuNotificationsOld() {
        return mSkuNotificationsOld;
    }
}
