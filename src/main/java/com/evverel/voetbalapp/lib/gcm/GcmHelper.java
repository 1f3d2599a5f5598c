/*
 * Keeps one instance per process that checks for Google Play services, registers the device with
 * GCM and unregisters it. register and unregister each run the blocking GoogleCloudMessaging call
 * on a new thread. They write or remove the id under PREF_GCM_REGISTRATION_ID in the default
 * shared preferences. A failed registration is shown as a toast through a handler on the main
 * looper.
 */
package com.evverel.voetbalapp.lib.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.evverel.voetbalapp.lib.util.ToastUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device with GCM for match notifications and keeps the registration id in the
 * default shared preferences. Registration only makes sense when Google Play services is
 * available, which callers check first with checkGooglePlayServices.
 */
public class GcmHelper {
    /**
     * Set only after a successful register and removed only after a successful unregister, so
     * other code can read it to tell whether the device is registered.
     */
    public static final String PREF_GCM_REGISTRATION_ID = "gcm_registration_id";

    /**
     * The GCM sender id (the push project's number). No resource holds it; this placeholder stands
     * for the project number of the server that sends the match events.
     */
    private static final String SENDER_ID = "000000000000";

    /**
     * Request code given to the error dialog; the activity sees it in onActivityResult when the
     * user comes back from fixing Play services.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Created on the first getInstance call and kept for the life of the process; the context
     * passed to later calls is ignored.
     */
    private static GcmHelper sInstance;

    private Context mContext;
    /**
     * Bound to the main looper so the worker thread can post the failure toast there, since a
     * toast needs a looper thread.
     */
    private Handler mHandler;

    private GcmHelper(Context c) {
        // Keeps the application context so the singleton does not hold on to an activity.
        mContext = c.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static GcmHelper getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new GcmHelper(c);
        }
        return sInstance;
    }

    /**
     * Returns whether Google Play services is available. When it is not but the user can fix
     * that, the Play services error dialog is shown on the given activity.
     */
    public boolean checkGooglePlayServices(Activity activity) {
        // Any code other than SUCCESS means GCM cannot be used now.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // The dialog lets the user fix the problem, but false is still returned, so the
                // caller has to check again later.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Registers in the background and stores the registration id. A failure is reported with a
     * toast on the main thread.
     */
    public void register() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // register blocks on the network, which is why it runs on its own thread; a
                    // new id overwrites the one stored before.
                    String registrationId = GoogleCloudMessaging.getInstance(mContext).register(SENDER_ID);
                    PreferenceManager.getDefaultSharedPreferences(mContext)
                            .edit()
                            .putString(PREF_GCM_REGISTRATION_ID, registrationId)
                            .commit();
                } catch (IOException e) {
                    // The toast cannot be shown from this worker thread, so it is posted to the
                    // main-looper handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toastForGcmException(mContext);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Unregisters in the background and removes the stored registration id.
     */
    public void unregister() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If unregister throws, the stored id is kept, so the app still counts the
                    // device as registered.
                    GoogleCloudMessaging.getInstance(mContext).unregister();
                    PreferenceManager.getDefaultSharedPreferences(mContext)
                            .edit()
                            .remove(PREF_GCM_REGISTRATION_ID)
                            .commit();
                } catch (IOException e) {
                    // The failure is only logged; the user is not told.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
