/*
 * Runs in-app payments: each do*Pay method picks a pay-type code, asks the server for an order ID,
 * and then hands that order to a purchase helper or to an IPay implementation. getEGOrderJson
 * copies the PayData and Config values into a PayParams, signs them with an MD5 hex digest, and
 * calls the getOrderID endpoint. mPayType, myPayParams and ydOrederID are instance fields that
 * every call overwrites, so mPayType has to be set before the order request reads it. The
 * constructor queues setup of the Google Play, GPayssionPurchase and EGBluePay helpers on the UI
 * thread.
 */
package com.norratro.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.norratro.BaseOperation;
import com.norratro.Config;
import com.norratro.NORRATRO;
import com.norratro.dao.PayData;
import com.norratro.module.pay.IPay;
import com.norratro.module.pay.impl.EGBluePay;
import com.norratro.module.pay.impl.MobiamoPay;
import com.norratro.module.pay.impl.MoneyOnlinePay;
import com.norratro.util.CommonUtil;
import com.norratro.util.Constant;
import com.norratro.util.EgHttpUtils;
import com.norratro.util.SuperTool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOperation {
    PayParams myPayParams;
    private static String LOGTAG = "NORRATRO";

    public PayOperation(final Activity activity) {

        // mActivity must be assigned before the Runnable is queued, because the Runnable reads the
        // field when it runs later on the UI thread.
        mActivity = activity;
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                GooglePlayPurchase.instance().initGoogleData(mActivity, NORRATRO.getInstance().getGooglePublicKey());
                GPayssionPurchase.instance().initPayssionData(mActivity);
                EGBluePay.getInstance().init(mActivity);
            }
        });
    }

    private String resultStatus;
    /**
     * Holds the order ID from the last getEGOrder call. It starts empty, becomes null after an
     * exception, and may stay empty when the server returns no ID.
     */
    public String ydOrederID = "";

    /**
     * Codes used in this class are 4 for Google Play, 5 for doPayssionPay and 8 for the
     * currency-tagged branch of getEGOrderJson. The wallet, point-card, BluePay and Mobiamo paths
     * pass 6, 7, 8 and 9 to doPay.
     */
    public int mPayType = 0;
    private String result;
    private String memo;
    private Activity mActivity;
    /**
     * doGooglePay replaces this with the item ID before each purchase.
     */
    String ITEM_SKU = "android.test.purchased";
    BaseOperation.PayCallback payssionCallback;


    /**
     * Builds key="value" pairs joined by "&". When IsGetMsgS2C is false, out_trade_no and
     * notify_url are the literal tokens "#orderId#" and "#url#", and myPayParams is not read.
     * getEGOrderJson always passes false, before it creates myPayParams. Example: subject "Gold"
     * and price "0.99" give ...&subject="Gold"&body="..."&total_fee="0.99"&notify_url="#url#"...
     */
    private String getOrderInfo(String subject, String body, String price, boolean IsGetMsgS2C) {

        String orderInfo = "partner=" + "\"" + Constant.PARTNER + "\"";

        orderInfo += "&seller_id=" + "\"" + Constant.SELLER + "\"";

        if (IsGetMsgS2C == false) {
            orderInfo += "&out_trade_no=" + "\"" + "#orderId#" + "\"";
        } else {
            orderInfo += "&out_trade_no=" + "\"" + myPayParams.out_trade_no + "\"";
        }

        orderInfo += "&subject=" + "\"" + subject + "\"";

        orderInfo += "&body=" + "\"" + body + "\"";

        orderInfo += "&total_fee=" + "\"" + price + "\"";

        if (IsGetMsgS2C == false) {
            orderInfo += "&notify_url=" + "\"" + "#url#" + "\"";
        } else {
            orderInfo += "&notify_url=" + "\"" + myPayParams.notify_url + "\"";
        }

        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";

        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }


    /**
     * Builds an out-trade number from the current time and a random number.
     */
    private String getOutTradeNo() {
        // A 10-digit MMddHHmmss stamp followed by the decimal text of a random int, cut to 15
        // characters. For example, "0312094501" plus "123456789" gives "031209450112345".
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }


    /**
     * Returns the text between the first "key={" and the last "}" in content. For example,
     * getValue("a={1}", "a") gives "1".
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    /**
     * The signature covers the raw field values in this fixed order, then appKey appended with no
     * separator, URL-encodes the whole string, and hashes it with MD5. Reordering or adding fields
     * changes the digest the server must reproduce. BigInteger's hex text drops leading zero
     * digits, so the result can be shorter than 32 characters.
     */
    private String createSignStr(PayParams _payParams) throws NoSuchAlgorithmException {

        String outPutStr = "productID=" + _payParams.productID;
        outPutStr += "&productName=" + _payParams.productName;
        outPutStr += "&productDesc=" + _payParams.productDesc;
        outPutStr += "&money=" + _payParams.money;
        outPutStr += "&roleID=" + _payParams.roleID;
        outPutStr += "&roleName=" + _payParams.roleName;
        outPutStr += "&serverID=" + _payParams.serverID;
        outPutStr += "&serverName=" + _payParams.serverName;
        outPutStr += "&appID=" + _payParams.appID;
        outPutStr += "&channelID=" + _payParams.channelID;
        outPutStr += "&extension=" + _payParams.extension;
        outPutStr += "&clientSignData=" + _payParams.clientSignData;
        outPutStr += "&payType=" + _payParams.payType;
        outPutStr += _payParams.appKey;
        try {
            outPutStr = urlEncode(outPutStr);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform charset, but URL-encoded text is plain ASCII, so the
            // bytes are the same on any device.
            md.update(outPutStr.getBytes());
            return new BigInteger(1, md.digest()).toString(16);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if the UTF-8 encoding call throws. The string is then sent as the sign
        // value.
        return "createSignStr failed";
    }

    private String urlEncode(String _str) throws UnsupportedEncodingException {
        return URLEncoder.encode(_str, "UTF-8");
    }

    /**
     * Sends the same fields as the signature, in the same order. Each text value is URL-encoded
     * separately, while money, the IDs and payType go out as they are. The four SDK identity
     * fields at the end are sent but not signed, and appKey is never sent.
     */
    private String putEncodedParams(PayParams _payParams) throws UnsupportedEncodingException {
        String outPutStr = "productID=" + urlEncode(_payParams.productID);
        outPutStr += "&productName=" + urlEncode(_payParams.productName);
        outPutStr += "&productDesc=" + urlEncode(_payParams.productDesc);
        outPutStr += "&money=" + _payParams.money;
        outPutStr += "&roleID=" + urlEncode(_payParams.roleID);
        outPutStr += "&roleName=" + urlEncode(_payParams.roleName);
        outPutStr += "&serverID=" + urlEncode(_payParams.serverID);
        outPutStr += "&serverName=" + urlEncode(_payParams.serverName);
        outPutStr += "&appID=" + _payParams.appID;
        outPutStr += "&channelID=" + _payParams.channelID;
        outPutStr += "&extension=" + urlEncode(_payParams.extension);
        outPutStr += "&clientSignData=" + urlEncode(_payParams.clientSignData);
        outPutStr += "&payType=" + _payParams.payType;
        outPutStr += "&sdkloginid=" + urlEncode(NORRATRO.getInstance().getYdSDKLoginID());
        outPutStr += "&ver=" + urlEncode(NORRATRO.getSdkVersion());
        outPutStr += "&appVersionName=" + urlEncode(NORRATRO.getInstance().getAppVersionName());
        outPutStr += "&appVersionCode=" + urlEncode(NORRATRO.getInstance().getAppVersionCode());
        return outPutStr;
    }

    /**
     * The appID, channelID and appKey defaults are copied from Config when each instance is
     * created, so they reflect whatever Config.init has loaded by then.
     */
    private class PayParams {
        String productID = "";
        String productName = "";
        String productDesc = "";
        String money = "0";
        String roleID = "";
        String roleName = "";
        String serverID = "";
        String serverName = "";
        int appID = Config.getEgAppId();
        int channelID = Config.getEgChannelId();
        String extension = "";
        String clientSignData = "";
        int payType = 0;
        String appKey = Config.getEgAppKey();
        String notify_url = "";
        String out_trade_no = "";
    }


    public void doWechatPay(PayData payData) throws NoSuchAlgorithmException, IOException, JSONException {

    }

    public void doAliPay(PayData payData, BaseOperation.PayCallback payCallback) throws NoSuchAlgorithmException, IOException, JSONException {
    }

    /**
     * Returns the server's order ID, or null when it is empty or any step fails. If getEGOrderJson
     * returns null, optString on it throws a NullPointerException, and the catch shows the
     * network-error toast. The order request runs on the calling thread and blocks it.
     */
    public String getEGOrder(PayData payData) throws NoSuchAlgorithmException, IOException, JSONException {
        try {
            JSONObject dataObj = getEGOrderJson(payData);

            // optString returns "" when the key is missing, which the length check below turns
            // into null.
            ydOrederID = dataObj.optString("orderID");

            Log.e(LOGTAG, "response:" + dataObj.toString() + "--orderid:" + ydOrederID);

            if (ydOrederID == null || ydOrederID.length() <= 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ydOrederID = null;
            // The toast is posted to the UI thread because this method may run on a worker thread.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mActivity, mActivity.getString(CommonUtil.getResourceString(mActivity, "norratro_string_network_error")), Toast.LENGTH_SHORT).show();
                }
            });
        }
        return ydOrederID;
    }

    /**
     * Returns the server's data object only when state is 1; otherwise it returns null. A
     * malformed response throws JSONException to the caller.
     */
    public JSONObject getEGOrderJson(PayData payData) throws NoSuchAlgorithmException, IOException, JSONException {
        String orderInfo = getOrderInfo(payData.itemName, payData.itemDescription, payData.itemPrice, false);

        // Stored in a field rather than a local so the last order's parameters stay available to
        // this object's other methods.
        myPayParams = new PayParams();
        myPayParams.payType = mPayType;
        // The union ID replaces the channel ID that PayParams copied from Config.
        myPayParams.channelID = Config.getEgUnionId();
        myPayParams.productName = payData.itemName;
        myPayParams.money = payData.itemPrice;
        myPayParams.productDesc = payData.itemDescription;
        myPayParams.clientSignData = orderInfo;
        myPayParams.extension = payData.extraParamet;

        String signStr = createSignStr(myPayParams);
        String urlStr = Constant.IP + "/pay/getOrderID?sign=" + signStr + "&" + putEncodedParams(myPayParams);
        // For code 8 the currency comes from the device locale and defaults to THB. For example,
        // country "VN" or language "vi" gives VND, and "in" is Java's older code for Indonesian.
        if (mPayType == 8) {
            String currency = "THB";
            Configuration config = CommonUtil.getDeviceConfiguration(mActivity);
            if (config != null) {
                String lan = config.locale.getLanguage();
                String coun = config.locale.getCountry();
                if (coun.equals("TH") || lan.equals("th")) {
                    currency = "THB";
                } else if (coun.equals("VN") || lan.equals("vi") || lan.equals("vn")) {
                    currency = "VND";
                } else if (coun.equals("ID") || lan.equals("in") || lan.equals("id")) {
                    currency = "IDR";
                }
            }
            Log.e(LOGTAG, "Currency1:" + currency);
            // Appended after the sign was computed, so the currency is not covered by the
            // signature.
            urlStr += "&currency=" + urlEncode(currency);
        }

        String response = EgHttpUtils.httpGet(urlStr);
        if (response == null) {
            Log.e(LOGTAG, "EGOrder: getHttp result is null");
            return null;
        } else {
            Log.e(LOGTAG, response);
        }

        JSONObject json_res = new JSONObject(response);

        int state = json_res.getInt("state");
        Log.e(LOGTAG, json_res.toString());
        if (state != 1) {
            Log.d(LOGTAG, "EGOrder: failed and the state is " + state);
            return null;
        } else {
            return json_res.getJSONObject("data");
        }
    }

    /**
     * mPayType is set to 5 before getEGOrder, because getEGOrderJson reads it into payType. The
     * callback is kept in payssionCallback and is called here only when no order ID comes back.
     */
    public void doPayssionPay(final PayData payData, BaseOperation.PayCallback payCallback) throws NoSuchAlgorithmException, IOException, JSONException {
        Log.e(LOGTAG, "Passion Pay Begin");
        SuperTool.getInstance().setPayType(Constant.chargeType.PayssionPay);
        mPayType = 5;
        payssionCallback = payCallback;

        final String OrderID = getEGOrder(payData);
        if (OrderID != null && OrderID.length() > 0) {
            // 直接开启一个线程
            new Thread() {
                public void run() {
                    Log.e(LOGTAG, "开始正式doPayssionPay的SDK支付");
                    // Payssion here 支付时的金额传到sdk中
                    Double tx_prce = Double.valueOf(payData.itemPrice);
                    Log.e(LOGTAG, "tx_prce=" + tx_prce);
                    Log.e(LOGTAG, "order=" + OrderID);
                    GPayssionPurchase.instance().buy(tx_prce, OrderID, payData.extraParamet, payData.itemDescription, payData.payssionPMID, payData.payssionPayerName
                    ,payData.payssionKey, payData.payssionSecret,payData.payssionCurrency, payData.payssionEmail,payData.payssionPayMode);
                }
            }.start();
        } else {
            payCallback.payFailed("fail");
        }
    }

    public void doGooglePay(PayData payData, BaseOperation.PayCallback payCallback) throws NoSuchAlgorithmException, IOException, JSONException {
        Log.e(LOGTAG, "Google Pay Begin");
        // mPayType is set before getEGOrder so the order is created with code 4.
        mPayType = 4;
        SuperTool.getInstance().setPayType(Constant.chargeType.GooglePay);
        ITEM_SKU = payData.itemID + "";
        Log.e(LOGTAG, "ITEM_SKU=" + ITEM_SKU);

        final String OrderID = getEGOrder(payData);
        if (OrderID != null && OrderID.length() > 0) {
            // 直接开启一个线程
            new Thread() {
                public void run() {
                    // The payload joins the order ID and the SDK login ID with "#", for example
                    // "10086#u42".
                    GooglePlayPurchase.instance().buy(ITEM_SKU, OrderID + "#" + NORRATRO.getInstance().getYdSDKLoginID());
                }
            }.start();
        } else if (NORRATRO.getInstance().getYZListener() != null) {
            // On failure the result goes to the YZListener, if one is set, rather than to
            // payCallback.
            NORRATRO.getInstance().getYZListener().onPay("fail");
        }
    }

    /**
     * Builds a new MoneyOnlinePay for each call and passes this instance to initPay, with 6 as the
     * type code; doMolPointCardPay does the same with 7.
     */
    public void doMolWalletPay(PayData payData, BaseOperation.PayCallback payCallback) {
        IPay molpay = new MoneyOnlinePay();
        molpay.initPay(mActivity, this);
        molpay.doPay(payData, payCallback, 6);
    }

    public void doMolPointCardPay(PayData payData, BaseOperation.PayCallback payCallback) {
        IPay molpay = new MoneyOnlinePay();
        molpay.initPay(mActivity, this);
        molpay.doPay(payData, payCallback, 7);
    }

    /**
     * Goes straight to EGBluePay with code 8 when the locale's country or language points to
     * Thailand, Vietnam or Indonesia. Otherwise it first shows a currency warning dialog.
     */
    public void doBluePay(final PayData payData, final BaseOperation.PayCallback payCallback) {
        boolean isOpen = false;
        Configuration config = CommonUtil.getDeviceConfiguration(mActivity);
        if (config != null) {
            String lan = config.locale.getLanguage();
            String coun = config.locale.getCountry();
            if (coun.equals("TH") || lan.equals("th")) {
                isOpen = true;
            } else if (coun.equals("VN") || lan.equals("vi")) {
                isOpen = true;
            } else if (coun.equals("ID") || lan.equals("in")) {
                isOpen = true;
            }
        }
        if (!isOpen) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Continue starts the same payment path as a supported locale, and Cancel
                    // closes the dialog without notifying payCallback.
                    new AlertDialog.Builder(mActivity).setTitle("Warning").setMessage("Payment Support Currency:THB VND IDR")
                            .setNegativeButton("Cancel", null)
                            .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // PayOperation.this is needed because inside the listener,
                                    // plain this is the anonymous listener.
                                    IPay bluePay = EGBluePay.getInstance();
                                    bluePay.initPay(mActivity, PayOperation.this);
                                    bluePay.doPay(payData, payCallback, 8);
                                }
                            }).show();
                }
            });
        } else {
            IPay bluePay = EGBluePay.getInstance();
            bluePay.initPay(mActivity, this);
            bluePay.doPay(payData, payCallback, 8);
        }
    }

    /**
     * Builds a new MobiamoPay for each call, with 9 as the type code.
     */
    public void doMobiamoPay(final PayData payData, final BaseOperation.PayCallback payCallback) {
        IPay molpay = new MobiamoPay();
        molpay.initPay(mActivity, this);
        molpay.doPay(payData, payCallback, 9);
    }

    /**
     * some getter,setter methods
     */
    public String getYdOrederID() {
        return ydOrederID;
    }

    public void setYdOrederID(String ydOrederID) {
        this.ydOrederID = ydOrederID;
    }


}
