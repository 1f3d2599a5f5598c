/*
 * Forwards each incoming push broadcast to GcmIntentService with the same extras. It starts the
 * service while holding a wake lock, which the service releases when it is done.
 */
package com.evverel.voetbalapp.lib.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push messages (match events) and hands each one, with its data, to
 * GcmIntentService, keeping the device awake until the service has handled it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, GcmIntentService.class);
        // A broadcast without extras still starts the service, which cannot read a match from it
        // and drops it.
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        startWakefulService(context, service);
    }
}
