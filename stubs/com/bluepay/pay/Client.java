/*
 * Stand-in for the BluePay SDK's client (a billing service, not served here): init always
 * reports "200". The stand-in has no SIM card, so CONTRY_CODE stays 0.
 */
package com.bluepay.pay;

import android.content.Context;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {
    public static int CONTRY_CODE = 0;

    public static void init(Context context, BlueInitCallback callback) {
        callback.initComplete("200", "BluePay stand-in ready");
    }
}
