/*
 * Shows one match by hosting a MatchDetailsFragment built from the launching intent's extras and
 * asking MatchDetailsService to load the match named by the match_id extra. A new intent replaces
 * both the stored intent and the fragment. On resume, any notification for the match is cleared.
 */
package com.evverel.voetbalapp.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.fragment.MatchDetailsFragment;
import com.evverel.voetbalapp.lib.notification.NotificationHelper;
import com.evverel.voetbalapp.lib.service.MatchDetailsService;

public class MatchDetailsActivity extends BaseAdsActivity {
	public static final String ARGUMENT_MATCH_ID = "match_id";
	public static final String ARGUMENT_STARTED_FROM_NOTIFICATION = "started_from_notification";

	public MatchDetailsActivity() {
		super(R.string.match_details);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built only on first creation. After recreation the fragment manager restores the
		// existing fragment, so it is not rebuilt.
		if(savedInstanceState == null) {
			Fragment fragment = new MatchDetailsFragment();
			fragment.setArguments(getIntent().getExtras());
	        setContentFragment(fragment, "match details");		
		}
        // Runs on each creation, and BaseActivity.onResume calls refresh again, so a fresh launch
        // starts the service twice.
        refresh();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	    // Needed so that getIntent in refresh and onResume sees the new match_id instead of the
	    // first one.
	    setIntent(intent);
		Fragment fragment = new MatchDetailsFragment();
		fragment.setArguments(getIntent().getExtras());
        setContentFragment(fragment, "match details");

	}

	@Override
	protected void onResume() {
		super.onResume();
		NotificationHelper nh = NotificationHelper.getInstance(this);
		// A missing extra gives 0.
		nh.clearNotifications(getIntent().getIntExtra("match_id", 0));
	}

	@Override
	public void refresh() {
		Intent serviceIntent = new Intent(this, MatchDetailsService.class);
		// An absent id is sent as 0.
		serviceIntent.putExtra(ARGUMENT_MATCH_ID, getIntent().getIntExtra(ARGUMENT_MATCH_ID, 0));

		startService(serviceIntent);
	}
}
