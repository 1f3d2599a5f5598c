/*
 * Shows the news list in a NewsListFragment and starts NewsService to fetch as many items as the
 * preferences ask for. It reloads when the news item count preference changes, listening only
 * between onResume and onPause. The back key closes a shown news item fragment before the default
 * back handling runs.
 */
package com.evverel.voetbalapp.lib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.fragment.NewsListFragment;
import com.evverel.voetbalapp.lib.service.NewsService;

public class NewsActivity extends BaseAdsActivity {

	private boolean mShowingNewsItem = false;
	
	public NewsActivity() {
        super(R.string.news);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState == null) {
			// Added only on first creation; after recreation the fragment manager restores it.
			setContentFragment(new NewsListFragment(), "news");
		}
		
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		// Only a change to the news item count triggers a reload.
		if(key.equals(SettingsActivity.PREFS_ITEMS_NEWS)) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		// Skips fetching while the inherited refresh view is hidden.
		if(mRefresh.getVisibility() != View.GONE) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			
			// The count is stored as a string and defaults to 20 when nothing is stored.
			int count = Integer.parseInt(settings.getString(SettingsActivity.PREFS_ITEMS_NEWS, "20"));
			
			Intent service = new Intent(this, NewsService.class);
	    	service.putExtra("count", count);
	    	startService(service);
    	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// Consumes the back key while a news item is showing, removing the fragment tagged
		// "newsitem" and clearing the flag.
		if(keyCode == KeyEvent.KEYCODE_BACK && mShowingNewsItem) {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("newsitem");
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			mShowingNewsItem =false;
			
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
}
