/*
 * Shows the team list and asks ApplicationDataService to reload the data each time the activity is
 * created or refreshed.
 */
package com.evverel.voetbalapp.lib.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.fragment.TeamsListFragment;
import com.evverel.voetbalapp.lib.service.ApplicationDataService;

public class TeamsActivity extends BaseAdsActivity {

    public TeamsActivity() {
        super(R.string.teams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState == null) {
            setContentFragment(new TeamsListFragment(), "teams");
        }
        // Runs on every creation, including after recreation, while the fragment is added only the
        // first time.
        refresh();
    }

    @Override
    public void refresh() {
        Intent service = new Intent(this, ApplicationDataService.class);
        startService(service);
    }
}
