/*
 * Stand-in for the in-app billing helper package (com.example.android.trivialdrivesample.util) that
 * ActivityBuy and ActivityBuyActivation call. No store is connected: setup succeeds, the inventory
 * holds no purchase, a purchase flow fails and so does consume. Only a test may add a purchase,
 * through IabHelper.addPurchaseForTest / addSkuDetailsForTest; nothing in the app calls them.
 */
package com.example.android.trivialdrivesample.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // The message is shown with the raw code, where the sample's class shows a text
        // description of the response.
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
