// Stand-in for the store's billing service (the service of "com.android.vending" that answers the
// action com.android.vending.billing.InAppBillingService.BIND). It plays a store in which this user
// owns nothing: billing is supported, SKU details carry prices from the store's price table, there
// are no purchases, and the buy intent opens a purchase screen that the harness answers (the user
// leaves it without paying). It makes no purchases and no signatures. Each instance starts with
// these answers; only a test's own call on that instance (setPrice, setResponse, addOwned)
// changes them.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingServiceStandIn extends Service {

    /** Action of the purchase screen the buy intent opens; the harness answers it. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";
    public static final String EXTRA_TYPE = "type";

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ERROR = 6;

    /** Price of every SKU that has no entry in the price table. */
    public static final String DEFAULT_PRICE = "€ 0,99";

    /** The store's price table, keyed by SKU. Empty until a test sets a price. */
    private final Map<String, String> mPrices = new HashMap<String, String>();

    /** Response codes a test has set, keyed by call name; every other call answers OK. */
    private final Map<String, Integer> mResponses = new HashMap<String, Integer>();

    /**
     * Sets the price the store answers for one SKU. Only a test calls this.
     */
    public void setPrice(String sku, String price) {
        mPrices.put(sku, price);
    }

    /**
     * Makes the store answer a call ("getPurchases", "getSkuDetails" or "getBuyIntent") with this
     * billing response code and nothing else. Only a test calls this.
     */
    public void setResponse(String call, int responseCode) {
        mResponses.put(call, responseCode);
    }

    /** Owned items a test has added: type, SKU, purchase data and signature. */
    private final List<String[]> mOwned = new ArrayList<String[]>();

    /**
     * Makes the store report one owned item of a type ("inapp" or "subs") with this signature
     * of its purchase data. Only a test calls this; the stand-in signs nothing.
     */
    public void addOwned(String type, String sku, String signature) {
        mOwned.add(new String[] {type, sku, "{\"productId\":\"" + sku + "\"}", signature});
    }

    /** The answer holding the response code a test set for a call, or null when there is none. */
    private Bundle setAnswer(String call) {
        if (!mResponses.containsKey(call)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", mResponses.get(call));
        return result;
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            if (apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type))) {
                return RESULT_OK;
            }
            return RESULT_BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle set = setAnswer("getSkuDetails");
            if (set != null) {
                return set;
            }
            Bundle result = new Bundle();
            ArrayList<String> details = new ArrayList<String>();
            try {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    String price = mPrices.containsKey(sku) ? mPrices.get(sku) : DEFAULT_PRICE;
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", type);
                    json.put("price", price);
                    // The title is the SKU itself, the description is empty, and there are no
                    // price_amount_micros or price_currency_code fields, unlike the store, whose
                    // details carry the product's own title and those fields.
                    json.put("title", sku);
                    json.put("description", "");
                    details.add(json.toString());
                }
            } catch (JSONException e) {
                result.putInt("RESPONSE_CODE", RESULT_ERROR);
                return result;
            }
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle set = setAnswer("getBuyIntent");
            if (set != null) {
                return set;
            }
            // The purchase screen belongs to the store, so the intent names the store's package
            // and no class. FLAG_UPDATE_CURRENT keeps the extras of the latest request, and the
            // app may not change the intent (FLAG_IMMUTABLE).
            Intent intent = new Intent(ACTION_PURCHASE);
            intent.setPackage("com.android.vending");
            intent.putExtra(EXTRA_SKU, sku);
            intent.putExtra(EXTRA_TYPE, type);
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingServiceStandIn.this, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return result;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle set = setAnswer("getPurchases");
            if (set != null) {
                return set;
            }
            // Nothing is owned unless a test added it.
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            // continuationToken is ignored and no INAPP_CONTINUATION_TOKEN is ever returned, so
            // every owned item comes in one answer; the store can split a long list across calls
            // with that token.
            for (String[] owned : mOwned) {
                if (owned[0].equals(type)) {
                    items.add(owned[1]);
                    data.add(owned[2]);
                    signatures.add(owned[3]);
                }
            }
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
