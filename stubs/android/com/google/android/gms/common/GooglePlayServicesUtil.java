// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil, for a
// device on which Play services is installed and up to date. Only the members GcmHelper calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Fixed at SUCCESS for every device; the library checks the installed Play services and
        // can return any of the error codes.
        return ConnectionResult.SUCCESS;
    }

    /**
     * Missing, outdated and disabled Play services can be fixed by the user; other errors cannot.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * A plain dialog naming the error; the library's dialog would also offer to fix it.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .create();
    }
}
