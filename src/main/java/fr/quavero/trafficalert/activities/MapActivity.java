/*
 * Shows the map layout, with the annotations filling the application, the window manager and the
 * map fragment in the areaMapLayout container. Once views exist, afterViews gives that container a
 * 16:9 aspect ratio.
 */
package fr.quavero.trafficalert.activities;

import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.google.android.gms.maps.SupportMapFragment;

import fr.quavero.api.views.QuaveroAspectRatioLayout;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.databinding.ActivityMapBinding;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.SystemService;

@EActivity(R.layout.activity_map)
public class MapActivity extends FragmentActivity {

    /**
     * Public and non-final, so any code can read or change it.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @App
    Application mApplication;

    @SystemService
    WindowManager mWindowManager;

    @FragmentById(R.id.areaMapLayout)
    SupportMapFragment mAreaMapFragment;

    ActivityMapBinding mBinding;

    /**
     * Runs after the layout is inflated, so findViewById finds the container; the cast fails if
     * that view is not a QuaveroAspectRatioLayout.
     */
    @AfterViews
    protected void afterViews() {
        ((QuaveroAspectRatioLayout) findViewById(R.id.areaMapLayout)).setAspectRatio(16f / 9);
    }
}
