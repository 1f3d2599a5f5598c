/*
 * Talks to the store's billing service through its AIDL interface in three stages. startSetup
 * binds and checks support, queryInventoryAsync reads owned items and SKU details on a worker
 * thread, and launchPurchaseFlow with handleActivityResult runs a purchase through the calling
 * activity. The other calls need setup to have connected first, because they use mService, which
 * onServiceConnected fills and onServiceDisconnected and dispose clear. Only one purchase flow is
 * tracked at a time, through mRequestCode and mPurchaseListener.
 */
package com.evverel.voetbalapp.lib.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the store's in-app billing service (billing API version 3): binds to the service,
 * queries owned items and SKU details, and runs the purchase flow. Every purchase is accepted only
 * when the store's signature verifies against the app's public key. Listeners are called on the
 * UI thread.
 */
public class IabHelper {
    // Billing response codes of the store
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Only these store codes are tested here; any other code the store returns is passed on
     * unchanged inside IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Codes of this helper
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * The helper's own codes are negative, which keeps them apart from the store's response codes
     * above.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Passed to every service call; setup fails when the store does not support this version for
     * in-app items.
     */
    private static final int API_VERSION = 3;

    // Keys of the store's bundles
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present when getPurchases returned only part of the owned items; queryPurchases repeats the
     * call with it until no token comes back.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private Context mContext;
    private String mSignatureBase64;
    private Handler mHandler;

    private ServiceConnection mServiceConn;
    private IInAppBillingService mService;
    /**
     * Written on the main thread in onServiceConnected and read on the worker thread of
     * queryInventoryAsync.
     */
    private boolean mSubscriptionsSupported = false;

    // The purchase flow in progress; mPurchaseListener is null when there is none.
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context, so that an activity that never disposes its helper is not
        // kept alive by the service binding.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
        // Main-looper handler used to deliver listener calls on the UI thread from the worker
        // thread and from the early failure in startSetup.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Binds to the store's billing service and checks billing support. The listener gets a failure
     * when no store offers the service, when in-app items are not supported, or on a remote error.
     * It is always called later from the UI thread's queue, never from within this call, as callers
     * start setup in onCreate, before their fragments' views exist.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Setting both the action and the package limits the binding to the store's own service;
        // queryIntentServices then finds nothing when the store is not installed.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            // Posted rather than called directly, so the listener runs only after startSetup has
            // returned.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
            // No binding is made, so mServiceConn stays null and dispose will not try to unbind.
            return;
        }

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only mService is cleared; the binding stays, and a reconnect calls
                // onServiceConnected and the setup listener again.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                String packageName = mContext.getPackageName();
                try {
                    // Runs on the main thread, where onServiceConnected is called; a non-OK code
                    // means there is no in-app billing and ends setup with that code.
                    int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response,
                                "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional: a failed check only leaves
                    // mSubscriptionsSupported false, and setup still succeeds.
                    response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS);
                    mSubscriptionsSupported = response == BILLING_RESPONSE_RESULT_OK;
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        };
        // BIND_AUTO_CREATE starts the service if needed; the listener is called later, from
        // onServiceConnected.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * False until setup has found subscription support.
     */
    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    /**
     * Can be called more than once: later calls find mServiceConn null and only clear the fields.
     */
    public void dispose() {
        // Skips unbinding when setup never bound, for example on a device without the store.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Cleared so a later handleActivityResult returns false instead of calling a listener
        // whose screen has gone.
        mPurchaseListener = null;
    }

    /**
     * Queries owned items (in-app items, and subscriptions when supported) and, when
     * querySkuDetails is set, the details of the given SKUs, on a background thread.
     * The listener gets the inventory on the UI thread, or a failure and no inventory.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // Read once on the calling thread, so the worker keeps using the service it started with
        // even if dispose clears the field in the meantime.
        final IInAppBillingService service = mService;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(service, inv, ITEM_TYPE_INAPP);
                    // Each step runs only when the one before returned OK, so the first failing
                    // code is the one reported.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(service, inv, ITEM_TYPE_INAPP, moreSkus);
                    }
                    // Subscriptions are queried only when setup found them supported; otherwise
                    // the inventory holds in-app items alone.
                    if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                        response = queryPurchases(service, inv, ITEM_TYPE_SUBS);
                        if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                            response = querySkuDetails(service, inv, ITEM_TYPE_SUBS, moreSkus);
                        }
                    }
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ?
                            "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE,
                            "Error parsing JSON response while refreshing inventory.");
                }

                final IabResult finalResult = result;
                // A failed query delivers no inventory, even if some purchases were added before
                // the failure.
                final Inventory finalInv = result.isSuccess() ? inv : null;
                // Posted so the listener can touch views; it runs only after the worker has
                // finished filling the inventory.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInv);
                    }
                });
            }
        }).start();
    }

    /**
     * Adds the owned items of one type whose signature verifies; the others are left out.
     */
    private int queryPurchases(IInAppBillingService service, Inventory inv, String itemType)
            throws RemoteException, JSONException {
        // null asks for the first page; the store returns a token while more items remain.
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType,
                    continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            // All three lists must be present; otherwise the query fails, and the inventory
            // gathered from earlier pages is not delivered.
            if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
                    || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                return IABHELPER_BAD_RESPONSE;
            }

            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists are read by the same index, so data entry i is checked against
            // signature i; a purchase that fails verification is skipped and the query still
            // returns OK.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                if (Security.verifyPurchase(mSignatureBase64, purchaseData, signature)) {
                    inv.addPurchase(new Purchase(purchaseData));
                }
            }

            // getString returns null when the key is absent, which TextUtils.isEmpty treats as the
            // last page.
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Adds the store's details of the given SKUs for one item type.
     */
    private int querySkuDetails(IInAppBillingService service, Inventory inv, String itemType,
            List<String> moreSkus) throws RemoteException, JSONException {
        // Duplicates are dropped, so a list of "a", "a", "b" asks for a and b once each; moreSkus
        // must not be null, and the same list is used for in-app items and for subscriptions.
        ArrayList<String> skuList = new ArrayList<String>();
        for (String sku : moreSkus) {
            if (!skuList.contains(sku)) {
                skuList.add(sku);
            }
        }
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
        Bundle skuDetails = service.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, querySkus);

        // Without a details list, a non-OK response code is returned as it is, and an OK code
        // counts as a bad response.
        if (!skuDetails.containsKey(RESPONSE_GET_SKU_DETAILS_LIST)) {
            int response = getResponseCode(skuDetails);
            return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
        }
        // Details of both item types go into the same inventory.
        for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        // handleActivityResult matches the result on the request code alone, so it must differ
        // from the activity's other request codes.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener);
    }

    /**
     * Starts the store's purchase screen for result; the outcome reaches the listener through
     * handleActivityResult, which the activity must call from onActivityResult.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        try {
            // The empty string is the developer payload, so purchases carry no extra data of the
            // app's own.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    itemType, "");
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the store screen starts, because its result can only be matched to
            // them afterwards; a new flow replaces any pending one.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
                    0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared because the store screen never started, so no result will arrive for this
            // request code.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            // mPurchaseListener was never set here, since only getBuyIntent throws RemoteException
            // and it runs before the listener is stored.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * Handles the result of the purchase flow in progress and returns true; returns false for any
     * other request code. A purchase succeeds only when its signature verifies.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and results that arrive after dispose or after the flow has
        // finished, are left to the caller.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so the same result cannot be delivered twice and the
        // listener may start a new flow.
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        // A purchase succeeds only with RESULT_OK, an intent and an OK response code in its
        // extras; a missing RESPONSE_CODE counts as OK in getResponseCode.
        if (resultCode == Activity.RESULT_OK && data != null
                && getResponseCode(data.getExtras()) == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // Verified before parsing, so data that fails verification never becomes a Purchase.
            if (Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            } else {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with a failing response code passes the store's code on; with no intent at
            // all it counts as a bad response.
            result = new IabResult(data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras()),
                    "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * The store leaves RESPONSE_CODE out when it is OK, and sends it as an Integer or a Long.
     */
    private int getResponseCode(Bundle b) {
        // A null bundle is treated like a missing code, that is, as OK.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (o instanceof Integer) {
            return ((Integer) o).intValue();
        } else if (o instanceof Long) {
            // The Long value is narrowed to int.
            return (int) ((Long) o).longValue();
        }
        // A value of any other type, such as a String, is reported as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }
}
