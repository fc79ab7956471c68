/*
 * Loads the SDK's process-wide settings into public static fields that other classes read directly
 * or through the paired getters and setters. init pulls each value from the app manifest's
 * meta-data through getParam, which adds an "eg-" prefix to every key. It parses the numeric
 * entries and keeps the field defaults for some entries that are missing. It then starts a
 * background request that may replace paytype with the list the server returns. PayOperation's
 * PayParams reads egAppId, egChannelId and egAppKey when it is constructed, so init must run
 * before any order is built.
 */
package com.norratro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norratro.util.Constant;
import com.norratro.util.EgHttpUtils;

import org.json.JSONObject;

public class Config {

    public static int egAppId;
    public static String egAppKey;
    public static String egIKey = "";
    public static int egChannelId;
    public static int egUnionId;

    /**
     * Keeps 2 when the "eg-loginPlatform" entry is missing or not an integer, because the parse
     * failure in init is caught and ignored.
     */
    public static int loginPlatform = 2;

    public static String mobAppKey = "";
    public static String mobAppSecret = "";
    public static String googlePayLoadPacket = "";

    public static String afDevKey = "YOUR_APPSFLYER_DEV_KEY";
    public static String payssionKey;
    public static String psCurrency;
    public static String psPmID;
    public static String psSecreKey;
    public static String psEmail;

    /**
     * The true default lasts only until init runs: init sets it to false whenever the "eg-molmode"
     * entry is absent.
     */
    public static boolean molMode = true;
    public static String mol_key = "YOUR_MOL_KEY";
    public static String mol_code = "YOUR_MOL_CODE";
    public static String mobiamokey = "YOUR_MOBIAMO_KEY";
    public static String mobiamoseckey = "YOUR_MOBIAMO_SECRET_KEY";
    /**
     * These codes match the mPayType values PayOperation uses, 4 for Google Play and 5 for
     * doPayssionPay. The background request in init can replace the array once the server answers.
     */
    public static int[] paytype = {4, 5};

    public static void init(Context context) {
        mobAppKey = getParam(context, "Mob-AppKey");
        mobAppSecret = getParam(context, "Mob-AppSecret");
        googlePayLoadPacket = context.getPackageName();
        payssionKey = getParam(context, "ps-key");
        psCurrency = getParam(context, "ps-Currency");
        psPmID = getParam(context, "ps-pmid");
        psSecreKey = getParam(context, "ps-secret");
        psEmail = getParam(context, "ps-email");
        egAppKey = getParam(context, "egAppKey");
        egIKey = getParam(context, "ikey");
        // Integer.parseInt(null) also throws NumberFormatException, so a missing entry leaves the
        // field at its previous value (0 for a fresh process) instead of crashing init.
        try {
            egAppId = Integer.parseInt(getParam(context, "egAppId"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            egChannelId = Integer.parseInt(getParam(context, "egChannelId"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            egUnionId = Integer.parseInt(getParam(context, "egUnionId"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            loginPlatform = Integer.parseInt(getParam(context, "loginPlatform"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String mode = getParam(context, "molmode");
        // Boolean.valueOf is true only for "true" in any letter case. getParam turns boolean
        // meta-data into "true" or "false", so both the boolean and the string forms work.
        molMode = mode == null ? false : Boolean.valueOf(mode);
        String key = getParam(context, "mobiamokey");
        // A null result means the entry is absent, so the field keeps its compiled-in default; the
        // same rule applies to the next three keys.
        mobiamokey = key == null ? mobiamokey : key;
        String seckey = getParam(context, "mobiamoseckey");
        mobiamoseckey = seckey == null ? mobiamoseckey : seckey;
        String molkey = getParam(context, "molkey");
        mol_key = molkey == null ? mol_key : molkey;
        String molcode = getParam(context, "molcode");
        mol_code = molcode == null ? mol_code : molcode;
        // The request runs off the calling thread, so init returns at once. Until a successful
        // response arrives, readers see the previous paytype. egAppId is read when the thread
        // runs, which is after the parse above.
        new Thread(new Runnable() {
            public void run() {
                try {
                    String result = EgHttpUtils.httpGet(Constant.IP + "/pay/paytype?appID=" + egAppId);
                    JSONObject json_res = new JSONObject(result);
                    int state = json_res.getInt("state");
                    Log.e("NORRATRO", "paytype=" + json_res.toString());
                    // Here only state 0 means success, unlike the order endpoint in PayOperation,
                    // which expects state 1. For example, data.type "4,5,8" becomes {4, 5, 8}. A
                    // non-numeric part throws, the exception is caught below, and the old array
                    // stays in place.
                    if (state == 0) {
                        JSONObject data = json_res.getJSONObject("data");
                        String types = data.getString("type");
                        if (types != null && !"".equals(types)) {
                            String parts[] = types.split(",");
                            int payTypes[] = new int[parts.length];
                            for (int i = 0; i < parts.length; i++) {
                                payTypes[i] = Integer.parseInt(parts[i]);
                            }
                            paytype = payTypes;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取package中metaData的相关参数
     */
    public static String getParam(Context context, String key) {
        // The value stays null when the entry is missing or the package lookup fails, and callers
        // rely on null to keep their defaults.
        String val = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Every lookup is prefixed, so getParam(context, "ikey") reads the manifest entry
            // "eg-ikey".
            Object o = appInfo.metaData.get("eg-" + key);
            if (o == null) {
                val = null;
            } else if (o instanceof String) {
                val = (String) o;
            } else if (o instanceof Boolean) {
                val = o.toString();
            } else {
                // A numeric manifest value arrives as an Integer rather than text, so 1001 becomes
                // "1001" and can be parsed again by init.
                val = ((Integer) o).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return val;

    }


    /**
     * Each accessor only reads or overwrites its static field. A setter called after init replaces
     * what init loaded, and a later init call overwrites it again.
     */
    public static String getMobAppKey() {
        return mobAppKey;
    }

    public static void setMobAppKey(String mobAppKey) {
        Config.mobAppKey = mobAppKey;
    }

    public static String getMobAppSecret() {
        return mobAppSecret;
    }

    public static void setMobAppSecret(String mobAppSecret) {
        Config.mobAppSecret = mobAppSecret;
    }

    public static String getGooglePayLoadPacket() {
        return googlePayLoadPacket;
    }

    public static void setGooglePayLoadPacket(String googlePayLoadPacket) {
        Config.googlePayLoadPacket = googlePayLoadPacket;
    }

    public static String getPayssionKey() {
        return payssionKey;
    }

    public static void setPayssionKey(String payssionKey) {
        Config.payssionKey = payssionKey;
    }

    public static String getPsCurrency() {
        return psCurrency;
    }

    public static void setPsCurrency(String psCurrency) {
        Config.psCurrency = psCurrency;
    }

    public static String getPsPmID() {
        return psPmID;
    }

    public static void setPsPmID(String psPmID) {
        Config.psPmID = psPmID;
    }

    public static String getPsSecreKey() {
        return psSecreKey;
    }

    public static void setPsSecreKey(String psSecreKey) {
        Config.psSecreKey = psSecreKey;
    }

    public static String getPsEmail() {
        return psEmail;
    }

    public static void setPsEmail(String psEmail) {
        Config.psEmail = psEmail;
    }

    public static String getEgAppKey() {
        return egAppKey;
    }

    public static void setEgAppKey(String egAppKey) {
        Config.egAppKey = egAppKey;
    }

    public static int getEgAppId() {
        return egAppId;
    }

    public static void setEgAppId(int egAppId) {
        Config.egAppId = egAppId;
    }

    public static int getEgChannelId() {
        return egChannelId;
    }

    public static void setEgChannelId(int egChannelId) {
        Config.egChannelId = egChannelId;
    }

    public static int getEgUnionId() {
        return egUnionId;
    }

    public static void setEgUnionId(int egUnionId) {
        Config.egUnionId = egUnionId;
    }

    public static int getLoginPlatform() {
        return loginPlatform;
    }

    public static void setLoginPlatform(int loginPlatform) {
        Config.loginPlatform = loginPlatform;
    }
}
