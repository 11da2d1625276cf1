/*
 * Exercises SsensorManager on a Robolectric device that has the vendor brand and all three
 * extension sensors, each with the vendor Acme. Readings are pushed through PhoneSensors.send on
 * the platform sensors kept in fields. They land in the shared received list, whether they come
 * through the continuous listener or the trigger listener.
 */
package com.samsung.android.sdk.sensorextension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import my.meltazo.note4sensors.PhoneSensors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SsensorManagerTest {
    private static final String HRM_PERMISSION = "com.samsung.permission.SSENSOR_HRM_RAW_PPG";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<SsensorEvent> received = new ArrayList<>();
    /**
     * A method reference works because SsensorEventListener is an interface; the boolean that
     * List.add returns is dropped.
     */
    private final SsensorEventListener listener = received::add;
    /**
     * StriggerEventListener is an abstract class, so it needs an anonymous subclass instead of a
     * lambda.
     */
    private final StriggerEventListener triggerListener = new StriggerEventListener() {
        @Override
        public void onTrigger(SsensorEvent event) {
            received.add(event);
        }
    };
    private Sensor uv;
    private Sensor heartRate;
    private SsensorManager manager;

    @Before
    public void startOnASamsungPhoneWithAllThreeSensors() throws Exception {
        ShadowBuild.setBrand("samsung");
        uv = PhoneSensors.add(PhoneSensors.UV, "Acme");
        heartRate = PhoneSensors.add(PhoneSensors.HRM, "Acme");
        PhoneSensors.add(PhoneSensors.HRM_RAW, "Acme");
        // The extension is initialized first, so the manager receives one that has already passed
        // its device and sensor checks.
        SsensorExtension extension = new SsensorExtension();
        extension.initialize(app);
        manager = new SsensorManager(app, extension);
    }

    @Test
    public void getDefaultSensorNeedsThePermissionForHeartRateTypesOnly() {
        assertEquals(1, manager.getDefaultSensor(1).getType());
        // Type 2 throws until the HRM permission is granted, while type 1 needs no permission.
        assertThrows(SecurityException.class, () -> manager.getDefaultSensor(2));
        shadowOf(app).grantPermissions(HRM_PERMISSION);
        assertEquals(2, manager.getDefaultSensor(2).getType());
        assertEquals(3, manager.getDefaultSensor(3).getType());
        // Out-of-range types give null here, unlike isFeatureEnabled, which throws.
        assertNull(manager.getDefaultSensor(0));
        assertNull(manager.getDefaultSensor(4));
    }

    @Test
    public void getSensorListGivesAllOrAReadOnlyListOfOneType() {
        // -1 asks for every extension sensor.
        assertEquals(3, manager.getSensorList(-1).size());
        // Listing the HRM sensors works without the HRM permission, which this test never grants.
        List heartRateSensors = manager.getSensorList(2);
        assertEquals(1, heartRateSensors.size());
        assertEquals(2, ((Ssensor) heartRateSensors.get(0)).getType());
        assertThrows(UnsupportedOperationException.class, () -> heartRateSensors.clear());
    }

    @Test
    public void registeredListenerGetsEachReadingUntilUnregistered() {
        shadowOf(app).grantPermissions(HRM_PERMISSION);
        Ssensor heartRateSensor = manager.getDefaultSensor(2);

        // SENSOR_DELAY_NORMAL is the platform rate constant 3, the same value the argument checks
        // below pass.
        assertTrue(manager.registerListener(listener, heartRateSensor, SensorManager.SENSOR_DELAY_NORMAL));
        PhoneSensors.send(heartRate, 72f, 1f);
        PhoneSensors.send(heartRate, 75f, 1f);
        manager.unregisterListener(listener, heartRateSensor);
        PhoneSensors.send(heartRate, 80f, 1f);

        assertEquals(2, received.size());
        // The event carries a new Ssensor, so the test compares its type rather than its identity
        // with heartRateSensor.
        assertEquals(2, received.get(1).sensor.getType());
        // The second reading, 75 and 1, arrives in order. The reading of 80, sent after
        // unregistering, never lands.
        assertArrayEquals(new float[] {75f, 1f}, received.get(1).values, 0f);
    }

    @Test
    public void listenerCallsRefuseNullsAndTheWrongReportingMode() {
        shadowOf(app).grantPermissions(HRM_PERMISSION);
        Ssensor heartRateSensor = manager.getDefaultSensor(2);
        Ssensor uvSensor = manager.getDefaultSensor(1);

        assertThrows(IllegalArgumentException.class, () -> manager.registerListener(null, heartRateSensor, 3));
        assertThrows(IllegalArgumentException.class, () -> manager.registerListener(listener, null, 3));
        // The UV sensor is one-shot, so the continuous calls reject it. The trigger calls below
        // reject the continuous HRM sensor.
        assertThrows(IllegalArgumentException.class, () -> manager.registerListener(listener, uvSensor, 3));
        assertThrows(IllegalArgumentException.class, () -> manager.unregisterListener(listener, uvSensor));
        assertThrows(IllegalArgumentException.class, () -> manager.requestTriggerSensor(triggerListener, heartRateSensor));
        assertThrows(IllegalArgumentException.class, () -> manager.cancelTriggerSensor(triggerListener, heartRateSensor));
    }

    @Test
    public void cancelledTriggerRequestDeliversNothing() {
        Ssensor uvSensor = manager.getDefaultSensor(1);

        // The UV trigger request needs no HRM permission and is accepted at once.
        assertTrue(manager.requestTriggerSensor(triggerListener, uvSensor));
        manager.cancelTriggerSensor(triggerListener, uvSensor);
        PhoneSensors.send(uv, 3f);

        assertTrue(received.isEmpty());
    }
}
