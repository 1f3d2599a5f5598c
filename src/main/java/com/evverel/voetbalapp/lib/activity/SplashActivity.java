/*
 * Shows the splash screen while the app data loads, then moves on to the matches screen. onCreate
 * registers for push messages when notifications are on, starts billing setup that records which
 * no-ads and notification products are owned, and starts a background task that blocks on a
 * one-count latch. A successful result from the data service counts the latch down, which lets the
 * task start MatchesActivity and finish this activity. A failure or exception instead shows the
 * error text and a refresh button, and refresh starts the data service again. refresh and
 * handleError change the views that onStart looks up.
 */
package com.evverel.voetbalapp.lib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.ApplicationConfig;
import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.fragment.SplashFragment;
import com.evverel.voetbalapp.lib.gcm.GcmHelper;
import com.evverel.voetbalapp.lib.iab.IabHelper;
import com.evverel.voetbalapp.lib.iab.IabResult;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;
import com.evverel.voetbalapp.lib.iab.Inventory;
import com.evverel.voetbalapp.lib.iab.Purchase;
import com.evverel.voetbalapp.lib.notification.NotificationHelper;
import com.evverel.voetbalapp.lib.service.ApplicationDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SplashActivity extends BaseAdsActivity {

    /**
     * Current product ID for ad removal; the list below holds older IDs whose purchase counts as
     * owning the same feature.
     */
    private String mSkuNoAds;
    private List<String> mSkuNoAdsOld;
    private String mSkuNotifications;
    private List<String> mSkuNotificationsOld;
    private IabHelper mIabHelper;
    private TextView mStatusTextView;
    private ProgressBar mAppInitProgressBar;
    private Button mRefreshButton;

    /**
     * One-count latch: the first successful data result releases the background wait, and later
     * countDown calls have no effect.
     */
    private CountDownLatch mFinishedSignal;
    private AsyncTask<Void, Void, Void> mWaitTask;

    public SplashActivity() {
        super(R.string.app_name);
    }

    /**
     * Recomputes both purchase flags from the inventory. Each flag is first cleared, then set if
     * the current SKU or any older SKU has a purchase. For example, if the current no-ads SKU is
     * not owned and the old list is [a, b] with b owned, the loop stops at b and the flag ends up
     * true. A failed query leaves the stored flags as they were.
     */
    IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if(result.isSuccess()) {
                IabStatusHelper iabStatusHelper = IabStatusHelper.getInstance(SplashActivity.this);

                iabStatusHelper.setPurchasedDisabledAds(false);
                Purchase purchase = inv.getPurchase(mSkuNoAds);
                if(purchase == null) {
                    for(String sku : mSkuNoAdsOld) {
                        purchase = inv.getPurchase(sku);
                        if(purchase != null) {
                            iabStatusHelper.setPurchasedDisabledAds(true);
                            break;
                        }
                    }
                } else {
                    iabStatusHelper.setPurchasedDisabledAds(true);
                }

                iabStatusHelper.setPurchasedNotifications(false);
                purchase = inv.getPurchase(mSkuNotifications);
                if(purchase == null) {
                    for(String sku : mSkuNotificationsOld) {
                        purchase = inv.getPurchase(sku);
                        if(purchase != null) {
                            iabStatusHelper.setPurchasedNotifications(true);
                            break;
                        }
                    }
                } else {
                    iabStatusHelper.setPurchasedNotifications(true);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so that onReceiveResultSuccess, which counts it down,
        // finds it set even if a result arrives during base setup.
        mFinishedSignal = new CountDownLatch(1);

        super.onCreate(savedInstanceState);

        //init gcm
        NotificationHelper notificationHelper = NotificationHelper.getInstance(this);
        // Push registration is tried only when notifications are enabled and the Play Services
        // check passes.
        if(notificationHelper.notificationsEnabled()) {
            GcmHelper gcmHelper = GcmHelper.getInstance(this);
            if (gcmHelper.checkGooglePlayServices(this)) {
                gcmHelper.register();
            }
        }

        ApplicationConfig config = BaseApplication.getConfig();
        mSkuNoAds = config.getSkuNoAds();
        mSkuNoAdsOld = config.getSkuNoAdsOld();
        mSkuNotifications = config.getSkuNotifications();
        mSkuNotificationsOld = config.getSkuNotificationsOld();

        mIabHelper =  new IabHelper(this, BaseApplication.getContext().getApplicationPublicKey());
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // If setup fails, nothing is queried and the stored purchase flags keep their
                // earlier values.
                if (result.isSuccess()) {
                    List<String> moreSkus = new ArrayList<String>();
                    moreSkus.add(mSkuNoAds);
                    moreSkus.add(mSkuNotifications);
                    moreSkus.addAll(mSkuNoAdsOld);
                    moreSkus.addAll(mSkuNotificationsOld);
                    // Asks for every current and older SKU in one call; the answer arrives in
                    // mQueryInventoryFinishedListener.
                    mIabHelper.queryInventoryAsync(true, moreSkus, mQueryInventoryFinishedListener);
                }
            }
        });

        // Only on first creation; after recreation the fragment manager restores the existing
        // splash fragment.
        if(savedInstanceState == null) {
            setContentFragment(new SplashFragment(), "splash");
        }

        // The wait runs off the main thread so the UI keeps working. The finally block means an
        // interrupted wait still leaves for the matches screen, unless onDestroy cancelled it.
        mWaitTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Blocks this worker thread until onReceiveResultSuccess counts the latch
                    // down.
                    mFinishedSignal.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (!isCancelled()) {
                        startMatchesActivity();
                    }
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the serial executor, so the wait of a recreated splash screen can run.
        mWaitTask.cancel(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // refresh and handleError write to these fields, so they depend on onStart having run
        // first.
        mStatusTextView = (TextView) findViewById(R.id.text);
        mAppInitProgressBar = (ProgressBar) findViewById(R.id.progressBarAppInit);
        mRefreshButton = (Button) findViewById(R.id.buttonRefresh);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        showRefresh();

        mSidebarNavigationHelper.hideMenuButton();
    }

    @Override
    protected void refresh() {
        super.refresh();

        mStatusTextView.setText(getString(R.string.app_init));
        mAppInitProgressBar.setVisibility(View.VISIBLE);
        mRefreshButton.setVisibility(View.INVISIBLE);

        startApplicationDataService();

        hideProgressBar();
    }

    @Override
    public void onReceiveResultSuccess(Bundle resultData) {
        super.onReceiveResultSuccess(resultData);

        // Releases the waiting task, which then opens the matches screen.
        mFinishedSignal.countDown();
    }

    @Override
    public void onReceiveResultFailure(Bundle resultData) {
        super.onReceiveResultFailure(resultData);

        // The latch is not counted down here, so the wait goes on until a later refresh succeeds.
        handleError();
    }

    @Override
    public void onReceiveResultException(Throwable exception) {
        super.onReceiveResultException(exception);

        handleError();
    }

    protected void startApplicationDataService() {
        Intent service = new Intent(this, ApplicationDataService.class);
        startService(service);
    }

    /**
     * Runs on the wait task's background thread. CLEAR_TOP drops any activities above an existing
     * MatchesActivity, and finish removes the splash screen so that Back does not return to it.
     */
    protected void startMatchesActivity() {
        Intent intent = new Intent(this, MatchesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0); //prevent transition effect
    }

    /**
     * Puts the screen into its retry state: failure text, no progress bar, and the refresh button
     * shown.
     */
    protected void handleError() {
        mStatusTextView.setText(getString(R.string.app_init_failed));
        mAppInitProgressBar.setVisibility(View.INVISIBLE);
        mRefreshButton.setVisibility(View.VISIBLE);
    }
}
