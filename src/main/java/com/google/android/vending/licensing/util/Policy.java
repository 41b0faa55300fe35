package com.google.android.vending.licensing.util;

/**
 * Abstraction for policies. Policies are additional checks over LVL checks
 * that discern whether a given LVL result should be treated as allowing access
 * or disallowing access.
 * @see StrictPolicy
 * @see ServerManagedPolicy
 *
 */
public interface Policy {
    /* Reasons access was granted */
    /** Access is allowed */
    int LICENSED = 0x0100;
    /* Reasons access was denied */
    /** Non-retryable error returned from google licensing server */
    int NOT_LICENSED = 0x0231;
    /** Retryable error returned from google licensing server */
    int RETRY = 0x0123;

   /**
     * Process server response code
     * @param response result received from server
     */

    void processServerResponse(int response, ResponseData rawData);

    /**
     * Check if access is allowed.  Multiple calls accept or deny based
     * on last server response; these can even cross multiple application runs (ie, the policy
     * object may be serialized and then later used to allow or deny access.)
     * @return true if access is allowed, false otherwise.
     */
    boolean allowAccess();
}
