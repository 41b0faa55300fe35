/*
 * Supplies the singleton LicenceManager: getInstance_ creates it once from the application
 * context, sets the application field and runs afterInject, then returns the same instance on
 * every later call.
 */
package com.google.android.vending.licensing;

import android.content.Context;

import fr.quavero.api.app.QuaveroApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LicenceManager_ extends LicenceManager {
    private static LicenceManager_ instance_;
    private Context context_;

    private LicenceManager_(Context context) {
        context_ = context;
    }

    public static LicenceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is set aside while the instance is built and put back after
            // init_ finishes.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LicenceManager_(context.getApplicationContext());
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
