/*
 * Shows a preference screen built from one of three XML preference sets, chosen by an int extra,
 * and wraps the list in sidebar navigation. The default set drops the notifications category
 * unless notifications were purchased; otherwise it links to the events and sounds sub-screens,
 * which reopen this activity with the matching extra, and fills the team choice with team names
 * from the database. While resumed it listens for preference changes: turning notifications on
 * registers with GCM if Google Play Services pass the check, else disables them again, and turning
 * them off unregisters. The key constants are also read elsewhere, such as by NewsActivity.
 */
package com.evverel.voetbalapp.lib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.gcm.GcmHelper;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;
import com.evverel.voetbalapp.lib.model.Team;
import com.evverel.voetbalapp.lib.notification.NotificationHelper;
import com.evverel.voetbalapp.lib.preference.MyMultiSelectListPreference;
import com.evverel.voetbalapp.lib.util.SidebarNavigationHelper;

import java.util.List;

@SuppressWarnings("deprecation")
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Screen ids passed in EXTRA_PREFS_SCREEN to pick which preference XML onCreate loads.
	 */
	public static final int PREFS_SCREEN_DEFAULT = 0;
	public static final int PREFS_SCREEN_NOTIFICATION_EVENTS = 1;
	public static final int PREFS_SCREEN_NOTIFICATION_SOUNDS = 2;
	
	public static final String EXTRA_PREFS_SCREEN = "prefs_screen";
	public static final String PREFS_CATEGORY_GENERAL = "preferences_category_general";
	public static final String PREFS_CATEGORY_NOTIFICATIONS = "preferences_category_notifications";
	public static final String PREFS_NOTIFICATIONS_ENABLED = "notifications_enabled";
	public static final String PREFS_NOTIFICATIONS_SOUNDS = "notifications_sounds";
	public static final String PREFS_NOTIFICATIONS_SOUNDS_GOAL = "notifications_sounds_goal";
	public static final String PREFS_NOTIFICATIONS_SOUNDS_STATUS= "notifications_sounds_status";
	public static final String PREFS_NOTIFICATIONS_SOUNDS_CARD= "notifications_sounds_card";
	public static final String PREFS_NOTIFICATIONS_SOUNDS_MULTIPLE = "notifications_sounds_multiple";
	public static final String PREFS_NOTIFICATIONS_EVENTS = "notifications_events";
	public static final String PREFS_NOTIFICATIONS_EVENTS_GOALS = "notifications_events_goals";
	public static final String PREFS_NOTIFICATIONS_EVENTS_STATUS = "notifications_events_status";
	public static final String PREFS_NOTIFICATIONS_EVENTS_CARDS = "notifications_events_cards"; 
	public static final String PREFS_NOTIFICATIONS_TEAMS = "notifications_teams"; 
	
	public static final String PREFS_ITEMS_TOPSCORERS = "items_topscorers";
	public static final String PREFS_ITEMS_NEWS = "items_news";
	
	public static final String MULTI_SELECT_SEPARATOR = ";";
	
	private SidebarNavigationHelper mSidebarNavigationHelper = new SidebarNavigationHelper(this);

	private GcmHelper mGcmHelper;
	private NotificationHelper mNotificationHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate, because PreferenceActivity sets its content view there
		// and window features can't be requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        mGcmHelper = GcmHelper.getInstance(this);
        mNotificationHelper = NotificationHelper.getInstance(this);

        int prefsScreen = PREFS_SCREEN_DEFAULT;
        
        Intent intent = getIntent();
        // A missing or unknown screen id falls to the default set; for example 2 loads the sounds
        // screen and 7 loads the default one.
        if(intent.hasExtra(EXTRA_PREFS_SCREEN)) {
        	prefsScreen = intent.getIntExtra(EXTRA_PREFS_SCREEN, PREFS_SCREEN_DEFAULT);
        }
        
        switch(prefsScreen) {
	        case PREFS_SCREEN_NOTIFICATION_EVENTS:
	        	initForNotificationEvents();
	        	break;
	        case PREFS_SCREEN_NOTIFICATION_SOUNDS:
	        	initForNotificationSounds();
	        	break;
	        default:
	        	initForDefault();
        }

		// Stretch the preference list so the sidebar navigation can wrap it
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		// Relies on the preference list being the first child of the content frame.
		ViewGroup container = (ViewGroup) content.getChildAt(0);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(params);

		mSidebarNavigationHelper.onCreate(R.string.settings, container);
	}
    


	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The listener is active only while the screen is in front and is removed again in
		// onPause.
		settings.registerOnSharedPreferenceChangeListener(this);
		// Runs on every resume, so notifications left enabled are switched off whenever the Play
		// Services check fails.
		checkForNotifications();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		settings.unregisterOnSharedPreferenceChangeListener(this);
	}
    
	private void checkForNotifications() {
		if(mNotificationHelper.notificationsEnabled()) {
			if(!mGcmHelper.checkGooglePlayServices(this)) {
				mNotificationHelper.disableNotifications();
			}
		}
	}
    
    public void initForDefault() {
        addPreferencesFromResource(R.xml.preferences);
        
        // Without the notifications purchase the whole notifications category is removed from the
        // screen.
        if(!IabStatusHelper.getInstance(this).purchasedNotifications()) {
	        PreferenceCategory notificationCategory = (PreferenceCategory)findPreference(PREFS_CATEGORY_NOTIFICATIONS);
	        getPreferenceScreen().removePreference(notificationCategory);
        } else {
        	Preference notificationEvents = findPreference(PREFS_NOTIFICATIONS_EVENTS);
        	notificationEvents.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        		public boolean onPreferenceClick(Preference preference) {
        			// Opens a new instance of this activity showing only the notification events
        			// preferences.
        			Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
        			intent.putExtra(SettingsActivity.EXTRA_PREFS_SCREEN, SettingsActivity.PREFS_SCREEN_NOTIFICATION_EVENTS);
        			startActivity(intent);
        			return true;
        		}
            });
        	Preference notificationSounds = findPreference(PREFS_NOTIFICATIONS_SOUNDS);
        	notificationSounds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        		public boolean onPreferenceClick(Preference preference) {
        			Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
        			intent.putExtra(SettingsActivity.EXTRA_PREFS_SCREEN, SettingsActivity.PREFS_SCREEN_NOTIFICATION_SOUNDS);
        			startActivity(intent);
        			return true;
        		}
            });
        	
        	DatabaseAdapter dbAdapter = DatabaseAdapter.getInstance();
        	List<Team> teams = dbAdapter.getTeams();
        	
        	// Entries and entry values are both the team names, so a selected value is the team's
        	// name rather than an id.
        	CharSequence[] values = new CharSequence[teams.size()];
        	for(int i = 0; i < teams.size(); i++) {
        		Team team = teams.get(i);
        		values[i] = team.getName();
        	}
        	
        	MyMultiSelectListPreference notificationTeams = (MyMultiSelectListPreference)findPreference(PREFS_NOTIFICATIONS_TEAMS);
        	
        	notificationTeams.setEntries(values);
        	notificationTeams.setEntryValues(values);
        }
    }
    
    public void initForNotificationEvents() {
    	addPreferencesFromResource(R.xml.preferences_notifications_events);
    }
    
    public void initForNotificationSounds() {
    	addPreferencesFromResource(R.xml.preferences_notifications_sounds);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The sidebar helper gets the key first; the default handling runs only when it returns
		// false.
		return mSidebarNavigationHelper.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if(key.equals(PREFS_NOTIFICATIONS_ENABLED)) {
			// When notifications are switched on, a failed Play Services check disables them again
			// instead of registering.
			if(sharedPreferences.getBoolean(PREFS_NOTIFICATIONS_ENABLED, false)) {
				if(!mGcmHelper.checkGooglePlayServices(this)) {
					mNotificationHelper.disableNotifications();
				} else {
					mGcmHelper.register();
				}
			} else {
				// Switching off unregisters from GCM and unticks the checkbox; findPreference
				// returns null when the loaded XML has no such checkbox, hence the null check.
				mGcmHelper.unregister();
				
				CheckBoxPreference preference = (CheckBoxPreference)findPreference(PREFS_NOTIFICATIONS_ENABLED);
				if(preference != null) {
					preference.setChecked(false);
				}
			}
		}
	}
}
