/*
 * Stand-in for the in-app billing helper package (com.example.android.trivialdrivesample.util) that
 * ActivityBuy and ActivityBuyActivation call. No store is connected: setup succeeds, the inventory
 * holds no purchase, a purchase flow fails and so does consume. Only a test may add a purchase,
 * through IabHelper.addPurchaseForTest / addSkuDetailsForTest; nothing in the app calls them.
 */
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() {
    }

    void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        // The sample's Inventory also has getPurchase, which this stub lacks.
        purchaseMap.put(purchase.getSku(), purchase);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }
}
