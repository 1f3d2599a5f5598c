/*
 * Base for intent services that report their outcome to a caller-supplied ResultReceiver.
 * onHandleIntent captures the receiver from the intent, then delegates to handleIntent, whose code
 * reports success, a failure message or an exception through the send methods.
 */
package com.evverel.voetbalapp.lib.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public abstract class BaseIntentService extends IntentService {
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_FAILURE = 2;
	public static final int RESULT_EXCEPTION = 3;

	public static final String PARAM_RESULT_RECEIVER = "result_receiver";
	public static final String RESULT_FAILURE_MESSAGE = "failure_message";
	public static final String RESULT_EXCEPTION_OBJECT = "exception_object";
	
	/**
	 * Set anew for each handled intent; null when the starting intent carried no receiver.
	 */
	protected ResultReceiver mResultReceiver;
	
	public BaseIntentService(String name) {
		super(name);
	}

	/**
	 * This method should be overwritten.
	 * 
	 * @param intent
	 *            The value passed to {@link android.content.Context#startService(android.content.Intent)}.
	 */
	abstract protected void handleIntent(Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		// Must happen before handleIntent so results sent during handling reach this intent's
		// receiver.
		mResultReceiver = intent.getParcelableExtra(PARAM_RESULT_RECEIVER);
		handleIntent(intent);
	}
	
	protected void sendSuccess() {
		sendSuccess(Bundle.EMPTY);
	}
	
	protected void sendSuccess(Bundle bundle) {
		sendResult(RESULT_SUCCESS, bundle);
	}
	
	protected void sendFailure(String failureMessage) {
		Bundle bundle = new Bundle();
		bundle.putString(RESULT_FAILURE_MESSAGE, failureMessage);
		sendResult(RESULT_FAILURE, bundle);
	}
	
	protected void sendException(Throwable throwable) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(RESULT_EXCEPTION_OBJECT, throwable);
		sendResult(RESULT_EXCEPTION, bundle);
	}

	protected void sendResult(int resultCode, Bundle bundle) {
		// Without a receiver every result is dropped silently.
		if (mResultReceiver != null) {
			mResultReceiver.send(resultCode, bundle);
		}
	}
}
