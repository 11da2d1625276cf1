/*
 * Drives the Sensors activity through Robolectric on shadow sensors from PhoneSensors. It checks
 * what the text views, the UV button and the progress spinner show. Light, pressure and magnetic
 * readings appear while the screen is resumed and are dropped while it is paused. A UV reading is
 * taken once per button press, and only on a vendor-brand device that has the UV sensor.
 */
package my.meltazo.note4sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.Sensor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensorManager;

/** The screen as Robolectric starts it, on the phone's sensor shadows. */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {

    private Sensors start() {
        // setup creates, starts and resumes the activity, so it takes readings as soon as this
        // returns.
        return Robolectric.buildActivity(Sensors.class).setup().get();
    }

    private static String text(Sensors screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean spinnerShown(Sensors screen) {
        return screen.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE;
    }

    private static View uvButton(Sensors screen) {
        return screen.findViewById(R.id.button_calculate_uv);
    }

    /**
     * Both vendor fields are set, so only the UV sensor's own vendor varies between the UV tests.
     */
    private static Sensor samsungWithUvSensor(String vendor) {
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setManufacturer("samsung");
        return PhoneSensors.add(PhoneSensors.UV, vendor);
    }

    @Test
    public void lightShowsEachReadingInLux() {
        Sensor light = PhoneSensors.add(Sensor.TYPE_LIGHT, "Acme");
        Sensors screen = start();

        PhoneSensors.send(light, 123.46f);
        // Readings show with one decimal, rounded: 123.46 becomes 123.5 and 7.04 becomes 7.0.
        assertEquals("123.5 lx", text(screen, R.id.textLightValue));
        PhoneSensors.send(light, 7.04f);
        assertEquals("7.0 lx", text(screen, R.id.textLightValue));
    }

    @Test
    public void pressureShowsEachReadingWithItsAltitude() {
        Sensor pressure = PhoneSensors.add(Sensor.TYPE_PRESSURE, "Acme");
        Sensors screen = start();

        PhoneSensors.send(pressure, 1013.25f);
        assertEquals("1013.3 hPa", text(screen, R.id.textViewPresureValue));
        // 1013.25 hPa is shown as 1013.3, rounding the half up, and gives 0.0 m, so it is the zero
        // point. The lower 900 hPa gives a positive altitude.
        assertEquals("0.0 m", text(screen, R.id.textViewAltitudeValue));
        PhoneSensors.send(pressure, 900f);
        assertEquals("900.0 hPa", text(screen, R.id.textViewPresureValue));
        assertEquals("988.6 m", text(screen, R.id.textViewAltitudeValue));
    }

    @Test
    public void magneticFieldShowsEachReadingsLengthInGauss() {
        Sensor magnetic = PhoneSensors.add(Sensor.TYPE_MAGNETIC_FIELD, "Acme");
        Sensors screen = start();

        PhoneSensors.send(magnetic, 30f, 40f, 0f);
        // Gauss is the vector's length in microtesla divided by 100. (30, 40, 0) has length 50,
        // giving 0.5, and (0, 0, -120) has length 120, giving 1.2 with the sign dropped.
        assertEquals("0.5 Gauss", text(screen, R.id.textViewMageticValue));
        PhoneSensors.send(magnetic, 0f, 0f, -120f);
        assertEquals("1.2 Gauss", text(screen, R.id.textViewMageticValue));
    }

    @Test
    public void missingSensorsShowNoSensorAndTheUvButtonStaysDisabled() {
        Sensors screen = start();

        String noSensor = screen.getString(R.string.no_sensor);
        // With no sensors at all, every value, altitude included, shows the no-sensor text.
        assertEquals(noSensor, text(screen, R.id.textLightValue));
        assertEquals(noSensor, text(screen, R.id.textViewPresureValue));
        assertEquals(noSensor, text(screen, R.id.textViewAltitudeValue));
        assertEquals(noSensor, text(screen, R.id.textViewMageticValue));
        assertFalse(uvButton(screen).isEnabled());
    }

    @Test
    public void pausedScreenTakesNoReadingsUntilResumed() {
        Sensor light = PhoneSensors.add(Sensor.TYPE_LIGHT, "Acme");
        ActivityController<Sensors> controller = Robolectric.buildActivity(Sensors.class).setup();
        Sensors screen = controller.get();

        PhoneSensors.send(light, 10f);
        controller.pause();
        // The reading of 20, sent while paused, is not shown. After resuming, the next reading,
        // 30, is shown.
        PhoneSensors.send(light, 20f);
        assertEquals("10.0 lx", text(screen, R.id.textLightValue));
        controller.resume();
        PhoneSensors.send(light, 30f);
        assertEquals("30.0 lx", text(screen, R.id.textLightValue));
    }

    @Test
    public void helpFromTheActionBarShowsBothMessagesAndOkClosesIt() {
        Sensors screen = start();
        // Runs any work posted during startup before the action bar's menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar actionBar = (Toolbar) screen.findViewById(android.support.v7.appcompat.R.id.action_bar);

        actionBar.getMenu().performIdentifierAction(R.id.action_help, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the two message strings joined with nothing between them.
        assertEquals(screen.getString(R.string.alert_dialog_message) + screen.getString(R.string.alert_dialog_message2),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void uvIsReadOncePerPressThroughTheMaximSensor() {
        Sensor uv = samsungWithUvSensor("Maxim Integrated");
        Sensors screen = start();
        assertTrue(uvButton(screen).isEnabled());

        uvButton(screen).performClick();
        // While a UV request is pending, the spinner shows and the button is disabled, so a second
        // press cannot start another request.
        assertTrue(spinnerShown(screen));
        assertFalse(uvButton(screen).isEnabled());
        PhoneSensors.send(uv, 2.96f);
        // 2.96 shows as 3.0, and the request ends: the button is enabled again and the spinner is
        // hidden.
        assertEquals("3.0", text(screen, R.id.textViewUvValue));
        assertTrue(uvButton(screen).isEnabled());
        assertFalse(spinnerShown(screen));
        // A later reading without a new press is ignored, so the text stays 3.0.
        PhoneSensors.send(uv, 9f);
        assertEquals("3.0", text(screen, R.id.textViewUvValue));

        uvButton(screen).performClick();
        // A new press clears the previous value until its own reading arrives.
        assertEquals("", text(screen, R.id.textViewUvValue));
        PhoneSensors.send(uv, 12.34f);
        assertEquals("12.3", text(screen, R.id.textViewUvValue));
    }

    @Test
    public void uvIsReadOncePerPressThroughThePlatformListenerForOtherVendors() {
        Sensor uv = samsungWithUvSensor("Acme");
        Sensors screen = start();

        uvButton(screen).performClick();
        // With the vendor Acme, only the first reading after the press counts: 1.04 shows as 1.0
        // and 7 is ignored.
        PhoneSensors.send(uv, 1.04f);
        PhoneSensors.send(uv, 7f);
        assertEquals("1.0", text(screen, R.id.textViewUvValue));
        assertTrue(uvButton(screen).isEnabled());
        assertFalse(spinnerShown(screen));
    }

    @Test
    public void uvReadingIsColouredByItsRoundedBand() {
        Sensor uv = samsungWithUvSensor("Maxim");
        Sensors screen = start();
        // Bands follow the value rounded to one decimal: 2.94 shows 2.9 and stays green, while
        // 2.96 shows 3.0 and turns yellow. The pairs give green below 3, yellow from 3, orange
        // from 6, red from 8 and purple from 11.
        float[] readings = {2.94f, 2.96f, 5.9f, 6f, 7.9f, 8f, 10.9f, 11f};
        int[] colours = {R.color.green, R.color.yellow, R.color.yellow, R.color.orange, R.color.orange,
                R.color.red, R.color.red, R.color.purple};

        for (int i = 0; i < readings.length; i++) {
            // Each reading needs its own press, since one press takes one reading.
            uvButton(screen).performClick();
            PhoneSensors.send(uv, readings[i]);
            assertEquals("reading " + readings[i], screen.getResources().getColor(colours[i]),
                    ((TextView) screen.findViewById(R.id.textViewUvValue)).getCurrentTextColor());
        }
    }

    @Test
    public void pauseCancelsAPendingUvRequest() {
        Sensor uv = samsungWithUvSensor("Maxim");
        ActivityController<Sensors> controller = Robolectric.buildActivity(Sensors.class).setup();
        Sensors screen = controller.get();
        uvButton(screen).performClick();
        PhoneSensors.send(uv, 4f);
        controller.pause();
        // After pausing, the text is empty even though the reading of 4 had arrived.
        assertEquals("", text(screen, R.id.textViewUvValue));
        controller.resume();

        uvButton(screen).performClick();
        // Pausing with a request pending hides the spinner and drops the request. The reading of
        // 5, sent while paused, is not shown, and on resume the button is enabled again.
        controller.pause();
        assertFalse(spinnerShown(screen));
        PhoneSensors.send(uv, 5f);
        assertEquals("", text(screen, R.id.textViewUvValue));
        controller.resume();
        assertTrue(uvButton(screen).isEnabled());
    }

    @Test
    public void uvButtonStaysDisabledWithoutAUvSensorOrOffSamsung() {
        PhoneSensors.add(PhoneSensors.UV, "Maxim");
        // Without the vendor brand, the button stays disabled even though a Maxim UV sensor is
        // present.
        assertFalse(uvButton(start()).isEnabled());

        ShadowBuild.setBrand("samsung");
        // Clears the sensors added so far, so the second screen sees only an HRM sensor and no UV
        // sensor.
        ShadowSensorManager.reset();
        PhoneSensors.add(PhoneSensors.HRM, "Acme");
        assertFalse(uvButton(start()).isEnabled());
    }
}
