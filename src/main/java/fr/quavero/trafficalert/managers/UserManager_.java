/*
 * Lazily creates a single process-wide UserManager bound to the application context and injects
 * its preferences and application. save() is moved onto a background executor.
 */
package fr.quavero.trafficalert.managers;

import android.content.Context;

import fr.quavero.trafficalert.Application_;
import fr.quavero.trafficalert.preferences.AppPreferences_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserManager_ extends UserManager
{
    private static UserManager_ instance_;
    private Context context_;

    private UserManager_(Context context)
    {
        context_ = context;
    }

    public static UserManager_ getInstance_(Context context)
    {
        // The first call creates the instance; any later call returns it and ignores the context
        // it is given.
        if (instance_ == null)
        {
            // With no current notifier, nothing registered during init_ gets attached to an
            // enclosing fragment's notifier; the previous notifier is restored afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is stored, so the singleton does not keep the calling
            // activity.
            instance_ = new UserManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_()
    {
        mPreferences = new AppPreferences_(context_);
        mApplication = Application_.getInstance();
        afterInject();
    }

    @Override
    public void save()
    {
        // save() returns at once while the inherited save() runs in the background; any Throwable
        // it throws is handed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "save")
        {
            @Override
            public void execute()
            {
                try
                {
                    UserManager_.super.save();
                } catch (Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread
                            .currentThread(), e);
                }
            }
        });
    }
}
