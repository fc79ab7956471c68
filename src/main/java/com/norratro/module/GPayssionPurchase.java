/*
 * Opens the Payssion SDK's payment screen for an order and receives that screen's result code.
 * instance() creates one shared object lazily. initPayssionData must give it an Activity before
 * buy is called, because buy both builds its Intent from that Activity and starts the screen
 * through it. Key, currency, secret and email values that the caller leaves out are filled from
 * Config.
 */
package com.norratro.module;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.norratro.Config;
import com.payssion.android.sdk.PayssionActivity;
import com.payssion.android.sdk.model.PayRequest;
import com.payssion.android.sdk.model.PayResponse;

public class GPayssionPurchase {
    static final String LOGTAG = "NORRATRO-PS";

    private static GPayssionPurchase m_instance = null;
    public Activity mActivity;

    public static GPayssionPurchase instance() {
        if (m_instance == null) {
            m_instance = new GPayssionPurchase();
        }
        return m_instance;
    }

    /**
     * Result code 770 carries a PayResponse under the "data" extra. Result code 772 carries an
     * error text under "description", which is logged. Any other code, or a null Intent, is
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(LOGTAG, "Payssion paycallback onActivityResult" + requestCode + "resultCode=" + resultCode + "data");
        PayResponse response;
        switch (resultCode) {
            case 770:
                if (data != null) {
                    response = (PayResponse) data.getSerializableExtra("data");
                }
                break;
            case 772:
                if (data != null) {
                    String des = data.getStringExtra("description");
                    Log.v(getClass().getSimpleName(), "RESULT_ERROR" + des);
                }
                break;
        }
    }

    public void initPayssionData(Activity activity) {
        mActivity = activity;
    }

    public void buy(double _tx_prce, String _OrderID, String _extral, String desc, String pmid, String payerName, String psKey, String psSecret, String psCurrency, String psEmail, boolean mode) {
        Intent intent = new Intent(mActivity, PayssionActivity.class);
        // Key, currency and secret fall back to Config when null or empty, but the email falls
        // back only when null. A null method ID, description, extra or payer name becomes an empty
        // string.
        intent.putExtra("request", new PayRequest()
                .setLiveMode(mode)
                .setAPIKey(psKey == null || psKey.length() <= 0 ? Config.getPayssionKey() : psKey)
                .setAmount(_tx_prce / 100)
                .setCurrency(psCurrency == null || psCurrency.length() <= 0 ? Config.getPsCurrency() : psCurrency)
                .setPMId(pmid == null ? "" : pmid)
                .setDescription(desc == null ? "" : desc)
                .setOrderId(_OrderID)
                .setSecretKey(psSecret == null || psSecret.length() <= 0 ? Config.getPsSecreKey() : psSecret)
                .setPayerEmail(psEmail == null ? Config.getPsEmail() : psEmail)
                .setOrderExtra(_extral == null ? "" : _extral)
                .setPayerName(payerName == null ? "" : payerName));
        // Android delivers the outcome to mActivity's onActivityResult with request code 0.
        mActivity.startActivityForResult(intent, 0);
    }
}
