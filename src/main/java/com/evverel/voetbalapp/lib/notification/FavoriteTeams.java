/*
 * Keeps one process-wide list of favourite team names, mirrored in the default SharedPreferences
 * as a single ";"-joined string. getInstance creates the instance from the application context,
 * loads the list, and registers it as a preference listener, so a write to that key from elsewhere
 * reloads the list. Adding or removing a name updates the list and then writes the whole list
 * back. A name must not contain ";", because reloading splits on it.
 */
package com.evverel.voetbalapp.lib.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoriteTeams implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String PREF_FAVORITE_TEAMS = "notifications_teams";

    private static final String MULTI_SELECT_SEPARATOR = ";";
    /**
     * The static reference keeps the listener reachable, which matters because SharedPreferences
     * holds its listeners only weakly.
     */
    private static FavoriteTeams sInstance;
    private Context mContext;

    private List<String> mFavoriteTeams = new ArrayList<>();

    private FavoriteTeams(Context context) {
        mContext = context;
        initializeList(PreferenceManager.getDefaultSharedPreferences(mContext));
    }

    public static FavoriteTeams getInstance(Context context) {
        // Only the first call builds the instance; later calls ignore their context. The
        // application context is stored so the singleton does not keep an Activity alive.
        if (sInstance == null) {
            sInstance = new FavoriteTeams(context.getApplicationContext());
            PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(sInstance);
        }
        return sInstance;
    }

    private void initializeList(SharedPreferences preferences) {
        String favoriteTeamsPreference = preferences.getString(PREF_FAVORITE_TEAMS, null);
        // Arrays.asList is fixed-size, so it is copied to allow add and remove. For example, "A;B"
        // gives [A, B], and "" gives [].
        mFavoriteTeams = TextUtils.isEmpty(favoriteTeamsPreference) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(favoriteTeamsPreference.split(MULTI_SELECT_SEPARATOR)));
    }

    public void addFavoriteTeam(String favoriteTeam) {
        // Duplicates are skipped, and nothing is written when the name is already present.
        if (!mFavoriteTeams.contains(favoriteTeam)) {
            mFavoriteTeams.add(favoriteTeam);
            persist();
        }
    }

    public void removeFavoriteTeam(String favoriteTeam) {
        // Removes the first equal entry; the list is written back even when the name was absent.
        mFavoriteTeams.remove(favoriteTeam);
        persist();
    }

    public boolean contains(String favoriteTeam) {
        return mFavoriteTeams.contains(favoriteTeam);
    }

    private void persist() {
        // [A, B] becomes "A;B", and an empty list becomes "", which initializeList reads back as
        // an empty list.
        String favoriteTeamsPreference = TextUtils.join(MULTI_SELECT_SEPARATOR, mFavoriteTeams);
        // commit writes synchronously on the calling thread before returning.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(PREF_FAVORITE_TEAMS, favoriteTeamsPreference).commit();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to other keys are ignored.
        if (PREF_FAVORITE_TEAMS.equals(key)) {
            initializeList(sharedPreferences);
        }
    }
}
