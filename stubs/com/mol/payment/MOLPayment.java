/*
 * Stand-in for the MOL payment SDK (a billing service, not served here). It answers unpaid:
 * the listener gets the request back with result "UNPAID". Only a test's own call to
 * setNextResult makes the next payment answer another result (MOL's "A10000" is a payment).
 */
package com.mol.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class MOLPayment {
    private static boolean testMode;
    private static String nextResult;
    /** The last request handed to pay, for a test to read. */
    public static Bundle lastRequest;

    public MOLPayment(Context context, String secretKey, String applicationCode) {
    }

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    /** For a test's own call only. */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    public void pay(Activity activity, Bundle request, PaymentListener listener) {
        lastRequest = request;
        Bundle result = new Bundle(request);
        result.putString("result", nextResult == null ? "UNPAID" : nextResult);
        result.putBoolean("testMode", testMode);
        nextResult = null;
        listener.onBack(0, result);
    }
}
