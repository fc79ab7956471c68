/*
 * Sends a payment through the MOLPayment SDK. initPay stores the activity and PayOperation. doPay
 * builds the SDK client and a server order on a worker thread and, only when READ_PHONE_STATE is
 * already granted, calls pay on the UI thread. The SDK's onBack result is mapped to payCallback,
 * where "A10000" means success and anything else means failure. Pay type 6 is charged as a wallet
 * payment with a USD amount; other types send no amount and no currency.
 */
package com.norratro.module.pay.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.norratro.BaseOperation;
import com.norratro.Config;
import com.norratro.dao.PayData;
import com.norratro.module.PayOperation;
import com.norratro.module.pay.IPay;
import com.norratro.util.Constant;
import com.norratro.util.SuperTool;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

public
class MoneyOnlinePay extends IPay {

    /**
     * Request code used when asking for READ_PHONE_STATE before a payment.
     */
    private final static int MOLPAY_WITHOUT_AMOUNT_PERMISSIONS_REQUEST = 1002;

    public Activity mActivity;
    public PayOperation po;

    /**
     * initPay must run first, because po and mActivity are used without checks. Each call creates
     * a new MOLPayment and sets the SDK's test mode globally from Config.molMode. payType must be
     * an Integer, or the cast throws and the payment is reported as "fail".
     */
    @Override
    public void doPay(final PayData payData, final BaseOperation.PayCallback payCallback, final Object payType) {
        Log.e("pay", "money online Pay Begin");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final MOLPayment molPayment =
                            new MOLPayment(mActivity, Config.mol_key, Config.mol_code);
                    MOLPayment.setTestMode(Config.molMode);
                    po.mPayType = (Integer) payType;
                    // Type 6 is recorded as MOLWALLET and every other type as MOLPOINTCARD; the
                    // same test decides below whether an amount is sent.
                    if (po.mPayType == 6) {
                        SuperTool.getInstance().setPayType(Constant.chargeType.MOLWALLET);
                    } else {
                        SuperTool.getInstance().setPayType(Constant.chargeType.MOLPOINTCARD);
                    }

                    final String OrderID = po.getEGOrder(payData);
                    Log.e("pay", "money online order id" + OrderID);
                    // When the permission is missing, needPermission starts the system request and
                    // the payment is reported as "fail" at once, so the user has to grant it and
                    // pay again.
                    if (OrderID != null && OrderID.length() > 0 &&
                            !needPermission(MOLPAY_WITHOUT_AMOUNT_PERMISSIONS_REQUEST)) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bundle bundle = new Bundle();
                                // The order ID fills referenceId, customerId and the description,
                                // giving for example "Gems (reid:123)".
                                bundle.putString("referenceId", OrderID);
                                bundle.putString("customerId", OrderID);
                                bundle.putString("description",
                                        payData.itemName + " (reid:" + OrderID + ")");
                                if (po.mPayType == 6) {
                                    bundle.putString("currencyCode", "USD");
                                    // itemPrice is parsed as a whole number and sent unchanged, so
                                    // "499" sends 499; a non-integer string throws on the UI
                                    // thread, outside the worker thread's catch.
                                    bundle.putLong("amount",
                                            Integer.parseInt(payData.itemPrice));
                                }
                                molPayment.pay(mActivity, bundle, new PaymentListener() {
                                        @Override
                                        public void onBack(int requestCode, Bundle result) {
                                            String rsp = result.getString("result");
                                            // checking the result.
                                            if (rsp.equals("A10000")) {
                                                payCallback.paySuccess("success");
                                            } else {
                                                payCallback.payFailed("fail");
                                            }
                                        }
                                    });
                            }
                        });

                    } else {
                        payCallback.payFailed("fail");
                    }

                } catch (Exception e) {
                    showInfo(e.getMessage());
                    e.printStackTrace();
                    payCallback.payFailed("fail");
                }
            }
        }).start();
    }

    private void showInfo(final String con) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity).setTitle("Payment Result").setMessage(con)
                        .setPositiveButton("OK", null).show();
            }
        });
    }

    @Override
    public void initPay(Activity act, PayOperation pay) {
        try {
            this.po = pay;
            this.mActivity = act;
            Log.d("mol:", "mon init " + Config.molMode);
        } catch (Exception e) {
            Log.e("error:", "init money online error " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Asks for READ_PHONE_STATE when it is missing and returns true while that request is pending,
     * or false when it is already granted, which lets doPay go on to pay.
     */
    private boolean needPermission(int requestCode) {
        boolean isRequest = false;
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);
            isRequest = true;
        }
        return isRequest;
    }
}
