/*
 * Concrete singleton behind IabManager, built once from the application context, with the billing
 * helper and user manager fetched as singletons before afterInject runs.
 */
package fr.quavero.trafficalert.managers;

import android.content.Context;

import fr.quavero.trafficalert.Application_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IabManager_ extends IabManager
{
    private static IabManager_ instance_;
    private Context context_;

    private IabManager_(Context context)
    {
        context_ = context;
    }

    public static IabManager_ getInstance_(Context context)
    {
        if (instance_ == null)
        {
            // The notifier is cleared during construction and restored afterwards, as for the
            // other managers.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new IabManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * afterInject registers listeners on mIabManager and sets its SKUs, so both helper fields must
     * be assigned before it is called.
     */
    private void init_()
    {
        mApplication = Application_.getInstance();
        mIabManager = com.google.android.vending.billing.IabManager_.getInstance_(context_);
        mUserManager = UserManager_.getInstance_(context_);
        afterInject();
    }
}
