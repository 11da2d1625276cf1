/*
 * Stand-in for the vendor check of the same name in the vendor's base SDK, which is served
 * nowhere: a device is the vendor's when its brand or manufacturer says so.
 */
package com.samsung.android.sdk;

import android.os.Build;

public class SsdkVendorCheck {

    private static final String SAMSUNG = "samsung";

    public static boolean isSamsungDevice() {
        return SAMSUNG.equalsIgnoreCase(Build.BRAND) || SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
