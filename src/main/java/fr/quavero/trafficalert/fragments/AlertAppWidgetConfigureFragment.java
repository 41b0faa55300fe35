/*
 * Runs in three steps that share mBinding and mAlertAppWidget: afterViews loads or creates the
 * widget record and fills both pickers, updateAlerts with findOption rebuilds the alert picker,
 * and menuSave copies the picked values back. Both pickers hold SimpleOption entries that are
 * matched by equals on the wrapped value. afterViews must have run before menuSave or
 * onActivityResult, since both use mBinding and mAlertAppWidget.
 */
package fr.quavero.trafficalert.fragments;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.fragments.QuaveroFragment;
import fr.quavero.api.utils.CollectionUtils;
import fr.quavero.api.utils.DateUtils;
import fr.quavero.api.utils.FormUtils;
import fr.quavero.api.views.FormItemsView;
import fr.quavero.api.views.FormView;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.databinding.FragmentAlertAppwidgetConfigureBinding;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.objects.AlertAppWidget;
import fr.quavero.trafficalert.providers.AlertAppWidgetProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

/**
 * Sets up one home-screen widget: which alert it shows and how often it refreshes. A new alert
 * can be added from here and is then selected. Saving stores the widget, draws it and returns
 * RESULT_OK with the widget id, which the launcher waits for before placing the widget.
 */
@OptionsMenu(R.menu.fragment_alert_edit)
@EFragment(R.layout.fragment_alert_appwidget_configure)
public class AlertAppWidgetConfigureFragment extends QuaveroFragment implements FormView.OnValueChangedCallback {

    /**
     * Filled from the fragment arguments; when none is passed the default stays and afterViews
     * closes the screen.
     */
    @FragmentArg
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @App
    Application mApplication;
    @Bean
    DataManager mDataManager;

    /**
     * Both are set in afterViews; mAlertAppWidget is either the stored record for appWidgetId or a
     * new unsaved one.
     */
    FragmentAlertAppwidgetConfigureBinding mBinding;
    AlertAppWidget mAlertAppWidget;

    @Override
    protected void afterViews() {
        super.afterViews();
        // Without a widget id there is nothing to configure, and returning keeps the binding code
        // below from running.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }
        mAlertAppWidget = mDataManager.getAlertAppWidget(appWidgetId);
        // A widget with no stored record gets a fresh one, persisted only when menuSave calls
        // save.
        if (mAlertAppWidget == null) {
            mAlertAppWidget = new AlertAppWidget(appWidgetId);
        }

        mBinding = FragmentAlertAppwidgetConfigureBinding.bind(getView());
        mBinding.setFragment(this);
        mBinding.setOnValueChangedCallback(this);
        // Applies the bindings at once so the fragment and callback are in place before the
        // pickers are filled.
        mBinding.executePendingBindings();
        mBinding.alertView.setMandatory(true);

        // Each entry of UPDATE_FREQUENCIES is a count of seconds: 0 gets the no-update label, any
        // other is turned into milliseconds for its text, e.g. 900 becomes 900000 ms before
        // getDurationString.
        List<FormItemsView.Option> frequencies = CollectionUtils.select(AlertAppWidget.UPDATE_FREQUENCIES, new CollectionUtils.Selector<Integer, FormItemsView.Option>() {
            @Override
            public FormItemsView.Option select(Integer value) {
                return new FormItemsView.SimpleOption<>(value, value == 0 ? getString(R.string.NoUpdate) : DateUtils.getDurationString(getContext(), TimeUnit.SECONDS.toMillis(value)));
            }
        });
        mBinding.frequencyView.setItems(frequencies);
        // Preselects the option whose value equals the stored frequency.
        mBinding.frequencyView.setValue(findOption(frequencies, mAlertAppWidget.updateFrequency));
        // The alert picker is filled last, with the widget's current alert as the selection.
        updateAlerts(mAlertAppWidget.getAlert());
    }

    /**
     * One option per saved alert, the given alert selected.
     */
    void updateAlerts(Alert selected) {
        // Rebuilt from mDataManager.alerts on each call, so an alert saved since the last call is
        // included.
        List<FormItemsView.Option> alerts = CollectionUtils.select(mDataManager.alerts, new CollectionUtils.Selector<Alert, FormItemsView.Option>() {
            @Override
            public FormItemsView.Option select(Alert alert) {
                return new FormItemsView.SimpleOption<>(alert, alert.title);
            }
        });
        mBinding.alertView.setItems(alerts);
        // A null selected alert matches no option, because findOption's predicate is false
        // whenever the value is null.
        mBinding.alertView.setValue(findOption(alerts, selected));
    }

    /**
     * Compares through the wrapped value's own equals, so it works for the Integer frequencies and
     * the Alert entries alike. Every option must be a SimpleOption or the cast throws.
     */
    FormItemsView.Option findOption(List<FormItemsView.Option> options, final Object value) {
        return CollectionUtils.find(options, new CollectionUtils.Predicator<FormItemsView.Option>() {
            @Override
            public boolean evaluate(FormItemsView.Option option) {
                return value != null && value.equals(((FormItemsView.SimpleOption) option).value);
            }
        });
    }

    @Override
    public void onValueChanged(FormView view, Object oldValue, Object newValue) {
        // The choices are read when the widget is saved.
    }

    /**
     * Opens the edit screen for a result under its request code; the answer arrives in
     * onActivityResult.
     */
    public void addAlert(View view) {
        QuaveroFragmentActivity_.intent(this)
                .fragmentBuilderClass(AlertEditFragment_.builder().getClass())
                .startForResult(AlertEditFragment.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen returns the saved alert's id.
        if (requestCode == AlertEditFragment.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A missing extra gives -1, and whatever getAlert returns for it becomes the
            // selection.
            updateAlerts(mDataManager.getAlert(data.getLongExtra("alertId", -1)));
        }
    }

    @OptionsItem
    void menuSave() {
        // Nothing is stored and the screen stays open while any field fails validation, such as
        // the mandatory alert picker left empty.
        if (FormUtils.validate(this)) {
            FormItemsView.SimpleOption<Integer> frequency = (FormItemsView.SimpleOption<Integer>) mBinding.frequencyView.getValue();
            mAlertAppWidget.setAlert(((FormItemsView.SimpleOption<Alert>) mBinding.alertView.getValue()).value);
            // No chosen frequency is stored as 0, the value the picker labels as no update.
            mAlertAppWidget.updateFrequency = frequency != null ? frequency.value : 0;
            // The record is stored before the widget is redrawn below.
            mAlertAppWidget.save();
            // The launcher does not call onUpdate for a widget it has just configured.
            AlertAppWidgetProvider.update(appWidgetId);
            // The widget id goes back under the standard AppWidgetManager extra key.
            finish(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        }
    }
}
