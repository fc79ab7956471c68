/*
 * Stand-in for the Payssion SDK's pay screen (a billing service, not served here).
 * It answers unpaid: result 772 with a description, and no payment.
 */
package com.payssion.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payssion.android.sdk.model.PayRequest;

public class PayssionActivity extends Activity {
    public static final int RESULT_ERROR = 772;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayRequest request = (PayRequest) getIntent().getSerializableExtra("request");
        String order = request == null ? "none" : request.getOrderId();
        setResult(RESULT_ERROR, new Intent().putExtra("description", "unpaid: Payssion stand-in, order " + order));
        finish();
    }
}
