/*
 * Stand-in for the interface of the same name in the vendor's base SDK, which is served nowhere:
 * the four methods that SsensorExtension overrides.
 */
package com.samsung.android.sdk;

import android.content.Context;

public interface SsdkInterface {

    int getVersionCode();

    String getVersionName();

    void initialize(Context context) throws SsdkUnsupportedException;

    boolean isFeatureEnabled(int type);
}
