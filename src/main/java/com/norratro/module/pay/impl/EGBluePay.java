/*
 * Wraps the BluePay SDK as one IPay payment channel. init stores the activity, asks for the
 * phone-state and SMS permissions and starts the SDK Client; the Client callback sets isInit. Once
 * isInit is true, doPay creates a server order on a worker thread through the PayOperation given
 * to initPay. It then, on the UI thread, picks a currency from the device locale, scales the price
 * and opens the SDK payment UI. The inner PayCallback hands the order ID to the SDK in onPrepared
 * and, in onFinished, maps the result code to the YZ listener. The instance is a lazily created
 * singleton, so mActivity, po and isInit are shared by every caller.
 */
package com.norratro.module.pay.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluepay.data.g;
import com.bluepay.interfaceClass.BlueInitCallback;
import com.bluepay.pay.BlueMessage;
import com.bluepay.pay.BluePay;
import com.bluepay.pay.Client;
import com.bluepay.pay.IPayCallback;
import com.norratro.BaseOperation;
import com.norratro.NORRATRO;
import com.norratro.dao.PayData;
import com.norratro.module.PayOperation;
import com.norratro.module.pay.IPay;
import com.norratro.util.CommonUtil;
import com.norratro.util.Constant;
import com.norratro.util.SuperTool;

import org.json.JSONObject;

public
class EGBluePay extends IPay {

    /**
     * Created on the first getInstance call and then reused, so state set by init and initPay
     * carries over to later payments.
     */
    private static EGBluePay instance = null;

    /**
     * Private so the class is only reached through getInstance.
     */
    private EGBluePay() {
    }

    public static EGBluePay getInstance() {
        if (instance == null) {
            instance = new EGBluePay();
        }
        return instance;
    }

    public Activity mActivity;
    public PayOperation po;

    public final static String TAG = "EGPAY-BLUE";

    /**
     * Set only inside the Client.init callback; while it is false, doPay runs init again instead
     * of paying.
     */
    public boolean isInit = false;

    /**
     * Stores the activity, requests missing permissions and starts SDK initialisation. isInit
     * turns true only when the callback later reports "200", so it is still false when this method
     * returns. Exceptions thrown during setup are logged and swallowed, leaving isInit unchanged.
     */
    public void init(Activity act) {
        Log.e(TAG, "init blue pay");
        try {
            mActivity = act;
            checkPermission();
            Client.init(mActivity, new BlueInitCallback() {
                @Override
                public void initComplete(String loginResult, String resultDesc) {
                    // Only "200" counts as success; "404" and every other code leave isInit false,
                    // so the SDK display flags are set here only after a successful init.
                    if (loginResult.equals("200")) {
                        Log.e(TAG, "init success  111");
                        isInit = true;
                        // The same three flags are set again before each payment in doPay.
                        BluePay.setLandscape(true);
                        BluePay.setShowCardLoading(true);
                        BluePay.setShowResult(true);
                    } else if (loginResult.equals("404")) {
                        isInit = false;
                    } else {
                        isInit = false;
                    }
                }
            });
        } catch (Exception e) {
            Log.e("error:", "init money online error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * On Android 6.0 (API 23) and later, asks separately for READ_PHONE_STATE and for SEND_SMS
     * when either is not granted, both under REQUEST_CODE_ASK_CALL_PHONE. On older versions
     * nothing is requested. It does not wait for the user's answer, so the SDK may start before
     * permissions are granted.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {/* 动态权限检查 */
            int readPS =
                    this.mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int sendSMS = this.mActivity.checkSelfPermission(Manifest.permission.SEND_SMS);
            if (readPS != PackageManager.PERMISSION_GRANTED) {
                this.mActivity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        REQUEST_CODE_ASK_CALL_PHONE);
            }

            if (sendSMS != PackageManager.PERMISSION_GRANTED) {
                this.mActivity.requestPermissions(new String[]{Manifest.permission.SEND_SMS},
                        REQUEST_CODE_ASK_CALL_PHONE);
            }

        }
    }

    private void initBlueSDK() {
    }

    /**
     * When the SDK is not initialised this only calls init again and returns without paying or
     * calling payCallback, so the caller has to start the payment again. Otherwise the order is
     * created on a new thread and the SDK UI is opened on the UI thread. payCallback is not used;
     * results reach the caller only through the YZ listener.
     */
    @Override
    public void doPay(final PayData payData, BaseOperation.PayCallback payCallback, final Object payType) {
        if (!isInit) {
            init(mActivity);
        } else {
            Log.e(TAG, "Blue Pay Begin");
            checkPermission();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // payType must be an Integer; any other type throws ClassCastException,
                        // which the catch below reports as "fail".
                        po.mPayType = (Integer) payType;
                        SuperTool.getInstance().setPayType(Constant.chargeType.BLUEPAY);

                        // The order reply must contain orderID and rmoney; getString throws
                        // JSONException when either key is missing, and that also ends in the
                        // catch.
                        JSONObject dataObj = po.getEGOrderJson(payData);
                        String OrderID = dataObj.getString("orderID");
                        String priceText = dataObj.getString("rmoney");

                        Log.e(TAG, "bluepay order id " + OrderID);
                        // An empty order ID reports "fail" only when a YZ listener is registered;
                        // with no listener nothing is reported.
                        if (OrderID != null && OrderID.length() > 0) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // THB stays in place when no configuration is returned or when
                                    // the locale matches none of the three cases below.
                                    String currency = "THB";

                                    Configuration configuration =
                                            CommonUtil.getDeviceConfiguration(mActivity);
                                    // A non-numeric rmoney throws NumberFormatException here on
                                    // the UI thread, where the worker thread's catch does not
                                    // apply.
                                    double price = Double.parseDouble(priceText);

                                    if (configuration != null) {
                                        String lan = configuration.locale.getLanguage();
                                        String coun = configuration.locale.getCountry();

                                        // Region and language are both tested, so either a Thai
                                        // region or Thai language selects THB. Both "vi" and "vn"
                                        // select VND, and both "in" (the code Java's Locale has
                                        // long reported for Indonesian) and "id" select IDR.
                                        if (coun.equals("TH") || lan.equals("th")) {
                                            currency = "THB";
                                        } else if (coun.equals("VN") || lan.equals("vi")
                                                || lan.equals("vn")) {
                                            currency = "VND";
                                        } else if (coun.equals("ID") || lan.equals("in")
                                                || lan.equals("id")) {
                                            currency = "IDR";
                                        }
                                    }

                                    // THB amounts go to the SDK in hundredths, so an rmoney of 35
                                    // becomes 3500, while VND and IDR keep the whole value;
                                    // PayCallback.onFinished divides by 100 again for THB.
                                    if (currency.equals("THB")) {
                                        price *= 100;
                                    }

                                    Log.e(TAG, "Currency2:" + price + currency);

                                    BluePay.setLandscape(true);
                                    BluePay.setShowCardLoading(true);
                                    BluePay.setShowResult(true);
                                    Log.e(TAG, "c_id:" + NORRATRO.getInstance().getYdSDKLoginID());
                                    // The price is truncated to int and sent as a string, so
                                    // 12.345 THB becomes "1234". The PayCallback carries the order
                                    // ID, which the SDK reads back through onPrepared, and the
                                    // currency used to scale the result price back.
                                    BluePay.getInstance()
                                            .payByUI(mActivity, currency,
                                                    NORRATRO.getInstance().getYdSDKLoginID(),
                                                    "" + (int) (price), payData.itemName,
                                                    0, "bluepay://best.bluepay.asia",
                                                    new PayCallback(mActivity, OrderID, currency));
                                }
                            });

                        } else if (NORRATRO.getInstance().getYZListener() != null) {
                            NORRATRO.getInstance().getYZListener().onPay("fail");
                        }

                    } catch (Exception e) {
                        // Any failure on the worker thread shows the exception message in a dialog
                        // and reports "fail" when a listener is set.
                        showInfo(e.getMessage());
                        e.printStackTrace();
                        if (NORRATRO.getInstance().getYZListener() != null) {
                            NORRATRO.getInstance().getYZListener().onPay("fail");
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Posts to the UI thread because it is called from the worker thread in doPay; mActivity must
     * already be set by init.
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
     * Only stores the PayOperation; act is logged but not kept. mActivity is assigned by init, so
     * init(Activity) has to run before doPay or showInfo use the activity.
     */
    @Override
    public void initPay(Activity act, PayOperation pay) {
        Log.e(TAG, "blue pay init:" + act);
        try {
            this.po = pay;
        } catch (Exception e) {
            Log.e("error:", "init money online error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Asks for READ_PHONE_STATE through the support library when it is missing and returns true,
     * meaning a request is now pending; returns false when the permission is already granted.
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

    /**
     * Shared by both requests in checkPermission and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_ASK_CALL_PHONE = 100026;

    /**
     * Reacts only to REQUEST_CODE_ASK_CALL_PHONE and walks permissions and grantResults by the
     * same index, so grantResults[i] is the answer for permissions[i].
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_CALL_PHONE) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];

                if (permission.equals(android.Manifest.permission.READ_PHONE_STATE)
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                }

                if (permission.equals(android.Manifest.permission.SEND_SMS)
                        && grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    private void goBluePay() {
    }

    /**
     * Per-payment SDK callback holding the server order ID and the currency chosen in doPay;
     * onPrepared supplies the ID before payment and onFinished reports the outcome.
     */
    class PayCallback extends IPayCallback {
        private String mTransactionID = "";
        private String mCurrency = "THB";
        /**
         * Shadows the outer mActivity so the result is shown on the activity captured when this
         * payment started.
         */
        private Activity mActivity;

        public PayCallback(Activity activity, String transactionID, String currency) {
            mActivity = activity;
            mTransactionID = transactionID;
            mCurrency = currency;
        }

        /**
         * Scales the result price back, builds a summary text for the log, and maps the code: 200
         * reports "success" and shows the result dialog, 201 reports nothing, 603 reports
         * "cancel", and any other code reports "fail". Every listener call is skipped when no YZ
         * listener is registered.
         */
        @Override
        public void onFinished(final BlueMessage pMsg) {
            Log.e(TAG,
                    " message:" + pMsg.getDesc() + " code :" + pMsg.getCode() + " prop's name:" + pMsg.getPropsName());

            // A non-numeric price is caught and leaves priceResult at 0; for THB, a price of
            // "3500" becomes 35.
            double priceResult = 0.0;
            try {
                priceResult = Double.parseDouble(pMsg.getPrice());
                if (mCurrency.equals("THB")) {
                    priceResult /= 100;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The price is truncated to int for display, so 35.99 shows as 35.
            String resultInfo = pMsg.getPropsName() +
                    "\n\n\t\t"
                    + "Price: "
                    + (int) priceResult
                    + "\n\n\t\t"
                    + "Payment: "
                    + pMsg.getPublisher();

            Log.e(TAG, "message:" + resultInfo);

            System.out.println(resultInfo);
            // A non-empty offline payment code means the payment still has to be finished at the
            // publisher, so that instruction is appended to the summary.
            if (!TextUtils.isEmpty(pMsg.getOfflinePaymentCode())) {
                resultInfo +=
                        ", " + pMsg.getOfflinePaymentCode() + ". please go to " + pMsg.getPublisher() +
                                " to finish this payment";
            }

            // The listener hears of success before the dialog is posted, and dialog errors are
            // caught, so a failing dialog cannot change the reported result.
            if (pMsg.getCode() == 200) {
                if (NORRATRO.getInstance().getYZListener() != null) {
                    NORRATRO.getInstance().getYZListener().onPay("success");
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showResultDialog(mActivity, pMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (pMsg.getCode() == 201) {
                // code 201 reports nothing to the listener
            } else if (pMsg.getCode() == 603) {
                // user cancelled.
                if (NORRATRO.getInstance().getYZListener() != null) {
                    NORRATRO.getInstance().getYZListener().onPay("cancel");
                }
            } else {
                if (NORRATRO.getInstance().getYZListener() != null) {
                    NORRATRO.getInstance().getYZListener().onPay("fail");
                }
            }
        }

        /**
         * Returns the server order ID passed in by doPay, which the SDK takes as the transaction
         * ID.
         */
        @Override
        public String onPrepared() {
            Log.e(TAG, "Blue Pay onPrepared mTransactionId=" + mTransactionID);

            return mTransactionID;
        }

        /**
         * Shows the dialog first, then sets its window to 60% of the display width in landscape or
         * 80% otherwise. It inflates the result layout and its views by resource name through
         * CommonUtil.getResource, fills them from the message, and sets the content view last.
         */
        private void showResultDialog(Activity context, BlueMessage message) {
            final String strResult;
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            Display display = context.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            if (BluePay.getLandscape()) {
                lp.width = (int) (display.getWidth() * 0.6);
            } else {
                lp.width = (int) (display.getWidth() * 0.8);
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
            View root = LayoutInflater.from(context).inflate(
                    CommonUtil.getResource(context, "layout", "bluep_pay_result"), null);
            ImageView iv_pay_result =
                    root.findViewById(CommonUtil.getResource(context, "id", "iv_pay_result"));
            TextView titleTxt = root.findViewById(CommonUtil.getResource(context, "id", "tv_title"));
            TextView tv_lable_price =
                    root.findViewById(CommonUtil.getResource(context, "id", "textView1"));
            TextView tv_lable_pay =
                    root.findViewById(CommonUtil.getResource(context, "id", "textView2"));
            TextView tv_payment_price =
                    root.findViewById(CommonUtil.getResource(context, "id", "tv_payment_price"));
            TextView tv_payment_channel =
                    root.findViewById(CommonUtil.getResource(context, "id", "tv_payment_channel"));
            TextView tv_payment_desc =
                    root.findViewById(CommonUtil.getResource(context, "id", "tv_payment_desc"));

            Button btnOK = root.findViewById(CommonUtil.getResource(context, "id", "btn_ok"));

            // Codes 200 and 201 get the success icon and green title, while 603 and all other
            // codes get the fail icon and red title; the title and label texts come from the SDK's
            // g.a lookup.
            if (message.getCode() == 200) {
                strResult = g.a((byte) 30);
                iv_pay_result.setImageResource(
                        CommonUtil.getResource(context, "drawable", "bluep_icon_success"));
                titleTxt.setTextColor(Color.parseColor("#57DE40"));
            } else if (message.getCode() == 201) {
                strResult = g.a((byte) 31);
                iv_pay_result.setImageResource(
                        CommonUtil.getResource(context, "drawable", "bluep_icon_success"));
                titleTxt.setTextColor(Color.parseColor("#57DE40"));
            } else if (message.getCode() == 603) {
                strResult = g.a((byte) 10);
                iv_pay_result.setImageResource(CommonUtil.getResource(context, "drawable", "bluep_icon_fail"));
                titleTxt.setTextColor(Color.parseColor("#FF7E7E"));
            } else {
                strResult = g.a((byte) 32);
                iv_pay_result.setImageResource(CommonUtil.getResource(context, "drawable", "bluep_icon_fail"));
                titleTxt.setTextColor(Color.parseColor("#FF7E7E"));
            }

            titleTxt.setText(strResult);
            tv_lable_price.setText(g.a((byte) 54));
            tv_lable_pay.setText(g.a((byte) 55));

            // Starts at 86 and is changed to 66, 62 or 84 when the publisher name is in one of the
            // three lists below; an unknown publisher keeps 86.
            byte countryCode = 86;
            String publisher = message.getPublisher();
            if ("12call".equals(publisher) || "truemoney".equals(publisher) ||
                    "dtac".equals(publisher) || "bluecoins".equals(publisher) ||
                    "line".equals(publisher) || "bankcharge".equals(publisher)) {
                countryCode = 66;
            } else if ("indomog".equals(publisher) || "lytocard".equals(publisher) ||
                    "atm".equals(publisher) || "atm_permata".equals(publisher) ||
                    "atm_mandiri".equals(publisher) || "otc".equals(publisher) ||
                    "idbank".equals(publisher)) {
                countryCode = 62;
            } else if ("mobifone".equals(publisher) || "vinaphone".equals(publisher) ||
                    "viettel".equals(publisher) || "vtc".equals(publisher) ||
                    "vnbank".equals(publisher)) {
                countryCode = 84;
            }

            String priceStr;

            // Either the publisher's code or the SDK's Client.CONTRY_CODE picks the format, and
            // the branches are tested in order. A publisher "indomog" sets 62, but if
            // Client.CONTRY_CODE is 66 or 86, the first branch still wins and the price shows as
            // THB.
            if (countryCode == 66 || Client.CONTRY_CODE == 66 ||
                    Client.CONTRY_CODE == 86) {//泰国泰铢需要除以100
                // An empty price shows as 0; a non-integer price throws NumberFormatException,
                // which the catch around showResultDialog absorbs. Integer division drops the
                // remainder, so "3550" shows "35THB".
                int nprice = 0;
                if (!TextUtils.isEmpty(message.getPrice())) {
                    nprice = Integer.parseInt(message.getPrice());
                }

                priceStr = (nprice / 100) + "THB";
            } else if (countryCode == 62 || Client.CONTRY_CODE == 62) {
                // IDR and VND show the raw price string with no scaling.
                priceStr = message.getPrice() + "IDR";
            } else if (countryCode == 84 || Client.CONTRY_CODE == 84) {
                priceStr = message.getPrice() + "VND";
            } else {
                // Same integer THB formatting as the first branch, used when no code matched.
                int nprice = 0;
                if (!TextUtils.isEmpty(message.getPrice())) {
                    nprice = Integer.parseInt(message.getPrice());
                }

                priceStr = (nprice / 100) + "THB";//默认泰国泰铢
            }

            tv_payment_price.setText(priceStr);

            // Underscores become spaces only for display, so "atm_permata" shows as "atm permata";
            // the list matching above used the raw name.
            if (publisher.contains("_")) {
                publisher = publisher.replace("_", " ");
            }

            tv_payment_channel.setText(publisher);
            tv_payment_desc.setText(message.getDesc());

            dialog.setContentView(root);
            // Touching outside does not close the dialog, so it closes only through the OK button
            // or the back key.
            dialog.setCanceledOnTouchOutside(false);
            // On API 19 and later the dialog window is made full screen.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // The button label also comes from g.a, and a click only dismisses the dialog.
            btnOK.setText(g.a((byte) 0));
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

    }

    
}
