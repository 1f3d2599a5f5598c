/*
 * Shows a pager of news items under an ad, passing the launching intent's extras to the pager
 * fragment as its arguments.
 */
package com.evverel.voetbalapp.lib.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.fragment.NewsItemPagerFragment;

/**
 * Pages through the stored news items, starting at the item given by the "position" extra.
 */
public class NewsItemActivity extends BaseAdsActivity {

	public NewsItemActivity() {
		super(R.string.news_item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment with its arguments, so
		// adding it again would stack a second copy.
		if(savedInstanceState == null) {
			// The fragment reads "position" from its arguments without a null check.
			Fragment fragment = new NewsItemPagerFragment();
			fragment.setArguments(getIntent().getExtras());
			setContentFragment(fragment, "newsitem");
		}
	}
}
