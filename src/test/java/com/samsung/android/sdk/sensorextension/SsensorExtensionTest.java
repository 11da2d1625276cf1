/*
 * Checks SsensorExtension.initialize and isFeatureEnabled under Robolectric, setting up brand,
 * sensors, packages and permissions per test. It covers a successful start, where feature answers
 * follow which of the three extension sensors exist. It covers refusal on a device that is not the
 * vendor's or has none of the sensors. It also covers the survey broadcast sent when the context
 * provider package is installed, which needs its permission.
 */
package com.samsung.android.sdk.sensorextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.samsung.android.sdk.SsdkUnsupportedException;

import my.meltazo.note4sensors.PhoneSensors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SsensorExtensionTest {
    private static final String SURVEY_PERMISSION =
            "com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SsensorExtension extension = new SsensorExtension();

    @Test
    public void initializeLoadsTheNativeLibrariesOnceAndAnswersPerSensor() throws Exception {
        // Only the brand is set, which is enough for initialize to pass. The HRM_RAW sensor's
        // vendor is Acme, yet feature 3 is still enabled.
        ShadowBuild.setBrand("samsung");
        PhoneSensors.add(PhoneSensors.UV, "Maxim");
        PhoneSensors.add(PhoneSensors.HRM_RAW, "Acme");

        extension.initialize(app);
        assertTrue(extension.getJNIloaded());
        assertTrue(extension.isFeatureEnabled(1));
        assertFalse(extension.isFeatureEnabled(2));
        assertTrue(extension.isFeatureEnabled(3));
        // Types outside 1 to 3 throw rather than answering false.
        assertThrows(IllegalArgumentException.class, () -> extension.isFeatureEnabled(0));
        assertThrows(IllegalArgumentException.class, () -> extension.isFeatureEnabled(4));
        // Once an initialize has succeeded, a second one on the same instance is refused.
        assertThrows(IllegalStateException.class, () -> extension.initialize(app));
    }

    @Test
    public void initializeRefusesAPhoneThatIsNotSamsungOrHasNoneOfTheSensors() {
        assertThrows(SsdkUnsupportedException.class, () -> extension.initialize(app));
        // A failed initialize leaves the instance uninitialized, so feature queries still throw.
        assertThrows(IllegalStateException.class, () -> extension.isFeatureEnabled(1));

        // The manufacturer alone now names the vendor, but with no extension sensor added,
        // initialize still refuses.
        ShadowBuild.setManufacturer("samsung");
        assertThrows(SsdkUnsupportedException.class, () -> extension.initialize(app));
        // Repeated failures keep throwing the unsupported exception, not IllegalStateException, so
        // only a success counts as the single allowed initialize.
        assertThrows(SsdkUnsupportedException.class, () -> extension.initialize(app));
    }

    @Test
    public void initializeSendsTheFeatureSurveyOnlyWithItsPermission() throws Exception {
        ShadowBuild.setBrand("samsung");
        PhoneSensors.add(PhoneSensors.UV, "Maxim");
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.samsung.android.providers.context";
        provider.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(provider);

        shadowOf(app).denyPermissions(SURVEY_PERMISSION);
        // A fresh instance takes the denied attempt, so the field's instance is still
        // uninitialized for the granted one.
        assertThrows(SecurityException.class, () -> new SsensorExtension().initialize(app));
        shadowOf(app).grantPermissions(SURVEY_PERMISSION);
        extension.initialize(app);

        Intent survey = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY", survey.getAction());
        assertEquals("com.samsung.android.providers.context", survey.getPackage());
        ContentValues data = survey.getParcelableExtra("data");
        assertEquals("com.samsung.android.sdk.sensorextension", data.getAsString("app_id"));
        assertEquals("my.meltazo.note4sensors#6", data.getAsString("feature"));
    }
}
