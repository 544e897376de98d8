/*
 * Stand-in for the in-app billing helper package (com.example.android.trivialdrivesample.util) that
 * ActivityBuy and ActivityBuyActivation call. No store is connected: setup succeeds, the inventory
 * holds no purchase, a purchase flow fails and so does consume. Only a test may add a purchase,
 * through IabHelper.addPurchaseForTest / addSkuDetailsForTest; nothing in the app calls them.
 */
package com.example.android.trivialdrivesample.util;

public class Purchase {
    private final String sku;
    private final String developerPayload;

    /**
     * The sample's Purchase is built from the store's JSON and signature, not from these two
     * values.
     */
    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
