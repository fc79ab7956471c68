/*
 * Stand-in for Google Play billing (a billing service, not served here); only what
 * GooglePlayPurchase calls. It answers unpaid: every purchase flow ends USER_CANCELED.
 * Only a test's own call to payNextWith(key) makes the next flow return a purchase,
 * signed (SHA1withRSA) with the key that the test gives.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.Collections;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ERROR = 6;

    private static PrivateKey nextSigner;
    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For a test's own call only: the next flow pays, signed with this key. */
    public static void payNextWith(PrivateKey key) {
        nextSigner = key;
    }

    public void launchBillingFlow(Activity activity, String sku, String developerPayload) {
        PrivateKey key = nextSigner;
        nextSigner = null;
        if (key == null) {
            listener.onPurchasesUpdated(USER_CANCELED, null);
            return;
        }
        try {
            String json = new JSONObject().put("orderId", "GPA." + System.nanoTime())
                    .put("packageName", activity.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("developerPayload", developerPayload).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(key);
            signer.update(json.getBytes("UTF-8"));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            listener.onPurchasesUpdated(OK, Collections.singletonList(new Purchase(json, signature)));
        } catch (Exception e) {
            listener.onPurchasesUpdated(ERROR, null);
        }
    }
}
