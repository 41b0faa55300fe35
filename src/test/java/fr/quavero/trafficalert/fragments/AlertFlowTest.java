/*
 * Checks the whole path of creating an alert from the main screen. The Add button starts the edit
 * activity, and place fields are filled through the place picker activity. The arrive-by time is
 * set through the time dialog, and the save menu stores the alert and returns its id. The list
 * fragment then shows one row that opens the detail screen, where the delete menu and its
 * confirmation remove the alert and its alarms. A second case saves with only the origin set and
 * expects the form to stay open with the destination marked invalid.
 */
package fr.quavero.trafficalert.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.views.FormSelectableInputView;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.activities.MainActivity_;
import fr.quavero.trafficalert.managers.DataManager;

import com.google.android.gms.location.places.ui.PlacePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Add an alert through the form, see it listed, open it, delete it; a missing place is refused. */
@RunWith(RobolectricTestRunner.class)
public class AlertFlowTest {

    /**
     * Main activity rebuilt before each test; the helpers read its current fragment and the
     * activities it starts.
     */
    MainActivity_ mMain;

    @Before
    public void setUp() {
        // Stored alerts are cleared before the main activity is built, so the list starts empty
        // and shows the welcome card whose Add button openEditScreen taps.
        DataManager.getInstance().alerts.clear();
        mMain = Robolectric.setupActivity(MainActivity_.class);
    }

    /** Taps Add on the alert list and returns the edit screen it opens. */
    ActivityController<QuaveroFragmentActivity_> openEditScreen() {
        ((AlertsFragment) mMain.getFragment()).mBinding.welcomeAddButton.performClick();
        // getNextStartedActivity takes the intent the tap started; building the edit activity from
        // that intent gives its fragment the same extras it would get on a device.
        return Robolectric.buildActivity(QuaveroFragmentActivity_.class, shadowOf(mMain).getNextStartedActivity()).setup();
    }

    /** Taps a place field and types the place into the picker. */
    void pick(ActivityController<QuaveroFragmentActivity_> edit, FormSelectableInputView view, String name, String lat, String lng) {
        // The edit screen is paused while the picker is in front and resumed before the result
        // arrives, following the order an activity sees when another one returns a result to it.
        QuaveroFragmentActivity_ activity = edit.get();
        view.selectValue();
        edit.pause();
        // The same picker intent is later passed to receiveResult, so the result is matched to the
        // request the place field made.
        Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<PlacePickerActivity> controller = Robolectric.buildActivity(PlacePickerActivity.class, pickerIntent).setup();
        PlacePickerActivity picker = controller.get();
        // The picker's fields are found by position under its content root: child 0 takes the
        // name, children 2 and 3 take latitude and longitude as text, and child 4 is clicked to
        // confirm. Child 1 is left untouched.
        LinearLayout fields = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(2)).setText(lat);
        ((EditText) fields.getChildAt(3)).setText(lng);
        fields.getChildAt(4).performClick();
        // The picker is torn down fully before the edit screen resumes, so its result code and
        // intent are final when read.
        controller.pause().stop().destroy();
        edit.resume();
        // The picker's result code and data are delivered to the edit activity as if it had
        // returned normally.
        shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void addListOpenDelete() {
        ActivityController<QuaveroFragmentActivity_> controller = openEditScreen();
        QuaveroFragmentActivity_ edit = controller.get();
        AlertEditFragment form = (AlertEditFragment) edit.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        pick(controller, form.mBinding.fromView, "Home", "48.85", "2.35");
        pick(controller, form.mBinding.toView, "Office", "48.90", "2.25");
        form.mBinding.arriveByView.selectValue();
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9:00 is set on the dialog and the positive button confirms it, which fills the arrive-by
        // field the save needs.
        timeDialog.updateTime(9, 0);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(edit).clickMenuItem(R.id.menuSave);

        // Saved, and the new alert's id comes back to the caller.
        assertEquals(1, DataManager.getInstance().alerts.size());
        // The saved title is the destination name, Office, not the origin Home.
        assertEquals("Office", DataManager.getInstance().alerts.get(0).title);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // getLongExtra falls back to -2 when the extra is missing, so the check fails unless the
        // saved id was returned.
        assertEquals(DataManager.getInstance().alerts.get(0).id, shadowOf(edit).getResultIntent().getLongExtra("alertId", -2));

        // Listed: one row, no welcome card; a tap opens the alert.
        ShadowLooper.idleMainLooper();
        // After the looper was idled above, the list reflects the saved alert, so its welcome card
        // is hidden.
        AlertsFragment list = (AlertsFragment) mMain.getFragment();
        assertFalse(list.mBinding.welcomeView.isShown());
        // The RecyclerView has no window here, so it is measured and laid out by hand at 480 by
        // 2000 pixels; without this it would create no rows and getChildCount would be 0.
        list.mBinding.recyclerView.measure(0, 0);
        list.mBinding.recyclerView.layout(0, 0, 480, 2000);
        assertEquals(1, list.mBinding.recyclerView.getChildCount());
        list.mBinding.recyclerView.getChildAt(0).performClick();
        // The row tap starts a detail activity, built from that started intent so its fragment
        // loads the same alert.
        QuaveroFragmentActivity_ detail = Robolectric.buildActivity(QuaveroFragmentActivity_.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        AlertFragment alertFragment = (AlertFragment) detail.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        assertEquals("Office", alertFragment.mAlert.title);

        // Deleted after confirmation, with its repeat alarm.
        alertFragment.mAlert.repeatNotification();
        // The repeat alarm set just above gives the delete an alarm to cancel, which the empty
        // alarm list at the end checks.
        shadowOf(detail).clickMenuItem(R.id.menuDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the confirmation lets work the delete posted finish before the store, the
        // activity state and the alarms are read.
        ShadowLooper.idleMainLooper();
        assertTrue(DataManager.getInstance().alerts.isEmpty());
        assertTrue(detail.isFinishing());
        assertTrue(shadowOf((AlarmManager) mMain.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void missingDestinationIsRefused() {
        ActivityController<QuaveroFragmentActivity_> controller = openEditScreen();
        QuaveroFragmentActivity_ edit = controller.get();
        AlertEditFragment form = (AlertEditFragment) edit.getSupportFragmentManager().findFragmentById(R.id.contentLayout);
        pick(controller, form.mBinding.fromView, "Home", "48.85", "2.35");
        // With only the origin picked, saving leaves the store empty, keeps the edit screen open
        // and marks the destination field invalid.
        shadowOf(edit).clickMenuItem(R.id.menuSave);

        assertTrue(DataManager.getInstance().alerts.isEmpty());
        assertFalse(edit.isFinishing());
        assertFalse(form.mBinding.toView.isValid());
    }
}
