/*
 * Stand-in for the in-app billing helper package (com.example.android.trivialdrivesample.util) that
 * ActivityBuy and ActivityBuyActivation call. No store is connected: setup succeeds, the inventory
 * holds no purchase and a purchase flow fails. Only a test may add a purchase,
 * through IabHelper.addPurchaseForTest / addSkuDetailsForTest; nothing in the app calls them.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static final List<SkuDetails> testSkuDetails = new ArrayList<>();
    private boolean debugLog = false;
    private boolean disposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** For tests only: the store reports this purchase from now on. */
    public static synchronized void addPurchaseForTest(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** For tests only: the store lists these product details from now on. */
    public static synchronized void addSkuDetailsForTest(SkuDetails skuDetails) {
        testSkuDetails.add(skuDetails);
    }

    /** For tests only: forget everything added above. */
    public static synchronized void clearForTest() {
        testPurchases.clear();
        testSkuDetails.clear();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        log("startSetup");
        // After dispose the listener is skipped without a word, whereas the sample's IabHelper
        // throws IllegalStateException.
        if (listener != null && !disposed)
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /**
     * The listener is called before this method returns, whereas the sample's helper queries on a
     * background thread and posts the result later.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase p : testPurchases) inventory.addPurchase(p);
            if (querySkuDetails)
                for (SkuDetails d : testSkuDetails)
                    if (moreSkus == null || moreSkus.contains(d.getSku())) inventory.addSkuDetails(d);
        }
        log("queryInventory");
        if (listener != null && !disposed)
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            for (Purchase p : testPurchases) if (p.getSku().equals(sku)) purchase = p;
        }
        log("launchPurchaseFlow " + sku);
        if (listener == null || disposed) return;
        if (purchase != null)
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        else
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"), null);
    }

    /** No purchase flow is ever pending, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void log(String msg) {
        if (debugLog) Log.d("IabHelper", msg);
    }
}
