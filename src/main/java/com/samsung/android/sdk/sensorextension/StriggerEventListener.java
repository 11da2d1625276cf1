/*
 * This is an abstract class, not an interface, so an implementation must subclass it and a lambda
 * cannot be used.
 */
package com.samsung.android.sdk.sensorextension;

/**
 * Receives the one reading that SsensorManager.requestTriggerSensor asks for.
 */
public abstract class StriggerEventListener {
    public abstract void onTrigger(SsensorEvent event);
}
