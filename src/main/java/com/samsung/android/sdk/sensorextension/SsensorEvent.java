/*
 * Pairs an extension sensor with a reading's values. The values come either from a platform event,
 * whose sensor is wrapped in a new Ssensor each time, or from a UV reading paired with a sensor
 * the caller supplies.
 */
package com.samsung.android.sdk.sensorextension;

import android.hardware.SensorEvent;

/**
 * A reading of an extension sensor.
 */
public class SsensorEvent {
    public final Ssensor sensor;
    public final float[] values;

    public SsensorEvent(SensorEvent event) {
        this.sensor = new Ssensor(event.sensor);
        this.values = event.values;
    }

    public SsensorEvent(Ssensor sensor, UvSensorEvent event) {
        this.sensor = sensor;
        this.values = event.values;
    }
}
