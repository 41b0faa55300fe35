package com.google.android.vending.licensing.util;

/**
 * Strict policy.
 * <p/>
 * Access is allowed only if the last server response was {@link Policy#LICENSED}; any other
 * response denies access.
 */
public class StrictPolicy implements Policy {
    //Default response is to retry later
    private int mLastResponse = RETRY;
    
    /** {@inheritDoc} */
    @Override
    public void processServerResponse(int response, ResponseData rawData) {
        // Only the latest response counts, so any later response replaces an earlier LICENSED.
        mLastResponse = response;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean allowAccess() {
        // Before any response arrives, the initial RETRY denies access.
        return (mLastResponse == LICENSED);
    }
}
