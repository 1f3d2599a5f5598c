/*
 * Shows a long toast with a localized message chosen by exception type. I/O failures, timeouts
 * included, use the I/O message, and every other throwable uses the generic one.
 */
package com.evverel.voetbalapp.lib.util;

import android.content.Context;
import android.widget.Toast;

import com.evverel.voetbalapp.lib.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

public class ToastUtils {

    public static void toastForException(Context context, Throwable exception) {
        if (exception instanceof IOException) {
            // Timeouts currently show the same message as other I/O errors.
            if (exception instanceof SocketTimeoutException) {
                Toast.makeText(context, context.getString(R.string.io_exception), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getString(R.string.io_exception), Toast.LENGTH_LONG).show();
            }
        } else if (exception instanceof JSONException) {
            Toast.makeText(context, context.getString(R.string.exception), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, context.getString(R.string.exception), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toast for GCM failures, which takes no exception details.
     */
    public static void toastForGcmException(Context context) {
        Toast.makeText(context, context.getString(R.string.gcm_exception), Toast.LENGTH_LONG).show();
    }
}
