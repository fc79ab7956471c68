/*
 * Stand-in for the Paymentwall unified SDK's payment screen (a billing service, not served
 * here). It answers unpaid: RESULT_CANCELED, and no payment.
 */
package com.paymentwall.pwunifiedsdk.core;

import android.app.Activity;
import android.os.Bundle;

public class PaymentSelectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
