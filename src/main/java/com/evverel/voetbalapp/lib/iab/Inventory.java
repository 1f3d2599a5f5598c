/*
 * Holds two HashMaps keyed by SKU. Code in this package fills them through the adders, and callers
 * read them through the getters. Adding a second entry with the same SKU replaces the first, so
 * each SKU maps to at most one purchase and one detail.
 */
package com.evverel.voetbalapp.lib.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of an inventory query: the verified purchases and the SKU details, both keyed by SKU.
 */
public class Inventory {
    private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    /**
     * Package-private, so only this package's code builds and fills an Inventory.
     */
    Inventory() {
    }

    /**
     * Null when the SKU was not among the queried ones or the store does not know it.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    /**
     * Null when the SKU is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /**
     * The key comes from d.getSku(); a null argument throws NullPointerException.
     */
    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
