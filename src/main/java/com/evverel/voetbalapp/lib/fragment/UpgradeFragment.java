/*
 * Shows the two in-app purchases, ad removal and notifications, with their prices and buy buttons,
 * and hides the offer for whatever the user already owns. Views are found in onCreateView and
 * click handlers are set in onActivityCreated. updateUi recomputes texts and visibility at that
 * point and again each time the host UpgradeActivity reports changed data. The purchases
 * themselves are started by the activity; this fragment only reads status from IabStatusHelper and
 * from the activity's billing helper.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.activity.BaseActivity;
import com.evverel.voetbalapp.lib.activity.UpgradeActivity;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;

public class UpgradeFragment extends Fragment implements BaseActivity.OnDataChangedListener {
	
	private UpgradeActivity mCallbackActivity;
	
	/**
	 * Read in onCreateView and used by updateUi, so updateUi depends on the view having been
	 * created first.
	 */
	private String mApplicationName;
	
	private TextView mAdsTextView;
	private TextView mNotificationsTextView;
	
	private Button mAdsButton;
	private Button mNotificationsButton;
	private TextView mNotificationsHeaderView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbackActivity = (UpgradeActivity)activity;
		mCallbackActivity.registerOnDataChangedListener(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		if(mCallbackActivity != null) {
			mCallbackActivity.unregisterOnDataChangedListener(this);
			mCallbackActivity = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upgrade, container, false);
		
		mApplicationName = getActivity().getString(R.string.app_name);
		
		TextView screenNotAvailable = (TextView)view.findViewById(R.id.screen_not_available);
		// The unsupported-screen message takes the application name twice.
		screenNotAvailable.setText(String.format(getActivity().getString(R.string.upgrade_unsupported), mApplicationName, mApplicationName));
		
		mAdsTextView = (TextView)view.findViewById(R.id.adsText);
		mAdsButton = (Button)view.findViewById(R.id.adsButton);
		
		mNotificationsHeaderView = (TextView)view.findViewById(R.id.notificationsHeader);
		mNotificationsTextView = (TextView)view.findViewById(R.id.notificationsText);
		mNotificationsButton = (Button)view.findViewById(R.id.notificationsButton);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both buttons hand the click to the host activity, which starts the matching purchase.
		mAdsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallbackActivity.startPurchaseNoAds();
			}
			
		});
		mNotificationsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCallbackActivity.startPurchaseNotifications();				
			}
		}); 
		
		updateUi();
	}
	
	/**
	 * Called by the host activity while this fragment is registered, and redraws everything from
	 * the current purchase status.
	 */
	@Override
	public void onDataChanged() {
		updateUi();
	}

	private void updateUi() {
		IabStatusHelper mIabStatusHelper = IabStatusHelper.getInstance(getActivity());
		
		// The whole notifications section (header, text and button) is hidden when the billing
		// helper reports that subscriptions are not supported.
		int notificationsVisibility = mCallbackActivity.getIabHelper().subscriptionsSupported() ? View.VISIBLE : View.GONE; 
		mNotificationsTextView.setVisibility(notificationsVisibility);
		mNotificationsHeaderView.setVisibility(notificationsVisibility);
		mNotificationsButton.setVisibility(notificationsVisibility);
		
		if (BaseApplication.getContext().isOldProUser()) {
			mAdsTextView.setText(R.string.upgrade_ads_text_old_pro);
			mAdsButton.setVisibility(View.GONE);
		}
		
		
		if(mIabStatusHelper.purchasedDisableAds()) {
			mAdsTextView.setText(R.string.upgrade_ads_purchased);
			mAdsButton.setVisibility(View.GONE);
		}
		else {
			// Fills the ads text with the price from IabStatusHelper and the application name, and
			// shows the buy button.
			mAdsTextView.setText(String.format(getActivity().getString(R.string.upgrade_ads_text), mIabStatusHelper.getNoAdsPrice(), mApplicationName));
			mAdsButton.setVisibility(View.VISIBLE);
		}
		
		if(mIabStatusHelper.purchasedNotifications()) {
			mNotificationsTextView.setText(R.string.upgrade_notifications_purchased);
			mNotificationsButton.setVisibility(View.GONE);
		}
		else {
			// Same for notifications with its own price. Once notifications are purchased, only
			// the purchased text remains and the button is gone.
			mNotificationsTextView.setText(String.format(getActivity().getString(R.string.upgrade_notifications_text), mIabStatusHelper.getNotificationsPrice(), mApplicationName));
			mNotificationsButton.setVisibility(View.VISIBLE);
		}
	}

}
