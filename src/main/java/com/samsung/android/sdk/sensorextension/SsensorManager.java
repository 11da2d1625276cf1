/*
 * Exposes the extension's three sensor types to apps through wrappers over the platform
 * SensorManager, and chooses between the platform and a MaximUVSensor for the UV sensor according
 * to its vendor string. The constructor requires an initialized SsensorExtension and builds the
 * sensor list once. Each app listener maps to one SensorListenerAdapter held in triggerListeners
 * or sensorListeners. Register and request calls create or reuse that adapter, while cancel and
 * unregister calls remove it and detach it from the platform or the MaximUVSensor. Adapter
 * callbacks turn platform and UV events into SsensorEvent objects, and for UV they cancel after
 * the first delivered event, so UV readings are one-shot.
 */
package com.samsung.android.sdk.sensorextension;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SsensorManager {
    /*Variables*/
    private SensorManager sensorManager = null;
    private SsensorExtension extension = null;
    /**
     * Built once in the constructor, in type order 1 to 3, holding only the sensors the device
     * has; getSensorList(-1) hands out this list itself.
     */
    private ArrayList ssensors = new ArrayList();
    /**
     * Keyed by the app listener object with its SensorListenerAdapter as the value, so a repeated
     * request for the same listener reuses one adapter until it is cancelled or unregistered.
     */
    private final Hashtable triggerListeners = new Hashtable();
    private final Hashtable sensorListeners = new Hashtable();
    private static final String TAG = "SensorExtension";

    /*Status of accuracy*/
    public static final int SENSOR_STATUS_UNRELIABLE = 0;
    public static final int SENSOR_STATUS_ACCURACY_LOW = 1;
    public static final int SENSOR_STATUS_ACCURACY_MID = 2;
    public static final int SENSOR_STATUS_ACCURACY_HIGH = 3;

    // detects the Maxim UV sensor
    private Sensor platformUvSensor = null;
    /**
     * Steers every UV path: true routes UV requests and cancellations through uvSensor, false
     * routes them through the platform SensorManager and platformUvSensor.
     */
    private boolean isMaximVendor = false;
    private final static String VENDOR_MAXIM = "MAXIM";
    private Context context;

    /**
     * Created in the constructor whatever the vendor, but used only while isMaximVendor is true.
     */
    private MaximUVSensor uvSensor;

    /**
     * Constructor
     *
     * @param context
     * @param extension
     * @throws IllegalArgumentException, IllegalStateException
     */
    public SsensorManager(Context context, SsensorExtension extension) {
        if (context == null) {
            throw new IllegalArgumentException("SensorExtension : passed parameter context should not Null");
        }

        try {
        	this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        } catch (IllegalStateException ex) {
        	throw new IllegalArgumentException("SensorExtension : passed context is Invalid.");
        }

        if (extension == null) {
            throw new IllegalArgumentException("SensorExtension : passed parameter ssensorextension should not Null");
        }
        this.extension = extension;
        // The extension must have completed initialize, which succeeds only when at least one of
        // the three sensor types was found.
        if (!this.extension.isInitialized()) {
            throw new IllegalStateException("SensorExtension : passed parameter ssensorextension was not initialized.");
        }
        this.context = context;

        uvSensor = new MaximUVSensor(this.context, toSensorType(SsensorExtension.TYPE_ULTRA_VIOLET));

        // Kept so that a non-Maxim UV request can later register directly on this platform sensor.
        platformUvSensor = sensorManager.getDefaultSensor(toSensorType(SsensorExtension.TYPE_ULTRA_VIOLET));

        if(platformUvSensor != null)
            isMaximVendor = platformUvSensor.getVendor().toLowerCase().contains(VENDOR_MAXIM.toLowerCase());

        Ssensor ssensor = null;
        for (int i = SsensorExtension.TYPE_ULTRA_VIOLET; i <= SsensorExtension.TYPE_HRM_RAW; i++) {
            /* Use the Maxim library when the UV sensor is from Maxim */
            if (i == SsensorExtension.TYPE_ULTRA_VIOLET && isMaximVendor ){
                ssensor = this.getDefaultSensor(i);
            }
            else{
                Sensor sensor = sensorManager.getDefaultSensor(toSensorType(i));
                ssensor = sensor != null ? new Ssensor(sensor) : null;
            }
            if (ssensor != null) {
                ssensors.add(ssensor);
            }
        }
    }

    /**
     * Convert sensor type from Ssensor type to normal sensor type
     *
     * @param type
     * @return
     */
    private int toSensorType(int type) {
    	// Maps types 1, 2 and 3 to the platform codes that SsensorExtension queries; for example 2
    	// gives 65571. Any other input returns -1, which callers test with convertType >= 0.
    	int sensorType = -1;
        if (type >= SsensorExtension.TYPE_ULTRA_VIOLET && type <= SsensorExtension.TYPE_HRM_RAW) {
            switch (type) {
                case SsensorExtension.TYPE_ULTRA_VIOLET:
                    sensorType = 65565;
                    break;

                case SsensorExtension.TYPE_HRM:
                	sensorType = 65571;
                    break;

                case SsensorExtension.TYPE_HRM_RAW:
                	sensorType = 65572;
                    break;

                default:
                    break;
            }
        }

        return sensorType;
    }


    private SensorListenerAdapter wrapSensorListener(SsensorEventListener listener) {
        // A null listener gives a null adapter; the only callers reject null listeners first, so
        // an adapter is made there.
        return (listener != null) ? new SensorListenerAdapter(listener) : null;
    }

    private SensorListenerAdapter wrapTriggerListener(StriggerEventListener listener) {
        return (listener != null) ? new SensorListenerAdapter(listener) : null;
    }


    /////////////////////////////////
    //////////// Methods ////////////
    /////////////////////////////////
    /**
     * This method will cancel a one-time trigger-event listener if the subscriber don't want to use this feature
     *
     * @param StriggerEventListener, Ssensor
     * @return void
     * @throws IllegalArgumentException, IllegalStateException
     */
    public void cancelTriggerSensor(StriggerEventListener listener, Ssensor sensor) {
        /* Error handling */
        if (listener == null) {
            throw new IllegalArgumentException("SensorExtension listener is null");
        }
        if (sensor == null) {
            throw new IllegalArgumentException("SensorExtension sensor is null");
        }
        // Only sensors whose reporting mode is 1 are accepted; mode 0 sensors are detached through
        // unregisterListener instead.
        if (Ssensor.getReportingMode(sensor.getType()) != 1) {
            throw new IllegalArgumentException("SensorExtensionThis sensor is not one time event");
        }

        if (sensorManager == null) {
            throw new IllegalStateException("SensorExtension Fail to access SensorService.");
        }

        // The adapter is removed from the map before it is detached, so a later request for the
        // same listener creates a new adapter. An unknown listener is ignored without error.
        synchronized (this.triggerListeners) {
            /* Chech if listeners contains specified listener*/
            if (this.triggerListeners.containsKey(listener)) {
                SensorListenerAdapter adapter = (SensorListenerAdapter) this.triggerListeners.remove(listener);

                if (adapter != null) {
                    /* Convert type */
                    int convertType = toSensorType(sensor.getType());

                    // UV listeners are detached the way requestTriggerSensor attached them: from
                    // uvSensor for the Maxim vendor, otherwise as a continuous platform listener.
                    // Other types cancel a platform trigger request.
                    if (sensor.getType() == SsensorExtension.TYPE_ULTRA_VIOLET) {
                        if(isMaximVendor){
                            uvSensor.unregisterListener(adapter);
                        }
                        else{
                            sensorManager.unregisterListener(adapter);
                        }
                    } else {
                        Sensor s = sensorManager.getDefaultSensor(convertType);
                        sensorManager.cancelTriggerSensor(adapter, s);
                    }
                }
            }
        }
    }


    /**
     * To use the HRM related sensors (types 2 and 3), the app needs the
     * com.samsung.permission.SSENSOR_HRM_RAW_PPG permission.
     *
     * @param sensorType type of the sensor
     * @return object of Ssensor class
     */
     public Ssensor getDefaultSensor(int sensorType) {
         Ssensor sensor = null;

         // The permission check comes before the range check, so a missing permission throws
         // SecurityException for types 2 and 3 even when the device lacks the sensor.
         if (SsensorExtension.TYPE_HRM == sensorType || SsensorExtension.TYPE_HRM_RAW == sensorType) {
             if (this.context
                     .checkCallingOrSelfPermission("com.samsung.permission.SSENSOR_HRM_RAW_PPG") != PackageManager.PERMISSION_GRANTED) {
                 throw new SecurityException("com.samsung.permission.SSENSOR_HRM_RAW_PPG was not declared");
             }
         }

         // Out-of-range types such as 0 or 4 log a message and return null rather than throw.
         if (sensorType < SsensorExtension.TYPE_ULTRA_VIOLET || sensorType > SsensorExtension.TYPE_HRM_RAW) {
             Log.d(TAG, "Passed type is not supported in this device.");
             return null;

         } else {
             int type = toSensorType(sensorType);

             // Each call wraps the platform default sensor in a new Ssensor, and returns null when
             // the device has no sensor of that type.
             Sensor tmpSensor = sensorManager.getDefaultSensor(type);

             if (tmpSensor != null) {
                 sensor = new Ssensor(tmpSensor);
             }
        }

        return sensor;
    }

    /**
     * This will return the list of all supported sensors
     *
     * @param type of the sensor pre-defined in Ssensor class
     * @return list
     * @throws IllegalStateException
     */
    public List getSensorList(int type) {
        /* Check not initialized */
        if (this.sensorManager == null) {
            throw new IllegalStateException("SensorExtension : This is not instance.");
        }

        // Type -1 returns the internal list itself, which callers can modify. Any other type gets
        // an unmodifiable filtered copy, which is empty when nothing matches, for example for 5.
        if (type != -1) {
            /* Variable define */
            List tmpList = new ArrayList();

            for (Iterator iter = ssensors.iterator(); iter.hasNext(); ) {
                Ssensor sensor = (Ssensor) iter.next();

                if (sensor.getType() == type) {
                    tmpList.add(sensor);
                }
            }

            return Collections.unmodifiableList(tmpList);
        }

        return ssensors;
    }


    /**
     * Registers a SsensorEventListener for the given sensor at the given sampling frequency.
     *
     * @param listener to register, sensor to register, sampling rate
     * @return true if the registration was successful, false otherwise.
     * @throws IllegalArgumentException
     */
    public boolean registerListener(SsensorEventListener listener, Ssensor sensor, int samplingrate) {
        /* Variable define */
        boolean check = false;

        /* Error handling */
        if (listener == null) {
            throw new IllegalArgumentException("SensorExtension listener is null !");
        }
        if (sensor == null) {
            throw new IllegalArgumentException("SensorExtension sensor is null !");
        }
        // Only sensors whose reporting mode is 0 are accepted here.
        if (Ssensor.getReportingMode(sensor.getType()) != 0) {
            throw new IllegalArgumentException("SensorExtensionThis sensor is not continuous Event");
        }

        /* Register listener */
        SensorListenerAdapter adapter = (SensorListenerAdapter) this.sensorListeners.get(listener);

        if (adapter == null) {
            adapter = wrapSensorListener(listener);

            this.sensorListeners.put(listener, adapter);
        }

        if (adapter != null) {
            int convertType = toSensorType(sensor.getType());

            if (convertType >= 0) {
                // Only the two HRM types reach the platform; any other accepted type leaves check
                // false.
                if ((sensor.getType() == SsensorExtension.TYPE_HRM) || (sensor.getType() == SsensorExtension.TYPE_HRM_RAW)) {

                    /* Check samplingIndex */
                    if (samplingrate < SensorManager.SENSOR_DELAY_FASTEST || samplingrate > SensorManager.SENSOR_DELAY_NORMAL) {
                        samplingrate = SensorManager.SENSOR_DELAY_NORMAL;
                    }

                    Sensor s = sensorManager.getDefaultSensor(convertType);
                    check = sensorManager.registerListener(adapter, s, samplingrate);
                }
            }
        }

        return check;
    }


    /**
     * Request Trigger Sensor
     *
     * @param trigger-event listener, sensor
     * @return true if passed sensor is triggered next time, false if the request has failed.
     */
    public boolean requestTriggerSensor(StriggerEventListener listener, Ssensor sensor) {
        /* Variable define */
        boolean ret = false;

        /* Error handling */
        if (listener == null) {
            throw new IllegalArgumentException("SensorExtension : passed parameter listener is null.");
        }

        if (sensor == null) {
            throw new IllegalArgumentException("SensorExtension : passed parameter sensor is null.");
        }

        if (Ssensor.getReportingMode(sensor.getType()) != 1) {
            throw new IllegalArgumentException("SensorExtension : This sensor is not one time event.");
        }

        if (sensorManager == null) {
            throw new IllegalStateException("SensorExtension : This is not instance.");
        }

        /* Register Listener */
        SensorListenerAdapter adapter = (SensorListenerAdapter) this.triggerListeners.get(listener);
        if (adapter == null) {
            adapter = wrapTriggerListener(listener);
            this.triggerListeners.put(listener, adapter);
        }

        if (adapter == null) {
            return ret;
        } else {
            /* Convert sensor type */
            int convertType = toSensorType(sensor.getType());

            /* Register one time event listener */
            if (convertType >= 0) {
                if (sensor.getType() == SsensorExtension.TYPE_ULTRA_VIOLET) {
                    if(isMaximVendor){
                        // These two values are passed unchanged to MaximUVSensor.registerListener
                        // as its sampling rate and latency arguments.
                        int samplingrate = 5000;
                        int latency = 10000;

                        ret = uvSensor.registerListener(adapter, samplingrate, latency);
                    }
                    else{
                        // A non-Maxim UV sensor is registered as a continuous listener.
                        // SensorListenerAdapter.onSensorChanged turns its first event into a
                        // trigger and cancels, which makes it behave one-shot.
                        ret = sensorManager.registerListener(adapter, this.platformUvSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    }

                } else {
                    Sensor s = sensorManager.getDefaultSensor(convertType);
                    // Other types use a real platform trigger request, and the platform's boolean
                    // result is returned.
                    ret = sensorManager.requestTriggerSensor(adapter, s);
                }
            }
        }

        return ret;
    }


    /**
     * Stops listening for events to a listener.
     *
     * @param listener to unregister, sensor to unregister
     * @throws IllegalArgumentException
     */
    public void unregisterListener(SsensorEventListener listener, Ssensor sensor) {
        /* Error handling */
        if (listener == null) {
            throw new IllegalArgumentException("SensorExtension listener is null");
        }
        if (sensor == null) {
            throw new IllegalArgumentException("SensorExtension sensor is null");
        }
        if (Ssensor.getReportingMode(sensor.getType()) != 0) {
            throw new IllegalArgumentException("SensorExtensionThis sensor is not continuous Event");
        }

        // The platform unregisterListener is called without a sensor, which detaches the adapter
        // from every sensor it was registered on.
        synchronized (this.sensorListeners) {
            /* Check is listeners contains specified listener */
            if (this.sensorListeners.containsKey(listener)) {
                SensorListenerAdapter adapter = (SensorListenerAdapter) this.sensorListeners.remove(listener);

                if (adapter != null) {
                    if (sensor.getType() == SsensorExtension.TYPE_HRM || sensor.getType() == SsensorExtension.TYPE_HRM_RAW) {
                        sensorManager.unregisterListener(adapter);
                    }
                }
            } else {
                // An unknown listener causes an exception only while some other listener is
                // registered; with an empty map the call returns silently.
                if (this.sensorListeners.size() > 0) {
                    throw new IllegalArgumentException("SensorExtensionpassed parameter listener is not registered with the listener");
                }
            }
        }
    }


    ////////////////////////////////////
    ////////////// Class ///////////////
    ////////////////////////////////////
    private class SensorListenerAdapter extends TriggerEventListener implements SensorEventListener, UvSensorListener
    {
        /**
         * Only one of these two fields is set, depending on which constructor was used; each
         * callback below uses the field that its path expects.
         */
        private StriggerEventListener triggerListener = null;
        private SsensorEventListener sensorListener = null;

        public SensorListenerAdapter(SsensorEventListener sensorListener) {
            this.sensorListener = sensorListener;
        }

        public SensorListenerAdapter(StriggerEventListener triggerListener) {
            this.triggerListener = triggerListener;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events from the platform UV code are treated as trigger events: the trigger listener
            // gets one SsensorEvent. Other events reach the continuous listener only when their
            // sensor's reporting mode is not 1.
            int type = toSensorType(SsensorExtension.TYPE_ULTRA_VIOLET);

            if (event.sensor.getType() == type) {
                Ssensor sensor = getDefaultSensor(SsensorExtension.TYPE_ULTRA_VIOLET);

                this.triggerListener.onTrigger(new SsensorEvent(event));

                // Cancelling after delivery removes this adapter from triggerListeners, so the
                // next UV reading needs another requestTriggerSensor call.
                cancelTriggerSensor(this.triggerListener, sensor);
            } else if (Ssensor.getReportingMode(event.sensor.getType()) != 1) {
                this.sensorListener.OnSensorChanged(new SsensorEvent(event));
            }
        }

        /**
         * Accuracy changes are not forwarded to the app listener.
         */
        @Override
        public void onAccuracyChanged(Sensor s, int accuracy) {
        }

        /**
         * Platform trigger events are not passed on to any app listener from this method.
         */
        @Override
        public void onTrigger(TriggerEvent event) {
        }

        /**
         * Listener for the Maxim UV sensor: delivers a one-time trigger event
         */
        @Override
        public void onUvSensorChanged(UvSensorEvent event) {
            // The event is wrapped with a fresh type 1 Ssensor and delivered, and then the request
            // is cancelled, which detaches the adapter from uvSensor; each request therefore
            // yields one UV event.
            Ssensor sensor = getDefaultSensor(SsensorExtension.TYPE_ULTRA_VIOLET);

            this.triggerListener.onTrigger(new SsensorEvent(sensor, event));

            cancelTriggerSensor(this.triggerListener, sensor);
        }
    }
}
