/*
 * Runs Google Play purchases through one lazily made instance. initGoogleData must come first: it
 * stores the activity, the Base64 public key and a BillingClient that reports back to this object.
 * buy launches the billing flow on the UI thread. onPurchasesUpdated turns the client's answer
 * into "success", "cancel" or "fail", checking each purchase's signature against the stored key.
 * It then passes that word to the listener held by NORRATRO.
 */
package com.norratro.module;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.norratro.NORRATRO;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

public class GooglePlayPurchase implements PurchasesUpdatedListener {
    static final String LOGTAG = "NORRATRO-GP";

    private static GooglePlayPurchase m_instance = null;
    private Activity mActivity;
    private String mPublicKey;
    private BillingClient mBillingClient;

    public static GooglePlayPurchase instance() {
        if (m_instance == null) {
            m_instance = new GooglePlayPurchase();
        }
        return m_instance;
    }

    public void initGoogleData(Activity activity, String publicKey) {
        mActivity = activity;
        mPublicKey = publicKey;
        // Passing this makes onPurchasesUpdated below the receiver of purchase results.
        mBillingClient = new BillingClient(activity, this);
    }

    public void buy(final String sku, final String payload) {
        Log.e(LOGTAG, "buy sku=" + sku + " payload=" + payload);
        // The billing flow is launched from the UI thread whichever thread calls buy.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mBillingClient.launchBillingFlow(mActivity, sku, payload);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Starts as "fail": an OK code with a null list, or any code other than OK or
        // USER_CANCELED, stays a failure.
        String result = "fail";
        if (responseCode == BillingClient.OK && purchases != null) {
            result = "success";
            // One bad signature fails the whole batch; an OK code with an empty list stays
            // "success".
            for (Purchase purchase : purchases) {
                if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                    result = "fail";
                }
            }
        } else if (responseCode == BillingClient.USER_CANCELED) {
            result = "cancel";
        }
        Log.e(LOGTAG, "purchase result " + responseCode + ": " + result);
        // With no listener set, the result is only logged.
        if (NORRATRO.getInstance().getYZListener() != null) {
            NORRATRO.getInstance().getYZListener().onPay(result);
        }
    }

    /**
     * Checks the purchase's SHA1withRSA signature with the app's Base64 public key from Google Play.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded on every check; a null or malformed key throws here and the check
            // returns false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(LOGTAG, "signature check failed", e);
            return false;
        }
    }
}
