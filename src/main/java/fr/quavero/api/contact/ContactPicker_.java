/*
 * Singleton subclass that supplies ContactPicker's dependency: getInstance_ builds the single
 * instance on first call from the application context, and init_ injects mApplication.
 */
package fr.quavero.api.contact;

import android.content.Context;

import fr.quavero.api.app.QuaveroApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactPicker_
    extends ContactPicker
{

    private static ContactPicker_ instance_;
    private Context context_;

    private ContactPicker_(Context context) {
        context_ = context;
    }

    public static ContactPicker_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active notifier is set to null while the instance is built and restored
            // afterwards, so construction is not reported to whatever notifier was in place.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ContactPicker_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mApplication = QuaveroApplication_.getInstance();
    }

}
