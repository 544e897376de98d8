/*
 * Stand-in for the in-app billing helper package (com.example.android.trivialdrivesample.util) that
 * ActivityBuy and ActivityBuyActivation call. No store is connected: setup succeeds, the inventory
 * holds no purchase, a purchase flow fails and so does consume. Only a test may add a purchase,
 * through IabHelper.addPurchaseForTest / addSkuDetailsForTest; nothing in the app calls them.
 */
package com.example.android.trivialdrivesample.util;

public class SkuDetails {
    private final String sku, price, title, description;

    /**
     * The sample's SkuDetails is parsed from the store's JSON, not given its fields one by one.
     */
    public SkuDetails(String sku, String price, String title, String description) {
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
