// Stand-in for the Play licensing library's checker (no licence server here): the server always
// refuses. Each check hands NOT_LICENSED to the policy, then tells the callback what the policy
// decides (dontAllow(NOT_LICENSED) with the policies of this project).
package com.google.android.vending.licensing.util;

import android.content.Context;

public class LicenseChecker {
    private final Policy mPolicy;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        mPolicy = policy;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        mPolicy.processServerResponse(Policy.NOT_LICENSED, null);
        if (mPolicy.allowAccess()) {
            callback.allow(Policy.LICENSED);
        } else {
            callback.dontAllow(Policy.NOT_LICENSED);
        }
    }

    public synchronized void onDestroy() {
    }
}
