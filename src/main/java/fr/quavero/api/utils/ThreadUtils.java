package fr.quavero.api.utils;

import android.os.Looper;

import fr.quavero.api.QuaveroAPI;

import org.androidannotations.api.UiThreadExecutor;

public class ThreadUtils {

    static {
        QuaveroAPI.validate();
    }

    /**
     * <p>
     *     Execute code on UI thread.
     * </p>
     *
     * @param runnable The target runnable.
     */
    public static void uiThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously, before this method returns.
        // Otherwise it is queued.
        if (isUiThread()) {
            runnable.run();
        } else {
            uiThread(runnable, 0);
        }
    }

    /**
     * <p>
     *     Execute code on UI thread with delay.
     * </p>
     *
     * @param runnable The target runnable.
     * @param delay The required delay.
     */
    public static void uiThread(Runnable runnable, long delay) {
        // delay is in milliseconds.
        UiThreadExecutor.runTask("", runnable, delay);
    }

    /**
     * <p>
     *     Check if we are in UI thread.
     * </p>
     *
     * @return {@code true} if we are in UI thread, {@code false} instead.
     */
    public static boolean isUiThread() {
        // True only on the thread of the main looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

}
