/*
 * Binds three settings controls to the stored preferences. On view setup each control is first
 * filled from AppPreferences, and only then are listeners attached, so later user changes are
 * written back. The two switches save through the shared onValueChanged callback. The repetition
 * interval is edited in a dialog that splits the stored seconds into hours and minutes and joins
 * them back on OK, after which the label is refreshed.
 */
package fr.quavero.trafficalert.fragments;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import fr.quavero.api.fragments.QuaveroFragment;
import fr.quavero.api.utils.DateUtils;
import fr.quavero.api.views.FormSwitchView;
import fr.quavero.api.views.FormView;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.preferences.AppPreferences_;
import fr.quavero.trafficalert.views.CustomDurationDialogView;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Edits the settings stored in AppPreferences: the notifications switch (turning it on or off
 * schedules or cancels the alarms of every alert), the time between repetitions of a notification
 * (seconds, chosen with the duration dialog) and the voice alert.
 */
@EFragment(R.layout.fragment_settings)
public class SettingsFragment extends QuaveroFragment implements FormView.OnValueChangedCallback {

    @App
    Application mApplication;
    @Bean
    DataManager mDataManager;
    @Pref
    AppPreferences_ mPreferences;

    @ViewById
    FormSwitchView notificationsView;
    @ViewById
    TextView timeBetweenRepetitionsView;
    @ViewById
    FormSwitchView voiceAlertView;

    @Override
    protected void afterViews() {
        // Base-class view setup runs first, before this fragment fills its own controls.
        super.afterViews();
        notificationsView.setValue(mPreferences.notifications().get());
        voiceAlertView.setValue(mPreferences.voiceAlert().get());
        // The label text is built from the stored number of seconds rather than from any control
        // state.
        updateTimeBetweenRepetitions();
        // Set after the values above, so filling the form writes nothing.
        notificationsView.setOnValueChanged(this);
        voiceAlertView.setOnValueChanged(this);
    }

    @Override
    public void onValueChanged(FormView view, Object oldValue, Object newValue) {
        // Both switches share this callback, and they are told apart by reference; the oldValue
        // and newValue arguments are ignored and the value is read back from the view.
        if (view == notificationsView) {
            mPreferences.notifications().put(notificationsView.getValue());
            // The preference is written before scheduling runs, and scheduling runs whichever way
            // the switch moved.
            mDataManager.scheduleNotifications();
        } else if (view == voiceAlertView) {
            mPreferences.voiceAlert().put(voiceAlertView.getValue());
        }
    }

    void updateTimeBetweenRepetitions() {
        // The label is the title, a newline, then the duration text; for example, 5400 stored
        // seconds become 5,400,000 ms for DateUtils.getDurationString.
        timeBetweenRepetitionsView.setText(getString(R.string.TimeBetweenRepetitions) + "\n"
                + DateUtils.getDurationString(getContext(), TimeUnit.SECONDS.toMillis(mPreferences.timeBetweenRepetitions().get())));
    }

    @Click
    void timeBetweenRepetitionsView() {
        int seconds = mPreferences.timeBetweenRepetitions().get();
        final CustomDurationDialogView durationView = new CustomDurationDialogView(getContext());
        durationView.setMinMinutes(1);
        // Example: 5400 s gives 1 hour here and 90 % 60 = 30 minutes on the next line; leftover
        // seconds are dropped, so 5430 s also shows 1 h 30 min.
        durationView.setHours((int) TimeUnit.SECONDS.toHours(seconds));
        durationView.setMinutes((int) (TimeUnit.SECONDS.toMinutes(seconds) % 60));
        // The builder itself, not a built dialog, is passed to the application's showAlertDialog.
        mApplication.showAlertDialog(new AlertDialog.Builder(getContext())
                .setTitle(R.string.TimeBetweenRepetitions)
                .setView(durationView)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: 1 h 30 min gives 3600 + 1800 = 5400 seconds, narrowed from long
                        // to int for the int preference.
                        mPreferences.timeBetweenRepetitions().put((int) (TimeUnit.HOURS.toSeconds(durationView.getHours())
                                + TimeUnit.MINUTES.toSeconds(durationView.getMinutes())));
                        // The label is refreshed only on OK; Cancel has a null listener, so
                        // nothing is written or redrawn.
                        updateTimeBetweenRepetitions();
                    }
                })
                .setNegativeButton(R.string.Cancel, null));
    }
}
