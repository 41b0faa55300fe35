/*
 * Shows one saved traffic alert full screen: a toolbar with its title and travel duration, a top
 * band tinted with the traffic flow color, the arrival time, a relative "updated" label and a map
 * drawn by TrafficServices. afterViews loads the alert, binds the layout, sets up the map and
 * registers for alert changes. Each later change re-renders through onChanged and update. onResume
 * starts a label timer that ticks every 5 seconds, re-renders and asks DataManager for fresh
 * traffic data; onPause stops the ticking, and onDestroy unregisters and ends the timer. The menu
 * offers refresh, edit and a delete that asks for confirmation.
 */
package fr.quavero.trafficalert.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.fragments.QuaveroFragment;
import fr.quavero.api.maps.GoogleMapUtils;
import fr.quavero.api.object.ObservableObject;
import fr.quavero.api.utils.ColorUtils;
import fr.quavero.api.utils.DimensionUtils;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.databinding.FragmentAlertBinding;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.objects.TrafficState;
import fr.quavero.trafficalert.services.TrafficServices;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.fragment_alert)
@OptionsMenu(R.menu.fragment_alert)
public class AlertFragment extends QuaveroFragment implements ObservableObject.ObjectListener {

    @App
    Application mApplication;

    @Bean
    DataManager mDataManager;

    @FragmentArg
    long alertId = -1L;

    FragmentAlertBinding mBinding;

    /**
     * Holds a blank Alert until afterViews replaces it, so fields are never read from a missing
     * object before then.
     */
    Alert mAlert = new Alert();

    @FragmentById(R.id.mapLayout)
    SupportMapFragment mMapFragment;

    /**
     * This one timer is shared by every scheduleUpdateLabel call. Only the task is replaced; the
     * timer's thread stays until onDestroy.
     */
    Timer mUpdateLabelTimer = new Timer();
    /**
     * The task now repeating on mUpdateLabelTimer, or null when the label is not ticking.
     */
    TimerTask mUpdateLabelTimerTask;

    @Override
    protected void afterViews() {
        super.afterViews();

        // The alert is chosen before the binding and listener setup, because both of them use
        // mAlert.
        mAlert = (alertId != -1L) ? mDataManager.getAlert(alertId) : new Alert();

        mBinding = FragmentAlertBinding.bind(getView());
        // Applies pending binding work now, so the bound views are ready for the lines below.
        mBinding.executePendingBindings();

        final GoogleMapOptions options = new GoogleMapOptions()
                .mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(true)
                .scrollGesturesEnabled(true)
                .tiltGesturesEnabled(true)
                .zoomControlsEnabled(true)
                .zoomGesturesEnabled(true);
        // mMapFragment is null when no map fragment was found under mapLayout; a new one is built
        // with the options above. executePendingTransactions runs the add at once, so the map
        // fragment is attached before onMapReadyAndLoaded is called on it.
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance(options);
            getChildFragmentManager().beginTransaction().add(R.id.mapLayout, mMapFragment).commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
        GoogleMapUtils.onMapReadyAndLoaded(mMapFragment, new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                // The top padding is 100 dp converted to pixels; at a density of 2.0 that is 200
                // px.
                googleMap.setPadding(0, DimensionUtils.getPixelsFromDps(getContext(), 100), 0, 0);
                // The my-location layer is switched on only inside the Runnable handed to
                // verifyPermission, together with the coarse and fine location permissions.
                mApplication.verifyPermission(getQuaveroActivity(), new Runnable() {
                    @Override
                    public void run() {
                        googleMap.setMyLocationEnabled(true);
                    }
                }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            }
        });

        // Makes the bound toolbar the action bar, so this fragment's options menu is shown in it.
        getQuaveroActivity().setSupportActionBar(mBinding.toolbar);

        // The listener goes on the Alert chosen above; onDestroy removes it from the same object.
        mAlert.addObjectListener(this);
    }

    @Override
    public void onDestroy() {
        mAlert.removeObjectListener(this);
        // Timer.cancel ends the timer thread for good, and the timer can't schedule again
        // afterwards, so scheduleUpdateLabel must not run after this.
        mUpdateLabelTimer.cancel();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The task's first run is "now", so the label is filled at once; the full update and the
        // traffic refresh follow.
        scheduleUpdateLabel();

        update();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the task is cancelled here; the timer is kept for the next onResume.
        cancelUpdateLabel();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        QuaveroActivity.tintMenu(mBinding.toolbar, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The refresh item is hidden while a refresh is in progress; onChanged invalidates the
        // menu, so this runs again when isRefreshing changes.
        menu.findItem(R.id.menuRefresh).setVisible(mAlert != null && !mAlert.isRefreshing);
    }

    @Override
    public void onChanged(Object obj, String fieldName) {
        // Neither obj nor fieldName is checked: any change on the alert shows or hides the
        // progress bar, rebuilds the menu and re-renders everything.
        mBinding.toolbarProgressBar.setVisibility(mAlert.isRefreshing ? View.VISIBLE: View.GONE);
        getQuaveroActivity().invalidateOptionsMenu();
        update();
    }

    @OptionsItem(R.id.menuRefresh)
    void refresh() {
        mDataManager.updateTrafficState(mAlert);
    }

    @OptionsItem(R.id.menuEdit)
    void edit() {
        // Opens a new activity that hosts AlertEditFragment, passing this alert's id as its
        // argument.
        QuaveroFragmentActivity_.intent(getContext())
                .fragmentBuilderClass(AlertEditFragment_.builder().getClass())
                .fragmentArgs(AlertEditFragment_.builder()
                        .alertId(mAlert.id)
                        .args())
                .start();
    }

    @OptionsItem(R.id.menuDelete)
    void delete() {
        // Only the Yes button acts: it deletes the alert and closes this screen. No has a null
        // listener, so it just dismisses.
        mApplication.showAlertDialog(
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.ConfirmDelete)
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mAlert.delete();
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.No, null)
        );
    }

    void update() {
        final TrafficState lastState = mAlert != null ? mAlert.getLastTrafficState() : null;
        // With no traffic state yet, the band is transparent; otherwise it uses the flow color at
        // 0.6 alpha.
        mBinding.topLayout.setBackgroundColor(lastState != null ? ColorUtils.setAlphaComponentPercent(lastState.getTrafficFlowColor(), 0.6f) : Color.TRANSPARENT);
        // Title and subtitle are posted to the toolbar's queue and run later on the UI thread,
        // using the lastState read above.
        mBinding.toolbar.post(new Runnable() {
            @Override
            public void run() {
                mBinding.toolbar.setTitle(mAlert != null ? mAlert.title : "");
                mBinding.toolbar.setSubtitle(lastState != null ? lastState.getDurationInTrafficSpanned(getContext()) : "");
            }
        });
        updateUpdateLabel();

        // Each redraw turns the traffic layer off and clears the map before TrafficServices draws
        // the alert, so shapes from an earlier state don't pile up.
        GoogleMapUtils.onMapReadyAndLoaded(mMapFragment, new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setTrafficEnabled(false);
                googleMap.clear();
                // The state is read again when the map is ready, which can come after the read
                // above.
                TrafficState lastState = mAlert.getLastTrafficState();
                TrafficServices.setMapAlert(googleMap, mAlert, lastState != null ? lastState.route : null);
            }
        });
    }

    void scheduleUpdateLabel() {
        // Cancels any earlier task, so only one task ever repeats, even if onResume runs twice
        // without onPause in between.
        cancelUpdateLabel();
        // Timer.schedule with a Date and a period runs at once and then 5000 ms after each run
        // ends: at 0 s, about 5 s, about 10 s. These runs happen on the timer thread, not the UI
        // thread.
        mUpdateLabelTimer.schedule(mUpdateLabelTimerTask = new TimerTask() {

            @Override
            public void run() {
                updateUpdateLabel();
            }
        }, new Date(), 5000);
    }

    void cancelUpdateLabel() {
        // Safe to call when nothing is scheduled.
        if (mUpdateLabelTimerTask != null) {
            mUpdateLabelTimerTask.cancel();
            mUpdateLabelTimerTask = null;
        }
    }

    /**
     * Runs directly when already on the UI thread and is posted there otherwise, which lets the
     * timer thread call it.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateUpdateLabel() {
        // Until afterViews has set the binding there are no views to write to, so the call does
        // nothing.
        if (mBinding != null) {
            TrafficState lastState = mAlert != null ? mAlert.getLastTrafficState() : null;
            mBinding.descriptionLabel.setText(mAlert != null ? mAlert.getArrivalTimeSpanned(getContext(), lastState) : "");

            mBinding.updatedLabel.setText(lastState != null ? lastState.getRelativeUpdatedText(getContext()) : "");
        }
    }
}
