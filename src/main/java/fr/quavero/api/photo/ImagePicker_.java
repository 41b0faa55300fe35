/*
 * Keeps one shared ImagePicker, built by the first getInstance_ call from that caller's
 * application context; later calls return it and ignore their context.
 */
package fr.quavero.api.photo;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagePicker_
    extends ImagePicker
{

    private static ImagePicker_ instance_;
    private Context context_;

    private ImagePicker_(Context context) {
        context_ = context;
    }

    public static ImagePicker_ getInstance_(Context context) {
        if (instance_ == null) {
            // Init runs with no current notifier; the previous one is restored after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ImagePicker_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mContext = context_;
    }

}
