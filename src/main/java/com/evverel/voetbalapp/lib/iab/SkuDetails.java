/*
 * Parses one JSON object once, in the package-private constructor, and keeps only productId and
 * price. A missing field throws JSONException, so there is never a half-filled instance.
 */
package com.evverel.voetbalapp.lib.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU, parsed from one entry of the store's DETAILS_LIST. The price is the
 * store's formatted price string, currency included.
 */
public class SkuDetails {
    private String mSku;
    private String mPrice;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        mPrice = o.getString("price");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
