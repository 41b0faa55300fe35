/*
 * Shows a form for creating or editing one alert. afterViews loads the alert chosen by alertId, or
 * a blank one, and copies its places, arrive-by time, notification offsets, repeat flag and
 * weekdays into the bound form views. Each later edit goes through onValueChanged, which marks the
 * form as changed, keeps the title in step with the places, adds or removes notification rows and
 * shows or hides the dependent sections. The rows in notificationsLayout hold the chosen offsets
 * until menuSave validates the form, writes each field back into the alert, saves it and hands it
 * to the data manager. Back navigation asks for confirmation while unsaved changes exist.
 */
package fr.quavero.trafficalert.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.google.android.gms.location.places.Place;

import fr.quavero.api.fragments.QuaveroFragment;
import fr.quavero.api.utils.CollectionUtils;
import fr.quavero.api.utils.DateUtils;
import fr.quavero.api.utils.FormUtils;
import fr.quavero.api.utils.NumberUtils;
import fr.quavero.api.views.FormCheckedTextView;
import fr.quavero.api.views.FormItemsView;
import fr.quavero.api.views.FormView;
import fr.quavero.trafficalert.Application;
import fr.quavero.trafficalert.R;
import fr.quavero.trafficalert.databinding.FragmentAlertEditBinding;
import fr.quavero.trafficalert.managers.DataManager;
import fr.quavero.trafficalert.objects.Alert;
import fr.quavero.trafficalert.objects.AlertPlace;
import fr.quavero.trafficalert.utils.PlaceClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

/**
 * Fragment for creating or editing an alert.
 */
@OptionsMenu( R.menu.fragment_alert_edit )
@EFragment( R.layout.fragment_alert_edit )
public class AlertEditFragment extends QuaveroFragment implements FormView.OnValueChangedCallback {
    public static final int REQUEST_CODE = 5464;

    /**
     * Id of the alert to edit; the default -1 makes afterViews start from a new, empty alert.
     */
    @FragmentArg
    long alertId = -1;

    @App
    Application mApplication;
    @Bean
    DataManager mDataManager;
    @Bean
    PlaceClient mPlaceClient;

    FragmentAlertEditBinding mBinding;

    /**
     * Weekday toggles in Sunday-to-Saturday order; index i stands for Calendar.DAY_OF_WEEK i + 1,
     * both when loading and when saving.
     */
    ArrayList<FormCheckedTextView> mDaysViews = new ArrayList<>();
    /**
     * One option list shared by the add picker and every notification row; its first entry has a
     * null value and means no notification.
     */
    List<FormItemsView.Option> mNotificationItems;

    Alert mAlert = new Alert();
    /**
     * Set by any form change and cleared at the end of afterViews; onBackPressed uses it to decide
     * whether to ask before discarding.
     */
    boolean mIsChanged = false;
    /**
     * Title taken from the stored alert or typed by the user; while it is non-empty it overrides
     * the title derived from the places.
     */
    String mCustomTitle;

    @Override
    protected void afterViews() {
        super.afterViews();
        setTitle(getString(R.string.EditAlert));

        mAlert = (alertId != -1 ? mDataManager.getAlert(alertId) : new Alert());
        mCustomTitle = mAlert.title;

        mNotificationItems = new ArrayList<>();
        mNotificationItems.add(new FormItemsView.SimpleOption(null, getString(R.string.NoNotification)));
        // Offsets in Alert.NOTIFICATIONS are seconds: 0 is labelled as the moment to leave, while
        // for example 900 becomes 900000 ms and is shown as that duration before leaving.
        mNotificationItems.addAll(CollectionUtils.select(Alert.NOTIFICATIONS, new CollectionUtils.Selector<Integer, FormItemsView.Option>() {
            @Override
            public FormItemsView.Option select(Integer value) {
                String duration = value == 0 ? getString(R.string.WhenItsTimeToLeave) : getString(R.string.BeforeLeaving, DateUtils.getDurationString(getContext(), TimeUnit.SECONDS.toMillis(value)));
                return new FormItemsView.SimpleOption<>(value, duration);
            }
        }));

        // The binding must exist before any form view is touched below; registering this fragment
        // as its callback routes every field change to onValueChanged.
        mBinding = FragmentAlertEditBinding.bind(getView());
        mBinding.setOnValueChangedCallback(this);
        mBinding.executePendingBindings();

        mBinding.fromView.setMandatory(true);
        mBinding.toView.setMandatory(true);
        mBinding.arriveByView.setMandatory(true);

        mDaysViews = CollectionUtils.newList(
                mBinding.notificationDaysSundayView,
                mBinding.notificationDaysMondayView,
                mBinding.notificationDaysTuesdayView,
                mBinding.notificationDaysWednesdayView,
                mBinding.notificationDaysThursdayView,
                mBinding.notificationDaysFridayView,
                mBinding.notificationDaysSaturdayView
        );

        if (mAlert.from != null) {
            mBinding.fromView.setValue(mAlert.from);
        } else {
            // The origin is filled only if the user has not picked one by the time the
            // current-place result arrives, and a missing place is ignored.
            mPlaceClient.getCurrentPlace(new PlaceClient.PlaceListener() {
                @Override
                public void onPlaceResult(Place place) {
                    if (place != null && mBinding.fromView.getValue() == null) {
                        mBinding.fromView.setValue(new AlertPlace(place));
                    }
                }
            });
        }

        mBinding.toView.setValue(mAlert.to);
        // A stored time of 8:30 becomes today's date at 08:30; if either part is -1 the field
        // stays empty.
        mBinding.arriveByView.setValue(mAlert.arriveByHour != -1 && mAlert.arriveByMinute != -1 ? DateUtils.set(new Date(), Calendar.HOUR_OF_DAY, mAlert.arriveByHour, Calendar.MINUTE, mAlert.arriveByMinute) : null);

        // The switch is on exactly when the alert has saved offsets, and one row is added per
        // offset.
        mBinding.notificationsSwitchView.setValue(mAlert.notifications.size() > 0);
        for (int notification : mAlert.notifications) {
            addNotificationItem(notification);
        }
        mBinding.addNotificationView.setItems(mNotificationItems);

        mBinding.notificationRepeatSwitchView.setValue(mAlert.notificationRepeat);

        // Labels are the default locale's short day name for each DAY_OF_WEEK, upper-cased, so
        // they follow the device language.
        SimpleDateFormat dayFormat = new SimpleDateFormat("E");
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < mDaysViews.size(); i++) {
            calendar.set(Calendar.DAY_OF_WEEK, i + 1);
            mDaysViews.get(i).setText(dayFormat.format(calendar.getTime()).toUpperCase());
            mDaysViews.get(i).setValue(mAlert.notificationRepeatDays.contains(calendar.get(Calendar.DAY_OF_WEEK)));
        }

        updateTitle();
        // Reset last so the values filled in above do not count as user edits.
        mIsChanged = false;
    }

    @Override
    public void onValueChanged(FormView view, Object oldValue, Object newValue) {
        mIsChanged = true;

        // Changing either place can change the default title, so it is recomputed.
        if (view == mBinding.fromView) {
            updateTitle();
        } else if (view == mBinding.toView) {
            updateTitle();
        } else if (view == mBinding.notificationsSwitchView) {
            // Turning notifications off drops every row; turning them on for an alert with no
            // saved offsets opens the picker straight away.
            if (mBinding.notificationsSwitchView.getValue() == false) {
                mBinding.notificationsLayout.removeAllViews();
            } else if (mBinding.notificationsSwitchView.getValue() == true && mAlert.notifications.size() == 0) {
                mBinding.addNotificationView.showChoices();
            }
            mBinding.addNotificationsLayout.setVisibility(mBinding.notificationsSwitchView.getValue() ? View.VISIBLE : View.GONE);
        } else if (view == mBinding.addNotificationView) {
            // The add picker acts as a one-shot button: a chosen offset becomes a new row (the
            // null-valued no-notification entry adds nothing), then the picker is reset and loses
            // focus; a null value, as after that reset, is ignored.
            FormItemsView.SimpleOption<Integer> option = (FormItemsView.SimpleOption<Integer>) mBinding.addNotificationView.getValue();
            if (option != null) {
                if (option.value != null) {
                    addNotificationItem(option.value);
                }
                mBinding.addNotificationView.setValue(null);
                mBinding.addNotificationView.clearFocus();
            }
        } else if (view == mBinding.notificationRepeatSwitchView) {
            mBinding.notificationDaysLayout.setVisibility(mBinding.notificationRepeatSwitchView.getValue() ? View.VISIBLE : View.GONE);
        } else if (view == mBinding.titleView) {
            // Text equal to the computed default is not kept as custom, so the title keeps
            // following the places; any other text becomes the custom title.
            if (!TextUtils.equals(mBinding.titleView.getValue(), getDefaultTitle())) {
                mCustomTitle = mBinding.titleView.getValue();
            }
        }
    }

    /**
     * Adds a row for an offset in seconds unless a row with that value already exists, so
     * duplicates are ignored. The row starts on the matching option and removes itself from the
     * layout when the user switches it to the no-notification entry.
     */
    void addNotificationItem(final int value) {
        if (!getNotificationsValues().contains(value)) {
            final FormItemsView itemView = new FormItemsView(getContext());
            itemView.setTextAppearance(android.support.v7.appcompat.R.style.TextAppearance_AppCompat_Subhead);
            itemView.setHintEnabled(false);
            itemView.setItems(mNotificationItems);
            itemView.setValue(CollectionUtils.find(mNotificationItems, new CollectionUtils.Predicator<FormItemsView.Option>() {
                @Override
                public boolean evaluate(FormItemsView.Option option) {
                    return NumberUtils.equals(((FormItemsView.SimpleOption<Integer>) option).value, value);
                }
            }));
            itemView.setOnValueChanged(new FormView.OnValueChangedCallback() {
                @Override
                public void onValueChanged(FormView view, Object oldValue, Object newValue) {
                    Integer notification = ((FormItemsView.SimpleOption<Integer>) newValue).value;
                    if (notification == null) {
                        mBinding.notificationsLayout.removeView(itemView);
                    }
                }
            });
            mBinding.notificationsLayout.addView(itemView);
        }
    }

    /**
     * Reads the offsets back from the row views in display order; every child of
     * notificationsLayout is expected to be a FormItemsView holding a SimpleOption.
     */
    ArrayList<Integer> getNotificationsValues() {
        ArrayList<Integer> values = new ArrayList<>();
        for (int i = 0; i < mBinding.notificationsLayout.getChildCount(); i++) {
            FormItemsView notificationView = (FormItemsView)mBinding.notificationsLayout.getChildAt(i);
            FormItemsView.SimpleOption<Integer> option = (FormItemsView.SimpleOption<Integer>) notificationView.getValue();
            values.add(option.value);
        }
        return values;
    }

    /**
     * Uses the custom title when it is non-empty, else the default derived from the places.
     */
    void updateTitle() {
        mBinding.titleView.setValue(!TextUtils.isEmpty(mCustomTitle) ? mCustomTitle : getDefaultTitle());
    }

    /**
     * The default title is the destination's name, else the origin's name, else an empty string.
     */
    String getDefaultTitle() {
        String title = "";
        if (mBinding.toView.getValue() != null) {
            title = mBinding.toView.getValue().name;
        } else if (mBinding.fromView.getValue() != null) {
            title = mBinding.fromView.getValue().name;
        }
        return title;
    }

    /**
     * Writes the form back only when FormUtils.validate accepts it; the three mandatory fields
     * were marked in afterViews. An empty arrive-by is stored as -1 for both hour and minute,
     * offsets are sorted, and each weekday toggle adds or removes its DAY_OF_WEEK number, e.g. the
     * Monday view at index 1 gives 2. The alert is saved before the data manager schedules
     * notifications and updates departure and traffic state, and its id is returned to the caller
     * with RESULT_OK.
     */
    @OptionsItem
    void menuSave() {
        if (FormUtils.validate(this)) {
            mAlert.from = mBinding.fromView.getValue();
            mAlert.to = mBinding.toView.getValue();
            Date arriveBy = mBinding.arriveByView.getValue();
            mAlert.arriveByHour = (arriveBy != null ? DateUtils.get(arriveBy, Calendar.HOUR_OF_DAY) : -1);
            mAlert.arriveByMinute = (arriveBy != null ? DateUtils.get(arriveBy, Calendar.MINUTE) : -1);
            mAlert.notifications = CollectionUtils.sort(getNotificationsValues(), new NumberUtils.IntegerComparator(), true);
            mAlert.notificationRepeat = mBinding.notificationRepeatSwitchView.getValue();
            for (View dayView : mDaysViews) {
                int day = mDaysViews.indexOf(dayView) + 1;
                if (((FormCheckedTextView)dayView).getValue()) {
                    mAlert.notificationRepeatDays.add(day);
                } else {
                    mAlert.notificationRepeatDays.remove(day);
                }
            }
            // An empty title falls back to the default derived from the places.
            mAlert.title = (!TextUtils.isEmpty(mBinding.titleView.getValue()) ? mBinding.titleView.getValue() : getDefaultTitle());
            mAlert.save();
            mDataManager.scheduleNotifications(mAlert);
            mDataManager.updateDepartureDate(mAlert);
            mDataManager.updateTrafficState(mAlert);
            finish(Activity.RESULT_OK, new Intent().putExtra("alertId", mAlert.id));
        }
    }

    /**
     * With unsaved changes, shows a discard confirmation and returns false; Yes closes the
     * fragment and No only dismisses the dialog. Without changes the base class decides.
     */
    @Override
    public boolean onBackPressed(boolean fromNavigation) {
        boolean handled = false;
        if (mIsChanged) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.ConfirmDiscard)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.No, null);
            mApplication.showAlertDialog(alertDialog);
        } else {
            handled = super.onBackPressed(fromNavigation);
        }
        return handled;
    }
}
