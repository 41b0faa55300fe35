package com.google.android.vending.licensing.util;

/**
 * Trivial device limiter implementation.
 * <p/>
 * This implementation always allows the device, making no determinations about whether the device
 * should or should not be allowed.
 */
public class NullDeviceLimiter implements DeviceLimiter {
    /**
     * userId is never read, so null or empty IDs also yield LICENSED.
     */
    @Override
    public int isDeviceAllowed(String userId) {
        // No local determination is to be made. Just return that the device is allowed.
        return Policy.LICENSED;
    }
}
