/*
 * Gates access to the sensor extension. initialize checks the context, the device vendor and the
 * SDK version, and sends a one-time usage broadcast. It then queries the platform SensorManager
 * for three vendor sensor types, extracts two native libraries from the classpath into the app
 * cache directory and loads them. The query results are cached in boolean fields that
 * isFeatureEnabled reads. isFeatureEnabled throws until initialize has raised the initialized
 * flag, so initialize must run first and only once per instance. The library-loaded flag and the
 * cache path are static, so every instance in the process shares them.
 */
package com.samsung.android.sdk.sensorextension;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SsensorExtension implements SsdkInterface {
    /* Sensors */
    public static final int TYPE_ULTRA_VIOLET = 1;
    /**
     * Together with TYPE_ULTRA_VIOLET these form the range 1 to 3 that isFeatureEnabled validates
     * and SsensorManager loops over; a new type has to extend that range and the type switches.
     */
    static final int TYPE_HRM = 2;
    static final int TYPE_HRM_RAW = 3;

    /* Version number */
    private static final int VERSION_CODE = 6;
    private static final String VERSION_NAME = "1.1.1";

    private static final String TAG = "SensorExtension";

    /* Variables */
    private boolean initialized = false;
    /**
     * Set once querySensors has run; it stops a second query and decides whether initialize raises
     * the initialized flag before the support check.
     */
    private boolean sensorsQueried = false;
    private boolean hasUvSensor = false;
    private boolean hasHrmSensor = false;
    private boolean hasHrmRawSensor = false;
    private SensorManager sensorManager;
    private Context context;

    // detects the Maxim UV sensor
    private boolean vendorIsMaxim = false;
    private final static String VENDOR_MAXIM = "Maxim";

    /**
     * Static, so it holds the path written by the latest initialize in the process; it is empty
     * before that.
     */
    private static String uvAppCachePath = "";

    /**
     * Static and process-wide; true only after the JNI library loaded without an
     * UnsatisfiedLinkError.
     */
    private static boolean jniLoaded = false;
    public boolean getJNIloaded() {
        return jniLoaded;
    }
    public String getUvAppCachePath() {
        return uvAppCachePath;
    }

    /* Feature Survey */
    private boolean surveySent = false;

    public SsensorExtension() {
    }

    /**
     * This method returns the SDK version code
     *
     * @return SDK version code
     */
    @Override
    public int getVersionCode() {
        return VERSION_CODE;
    }


    /**
     * This method returns the SDK version name
     *
     * @return SDK version name
     */
    @Override
    public String getVersionName() {
        return VERSION_NAME;
    }


    /**
     * Initializes SsensorExtension. This method should be called before any other method is called and must be called only once.
     * This method checks for device/feature suuport for sensor-extension. Within this method it checks whether this feature is supported or not.
     *
     * @return void
     * @throws IllegalArgumentException, Security-Exception, IllegalStateException, SsdkUnsupportedException
     * @see SsdkUnsupportedException
     */
    @Override
    public void initialize(Context context) throws SsdkUnsupportedException {
        /* Check already initialized */
        if (this.initialized) {
            // A second call on the same instance is rejected once a previous call got as far as
            // raising the flag.
            throw new IllegalStateException("SensorExtension : Already initialized.");
        }
        if (context == null) {
            throw new IllegalArgumentException("SensorExtension : Context is null.");
        }

        try {
        	this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (IllegalStateException ex) {
        	throw new IllegalArgumentException("SensorExtension : passed context is Invalid.");
        }

        /* Check device is supported model */
        if (!SsdkVendorCheck.isSamsungDevice()) {
            // The vendor check runs before any survey or sensor query, so unsupported devices fail
            // without side effects.
            throw new SsdkUnsupportedException(Build.BRAND + " is not supported.", 0);
        }

        if (getVersionCode() < 6 ) {
            throw new SsdkUnsupportedException("This device is not supported.", 1);
        }

        /* Send Survey */
        try {
            // The survey's SecurityException is rethrown with the permission name, so the caller
            // knows which permission to declare.
            sendFeatureSurvey(context);
        } catch (SecurityException ex) {
            throw new SecurityException("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission is required.");
        }

        /* Init before querySensors */
        this.initialized = false;
        this.context = context;

        try {
            querySensors();
        } catch (NullPointerException ex) {
        	ex.printStackTrace();
        }

        // isFeatureEnabled throws IllegalStateException while initialized is false, so the flag
        // must be raised here before the support check below calls it three times.
        if (this.sensorsQueried) {
            this.initialized = true;
        }

        /* Check supported sensor type  */
        if (!isFeatureEnabled(TYPE_ULTRA_VIOLET)
            && !isFeatureEnabled(TYPE_HRM) && !isFeatureEnabled(TYPE_HRM_RAW)) {
            // At least one of the three sensors must be present; otherwise the instance is reset
            // to uninitialized and the caller gets SsdkUnsupportedException with code 1.
            this.initialized = false;
            throw new SsdkUnsupportedException("SensorExtension : This Device is not supported.", 1);
        }

        this.initialized = true;

        /* Extract and load the native libraries */
        String uvLibAsset = "", jniLibAsset = "";

        // Picks the 64-bit assets when the os.arch property contains "64", for example "aarch64";
        // any other value, such as "armv7l", picks the 32-bit pair.
        if (!System.getProperty("os.arch").contains("64")) {
            uvLibAsset = "/native-lib/libuv.a";
            jniLibAsset = "/native-lib/libMxmUVSensor-jni.a";
        } else {
            uvLibAsset = "/native-lib/libuv64.a";
            jniLibAsset = "/native-lib/libMxmUVSensor-jni64.a";
        }

        // Each library is copied into the cache directory only when no file exists there yet, so a
        // file left by an earlier run is reused as is. A failed copy is only printed, and the
        // following System.load then works with whatever is at that path.
        uvAppCachePath = context.getCacheDir().getAbsolutePath() + "/libuv.so";
        File uvAppCache = new File(uvAppCachePath);

        if (!uvAppCache.exists()) {
            try {
                ResourceExtractor.copyResource(uvLibAsset, uvAppCachePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This load has no catch, so an UnsatisfiedLinkError here reaches the caller of
        // initialize; libuv is loaded before the JNI library.
        System.load(uvAppCachePath);

        String jniLibPath = context.getCacheDir().getAbsolutePath() + "/libMxmUVSensor-jni.so";
        File jniLibFile = new File(jniLibPath);

        if (!jniLibFile.exists()) {
            try {
                ResourceExtractor.copyResource(jniLibAsset, jniLibPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only this load is caught; its outcome goes into the static jniLoaded flag that
        // getJNIloaded returns.
        try {
            System.load(jniLibPath);
            jniLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            jniLoaded = false;
        }
    }


    /**
     * This method checks whether the features such as UltraViolet or Heart-Rate monitor is supported by the device or not.
     *
     * @param type : sensor type
     * @return boolean supported : true , not supported : false
     */
    @Override
    public boolean isFeatureEnabled(int type) {
        /* Variable define */
        boolean ret = false;

        /* Check Exception */
        if (!this.initialized) {
            // Both checks fail until initialize has stored the context and raised initialized.
            // After that, the answer comes from the flags cached by querySensors, without querying
            // the device again.
            throw new IllegalStateException("SensorExtension : initialize() should be called.");
        }

        if (this.context == null) {
            throw new IllegalStateException("SensorExtension : initialize() is not called.");
        }

        /* Check passed type */
        if (type < TYPE_ULTRA_VIOLET || type > TYPE_HRM_RAW) {
            // Types outside 1..3, for example 0 or 4, throw instead of returning false.
            throw new IllegalArgumentException("SensorExtension : Type value is wrong.");
        }

        /* Check type */
        switch (type) {
        case TYPE_ULTRA_VIOLET:
            ret = this.hasUvSensor;
            break;

        case TYPE_HRM:
            ret = this.hasHrmSensor;
            break;

        case TYPE_HRM_RAW:
            ret = this.hasHrmRawSensor;
            break;

        default:
            break;
        }

        return ret;
    }




    /**
     * Copies a resource found through this class's loader to a file path; initialize uses it to
     * unpack the native libraries.
     */
    private static class ResourceExtractor {
    	/**
    	* Copy a resource from java lib to a file.
    	*/
    	public static void copyResource(String inputPath, String outputPath) throws IOException {
    		// Copies in 1024-byte chunks until read returns -1; any existing file at outputPath is
    		// overwritten.
    		byte[] buf = new byte[1024];
    		int len;

    		InputStream in = ResourceExtractor.class.getResourceAsStream(inputPath);
    		// getResourceAsStream returns null for a missing resource; that case becomes a
    		// FileNotFoundException, which initialize catches as an IOException.
    		if (in == null) {
    			throw new FileNotFoundException("SensorExtension : not found in Java libs.");
    		}

    		OutputStream out = new FileOutputStream(outputPath);
    		try {
    			while ((len = in.read(buf)) != -1) {
    				out.write(buf, 0, len);
    			}
    		} finally {
    			// Both streams are closed even when a read or write fails.
    			out.close();
    			in.close();
    		}
    	}
    }

    /**
     * Check if InstanceManager is initialized
     *
     * @return boolean
     */
    boolean isInitialized() {
        // Package-private; the SsensorManager constructor uses it to refuse an extension that has
        // not finished initialize.
        return this.initialized;
    }

    /**
     * Queries the device for the supported sensors
     */
    private void querySensors() throws NullPointerException {
        /* Error handling */
        if (this.context == null || this.sensorManager == null) {
            // initialize catches this exception, so a missing sensor manager leaves all three
            // sensor flags false.
            throw new NullPointerException("SensorExtension : Context is null.");
        }

        // Runs at most once per instance; later calls keep the cached flags.
        if (!this.sensorsQueried) {
            // These platform type codes must match the ones returned by
            // SsensorManager.toSensorType.
            final int MXM_UV_TYPE = 65565;
            final int HRM_TYPE = 65571;
            final int HRM_RAW_TYPE = 65572;

            /* Check UV */
            Sensor uvSensor = sensorManager.getDefaultSensor(MXM_UV_TYPE);
            // A null default sensor means the device lacks that type, and its flag stays false.
            if (uvSensor != null){

                hasUvSensor = true;

                // Substring match with both sides lowercased, so any vendor string containing
                // "maxim" in any letter case matches.
                if(uvSensor.getVendor().toLowerCase().contains(VENDOR_MAXIM.toLowerCase()))
                    vendorIsMaxim = true;
            }

            Sensor hrmSensor = sensorManager.getDefaultSensor(HRM_TYPE);
            Sensor hrmRawSensor = sensorManager.getDefaultSensor(HRM_RAW_TYPE);

            if (hrmSensor != null) {
                this.hasHrmSensor = true;
            }

            if (hrmRawSensor != null) {
            	this.hasHrmRawSensor = true;
            }

            this.sensorsQueried = true;
        }

    }


    /**
     * Sends Feature usage Information to framework.
     *
     * return void
     * @throws SecurityException
     */
    private void sendFeatureSurvey(Context context) {

        // The survey is attempted at most once per instance. The flag is set first, so even a
        // SecurityException thrown below leaves it marked as sent.
        if (!this.surveySent) {
            this.surveySent = true;
            int cpversionCode = -1;
            try {
                // Only versionCode is read. If the package is missing, -1 stays, and the broadcast
                // is skipped.
                cpversionCode = context.getPackageManager().getPackageInfo("com.samsung.android.providers.context", PackageManager.GET_META_DATA).versionCode;
            } catch (PackageManager.NameNotFoundException ex) {
                Log.d("SM_SDK", "Could not find ContextProvider");
            }
            Log.d("SM_SDK", "versionCode: " + cpversionCode);
            // Nothing is broadcast unless the context provider package reports a versionCode above
            // 1. If the permission is missing, a SecurityException is thrown, which initialize
            // rethrows with the permission name.
            if (cpversionCode > 1) {
                if (context.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException();
                } else {
                    ContentValues values = new ContentValues();
                    // app_id is this SDK's Java package name, while the feature key joins the host
                    // app's package and the version code, for example "com.example.app#6".
                    String packageName = this.getClass().getPackage().getName();
                    String key = context.getPackageName() + "#" + String.valueOf(this.getVersionCode());
                    values.put("app_id", packageName);
                    values.put("feature", key);

                    Intent intent = new Intent();
                    intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                    intent.putExtra("data", values);
                    // setPackage limits delivery of the broadcast to the context provider package.
                    intent.setPackage("com.samsung.android.providers.context");
                    context.sendBroadcast(intent);
                }
            } else {
                Log.d("SM_SDK", "Add com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission");
            }
        }
    }
}
