/*
 * Hosts the top scorers list under an ad and gets its data by starting TopscorersService with a
 * count taken from the settings. Changing that setting while the screen is resumed starts a new
 * fetch.
 */
package com.evverel.voetbalapp.lib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.fragment.TopscorersListFragment;
import com.evverel.voetbalapp.lib.service.TopscorersService;

/**
 * Top scorers screen. The number of scorers requested comes from the PREFS_ITEMS_TOPSCORERS
 * setting.
 */
public class TopscorersActivity extends BaseAdsActivity {

	public TopscorersActivity() {
		super(R.string.topscorers);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only added on first creation; after recreation the fragment manager restores it.
		if(savedInstanceState == null) {
			setContentFragment(new TopscorersListFragment(), "topscorers");
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The super call keeps the no-ads handling of BaseAdsActivity working for this screen.
		super.onSharedPreferenceChanged(sharedPreferences, key);
		// Only delivered while resumed; a change made on another screen is picked up by the
		// refresh that BaseActivity.onResume runs.
		if(key.equals(SettingsActivity.PREFS_ITEMS_TOPSCORERS)) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Defaults to "20". The stored value has to be an integer string for parseInt.
		int count = Integer.parseInt(settings.getString(SettingsActivity.PREFS_ITEMS_TOPSCORERS, "20"));

		Intent service = new Intent(this, TopscorersService.class);
		service.putExtra(TopscorersService.PARAM_COUNT, count);
		// Each call starts another request; the list gets its data from the service, not from this
		// method.
		startService(service);
	}
}
