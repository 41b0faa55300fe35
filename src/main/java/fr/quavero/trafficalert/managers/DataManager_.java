/*
 * Supplies the concrete singleton behind DataManager. It builds the instance once from the
 * application context, fills the injected fields by hand, then calls afterInject, and it moves
 * save onto the library's background executor.
 */
package fr.quavero.trafficalert.managers;

import android.content.Context;

import fr.quavero.trafficalert.Application_;
import fr.quavero.trafficalert.preferences.AppPreferences_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DataManager_ extends DataManager
{
    private static DataManager_ instance_;
    private Context context_;

    private DataManager_(Context context)
    {
        context_ = context;
    }

    public static DataManager_ getInstance_(Context context)
    {
        if (instance_ == null)
        {
            // The view-change notifier is cleared while the instance is built and then restored,
            // so this construction does not register with whatever notifier the caller had active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept instead of the caller's context, so the long-lived
            // singleton holds no reference to an activity.
            instance_ = new DataManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Fields must be assigned before afterInject, which reads mPreferences to load the stored
     * lists.
     */
    private void init_()
    {
        mPreferences = new AppPreferences_(context_);
        mApplication = Application_.getInstance();
        mUserManager = UserManager_.getInstance_(context_);
        afterInject();
    }

    @Override
    public void save()
    {
        // Empty task id, no delay, serial "save": the task is queued behind any other task with
        // that serial.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "save")
        {
            @Override
            public void execute()
            {
                try
                {
                    DataManager_.super.save();
                } catch (Throwable e)
                {
                    // A failure inside save is passed to the default uncaught-exception handler
                    // instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread
                            .currentThread(), e);
                }
            }
        });
    }
}
