/*
 * Subclass of TrafficServices that supplies its collaborators and thread handling. When the
 * service is created it first fills the inherited preference, window manager, application, user
 * manager and data manager fields, and only then runs the parent onCreate. getTrafficMapSnapShot
 * always runs the parent implementation on the main thread, posting it there when called from
 * another thread. A nested builder produces intents that target this class, so the service is
 * started through it.
 */
package fr.quavero.trafficalert.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.WindowManager;

import fr.quavero.api.task.Completion;
import fr.quavero.trafficalert.Application_;
import fr.quavero.trafficalert.managers.DataManager_;
import fr.quavero.trafficalert.managers.UserManager_;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.objects.Route;
import fr.quavero.trafficalert.preferences.AppPreferences_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class TrafficServices_ extends TrafficServices {
  public static TrafficServices_.IntentBuilder_ intent(Context context) {
    return new TrafficServices_.IntentBuilder_(context);
  }

  /**
   * Fills the inherited fields; "window" is the Context.WINDOW_SERVICE name, so the cast to
   * WindowManager holds.
   */
  private void init_() {
    mPreferences = new AppPreferences_(this);
    mWindowManager = ((WindowManager)getSystemService("window"));
    mApplication = Application_.getInstance();
    mUserManager = UserManager_.getInstance_(this);
    mDataManager = DataManager_.getInstance_(this);
  }

  public void onCreate() {
    // Must precede super.onCreate so that the parent's creation code already sees every injected
    // field set.
    init_();
    super.onCreate();
  }

  public void getTrafficMapSnapShot(final Alert alert, final Route route, final Completion<Bitmap> completion) {
    // Compares with the main looper's thread: on it the parent runs at once, otherwise the call is
    // posted through UiThreadExecutor with an empty id and a zero delay.
    if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
      super.getTrafficMapSnapShot(alert, route, completion);
    } else {
      UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          // TrafficServices_.super targets the parent method; calling the plain method here would
          // re-enter this override.
          TrafficServices_.super.getTrafficMapSnapShot(alert, route, completion);
        }
      }, 0L);
    }
  }

  /**
   * Intent builder bound to TrafficServices_.class, returned by the static intent(context).
   */
  public static class IntentBuilder_
      extends ServiceIntentBuilder<TrafficServices_.IntentBuilder_> {
    public IntentBuilder_(Context context) {
      super(context, TrafficServices_.class);
    }
  }
}
