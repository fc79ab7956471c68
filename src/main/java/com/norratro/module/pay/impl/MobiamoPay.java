/*
 * Sends a payment through the Paymentwall unified SDK. initPay stores the activity and
 * PayOperation. doPay creates a server order on a worker thread, then on the UI thread builds a
 * UnifiedRequest and starts the SDK's selection activity for a result. That result comes back to
 * the activity's onActivityResult with request code 9477 and is not read in this class, so
 * payCallback here only receives "fail" when ordering or setup goes wrong.
 */
package com.norratro.module.pay.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.paymentwall.pwunifiedsdk.core.PaymentSelectionActivity;
import com.paymentwall.pwunifiedsdk.core.UnifiedRequest;

import org.json.JSONObject;

public class MobiamoPay extends IPay {

    private final static int MOLPAY_WITHOUT_AMOUNT_PERMISSIONS_REQUEST = 1002;
    private static final String Application_Code = "YOUR_APPLICATION_CODE";
    private static final String Secret_Key = "YOUR_SECRET_KEY";

    public Activity mActivity;
    public PayOperation po;

    /**
     * initPay must run first, because po and mActivity are used without checks. payType is not
     * read, since this channel always sets pay type 9.
     */
    @Override
    public void doPay(final PayData payData, final BaseOperation.PayCallback payCallback, final Object payType) {
        Log.e("pay", "mobiamo Pay Begin");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    po.mPayType = 9; //mobiamo的paytype
                    SuperTool.getInstance().setPayType(Constant.chargeType.MOBIAMO);
                    // The reply must contain orderID and, when the ID is non-empty, also mobiamo;
                    // a missing key throws JSONException, which is reported as "fail".
                    JSONObject dataObj = po.getEGOrderJson(payData);
                    String OrderID = dataObj.getString("orderID");
                    Log.e("pay", "mobiamo order id" + OrderID);
                    if (OrderID != null && OrderID.length() > 0) {
                        // Only the exact string "1" restricts the widget to the mobiamo payment
                        // system through the ps parameter below.
                        final boolean mobiamoOnly =
                                dataObj.getString("mobiamo").equals("1");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Paymentwall SDK
                                final UnifiedRequest request =
                                        new UnifiedRequest();

                                request.setPwProjectKey(Config.mobiamokey);
                                request.setPwSecretKey(Config.mobiamoseckey);

                                // itemPrice is taken as cents, so "499" becomes 4.99 USD. A
                                // non-numeric value throws NumberFormatException on the UI thread,
                                // outside the worker thread's catch.
                                request.setAmount(Double.valueOf(payData.itemPrice) / 100);
                                request.setCurrency("USD");
                                request.setItemName(payData.itemName);
                                request.setItemId(payData.itemID);
                                // The order ID serves both as the user ID and as the own_order_id
                                // custom parameter, which ties the SDK payment to the server
                                // order.
                                request.setUserId(OrderID);
                                request.setSignVersion(3);
                                request.addCustomParam("own_order_id", OrderID);
                                request.setTimeout(30 * 1000); //30s

                                if (mobiamoOnly) {
                                    request.addPwlocalParams("ps", "mobiamo");
                                }

                                // The local parameters added after this call are not tied to
                                // mobiamoOnly and go into every request.
                                request.addPwLocal();
                                request.addPwlocalParams("email", "type");
                                request.addPwlocalParams("widget", "p1_1");
                                request.addPwlocalParams("evaluation", "1");

                                Intent intent =
                                        new Intent(mActivity.getApplicationContext(),
                                                PaymentSelectionActivity.class);
                                intent.putExtra("request_message", request);
                                // The host activity matches 9477 in onActivityResult to get this
                                // payment's outcome.
                                mActivity.startActivityForResult(intent, 9477);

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

    /**
     * Posts to the UI thread because it is called from the worker thread in doPay.
     */
    private void showInfo(final String con) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity).setTitle("Payment Result").setMessage(con)
                        .setPositiveButton("OK", null).show();
            }
        });
    }

    /**
     * Stores the PayOperation and activity that doPay relies on; the log line only prints
     * Config.molMode.
     */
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
     * or false when the permission is already granted.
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
