/*
 * Holds one process-wide StringRestErrorHandler bound to the application context, created on the
 * first getInstance_ call and returned on every later one.
 */
package fr.quavero.api.rest;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StringRestErrorHandler_ extends StringRestErrorHandler {


    private Context context_;
    private static StringRestErrorHandler_ instance_;

    private StringRestErrorHandler_(Context context) {
        super(context);
        context_ = context;
    }

    public static StringRestErrorHandler_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared while the handler is built and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new StringRestErrorHandler_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        this.mContext = context_;
        // afterInject already ran in the constructor; this second call rebuilds the same
        // configuration.
        afterInject();
    }

}
