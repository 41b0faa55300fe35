/*
 * Exposes a checked text view as a boolean form field. The value is kept in mValue, apart from the
 * checked state. setValue can push the value to the view through a runnable and always notifies
 * every registered callback. A click toggles the view and then copies the new checked state back
 * into the value without re-applying it. Validation combines a mandatory flag, an optional
 * visibility gate and an optional external validator. A failure turns the text red and shakes the
 * view, and success restores the text color captured at the end of construction.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import fr.quavero.api.R;
import fr.quavero.api.calligraphy.CalligraphyUtils;
import fr.quavero.api.utils.DimensionUtils;
import fr.quavero.api.utils.FormUtils;
import fr.quavero.api.utils.ThreadUtils;

import java.util.LinkedHashSet;

/**
 * <p>Checked text view acting as a boolean form field.</p>
 */

public class FormCheckedTextView extends AppCompatCheckedTextView implements FormView<Boolean> {

    //
    // FIELDS ==========================================================================================================
    //

    Boolean mValue;

    /**
     * When true, isValid requires a true value, and updateMandatoryLabel adds the suffix to the
     * text.
     */
    boolean mMandatory = false;

    /**
     * setMandatorySuffix turns null into "", which makes updateMandatoryLabel do nothing.
     */
    String mMandatorySuffix = "*";

    /**
     * When true, a view that FormUtils reports as not visible always counts as valid. When false,
     * the checks run regardless.
     */
    boolean mValidateIfVisible = true;

    FormTextInputView.Validator mValidator;

    /**
     * Keeps callbacks in insertion order, and adding the same callback twice keeps one entry.
     */
    LinkedHashSet<OnValueChangedCallback> mOnValueChangedCallbacks = new LinkedHashSet<>();

    /**
     * Restored by setValid(true) after a failed validation turned the text red.
     */
    int mNormalTextColor;

    //
    // CONSTRUCTORS ====================================================================================================
    //

    public FormCheckedTextView(Context context) {
        this(context, null);
    }

    public FormCheckedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formCheckedTextView);
    }

    public FormCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gap between the left drawable and the text: 16 dp, converted to pixels.
        setCompoundDrawablePadding(DimensionUtils.getPixelsFromDps(getContext(), 16));

        // Applied first, so the explicit textSize and textColor read below override the
        // appearance.
        TypedArray array = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.textAppearance}, defStyleAttr, 0);
        final int textAppearance = array.getResourceId(0, -1);
        if (textAppearance != -1) {
            setTextAppearance(context, textAppearance);
        }
        array.recycle();

        array = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.checked,
                android.R.attr.text,
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.drawableLeft
        }, defStyleAttr, 0);
        // No callbacks are registered yet, so this only sets mValue and the checked state.
        setValue(array.getBoolean(0, false));
        setText(array.getText(1));
        final float textSize = array.getDimension(2, -1);
        // -1 marks an absent size. getDimension already returns pixels, hence COMPLEX_UNIT_PX.
        if (textSize != -1) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        final int textColor = array.getColor(3, -1);
        // hasValue is used instead of a sentinel because -1 is a real color (0xFFFFFFFF, opaque
        // white).
        if (array.hasValue(3)) {
            setTextColor(textColor);
        }
        final Drawable drawable = array.getDrawable(4);
        if (drawable != null) {
            // The tint comes from the current text colors, so the text color must be set before
            // this call.
            setDrawableLeft(drawable);
        }
        array.recycle();

        array = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.fontPath}, defStyleAttr, 0);
        final String font = array.getString(0);
        if (!TextUtils.isEmpty(font)) {
            setFont(font);
        }
        array.recycle();

        array = context.obtainStyledAttributes(attrs, R.styleable.FormView, defStyleAttr, 0);
        // setMandatory runs while the suffix is still "*". For example, mandatory text "Accept"
        // becomes "Accept *" before the suffix attribute is read.
        setMandatory(array.getBoolean(R.styleable.FormView_mandatory, false));
        setMandatorySuffix(array.getString(R.styleable.FormView_mandatorySuffix));
        setValidateIfVisible(array.getBoolean(R.styleable.FormView_validateIfVisible, true));
        array.recycle();

        // Captured after every text color setting above, so it reflects the styled color.
        mNormalTextColor = getCurrentTextColor();

        if (!isInEditMode()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle flips the checked state first, and the comparison below then sees the
                    // new state.
                    toggle();
                    // Callbacks fire only when the stored value was null or differs from the
                    // checked state.
                    if (mValue == null || mValue != isChecked()) {
                        // Sync the value with the toggled state without re-applying it to the view
                        setValue(isChecked(), false);
                    }
                }
            });
        }
    }

    //
    // GETTERS/SETTERS =================================================================================================
    //

    // Value

    public Boolean getValue() {
        // A null value reads as false.
        return mValue != null ? mValue : false;
    }

    public void setValue(Boolean value) {
        setValue(value, true);
    }

    public void setValue(final Boolean value, Boolean applyChanged) {
        // Captured before the overwrite, so callbacks receive (old, new). Callbacks are notified
        // on every call, even when the two values are equal.
        final Boolean oldValue = this.mValue;
        this.mValue = value;

        if (applyChanged) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A null value unchecks the view.
                    setChecked(value != null && value);
                }
            };
            if (!isInEditMode()) {
                ThreadUtils.uiThread(runnable);
            } else {
                // In edit mode the checked state is applied inline.
                runnable.run();
            }
        }

        for (final OnValueChangedCallback onValueChangedCallback : mOnValueChangedCallbacks) {
            onValueChangedCallback.onValueChanged(this, oldValue, value);
        }
    }

    /**
     * Both null gives true, and exactly one null gives false. Otherwise the two values are
     * compared with ==.
     */
    protected boolean valueEquals(Boolean value1, Boolean value2) {
        boolean result = false;
        if (value1 != null && value2 != null) {
            result = value1 == value2;
        } else if (value1 == null && value2 == null) {
            result = true;
        }
        return result;
    }

    public void setOnValueChanged(OnValueChangedCallback callback) {
        // Drops every earlier callback, leaving only this one.
        mOnValueChangedCallbacks.clear();
        mOnValueChangedCallbacks.add(callback);
    }

    public void addOnValueChangedCallback(OnValueChangedCallback callback) {
        addOnValueChangedCallback(callback, false);
    }

    public void addOnValueChangedCallback(OnValueChangedCallback callback, boolean callImmediately) {
        mOnValueChangedCallbacks.add(callback);
        if (callImmediately) {
            // The current value is passed as both the old and the new value.
            callback.onValueChanged(this, getValue(), getValue());
        }
    }

    public void removeOnValueChangedCallback(OnValueChangedCallback callback) {
        mOnValueChangedCallbacks.remove(callback);
    }

    // Font

    public void setDrawableLeft(Drawable drawable) {
        // The tint uses the text color list from the moment of this call.
        DrawableCompat.setTintList(drawable, getTextColors());
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setFont(String font) {
        CalligraphyUtils.applyFontToTextView(getContext(), this, font);
    }

    // Validator

    public FormTextInputView.Validator getValidator() {
        return mValidator;
    }

    public void setValidator(FormTextInputView.Validator validator) {
        this.mValidator = validator;
    }

    // Mandatory

    public boolean isMandatory() {
        return mMandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mMandatory = mandatory;
        updateMandatoryLabel();
    }

    public String getMandatorySuffix() {
        return mMandatorySuffix;
    }

    public void setMandatorySuffix(String mandatorySuffix) {
        this.mMandatorySuffix = mandatorySuffix != null ? mandatorySuffix : "";
        updateMandatoryLabel();
    }

    public boolean isValidateIfVisible() {
        return mValidateIfVisible;
    }

    public void setValidateIfVisible(boolean validateIfVisible) {
        this.mValidateIfVisible = validateIfVisible;
    }

    public void updateMandatoryLabel() {
        // An empty suffix disables adding or removing it.
        if (!TextUtils.isEmpty(getMandatorySuffix())) {
            final String text = getText() != null ? getText().toString() : "";
            // The endsWith check stops repeated calls from appending the suffix twice.
            final boolean hasMandatorySuffix = text.endsWith(getMandatorySuffix());
            if (isMandatory() && !hasMandatorySuffix) {
                // For example, text "Accept" with suffix "*" becomes "Accept *".
                setText(text + " " + getMandatorySuffix());
            } else if (!isMandatory() && hasMandatorySuffix) {
                // replace removes every occurrence of " *", so "Accept *" goes back to "Accept".
                setText(text.replace(" " + getMandatorySuffix(), ""));
            }
        }
    }

    //
    // PUBLIC METHODS ==================================================================================================
    //

    public boolean validate() {
        // Computes validity and shows it immediately, through the text color and a shake on
        // failure.
        final boolean isValid = this.isValid();
        setValid(isValid);
        return isValid;
    }

    public boolean isValid() {
        boolean isValid = true;

        if (!isValidateIfVisible() || FormUtils.isVisible(this)) {
            if (isMandatory()) {
                // A mandatory field passes only when the value is true. Unset values read as
                // false.
                isValid = getValue();
            }
            // The external validator runs only if the mandatory check passed.
            if (isValid && getValidator() != null) {
                isValid = getValidator().isValid(this);
            }
        }

        return isValid;
    }

    public void setValid(boolean valid) {
        setTextColor(valid ? mNormalTextColor : Color.RED);
        if (!valid) {
            FormUtils.shakeView(getContext(), this);
        }
    }

}
