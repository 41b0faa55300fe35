/*
 * Provides one shared instance: the first call builds it with the application context, injects the
 * application object and runs afterInject, and later calls return that same object.
 */
package com.google.android.vending.billing;

import android.content.Context;

import fr.quavero.api.app.QuaveroApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IabManager_
        extends IabManager {

    private static IabManager_ instance_;
    private Context context_;

    private IabManager_(Context context) {
        context_ = context;
    }

    public static IabManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and restored
            // afterward.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new IabManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mQuaveroApplication = QuaveroApplication_.getInstance();
        afterInject();
    }
}
