/*
 * Shows a RankingFragment and starts RankingService, with no extras, on creation and on every
 * refresh.
 */
package com.evverel.voetbalapp.lib.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.fragment.RankingFragment;
import com.evverel.voetbalapp.lib.service.RankingService;

public class RankingActivity extends BaseAdsActivity {

	public RankingActivity() {
        super(R.string.ranking);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment only on first creation; the fragment manager restores it after
		// recreation.
		if(savedInstanceState == null) {
			setContentFragment(new RankingFragment(), "ranking");
		}
		refresh();
	}

	@Override
	public void refresh() {
		Intent service = new Intent(this, RankingService.class);
    	startService(service);
	}
}
