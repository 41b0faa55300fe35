/*
 * Form field whose value is a Date picked through a time dialog and shown as text in a
 * configurable DateFormat. The constructor reads an optional dateFormat pattern from XML.
 * setDateFormat then passes the current value back through setValue. Selecting the field opens a
 * TimePickerDialog at the current value, or at now if there is none. Its callback writes the
 * chosen hour and minute into that same Calendar and hands the result to setValue. Optional min
 * and max Dates limit the picker, but only their hour and minute are compared.
 */
package fr.quavero.api.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TimePicker;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.utils.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormTimeView extends FormSelectableInputView<Date> {

    /**
     * Shared fallback used when no dateFormat attribute is given: the short time style of the
     * default locale.
     */
    public static final DateFormat DEFAULT_DATE_FORMAT = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);

    private DateFormat mDateFormat = DEFAULT_DATE_FORMAT;
    /**
     * Null means no bound on that side; for a set bound only its hour of day and minute are read,
     * and its date part is ignored.
     */
    private Date mMaxDate;
    private Date mMinDate;

    public FormTimeView(Context context) {
        this(context, null);
    }

    public FormTimeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, R.attr.formTextInputViewStyle);
    }

    public FormTimeView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        // Skipped in the layout editor preview, where the format stays DEFAULT_DATE_FORMAT from
        // the field initialiser.
        if (!isInEditMode()) {
            TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.FormView, 0, 0);
            if (ta.hasValue(R.styleable.FormView_dateFormat)) {
                // The attribute is a SimpleDateFormat pattern, and an invalid pattern makes that
                // constructor throw during inflation.
                setDateFormat(new SimpleDateFormat(ta.getString(R.styleable.FormView_dateFormat)));
            } else {
                setDateFormat(DEFAULT_DATE_FORMAT);
            }
            ta.recycle();
        }
    }

    @Override
    public void onSelectValue() {
        showTimeDialog();
    }

    public void showTimeDialog() {
        final Calendar calendar = Calendar.getInstance();
        // The date, seconds and milliseconds held in this calendar carry over unchanged into the
        // value built in onTimeSet.
        calendar.setTime((getValue() != null) ? getValue() : new Date());

        TimePickerDialog timePickerDialog = new TimePickerDialog(QuaveroApplication_.getInstance().getCurrentActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                setValue(calendar.getTime(), true);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(QuaveroApplication_.getInstance())) {
            // Opening time, then the last time that passed the bounds check. An out-of-range change reverts to it.
            int mCurrentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int mCurrentMinute = calendar.get(Calendar.MINUTE);

            // Keeps the picker within the min/max bounds by reverting to the last valid time
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                if (getMinDate() != null || getMaxDate() != null) {
                    boolean valid = true;
                    // This local Calendar shadows the outer one, so the bound checks never alter
                    // the calendar that the final value is built from.
                    Calendar calendar = Calendar.getInstance();
                    if (getMinDate() != null) {
                        calendar.setTime(getMinDate());
                        int minHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minMinute = calendar.get(Calendar.MINUTE);
                        // Example: with min 08:30, a move to 08:15 has an equal hour and 15 < 30,
                        // so it is rejected. If min is later than max, every time fails one check
                        // and each change reverts.
                        if (hour < minHour || hour == minHour && minute < minMinute) valid = false;
                    }
                    if (getMaxDate() != null) {
                        calendar.setTime(getMaxDate());
                        int maxHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int maxMinute = calendar.get(Calendar.MINUTE);
                        if (hour > maxHour || hour == maxHour && minute > maxMinute) valid = false;
                    }

                    if (valid) {
                        mCurrentHour = hour;
                        mCurrentMinute = minute;
                    }
                    // Runs on both outcomes: a valid time is set again unchanged, and an invalid
                    // one snaps the picker back to the last accepted time.
                    updateTime(mCurrentHour, mCurrentMinute);
                }
            }

        };

        timePickerDialog.setTitle(getHint());
        timePickerDialog.show();
    }

    @Override
    public void setValue(Date value) {
        super.setValue(value);
    }

    @Override
    protected boolean valueEquals(Date value1, Date value2) {
        return DateUtils.equals(value1, value2);
    }

    @Override
    public Date getDefaultValue() {
        return null;
    }

    @Override
    protected String getTextValue(Date value) {
        // A null value shows as empty text.
        return (value != null) ? getDateFormat().format(value) : "";
    }

    public DateFormat getDateFormat() {
        return mDateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        mDateFormat = dateFormat;
        // getTextValue reads mDateFormat, so text produced after this call uses the new pattern.
        setValue(getValue());
    }

    public Date getMaxDate() {
        return mMaxDate;
    }

    public void setMaxDate(Date maxDate) {
        mMaxDate = maxDate;
    }

    public Date getMinDate() {
        return mMinDate;
    }

    public void setMinDate(Date minDate) {
        mMinDate = minDate;
    }
}
