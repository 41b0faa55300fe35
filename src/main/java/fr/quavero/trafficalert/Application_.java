/*
 * Subclass of Application that stores the single static instance, assigns the injected fields and
 * moves calls onto the right thread. onCreate stores the instance and fills the fields before the
 * parent's onCreate runs. Each UI method runs the parent's version directly when called on the
 * main thread; otherwise it posts that call to the main thread through UiThreadExecutor with no
 * delay. checkAppAlerts does the opposite and always runs the parent's version on a background
 * executor, so showAppAlerts can pass results back to the main thread.
 */
package fr.quavero.trafficalert;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;

import com.google.android.vending.licensing.LicenceManager_;

import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.appalerts.AppAlert;
import fr.quavero.api.appalerts.DefaultAppAlertsRestClient_;
import fr.quavero.api.location.QuaveroLocationClient_;
import fr.quavero.trafficalert.preferences.AppPreferences_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class Application_
    extends Application {


    /**
     * Set in onCreate and null before it, unless setForTesting replaced it.
     */
    private static Application INSTANCE_;

    public static Application getInstance() {
        return INSTANCE_;
    }

    /**
     * Lets tests install their own instance in place of the one onCreate stores.
     */
    public static void setForTesting(Application application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // Assigned before init_ and super.onCreate, so code reached from them can already call
        // getInstance.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    /**
     * Every injected field is assigned before baseAfterInject, so anything it triggers sees them
     * set.
     */
    private void init_() {
        preferences = new AppPreferences_(this);
        mLicenceManager = LicenceManager_.getInstance_(this);
        locationClient = QuaveroLocationClient_.getInstance_(this);
        // This field is declared in the parent class and is used for the app-alert checks.
        mAppAlertsRestClient = new DefaultAppAlertsRestClient_(this);
        baseAfterInject();
    }

    @Override
    public void uiThread(final Runnable runnable) {
        // Calling from the main thread runs the task synchronously; from any other thread the call
        // returns at once, and the task runs later on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.uiThread(runnable);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    Application_.super.uiThread(runnable);
                }
            }, 0L);
        }
    }

    @Override
    public void showToast(final CharSequence text, final int duration) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showToast(text, duration);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    Application_.super.showToast(text, duration);
                }
            }, 0L);
        }
    }

    @Override
    public void hideToast() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideToast();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    Application_.super.hideToast();
                }
            }, 0L);
        }
    }

    @Override
    public void showSnackbar(final Snackbar snackbar) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showSnackbar(snackbar);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    Application_.super.showSnackbar(snackbar);
                }
            }, 0L);
        }
    }

    @Override
    public void hideSnackbar() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideSnackbar();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    Application_.super.hideSnackbar();
                }
            }, 0L);
        }
    }

    @Override
    public void showProgressDialog(final QuaveroActivity activity, final String message, final DialogInterface.OnCancelListener onCancelListener) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showProgressDialog(activity, message, onCancelListener);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    Application_.super.showProgressDialog(activity, message, onCancelListener);
                }
            }, 0L);
        }
    }

    @Override
    public void hideProgressDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.hideProgressDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    Application_.super.hideProgressDialog();
                }
            }, 0L);
        }
    }

    @Override
    public void showAlertDialog(final AlertDialog.Builder builder) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAlertDialog(builder);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    Application_.super.showAlertDialog(builder);
                }
            }, 0L);
        }
    }

    @Override
    public void showAlertDialog(final AlertDialog alertDialog) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAlertDialog(alertDialog);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    Application_.super.showAlertDialog(alertDialog);
                }
            }, 0L);
        }
    }

    @Override
    protected void showAppAlerts(final Activity activity, final List<AppAlert> appAlerts) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showAppAlerts(activity, appAlerts);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    Application_.super.showAppAlerts(activity, appAlerts);
                }
            }, 0L);
        }
    }

    @Override
    protected void checkAppAlerts(final Activity activity) {
        // Always runs in the background and returns at once, even when called from the main
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    Application_.super.checkAppAlerts(activity);
                } catch (Throwable throwable) {
                    // Throwables are passed to the default uncaught-exception handler so the
                    // background executor does not hide them.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

}
