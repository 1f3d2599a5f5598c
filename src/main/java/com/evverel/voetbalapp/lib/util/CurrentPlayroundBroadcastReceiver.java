/*
 * Starts CurrentPlayroundService from a broadcast while the receiver holds a wake lock, so the
 * device stays awake until the service begins work.
 */
package com.evverel.voetbalapp.lib.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.evverel.voetbalapp.lib.service.CurrentPlayroundService;

public class CurrentPlayroundBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, CurrentPlayroundService.class);
        // startWakefulService holds a partial wake lock, and completeWakefulIntent with this
        // intent releases it.
        startWakefulService(context, service);
    }

}
