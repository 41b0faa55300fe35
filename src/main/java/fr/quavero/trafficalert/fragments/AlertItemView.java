/*
 * A recycler item view for one Alert. It shows a toolbar with the title, the travel duration and
 * an edit/delete menu, a top band tinted by traffic flow, the arrival time, a map snapshot that
 * appears only when the last traffic state has an image, and a relative "updated" label. onBind
 * moves the change listener from the old alert to the new one, renders, and starts a 5-second
 * label timer. Attaching to a window registers again and restarts the timer. Detaching
 * unregisters, stops the task and discards the Timer together with its thread, so a fresh timer is
 * made on the next schedule.
 */
package fr.quavero.trafficalert.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.object.ObservableObject;
import fr.quavero.api.recycler.QuaveroRecyclerAdapter;
import fr.quavero.api.utils.ColorUtils;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.databinding.ViewItemAlertBinding;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.objects.TrafficState;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;

@EViewGroup
class AlertItemView
        extends QuaveroRecyclerAdapter.ItemView<Alert>
        implements ObservableObject.ObjectListener {

    @App
    Application mApplication;

    @Bean
    DataManager mDataManager;

    Alert mAlert;

    ViewItemAlertBinding mBinding;

    /**
     * Null until the first schedule and again after each detach; scheduleUpdateLabel creates it
     * when needed.
     */
    Timer mUpdateLabelTimer;
    TimerTask mUpdateLabelTimerTask;

    public AlertItemView(Context context) {
        super(context);
    }

    @AfterViews
    protected void afterViews() {
        // attachToRoot is true, so the inflated layout becomes a child of this view.
        mBinding = ViewItemAlertBinding.inflate((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), this, true);
        // 16f / 9 is a ratio of about 1.778.
        mBinding.mapLayout.setAspectRatio(16f / 9);

        mBinding.toolbar.inflateMenu(R.menu.view_item_alert);
        mBinding.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every click returns true, including ids that match neither case, so no click
                // goes on to another handler.
                switch (item.getItemId()) {
                    case R.id.menuEdit:
                        QuaveroFragmentActivity_.intent(getContext())
                                .fragmentBuilderClass(AlertEditFragment_.builder().getClass())
                                .fragmentArgs(AlertEditFragment_.builder()
                                        .alertId(mAlert.id)
                                        .args())
                                .start();
                        break;
                    case R.id.menuDelete:
                        mApplication.showAlertDialog(
                                new AlertDialog.Builder(getContext())
                                        .setMessage(R.string.ConfirmDelete)
                                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Deletes the alert; the dialog's No button has a
                                                // null listener and just dismisses.
                                                mAlert.delete();
                                            }
                                        })
                                        .setNegativeButton(R.string.No, null)
                        );
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onBind(Alert alert) {
        super.onBind(alert);

        // A recycled view drops its listener on the alert it showed before, so changes to that
        // alert no longer re-render this row. The alert passed in must not be null.
        if (mAlert != null) {
            mAlert.removeObjectListener(this);
        }
        mAlert = alert;
        mAlert.addObjectListener(this);

        update();
        scheduleUpdateLabel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only a view that already has an alert resumes listening and ticking when attached.
        if (mAlert != null) {
            mAlert.addObjectListener(this);
            scheduleUpdateLabel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAlert != null) {
            mAlert.removeObjectListener(this);
        }

        // The label stops ticking while off screen. The timer's thread is ended and made again on attach.
        cancelUpdateLabel();
        // The timer's thread ends here; scheduleUpdateLabel builds a new timer on the next attach
        // or bind.
        if (mUpdateLabelTimer != null) {
            mUpdateLabelTimer.cancel();
            mUpdateLabelTimer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onChanged(Object obj, String fieldName) {
        // Only changes reported for the alert shown now cause a redraw.
        if (obj == mAlert) {
            update();
        }
    }

    void update() {
        final TrafficState lastState = mAlert != null ? mAlert.getLastTrafficState() : null;
        mBinding.topLayout.setBackgroundColor(lastState != null ? ColorUtils.setAlphaComponentPercent(lastState.getTrafficFlowColor(), 0.6f) : Color.TRANSPARENT);
        mBinding.toolbar.post(new Runnable() {
            @Override
            public void run() {
                mBinding.toolbar.setTitle(mAlert != null ? mAlert.title : "");
                mBinding.toolbar.setSubtitle(lastState != null ? lastState.getDurationInTrafficSpanned(getContext()) : "");
            }
        });
        // Unlike the fragment, the arrival text is set here, not on each tick.
        mBinding.descriptionLabel.setText(mAlert != null ? mAlert.getArrivalTimeSpanned(getContext(), lastState) : "");
        final Bitmap mapImage = lastState != null ? lastState.getMapImage() : null;
        mBinding.mapImageView.setImageBitmap(mapImage);
        // With no image in the state, the map area is removed from layout entirely (GONE), not
        // just hidden.
        mBinding.mapLayout.setVisibility(mapImage == null ? View.GONE : View.VISIBLE);
        updateUpdateLabel();
    }

    void scheduleUpdateLabel() {
        cancelUpdateLabel();
        // The timer is created here because detaching discards it.
        if (mUpdateLabelTimer == null) {
            mUpdateLabelTimer = new Timer();
        }
        // The first run is now and the next ones come 5000 ms after each run ends, all on the
        // timer thread; updateUpdateLabel is annotated to move onto the UI thread.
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

    @UiThread(propagation = UiThread.Propagation.REUSE)
    void updateUpdateLabel() {
        // Does nothing until afterViews has created the binding.
        if (mBinding != null) {
            TrafficState lastState = mAlert != null ? mAlert.getLastTrafficState() : null;
            mBinding.updatedLabel.setText(lastState != null ? lastState.getRelativeUpdatedText(getContext()) : "");
        }
    }
}
