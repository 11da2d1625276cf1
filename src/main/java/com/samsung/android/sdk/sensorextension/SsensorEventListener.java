/*
 * With a single method, this interface can be implemented by a lambda or by a method reference
 * such as a list's add.
 */
package com.samsung.android.sdk.sensorextension;

/**
 * Receives each reading of a continuous extension sensor (types 2 and 3).
 */
public interface SsensorEventListener {
    void OnSensorChanged(SsensorEvent event);
}
