/*
 * A sender holds this receiver and calls send. The ResultReceiver base routes each call to
 * onReceiveResult, which forwards it to whatever Receiver mReceiver holds at that moment.
 * setReceiver(null) detaches the listener, and a later setReceiver attaches another one.
 */
package com.evverel.voetbalapp.lib.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * ResultReceiver that passes results on to a Receiver set later, so services can report to
 * whichever object is listening. Results that arrive while no receiver is set are dropped.
 */
public class DetachableResultReceiver extends ResultReceiver {

    public interface Receiver {
        public void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver mReceiver;

    /**
     * Results are delivered on the thread of the given handler.
     */
    public DetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
