/*
 * Stand-in for the exception of the same name in the vendor's base SDK, which is served nowhere:
 * thrown when the device or its sensors are not supported. The type tells why.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    private final int type;

    public SsdkUnsupportedException(String message, int type) {
        super(message);
        this.type = type;
    }
}
