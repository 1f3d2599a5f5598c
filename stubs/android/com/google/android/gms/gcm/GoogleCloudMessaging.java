// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (GCM client
// registration). Registering hands out a registration id, made up here from a random UUID and kept
// until unregister drops it. Only the members GcmHelper calls.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    private String mRegistrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /**
     * Returns the id already handed out, or a new one when there is none. Blocks in the library,
     * so callers run it off the main thread.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IOException("No sender id given");
        }
        if (mRegistrationId == null) {
            mRegistrationId = UUID.randomUUID().toString();
        }
        return mRegistrationId;
    }

    public synchronized void unregister() throws IOException {
        // Only forgets the id, so the next register makes a new one; the library also unregisters
        // the device with the GCM servers.
        mRegistrationId = null;
    }
}
