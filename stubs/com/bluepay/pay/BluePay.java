/*
 * Stand-in for the BluePay SDK (a billing service, not served here). payByUI answers unpaid:
 * code 402 with the price and item it was given. Only a test's own call to setNextResult
 * makes the next payment answer another code (200 paid, 201 pending, 603 cancelled) and publisher.
 */
package com.bluepay.pay;

import android.app.Activity;

public class BluePay {
    public static final int UNPAID = 402;

    private static BluePay instance;
    private static boolean landscape;
    private static int nextCode = UNPAID;
    private static String nextPublisher = "bluepay";

    public static BluePay getInstance() {
        if (instance == null) {
            instance = new BluePay();
        }
        return instance;
    }

    public static void setLandscape(boolean value) {
        landscape = value;
    }

    public static boolean getLandscape() {
        return landscape;
    }

    /** The stand-in shows no screens of its own. */
    public static void setShowCardLoading(boolean value) {
    }

    public static void setShowResult(boolean value) {
    }

    /** For a test's own call only. */
    public static void setNextResult(int code, String publisher) {
        nextCode = code;
        nextPublisher = publisher;
    }

    public void payByUI(Activity activity, String currency, String customerId, String price,
                        String propsName, int mode, String scheme, IPayCallback callback) {
        String transactionId = callback.onPrepared();
        String desc = (nextCode == UNPAID ? "unpaid" : "code " + nextCode) + ": transaction "
                + transactionId + ", customer " + customerId + ", " + price + " " + currency;
        BlueMessage message = new BlueMessage(nextCode, desc, price, propsName, nextPublisher);
        nextCode = UNPAID;
        nextPublisher = "bluepay";
        callback.onFinished(message);
    }
}
