/*
 * Hosts a team pager under an ad and hands the launching intent's extras to the fragment, so it
 * opens at the requested team.
 */
package com.evverel.voetbalapp.lib.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.fragment.TeamPagerFragment;

/**
 * Pages through the teams, starting at the team given by the "position" extra. The data comes
 * from the database, so there is nothing to refresh.
 */
public class TeamActivity extends BaseAdsActivity {

	public TeamActivity() {
		super(R.string.team);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped after recreation, when the restored fragment already holds its arguments; the
		// tag "team" lets the fragment be found again.
		if(savedInstanceState == null) {
			// The fragment reads "position" from its arguments without a null check.
			Fragment fragment = new TeamPagerFragment();
			fragment.setArguments(getIntent().getExtras());
			setContentFragment(fragment, "team");
		}
	}
}
