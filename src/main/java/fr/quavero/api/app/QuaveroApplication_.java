/*
 * Application subclass that keeps a static instance and moves the parent's UI calls onto the main
 * thread. Each UI method runs directly when the caller is already on the main looper's thread.
 * Otherwise it posts the parent call through UiThreadExecutor with no delay, so an off-thread call
 * returns before the work runs. checkAppAlerts instead always runs on a background executor.
 * onCreate stores the instance and wires the alerts REST client before the parent's onCreate runs.
 */
package fr.quavero.api.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;

import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.appalerts.AppAlert;
import fr.quavero.api.appalerts.DefaultAppAlertsRestClient_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class QuaveroApplication_ extends QuaveroApplication {
  /**
   * Null until onCreate runs, unless setForTesting has set it first.
   */
  private static QuaveroApplication INSTANCE_;

  public static QuaveroApplication getInstance() {
    return INSTANCE_;
  }

  /**
   * Replaces the value getInstance returns; a later onCreate overwrites it again.
   */
  public static void setForTesting(QuaveroApplication testApplication) {
    INSTANCE_ = testApplication;
  }

  @Override
  public void onCreate() {
    // Set before init_ and super.onCreate, so code reached from either one already sees this
    // instance through getInstance.
    INSTANCE_ = this;
    init_();
    super.onCreate();
  }

  private void init_() {
    // The client must exist before baseAfterInject and super.onCreate, which may rely on it.
    mAppAlertsRestClient = new DefaultAppAlertsRestClient_(this);
    baseAfterInject();
  }

  @Override
  public void uiThread(final Runnable runnable) {
    // Same check in every UI method below: it compares the current thread with the main looper's
    // thread, and a call made from any other thread runs later on the main thread.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.uiThread(runnable);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          QuaveroApplication_.super.uiThread(runnable);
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
          QuaveroApplication_.super.showToast(text, duration);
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
          QuaveroApplication_.super.hideToast();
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
          QuaveroApplication_.super.showSnackbar(snackbar);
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
          QuaveroApplication_.super.hideSnackbar();
        }
      }, 0L);
    }
  }

  @Override
  public void showProgressDialog(final QuaveroActivity activity, final String message,
      final DialogInterface.OnCancelListener onCancelListener) {
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.showProgressDialog(activity, message, onCancelListener);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          QuaveroApplication_.super.showProgressDialog(activity, message, onCancelListener);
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
          QuaveroApplication_.super.hideProgressDialog();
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
          QuaveroApplication_.super.showAlertDialog(builder);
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
          QuaveroApplication_.super.showAlertDialog(alertDialog);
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
          QuaveroApplication_.super.showAppAlerts(activity, appAlerts);
        }
      }, 0L);
    }
  }

  @Override
  protected void checkAppAlerts(final Activity activity) {
    // Runs the parent's check, network access included, off the main thread; a Throwable it throws
    // goes to the default uncaught-exception handler rather than being dropped.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          QuaveroApplication_.super.checkAppAlerts(activity);
        } catch (Throwable e) {
          Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
          handler.uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
