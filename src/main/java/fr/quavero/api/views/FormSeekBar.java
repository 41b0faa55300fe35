/*
 * Shows a form field made of a label and a seek bar side by side, and holds an Integer value equal
 * to the minimum plus the bar's progress. The constructor reads styled attributes in a fixed
 * order: text appearance first, then progress, text, size, colour and left drawable, then font,
 * then the mandatory and visibility flags. A value set in code goes through setValue, which can
 * push the progress onto the bar and then notifies every registered callback. A drag by the user
 * comes back through the bar listener as setValue(..., false), so the bar is not rewritten.
 * Validation requires a non-null value when the field is mandatory, then asks the optional
 * validator, and setValid colours the label red and shakes the view on failure.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import fr.quavero.api.R;
import fr.quavero.api.calligraphy.CalligraphyUtils;
import fr.quavero.api.utils.DimensionUtils;
import fr.quavero.api.utils.FormUtils;
import fr.quavero.api.utils.NumberUtils;
import fr.quavero.api.utils.ThreadUtils;

import java.util.LinkedHashSet;

public class FormSeekBar extends LinearLayout implements FormView<Integer> {

    TextView mTextView;
    SeekBar mSeekBar;
    /**
     * Label colour captured once the styled text appearance and colour are applied; setValid(true)
     * restores it.
     */
    int mNormalTextColor;

    /**
     * The value is the minimum plus the bar progress: with min 10 and progress 5 the value is 15.
     * mValue stays null until something sets it.
     */
    int mMinValue = 0;
    int mMaxValue = 100;
    Integer mValue;

    boolean mMandatory = false;
    String mMandatorySuffix = "*";
    FormTextInputView.Validator mValidator;
    boolean mValidateIfVisible = true;
    /**
     * Cleared by setMaxValue around its setMax call; the bar listener also sets it back to true
     * after every progress callback.
     */
    boolean notify = true;

    /**
     * Keeps callbacks in registration order and ignores adding the same instance twice.
     */
    LinkedHashSet<OnValueChangedCallback> mOnValueChangedCallbacks = new LinkedHashSet<>();

    public FormSeekBar(Context context) {
        this(context, null);
    }

    public FormSeekBar(final Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formSeekBarStyle);
    }

    public FormSeekBar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        mTextView = new AppCompatTextView(this.getContext());
        mTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextView.setCompoundDrawablePadding(DimensionUtils.getPixelsFromDps(this.getContext(), 16));
        this.addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSeekBar = new AppCompatSeekBar(this.getContext());
        // Zero width with weight 1 makes the bar take all width left after the label.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        layoutParams.leftMargin = DimensionUtils.getPixelsFromDps(context, 8);
        this.addView(mSeekBar, layoutParams);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, new int[]{
                android.R.attr.textAppearance
        }, defStyleAttr, 0);
        // A result of -1 means no text appearance was given.
        int textAppearance = ta.getResourceId(0, -1);
        if (textAppearance != -1) {
            // Applied before the explicit text attributes below, so textSize and textColor
            // override it.
            setTextAppearance(textAppearance);
        }
        ta.recycle();

        ta = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.progress,
                android.R.attr.text,
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.drawableLeft
        }, defStyleAttr, 0);

        // A progress of -1 in XML is read as absent. Min and max still hold their defaults 0 and
        // 100 here, so bar progress equals the value.
        int progress = ta.getInteger(0, -1);
        if (progress != -1)
            setValue(progress);
        // The text is set before setMandatory below, so the mandatory suffix is appended to the
        // XML text.
        setText(ta.getText(1));

        float textSize = ta.getDimension(2, -1);
        if (textSize != -1) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        int textColor = ta.getColor(3, -1);
        // hasValue is used instead of the -1 default because -1 is a real colour (opaque white).
        if (ta.hasValue(3)) {
            setTextColor(textColor);
        }
        // Read after the appearance and colour are applied, so it is the label's styled colour.
        mNormalTextColor = getTextView().getCurrentTextColor();

        Drawable drawable = ta.getDrawable(4);
        if (drawable != null) {
            // setDrawableLeft tints the drawable with the label's current colours, so it must run
            // after the colour is set.
            setDrawableLeft(drawable);
        }

        ta.recycle();

        ta = getContext().obtainStyledAttributes(attrs, new int[]{
                R.attr.fontPath
        }, defStyleAttr, 0);
        String fontPath = ta.getString(0);
        if (!TextUtils.isEmpty(fontPath)) {
            setFont(fontPath);
        }
        ta.recycle();

        ta = context.obtainStyledAttributes(attrs, R.styleable.FormView, defStyleAttr, 0);
        setMandatory(ta.getBoolean(R.styleable.FormView_mandatory, false));
        // setMandatory runs first while the suffix is still "*", so a mandatory field gets " *"
        // appended. An absent suffix attribute returns null here, which becomes an empty suffix.
        setMandatorySuffix(ta.getString(R.styleable.FormView_mandatorySuffix));
        setValidateIfVisible(ta.getBoolean(R.styleable.FormView_validateIfVisible, true));
        ta.recycle();

        // The layout editor gets no listener.
        if (!isInEditMode()) {
            getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // notify is false while setMaxValue changes the range, so a progress change
                    // caused by the new range does not overwrite mValue. Passing false
                    // keeps setValue from pushing the value back into the bar.
                    if (notify && (mValue == null || !valueEquals(getMinValue() + progress, mValue))) {
                        FormSeekBar.this.setValue(getMinValue() + progress, false);
                    }
                    notify = true;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

    }

    @Override
    public Integer getValue() {
        return mValue;
    }

    @Override
    public void setValue(Integer value) {
        setValue(value, true);
    }

    /**
     * applyChanged is unboxed, so it must not be null. Callbacks run right away on the calling
     * thread, but the bar update may be posted to the UI thread, so the bar can lag behind mValue.
     */
    public void setValue(final Integer value, Boolean applyChanged) {
        Integer oldValue = mValue;
        mValue = value;

        if (applyChanged) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    setProgress(value);
                }
            };

            if (!isInEditMode())
                ThreadUtils.uiThread(runnable);
            else
                runnable.run();
        }

        // Callbacks fire even when the old and new values are equal.
        for (OnValueChangedCallback onValueChangedCallback : mOnValueChangedCallbacks)
            onValueChangedCallback.onValueChanged(this, oldValue, value);
    }

    public Integer getProgress() {
        return getValue();
    }

    /**
     * A null value leaves the bar where it is. Otherwise it is shifted by the minimum: with min
     * 10, value 25 gives progress 15.
     */
    public void setProgress(Integer progress) {
        if (progress != null) {
            getSeekBar().setProgress(progress - getMinValue());
        }
    }

    public int getMinValue() {
        return mMinValue;
    }

    /**
     * Only repositions the bar. Its max stays at the old max minus the old min, so call
     * setMaxValue after changing the minimum.
     */
    public void setMinValue(int minValue) {
        mMinValue = minValue;
        setProgress(getValue());
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    /**
     * The bar range is max minus min: min 20 and max 120 give 100 steps.
     */
    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        notify = false;
        getSeekBar().setMax(maxValue - getMinValue());
        notify = true;
    }

    /**
     * Used by the bar listener to skip progress equal to the stored value. Subclasses may override
     * it.
     */
    protected boolean valueEquals(Integer value1, Integer value2) {
        return NumberUtils.equals(value1, value2);
    }


    /**
     * Drops every previously registered callback.
     */
    public void setOnValueChanged(OnValueChangedCallback callback) {
        mOnValueChangedCallbacks.clear();
        mOnValueChangedCallbacks.add(callback);
    }

    public void addOnValueChangedCallback(OnValueChangedCallback callback) {
        addOnValueChangedCallback(callback, false);
    }

    /**
     * With callImmediately the callback gets the current value as both the old and the new value.
     */
    public void addOnValueChangedCallback(OnValueChangedCallback callback, boolean callImmediately) {
        mOnValueChangedCallbacks.add(callback);
        if (callImmediately)
            callback.onValueChanged(this, this.getValue(), this.getValue());
    }

    public void removeOnValueChangedCallback(OnValueChangedCallback callback) {
        mOnValueChangedCallbacks.remove(callback);
    }


    public void setTextAppearance(int resId) {
        getTextView().setTextAppearance(getContext(), resId);
    }

    public void setTextSize(float size) {
        getTextView().setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        getTextView().setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        getTextView().setTextColor(color);
    }


    public void setDrawableLeft(Drawable drawable) {
        DrawableCompat.setTintList(drawable, getTextView().getTextColors());
        getTextView().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setFont(String fontPath) {
        CalligraphyUtils.applyFontToTextView(getContext(), getTextView(), fontPath);
    }


    public void setTextView(TextView textView) {
        this.mTextView = textView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public SeekBar getSeekBar() {
        return mSeekBar;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.mSeekBar = seekBar;
    }

    public CharSequence getText() {
        return getTextView().getText();
    }

    public void setText(CharSequence text) {
        getTextView().setText(text);
    }

    public FormTextInputView.Validator getValidator() {
        return mValidator;
    }

    public void setValidator(FormTextInputView.Validator validator) {
        this.mValidator = validator;
    }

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
        // A null suffix is stored as an empty string, which turns updateMandatoryLabel into a
        // no-op.
        this.mMandatorySuffix = mandatorySuffix != null ? mandatorySuffix : "";
        updateMandatoryLabel();
    }

    public boolean isValidateIfVisible() {
        return mValidateIfVisible;
    }

    public void setValidateIfVisible(boolean mValidateIfVisible) {
        this.mValidateIfVisible = mValidateIfVisible;
    }


    /**
     * Appends or removes a space plus the suffix to match the mandatory flag. With text "Age" and
     * suffix "*", a mandatory field reads "Age *". Removal replaces every occurrence of " *" in
     * the text.
     */
    public void updateMandatoryLabel() {
        if (!TextUtils.isEmpty(getMandatorySuffix())) {
            String text = getText() != null ? getText().toString() : "";
            // The endsWith check stops repeated calls from appending the suffix twice.
            boolean hasMandatorySuffix = text.endsWith(getMandatorySuffix());
            if (isMandatory() && !hasMandatorySuffix) {
                setText(text + " " + getMandatorySuffix());
            } else if (!isMandatory() && hasMandatorySuffix) {
                setText(text.replace(" " + getMandatorySuffix(), ""));
            }
        }
    }

    @Override
    public boolean validate() {
        boolean isValid = isValid();
        setValid(isValid);
        return isValid;
    }

    @Override
    public boolean isValid() {
        boolean isValid = true;
        // When validateIfVisible is set, a hidden field is always valid.
        if (!isValidateIfVisible() || FormUtils.isVisible(this)) {
            if (isMandatory()) {
                // Any non-null integer satisfies the mandatory rule, including the minimum.
                isValid = getValue() != null ? true : false;
            }
            // The validator runs only when the mandatory check has passed.
            if (isValid && getValidator() != null) {
                isValid = getValidator().isValid(this);
            }
        }
        return isValid;
    }

    @Override
    public void setValid(boolean isValid) {
        setTextColor(isValid ? mNormalTextColor : Color.RED);
        if (!isValid) {
            FormUtils.shakeView(getContext(), this);
        }
    }
}
