package com.google.android.vending.licensing.util;

/**
 * Device limiters provide a custom means of supporting a specific number of devices per user.
 * <p/>
 * With each response, the server provides a userID. Prior to reporting that userID to the client
 * application, the license library allows you to map the userID to a local device ID as you see fit
 * to determine whether the user has more than the allowable number of devices. The result should be
 * returned from the {@link #isDeviceAllowed} method.
 */
public interface DeviceLimiter {
    /**
     * Checks whether a user with the given userID is licensed to use the application.
     * 
     * @param userId application specific user ID
     * @return {@link Policy#LICENSED} if the user is still allowed to use the application
     */
    public int isDeviceAllowed(String userId);
}
