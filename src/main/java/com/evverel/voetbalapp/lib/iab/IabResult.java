/*
 * Pairs a response code with a message and never changes after construction. Only the exact
 * IabHelper.BILLING_RESPONSE_RESULT_OK code counts as success, and every other code, IabHelper's
 * own included, is a failure.
 */
package com.evverel.voetbalapp.lib.iab;

/**
 * Outcome of an IabHelper operation: a billing response code (IabHelper.BILLING_RESPONSE_RESULT_*
 * from the store, or one of IabHelper's own IABHELPER_* codes) and a message.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
