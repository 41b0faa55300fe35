/*
 * Opens the settings screen through the main activity's navigation menu and checks what its
 * controls write to the preferences, read back through AppPreferences_. Switch taps store their
 * booleans at once. The repetition delay comes from a dialog of hour and minute pickers and is
 * stored in seconds when the positive button is pressed. A second test checks that the dialog's
 * value listener keeps the duration above zero.
 */
package fr.quavero.trafficalert.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.activities.MainActivity_;
import fr.quavero.trafficalert.preferences.AppPreferences_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen writes the "AppPreferences" file the app reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Calls onNavigationItemSelected directly with the settings item, then idles the looper so any
     * fragment change it posted has run before getFragment is read.
     */
    SettingsFragment open() {
        MainActivity_ main = Robolectric.setupActivity(MainActivity_.class);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigationView)).getMenu().findItem(R.id.menuSettings));
        ShadowLooper.idleMainLooper();
        return (SettingsFragment) main.getFragment();
    }

    @Test
    public void changesStoredPreferences() {
        SettingsFragment settings = open();
        AppPreferences_ preferences = new AppPreferences_(Application.getInstance());
        // Services started while the main activity was built are cleared, so the next started
        // service is the one caused by the switch tap.
        shadowOf(Application.getInstance()).clearStartedServices();

        // Turning notifications off also re-schedules every alert (which cancels their alarms).
        settings.notificationsView.getSwitchView().performClick();
        settings.voiceAlertView.getSwitchView().performClick();
        assertFalse(preferences.notifications().get());
        assertFalse(preferences.voiceAlert().get());
        // Turning notifications off starts the schedule-all service action rather than changing
        // alarms here.
        assertEquals("fr.quavero.trafficalert.action.SCHEDULE_ALL_NOTIFICATIONS",
                shadowOf(Application.getInstance()).getNextStartedService().getAction());

        // Time between repetitions, chosen in the duration dialog, stored in seconds.
        settings.timeBetweenRepetitionsView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.hours)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.minutes)).setValue(30);
        // 1 hour and 30 minutes are stored as (1 × 60 + 30) × 60 = 5400 seconds once the positive
        // button is clicked and the looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5400, preferences.timeBetweenRepetitions().get().intValue());
    }

    /** Rolling the hours back to 0 at 0 minutes gives the minimum minutes, never 0 h 00. */
    @Test
    public void durationNeverZero() {
        open().timeBetweenRepetitionsView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker hours = (NumberPicker) dialog.findViewById(R.id.hours);
        NumberPicker minutes = (NumberPicker) dialog.findViewById(R.id.minutes);
        // Hours go to 1 and minutes to 0 first, so dropping hours back to 0 would give 0 h 00.
        hours.setValue(1);
        minutes.setValue(0);
        hours.setValue(0);
        // setValue called from code does not notify the picker's listener, so the listener the
        // dialog installed is read from the private field mOnValueChangeListener and called with
        // the change from 1 to 0 hours.
        ReflectionHelpers.<NumberPicker.OnValueChangeListener>getField(hours, "mOnValueChangeListener").onValueChange(hours, 1, 0);
        // With 0 hours and 0 minutes the listener raises minutes to 1.
        assertEquals(1, minutes.getValue());
    }
}
