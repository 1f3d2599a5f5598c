/*
 * Reports whether the device can vibrate, taking the platform version into account.
 */
package com.evverel.voetbalapp.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

/**
 * Suppresses the API-level lint check because hasVibrator is called only behind the version check.
 */
@SuppressLint("NewApi")
public class CompatibilityUtils {

    public static boolean hasVibrator(final Context context) {
        final Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        boolean hasVibrator = (v != null);
        // From Honeycomb on, the service itself is asked. On older versions, finding the service
        // counts as having a vibrator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hasVibrator = v.hasVibrator();
        }
        return hasVibrator;
    }

}
