/*
 * Holds a reading's values. The constructor is package-private, so only this package can create
 * one.
 */
package com.samsung.android.sdk.sensorextension;

/**
 * A reading of the Maxim UV sensor.
 */
public class UvSensorEvent {
    public final float[] values;

    UvSensorEvent(float[] values) {
        this.values = values;
    }
}
