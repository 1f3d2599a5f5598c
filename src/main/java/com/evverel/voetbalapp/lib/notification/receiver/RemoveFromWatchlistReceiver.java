/*
 * Handles a broadcast that clears a match's notifications and then drops that match from the
 * watchlist, looking the match up in the database by the id carried in the intent extra.
 */
package com.evverel.voetbalapp.lib.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.model.Match;
import com.evverel.voetbalapp.lib.notification.NotificationHelper;
import com.evverel.voetbalapp.lib.notification.Watchlist;

public class RemoveFromWatchlistReceiver extends BroadcastReceiver {
	public static final String ARGUMENT_MATCH_ID = "match_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Defaults to 0 when the extra is absent.
		int matchId = intent.getIntExtra(ARGUMENT_MATCH_ID, 0);

		// Clear notifications
		NotificationHelper.getInstance(context).clearNotifications(matchId);

		// Remove match from watchlist
		Match match = DatabaseAdapter.getInstance().getMatch(matchId);
		// The watchlist is given the Match object read from the database, not the bare id.
		Watchlist.getInstance().removeMatch(match);
	}
}
