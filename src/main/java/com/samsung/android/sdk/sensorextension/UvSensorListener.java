/*
 * With a single method, this interface can be implemented by a lambda.
 */
package com.samsung.android.sdk.sensorextension;

/**
 * Receives each reading of the Maxim UV sensor from MaximUVSensor.
 */
public interface UvSensorListener {
    void onUvSensorChanged(UvSensorEvent event);
}
