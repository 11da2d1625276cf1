/*
 * Builds Robolectric shadow sensors with a chosen platform type and vendor and adds them to the
 * application's SensorManager. It also pushes readings to whatever listeners are registered for a
 * sensor.
 */
package my.meltazo.note4sensors;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** The phone's sensors, as Robolectric's sensor shadows. */
public final class PhoneSensors {
    /**
     * These are the platform type numbers that Ssensor.getType maps to extension types 1, 2 and 3.
     */
    public static final int UV = 65565;
    public static final int HRM = 65571;
    public static final int HRM_RAW = 65572;

    private PhoneSensors() {
    }

    /**
     * Looked up on every call, so it always follows the application Robolectric set up for the
     * running test.
     */
    public static SensorManager manager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    public static Sensor add(int type, String vendor) {
        Sensor sensor = ShadowSensor.newInstance(type);
        // Sensor has no public vendor setter, so the field is set by reflection, and getVendor
        // then returns the given name.
        ReflectionHelpers.setField(sensor, "mVendor", vendor);
        shadowOf(manager()).addSensor(sensor);
        return sensor;
    }

    public static void send(Sensor sensor, float... values) {
        shadowOf(manager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }
}
