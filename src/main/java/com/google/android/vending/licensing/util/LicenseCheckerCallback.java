package com.google.android.vending.licensing.util;

/**
 * Receives the outcome of a licence check. Reasons passed to allow and dontAllow are Policy
 * constants such as LICENSED, NOT_LICENSED or RETRY. Codes passed to applicationError are the
 * ERROR_ constants declared below.
 */
public interface LicenseCheckerCallback {
    /**
     * Allow use. App should proceed as normal.
     *
     * @param reason policy reason for allowing app to run
     */
    void allow(int reason);

    /**
     * Don't allow use. App should programmatically exit.
     *
     * @param reason policy reason for not allowing app to run
     */
    void dontAllow(int reason);

    /**
     * Error in application code. App should programmatically exit.
     *
     * @param errorCode error code indicating the nature of the problem. See
     *                  the ERROR_ constants below.
     */
    void applicationError(int errorCode);

    /** App's package name doesn't match. */
    int ERROR_INVALID_PACKAGE_NAME = 1;
    /** Server has given one Android ID for multiple cookies. */
    int ERROR_NON_MATCHING_UID = 2;
    /** App not managed by Market. */
    int ERROR_NOT_MARKET_MANAGED = 3;
    /** Check in progress. Duplicate licensing check attempted. */
    int ERROR_CHECK_IN_PROGRESS = 4;
    /** Can't verify responses. Public key is probably invalid. */
    int ERROR_INVALID_PUBLIC_KEY = 5;
    /** App missing required permissions. */
    int ERROR_MISSING_PERMISSION = 6;


}
