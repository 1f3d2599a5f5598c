/*
 * Keeps only the productId field of the purchase JSON. The package-private constructor throws
 * JSONException when the text is not a JSON object or has no productId.
 */
package com.evverel.voetbalapp.lib.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, parsed from the store's purchase JSON. IabHelper creates one only after the
 * store's signature of that JSON has been verified with the app's public key.
 */
public class Purchase {
    private String mSku;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
