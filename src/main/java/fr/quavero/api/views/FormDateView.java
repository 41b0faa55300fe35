/*
 * Provides a date form field built on FormSelectableInputView. Selecting the field opens a
 * DatePickerDialog on the application's current activity. The dialog starts at the current value
 * or today and is limited by the optional min and max dates. The picked day is written back
 * through setValue. Values are shown through a DateFormat, and two values count as equal when they
 * fall on the same calendar day.
 */
package fr.quavero.api.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.DatePicker;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.utils.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class FormDateView extends FormSelectableInputView<Date> {

    //
    // PUBLIC FIELDS ===================================================================================================
    //

    public static final DateFormat DEFAULT_DATE_FORMAT = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);

    //
    // PRIVATE FIELDS ==================================================================================================
    //

    private DateFormat mDateFormat = DEFAULT_DATE_FORMAT;

    /**
     * Upper bound applied only to the picker dialog. Null means no bound, and setValue does not
     * check it.
     */
    private Date mMaxDate;

    /**
     * Lower bound, likewise applied only in the dialog.
     */
    private Date mMinDate;

    //
    // CONSTRUCTORS ====================================================================================================
    //

    public FormDateView(Context context) {
        this(context, null);
    }

    public FormDateView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formTextInputViewStyle);
    }

    public FormDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormView, 0, 0);
            // The dateFormat attribute is taken as a SimpleDateFormat pattern. Edit mode skips
            // this and keeps the default format.
            setDateFormat(a.hasValue(R.styleable.FormView_dateFormat) ? new SimpleDateFormat(a.getString(R.styleable.FormView_dateFormat)) : DEFAULT_DATE_FORMAT);
            a.recycle();
        }
    }

    //
    // GETTERS/SETTERS =================================================================================================
    //

    // Value -----------------------------------------------------------------------------------------------------------

    @Override
    public void onSelectValue() {
        showDateDialog();
    }

    public void showDateDialog() {
        final Calendar c = Calendar.getInstance();
        // With no value set, the dialog opens on the current date.
        c.setTime(getValue() != null ? getValue() : new Date());

        // The dialog is attached to the activity QuaveroApplication_ reports as current, not to
        // this view's context.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(
                QuaveroApplication_.getInstance().getCurrentActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based like Calendar.MONTH. The resulting Date is
                        // midnight of that day in the default time zone.
                        final Date date = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                        setValue(date, true);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

        // The hint doubles as the dialog title.
        datePickerDialog.setTitle(getHint());
        if (getMaxDate() != null) {
            // The picker takes bounds in epoch milliseconds.
            datePickerDialog.getDatePicker().setMaxDate(getMaxDate().getTime());
        }
        if (getMinDate() != null) {
            datePickerDialog.getDatePicker().setMinDate(getMinDate().getTime());
        }

        datePickerDialog.show();
    }

    @Override
    public void setValue(Date value) {
        super.setValue(value);
    }

    @Override
    protected boolean valueEquals(Date oldValue, Date newValue) {
        // Compares only the year, month and day, so 09:00 and 18:00 on the same day count as
        // equal.
        return DateUtils.equals(oldValue, newValue, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH);
    }

    @Override
    public Date getDefaultValue() {
        // No default date, so an empty field holds null.
        return null;
    }

    @Override
    protected String getTextValue(Date value) {
        // A null date shows as empty text.
        return value != null ? getDateFormat().format(value) : "";
    }

    // Date format -----------------------------------------------------------------------------------------------------

    public DateFormat getDateFormat() {
        return mDateFormat;
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.mDateFormat = dateFormat;
        // Re-setting the current value re-renders the text with the new format.
        setValue(getValue()); // Update displayed value
    }

    // Max date --------------------------------------------------------------------------------------------------------

    public Date getMaxDate() {
        return mMaxDate;
    }

    public void setMaxDate(Date maxDate) {
        // Takes effect the next time the dialog opens.
        this.mMaxDate = maxDate;
    }

    // Min date --------------------------------------------------------------------------------------------------------

    public Date getMinDate() {
        return mMinDate;
    }

    public void setMinDate(Date minDate) {
        this.mMinDate = minDate;
    }

}
