/*
 * Adapts one platform sensor to UvSensorListener callbacks. The platform sensor is chosen by the
 * type number given at construction. registerListener builds an anonymous SensorEventListener
 * around the caller's listener, stores the pair in platformListeners, and registers that wrapper
 * with the SensorManager. unregisterListener finds the wrapper through the same listener and
 * undoes both steps.
 */
package com.samsung.android.sdk.sensorextension;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Hashtable;

/**
 * Listens to the Maxim UV sensor, the platform sensor of the given type, and hands each reading on
 * to its UvSensorListeners. Each listener maps to one platform listener, so it can be unregistered.
 */
public class MaximUVSensor {
    private final SensorManager sensorManager;
    private final int sensorType;
    /**
     * Keys are UvSensorListeners and values are their wrappers. A Hashtable takes no null key, so
     * a null listener throws NullPointerException here once a sensor has been found.
     */
    private final Hashtable platformListeners = new Hashtable();

    public MaximUVSensor(Context context, int sensorType) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorType = sensorType;
    }

    /**
     * @return true if the listener now gets the sensor's readings, false if there is no such sensor
     */
    public boolean registerListener(final UvSensorListener listener, int samplingPeriodUs, int maxReportLatencyUs) {
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        // A missing sensor returns false before anything is stored, so a later unregisterListener
        // finds nothing to remove.
        if (sensor == null) {
            return false;
        }
        SensorEventListener platformListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                listener.onUvSensorChanged(new UvSensorEvent(event.values));
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };
        // Any earlier wrapper for this listener is dropped first. A second registration therefore
        // leaves one live platform listener, and each reading arrives once.
        unregisterListener(listener);
        platformListeners.put(listener, platformListener);
        // The platform's answer is passed back as it is.
        return sensorManager.registerListener(platformListener, sensor, samplingPeriodUs, maxReportLatencyUs);
    }

    public void unregisterListener(UvSensorListener listener) {
        SensorEventListener platformListener = (SensorEventListener) platformListeners.remove(listener);
        if (platformListener != null) {
            sensorManager.unregisterListener(platformListener);
        }
    }
}
