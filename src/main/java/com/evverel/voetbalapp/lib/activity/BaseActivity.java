/*
 * Base for screens that launch background services and show a progress bar while they run. Each
 * startService call raises a static counter, shows the bar and attaches this activity's
 * DetachableResultReceiver. Each result lowers the counter, hides the bar at zero and dispatches
 * by result code to the success, failure or exception hooks. Success notifies the registered
 * OnDataChangedListeners. Subclasses supply the title resource and override refresh, which
 * onResume calls each time the screen comes to the foreground.
 */
package com.evverel.voetbalapp.lib.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.plus.PlusOneButton;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.service.BaseIntentService;
import com.evverel.voetbalapp.lib.util.DetachableResultReceiver;
import com.evverel.voetbalapp.lib.util.SidebarNavigationHelper;
import com.evverel.voetbalapp.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements DetachableResultReceiver.Receiver {

	public static interface OnDataChangedListener {
		public void onDataChanged();
	}

	/**
	 * Static, so it is shared by all BaseActivity instances, and the bar hides only when the
	 * combined count reaches zero.
	 */
	protected static int mRunningServicesCount = 0;
	protected DetachableResultReceiver mResultReceiver;
	/**
	 * Created in a field initializer with this activity, before onCreate runs. Its own onCreate is
	 * called later, from this class's onCreate.
	 */
	protected SidebarNavigationHelper mSidebarNavigationHelper = new SidebarNavigationHelper(
			this);
	private int mTitleResource;
	protected ImageView mRefresh;
	protected ProgressBar mProgressBar;
	protected PlusOneButton mPlusOneButton;
	
	protected List<OnDataChangedListener> mOnDataChangedListeners = new ArrayList<OnDataChangedListener>();

	public BaseActivity(int titleResource) {
		super();
		mTitleResource = titleResource;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// show no window title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Comes after requestWindowFeature, which must be called before any content is added to
		// the window.
		super.onCreate(savedInstanceState);
		
		mSidebarNavigationHelper.onCreate(mTitleResource, null);

		// The Handler is created on the main thread, so service results arrive on the UI thread,
		// where the views below can be changed.
		mResultReceiver = new DetachableResultReceiver(new Handler());
		mResultReceiver.setReceiver(this);
		// refresh and progressBar are used without null checks, so the content set up by the
		// sidebar helper must contain both. The +1 button may be absent.
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		hideProgressBar();
		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate.
		refresh();
		if (mPlusOneButton != null) {
			mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=" + getPackageName(), 0);

		}
	}

	public void showRefresh() {
		mRefresh.setVisibility(View.VISIBLE);
	}

	public void hideRefresh() {
		mRefresh.setVisibility(View.GONE);
	}

	protected void refresh() {
		// We do nothing here!
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Zero for both animations removes the transition when leaving the screen.
		overridePendingTransition(0, 0);
	}

	@Override
	public ComponentName startService(Intent service) {
		mRunningServicesCount++;
		showProgressBar();
		// Because this overrides startService, every service a subclass starts gets the receiver
		// under PARAM_RESULT_RECEIVER.
		service.putExtra(BaseIntentService.PARAM_RESULT_RECEIVER, mResultReceiver);
		return super.startService(service);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Decrements before testing. For example, with two services started the first result
		// leaves 1 and the bar stays, and the second brings it to 0 and hides it. Unknown result
		// codes reach no hook but still decrement.
		if (--mRunningServicesCount <= 0) {
			hideProgressBar();
		}
		switch (resultCode) {
		case BaseIntentService.RESULT_SUCCESS:
			onReceiveResultSuccess(resultData);
			break;
		case BaseIntentService.RESULT_FAILURE:
			onReceiveResultFailure(resultData);
			break;
		case BaseIntentService.RESULT_EXCEPTION:
			// An exception result must carry a Throwable under RESULT_EXCEPTION_OBJECT.
			Throwable exception = (Throwable) resultData
					.getSerializable(BaseIntentService.RESULT_EXCEPTION_OBJECT);
			onReceiveResultException(exception);
			break;
		}
	}
	


	protected void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	protected void hideProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}

	public void onReceiveResultSuccess(final Bundle resultData) {
		onDataChanged();
	}

	public void onReceiveResultFailure(final Bundle resultData) {
		// Failure results carry no Throwable, so a new empty Exception is passed to ToastUtils.
		ToastUtils.toastForException(this, new Exception());
	}

	public void onReceiveResultException(final Throwable exception) {
		ToastUtils.toastForException(this, exception);
	}
	
	public void registerOnDataChangedListener(OnDataChangedListener listener) {
		mOnDataChangedListeners.add(listener);
	}
	
	public void unregisterOnDataChangedListener(OnDataChangedListener listener) {
		mOnDataChangedListeners.remove(listener);
	}
	
	/**
	 * Uses the iterator so that a listener whose onDataChanged throws a RuntimeException is
	 * removed and not called again. The remaining listeners still run.
	 */
	public void onDataChanged() {
		Iterator<OnDataChangedListener> it = mOnDataChangedListeners.iterator();
		while(it.hasNext()) {
			try {
				OnDataChangedListener listener = it.next();
				listener.onDataChanged();
			} catch(RuntimeException e) {
				it.remove();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The sidebar helper handles key presses first. The default handling runs only when it
		// returns false.
		return mSidebarNavigationHelper.onKeyDown(keyCode, event)
				|| super.onKeyDown(keyCode, event);
	}
}
