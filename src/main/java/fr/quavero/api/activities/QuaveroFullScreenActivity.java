package fr.quavero.api.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.View;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;

/**
 * Classe de base pour les activités full-screen de l'appli Quavero
 */
@EActivity
public abstract class QuaveroFullScreenActivity extends QuaveroAbstractFragmentActivity {

    /**
     * Default false: navigation starts hidden unless the caller asks otherwise.
     */
    @Extra
    boolean navigationVisible = false;
    @Extra
    int actionBarAlpha = 0x7F;

    @InstanceState
    boolean mIsMenusOpened = false;
    Handler mHandler = new Handler();
    ActionBar.OnMenuVisibilityListener mOnMenuVisibilityListener = new ActionBar.OnMenuVisibilityListener() {
        @Override
        public void onMenuVisibilityChanged(boolean isVisible) {
            // While a menu is open, the hide timer is not rescheduled, so the bars stay shown.
            mIsMenusOpened = isVisible;
            setNavigationVisible(true);
        }
    };
    Runnable mNavigationHider = new Runnable() {
        @Override
        public void run() {
            setNavigationVisible(false);
        }
    };

    @Override
    protected void afterViews() {
        super.afterViews();
        getSupportActionBar().addOnMenuVisibilityListener(mOnMenuVisibilityListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Listener permettant d'afficher ou cacher les contrôles d'overlay
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onSystemUiVisibilityChange(int visibility) {
                    // Follows the system: when FULLSCREEN is cleared, for example by a user swipe,
                    // the action bar is shown again.
                    setOverlayVisible((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            });
        }
        setNavigationVisible(navigationVisible);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Drops a pending hide so it cannot run after destruction.
        mHandler.removeCallbacks(mNavigationHider);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
        getSupportActionBar().removeOnMenuVisibilityListener(mOnMenuVisibilityListener);
    }

    /**
     * Affiche ou cache les contrôles de navigation (overlay, status-bar)
     */
    public void toggleNavigationVisibility() {
        setNavigationVisible(!getSupportActionBar().isShowing());
    }

    /**
     * Affiche ou cache les contrôles de navigation (overlay, status-bar)
     * @param visible true pour afficher
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNavigationVisible(boolean visible) {
        setOverlayVisible(visible);
        setStatusBarVisible(visible);

        // On planifie le masquage de la barre d'overlay
        if (visible) {
            mHandler.removeCallbacks(mNavigationHider);
            // Hides 4000 ms after the last show. Each show restarts the timer.
            if (!mIsMenusOpened) mHandler.postDelayed(mNavigationHider, 4000);
        }
    }

    /**
     * Affiche ou cache la barre d'outils d'overlay
     * @param visible true pour afficher
     */
    private void setOverlayVisible(boolean visible) {
        if (visible) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    /**
     * Affiche ou cache la barre d'états
     * @param visible true pour afficher
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setStatusBarVisible(boolean visible) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // LAYOUT_STABLE and LAYOUT_FULLSCREEN are kept in both states, so content does not
            // shift when the bars toggle.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (!visible) {
                // Cache la barre d'état et atténue la barre de navigation
                uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            // Skips identical values, so the visibility listener is not fired needlessly.
            if (getWindow().getDecorView().getSystemUiVisibility() != uiOptions) {
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        }
    }
}
