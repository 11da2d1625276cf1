/*
 * Wraps a platform Sensor and translates its platform type number into one of the extension types
 * 1 to 3. It also gives the reporting mode that belongs to each extension type.
 */
package com.samsung.android.sdk.sensorextension;

import android.hardware.Sensor;

/**
 * An extension sensor: wraps the platform sensor and reports its extension type, 1 (UV), 2 (HRM)
 * or 3 (HRM raw).
 */
public class Ssensor {
    private final Sensor sensor;

    public Ssensor(Sensor sensor) {
        this.sensor = sensor;
    }

    /**
     * @return the extension type of the platform sensor, or -1 for a platform type that is none
     */
    public int getType() {
        // For example, platform type 65571 gives 2, and a type not listed, such as
        // Sensor.TYPE_LIGHT, gives -1.
        switch (sensor.getType()) {
            case 65565:
                return SsensorExtension.TYPE_ULTRA_VIOLET;
            case 65571:
                return SsensorExtension.TYPE_HRM;
            case 65572:
                return SsensorExtension.TYPE_HRM_RAW;
            default:
                return -1;
        }
    }

    /**
     * @param type extension type
     * @return 1 (one-shot) for the UV sensor, 0 (continuous) for types 2 and 3, -1 otherwise
     */
    public static int getReportingMode(int type) {
        // Takes an extension type as getType returns it, not a platform type, so passing 65565
        // gives -1.
        if (type == SsensorExtension.TYPE_ULTRA_VIOLET) {
            return 1;
        }
        if (type == SsensorExtension.TYPE_HRM || type == SsensorExtension.TYPE_HRM_RAW) {
            return 0;
        }
        return -1;
    }
}
