/*
 * Keeps in one lazily made instance the values a game hands in: login id, Google public key and
 * pay listener. It also reads the app's version name and code from the package manager. The
 * version getters need init first, since they use the stored context; the setters and plain
 * getters do not.
 */
package com.norratro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's singleton: what the game hands in (login id, listener, Google public key)
 * and the app's version, read from its PackageInfo.
 */
public class NORRATRO {

    /** The game's listener; onPay hears "success", "cancel" or "fail". */
    public interface YZListener {
        void onPay(String result);
    }

    private static final String SDK_VERSION = "1.0";
    private static NORRATRO instance = null;

    private Context context;
    /**
     * Both default to empty until the game sets them.
     */
    private String ydSDKLoginID = "";
    private String googlePublicKey = "";
    private YZListener yzListener;

    public static NORRATRO getInstance() {
        if (instance == null) {
            instance = new NORRATRO();
        }
        return instance;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public void init(Context context) {
        // The application context is stored rather than the activity, so the long-lived singleton
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package becomes an unchecked exception, so the version getters throw
            // instead of returning null.
            throw new IllegalStateException(e);
        }
    }

    public String getAppVersionName() {
        return getPackageInfo().versionName;
    }

    public String getAppVersionCode() {
        // The int versionCode is returned as text, e.g. 3 becomes "3".
        return String.valueOf(getPackageInfo().versionCode);
    }

    public String getYdSDKLoginID() {
        return ydSDKLoginID;
    }

    public void setYdSDKLoginID(String ydSDKLoginID) {
        this.ydSDKLoginID = ydSDKLoginID;
    }

    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    public YZListener getYZListener() {
        return yzListener;
    }

    public void setYZListener(YZListener yzListener) {
        this.yzListener = yzListener;
    }
}
