/*
 * Lets the user buy ad removal or a notifications subscription through in-app billing, and shows
 * their prices and owned state. onCreate loads the current and older product IDs from config and
 * starts billing setup. If setup fails, the not-available screen is shown. Otherwise the inventory
 * query stores prices and ownership in IabStatusHelper and shows the main screen, or shows the
 * error screen if the query fails. The two purchase methods launch billing flows whose results
 * return through onActivityResult, which hands them to the helper, and a success sets the matching
 * flag and calls onDataChanged. onDestroy disposes the helper and clears it.
 */
package com.evverel.voetbalapp.lib.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evverel.voetbalapp.lib.ApplicationConfig;
import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.dialog.NotificationsAvailableDialog;
import com.evverel.voetbalapp.lib.fragment.UpgradeFragment;
import com.evverel.voetbalapp.lib.iab.IabHelper;
import com.evverel.voetbalapp.lib.iab.IabResult;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;
import com.evverel.voetbalapp.lib.iab.Inventory;
import com.evverel.voetbalapp.lib.iab.Purchase;
import com.evverel.voetbalapp.lib.iab.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class UpgradeActivity extends BaseAdsActivity {

    /**
     * Request codes passed to the two billing flows; onActivityResult offers every result to the
     * helper first.
     */
    private static final int PURCHASE_NO_ADS = 1001;
    private static final int PURCHASE_NOTIFICATIONS = 1002;

    private String mSkuNoAds;
    private List<String> mSkuNoAdsOld;
    private String mSkuNotifications;
    private List<String> mSkuNotificationsOld;
    private IabHelper mIabHelper;

    public UpgradeActivity() {
        super(R.string.upgrade);
    }

    /**
     * Unlike the splash screen's query, this one also reads prices and switches the visible
     * screen. Prices and both flags are all stored before onDataChanged runs, so it is called once
     * with the final values.
     */
    IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if(!result.isSuccess()) {
                showScreenError();
            } else {
                IabStatusHelper iabStatusHelper = IabStatusHelper.getInstance(UpgradeActivity.this);

                SkuDetails skuDetails = inv.getSkuDetails(mSkuNoAds);
                iabStatusHelper.setNoAdsPrice(skuDetails.getPrice());
                skuDetails = inv.getSkuDetails(mSkuNotifications);
                iabStatusHelper.setNotificationsPrice(skuDetails.getPrice());

                // Same rule for both flags: each is cleared first, then set if the current SKU or
                // any older one is owned. For example, if only an old notifications SKU is owned,
                // the notifications flag is still true.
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

                onDataChanged();
                showScreenMain();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Product IDs come from the shared app config, so this screen and the splash screen check
        // the same SKUs.
        ApplicationConfig config = BaseApplication.getConfig();
        mSkuNoAds = config.getSkuNoAds();
        mSkuNoAdsOld = config.getSkuNoAdsOld();
        mSkuNotifications = config.getSkuNotifications();
        mSkuNotificationsOld = config.getSkuNotificationsOld();

        if(savedInstanceState == null) {
            setContentFragment(new UpgradeFragment(), "upgrade");
        }


        mIabHelper =  new IabHelper(this, BaseApplication.getContext().getApplicationPublicKey());
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if(!result.isSuccess()) {
                    showScreenNotAvailable();
                } else {
                    // The list holds current and older SKUs. The true argument asks for their
                    // details as well, which supplies the prices read in the listener.
                    List<String> moreSkus = new ArrayList<String>();
                    moreSkus.add(mSkuNoAds);
                    moreSkus.add(mSkuNotifications);
                    moreSkus.addAll(mSkuNoAdsOld);
                    moreSkus.addAll(mSkuNotificationsOld);
                    mIabHelper.queryInventoryAsync(true, moreSkus,
                            mQueryInventoryFinishedListener);
                }
            }
        });
    }


    /**
     * Only the current no-ads SKU can be bought; older IDs are only recognised when reading the
     * inventory. On success the flag is set locally, with no new inventory query.
     */
    public void startPurchaseNoAds() {
        mIabHelper.launchPurchaseFlow(this, mSkuNoAds, PURCHASE_NO_ADS, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if(result.isFailure()) {
                    // -1005: purchase cancelled by the user
                    if(result.getResponse() != -1005) {
                        showErrorDialog();
                    }
                } else {
                    IabStatusHelper.getInstance(UpgradeActivity.this).
                            setPurchasedDisabledAds(true);
                    onDataChanged();
                }
            }
        });
    }

    public void startPurchaseNotifications(){
        // Bought as a subscription, unlike the one-time no-ads product. On success the flag is
        // set, onDataChanged runs, and then a dialog about notifications is shown.
        mIabHelper.launchSubscriptionPurchaseFlow(this, mSkuNotifications, PURCHASE_NOTIFICATIONS,
                new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                if(result.isFailure()) {
                    // -1005: purchase cancelled by the user
                    if(result.getResponse() != -1005) {
                        showErrorDialog();
                    }
                } else {
                    IabStatusHelper.getInstance(UpgradeActivity.this).
                            setPurchasedNotifications(true);
                    onDataChanged();
                    new NotificationsAvailableDialog(UpgradeActivity.this).show();
                }
            }
        });
    }

    /**
     * The OK button has a null listener, so pressing it only dismisses the dialog.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upgrade_purchase_error_title)).
               setMessage(getString(R.string.upgrade_purchase_error_text)).
               setNeutralButton("OK", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that the billing helper does not handle reach the base class.
        if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends the billing connection. The field is then cleared, so getIabHelper
        // returns null afterwards.
        if(mIabHelper != null) {
            mIabHelper.dispose();
        }
        mIabHelper = null;
    }

    /**
     * The four screen views act as a switch: each show method makes exactly one of them visible
     * and hides the other three.
     */
    private void showScreenNotAvailable() {
        findViewById(R.id.screen_wait).setVisibility(View.GONE);
        findViewById(R.id.screen_error).setVisibility(View.GONE);
        findViewById(R.id.screen_not_available).setVisibility(View.VISIBLE);
        findViewById(R.id.screen_main).setVisibility(View.GONE);
    }

    private void showScreenMain() {
        findViewById(R.id.screen_wait).setVisibility(View.GONE);
        findViewById(R.id.screen_error).setVisibility(View.GONE);
        findViewById(R.id.screen_not_available).setVisibility(View.GONE);
        findViewById(R.id.screen_main).setVisibility(View.VISIBLE);
    }

    private void showScreenError() {
        findViewById(R.id.screen_wait).setVisibility(View.GONE);
        findViewById(R.id.screen_error).setVisibility(View.VISIBLE);
        findViewById(R.id.screen_not_available).setVisibility(View.GONE);
        findViewById(R.id.screen_main).setVisibility(View.GONE);
    }

    /**
     * Returns null once onDestroy has run.
     */
    public IabHelper getIabHelper() {
        return mIabHelper;
    }
}
