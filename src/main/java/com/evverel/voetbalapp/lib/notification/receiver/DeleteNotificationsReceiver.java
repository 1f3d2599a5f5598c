/*
 * Clears the notifications shown for one match when the broadcast arrives, passing the match id
 * from the intent extra to NotificationHelper.
 */
package com.evverel.voetbalapp.lib.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evverel.voetbalapp.lib.notification.NotificationHelper;

public class DeleteNotificationsReceiver extends BroadcastReceiver {
	public static final String ARGUMENT_MATCH_ID = "match_id";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields 0, which is passed on unchanged.
		int matchId = intent.getIntExtra(ARGUMENT_MATCH_ID, 0);

		// Clear notifications
		NotificationHelper.getInstance(context).clearNotifications(matchId);
	}
}
