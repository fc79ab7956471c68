/*
 * Finds resource ids by type and name in the app's own package, and returns the device's current
 * configuration.
 */
package com.norratro.util;

import android.content.Context;
import android.content.res.Configuration;

public class CommonUtil {

    public static int getResource(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource has that type and name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceString(Context context, String name) {
        return getResource(context, "string", name);
    }

    public static Configuration getDeviceConfiguration(Context context) {
        return context.getResources().getConfiguration();
    }
}
