/*
 * Shows a boolean form field as a label on the left and a switch on the right, and keeps its value
 * in mValue alongside the switch's checked state. A programmatic setValue stores the value, pushes
 * it to the switch and notifies the registered callbacks. A user toggle comes back through the
 * switch listener, which calls setValue without pushing back, so the two stay in step without a
 * loop. The constructor reads styling, initial state and form attributes. validate combines
 * isValid, which checks the mandatory flag and an optional Validator, with setValid, which turns
 * the label red and shakes the view on failure.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.quavero.api.R;
import fr.quavero.api.calligraphy.CalligraphyUtils;
import fr.quavero.api.utils.DimensionUtils;
import fr.quavero.api.utils.FormUtils;
import fr.quavero.api.utils.ThreadUtils;

import java.util.LinkedHashSet;

public class FormSwitchView extends LinearLayout implements FormView<Boolean> {
    TextView mTextView;
    CompoundButton mSwitchView;

    FormTextInputView.Validator mValidator;

    /**
     * Label colour captured at the end of construction, after textAppearance and textColor have
     * been applied; setValid restores it when the field is valid again.
     */
    int mNormalTextColor;

    boolean mMandatory = false;
    /**
     * Marker appended to the label when the field is mandatory; an empty string turns marking off
     * in updateMandatoryLabel.
     */
    String mMandatorySuffix = "*";

    /**
     * When true, isValid checks the field only while FormUtils.isVisible reports it visible; a
     * hidden field passes.
     */
    boolean mValidateIfVisible = true;

    /**
     * Insertion-ordered set: callbacks are notified in the order they were added, and adding the
     * same callback twice keeps one entry.
     */
    LinkedHashSet<OnValueChangedCallback> mOnValueChangedCallbacks = new LinkedHashSet<>();

    /**
     * Boxed, so it is null until the constructor's setValue runs; getValue maps null to false.
     */
    Boolean mValue;

    public FormSwitchView(Context context) {
        this(context, null);
    }

    public FormSwitchView(Context context, AttributeSet attrs) {
        // Resolves defaults through the theme attribute formSwitchViewStyle, so a theme can supply
        // every attribute read by the constructor below.
        this(context, attrs, R.attr.formSwitchViewStyle);
    }

    public FormSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Layout params
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Init label view
        mTextView = new AppCompatTextView(getContext());
        mTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mTextView.setCompoundDrawablePadding(DimensionUtils.getPixelsFromDps(getContext(), 16));
        // Width 0 with weight 1 gives the label all the width the switch leaves over, so a long
        // label cannot push the switch out of the row.
        addView(mTextView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        // Init switch view
        mSwitchView = new SwitchCompat(getContext());
        mSwitchView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DimensionUtils.getPixelsFromDps(context, 8);
        addView(mSwitchView, layoutParams);

        // Get textAppearance attribute value
        int[] attributes = new int[]{
                android.R.attr.textAppearance
        };
        // Each attribute group is read into its own TypedArray, which is recycled before the next
        // one is obtained.
        TypedArray array = getContext().obtainStyledAttributes(attrs, attributes, defStyleAttr, 0);

        // Set textAppearance value
        int resource = array.getResourceId(0, -1);
        if (resource != -1) {
            setTextAppearance(resource);
        }

        array.recycle();

        // Get checked attribute value
        attributes = new int[]{
                android.R.attr.checked
        };
        array = context.obtainStyledAttributes(attrs, attributes, defStyleAttr, 0);
        // Runs before the checked-change listener is attached and while no callbacks are
        // registered, so it only sets mValue and checks the switch.
        setValue(array.getBoolean(0, false));
        array.recycle();

        // Get text attribute value
        attributes = new int[]{
                android.R.attr.text
        };
        array = context.obtainStyledAttributes(attrs, attributes, defStyleAttr, 0);
        setText(array.getText(0));
        array.recycle();

        // Get textSize,textColor,drawableLeft attribute value
        attributes = new int[]{
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.drawableLeft,
        };
        array = context.obtainStyledAttributes(attrs, attributes, defStyleAttr, 0);

        // Set textSize value
        float textSize = array.getDimension(0, -1);
        // -1 marks an absent textSize; getDimension already returns pixels, hence COMPLEX_UNIT_PX.
        if (textSize != -1) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Set textColor value
        int textColor = array.getColor(1, -1);
        // hasValue is tested instead of comparing with -1, because -1 is a real colour:
        // 0xFFFFFFFF, opaque white.
        if (array.hasValue(1)) {
            setTextColor(textColor);
        }

        // Set drawableLeft value
        Drawable drawable = array.getDrawable(2);
        // Applied after textColor, because setDrawableLeft tints the drawable with whatever
        // colours the label has at that moment.
        if (drawable != null) {
            setDrawableLeft(drawable);
        }

        array.recycle();

        // Get font path attribute value
        attributes = new int[]{
                R.attr.fontPath
        };
        array = getContext().obtainStyledAttributes(attrs, attributes, defStyleAttr, 0);

        // Set font attribute value
        String fontValue = array.getString(0);
        if (!TextUtils.isEmpty(fontValue)) {
            setFont(fontValue);
        }

        // Recycle
        array.recycle();

        // Get custom attributes
        array = context.obtainStyledAttributes(attrs, R.styleable.FormView, defStyleAttr, 0);

        // A given mandatorySuffix is set before setMandatory. Otherwise setMandatory runs while the
        // suffix still holds its initial "*", so a mandatory switch gets " *" appended even when no
        // mandatorySuffix is given. A null suffix then becomes "" and leaves that marker in place.
        String mandatorySuffix = array.getString(R.styleable.FormView_mandatorySuffix);
        if (mandatorySuffix != null) {
            setMandatorySuffix(mandatorySuffix);
        }
        setMandatory(array.getBoolean(R.styleable.FormView_mandatory, false));
        setMandatorySuffix(mandatorySuffix);
        setValidateIfVisible(array.getBoolean(R.styleable.FormView_validateIfVisible, true));

        array.recycle();

        // Init mNormalTextColor
        mNormalTextColor = getTextView().getCurrentTextColor();

        // Listener on switch value changed
        if (!isInEditMode()) {
            getSwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // setValue(x, true) stores mValue before checking the switch, so when the
                    // switch then reports the change this test is false and no second notification
                    // follows; only user toggles pass through.
                    if (mValue == null || mValue.booleanValue() != isChecked)
                        setValue(isChecked, false);
                }
            });
        }
    }

    @Override
    public Boolean getValue() {
        return mValue != null ? mValue.booleanValue() : false;
    }

    @Override
    public void setValue(Boolean value) {
        // Unboxes the argument, so a null value throws NullPointerException; applyChanged is true,
        // so the switch is updated too.
        setValue(value.booleanValue(), true);
    }

    /**
     * No equality check is made here: callbacks fire on every call, even when the value is
     * unchanged, and receive the previous mValue as oldValue.
     */
    public void setValue(final boolean value, boolean applyChanged) {
        Boolean oldValue = mValue;
        mValue = value;

        if (applyChanged) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getSwitchView().setChecked(value);
                }
            };
            // In edit mode, the layout preview, the switch is updated inline instead of being
            // handed to ThreadUtils.uiThread.
            if (!isInEditMode())
                ThreadUtils.uiThread(runnable);
            else
                runnable.run();
        }

        for (OnValueChangedCallback onValueChangedCallback : mOnValueChangedCallbacks) {
            onValueChangedCallback.onValueChanged(this, oldValue, value);
        }
    }

    public boolean isChecked() {
        return getValue();
    }

    public void setChecked(boolean checked) {
        // Changes the switch only; outside edit mode its listener then calls setValue(checked,
        // false), which updates mValue and notifies the callbacks.
        getSwitchView().setChecked(checked);
    }

    protected boolean valueEquals(Boolean value1, Boolean value2) {
        if ((value1 != null && value2 != null) || (value1 == null && value2 == null)) {
            return value1 == value2;
        }

        return false;
    }

    public void setOnValueChanged(OnValueChangedCallback callback) {
        // Drops every registered callback, so this one is the only one left.
        mOnValueChangedCallbacks.clear();
        mOnValueChangedCallbacks.add(callback);
    }

    public void addOnValueChangedCallback(OnValueChangedCallback callback) {
        addOnValueChangedCallback(callback, false);
    }

    public void addOnValueChangedCallback(OnValueChangedCallback callback, boolean callImmediately) {
        mOnValueChangedCallbacks.add(callback);

        if (callImmediately) {
            // Passes the current value as both old and new, letting the callback initialise itself
            // from it.
            callback.onValueChanged(this, getValue(), getValue());
        }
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
        // The tint follows the label colours as they are now; a later setTextColor does not retint
        // this drawable.
        DrawableCompat.setTintList(drawable, getTextView().getTextColors());
        getTextView().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setFont(String font) {
        CalligraphyUtils.applyFontToTextView(getContext(), getTextView(), font);
    }

    public void setTextView(TextView textView) {
        // Only swaps the reference the other methods use; the new view is not added to this layout
        // and the old one stays in it.
        mTextView = textView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public CompoundButton getSwitchView() {
        return mSwitchView;
    }

    public void setSwitchView(CompoundButton mSwitchView) {
        this.mSwitchView = mSwitchView;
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

    public void setValidator(FormTextInputView.Validator mValidator) {
        this.mValidator = mValidator;
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    public void setMandatory(boolean mandatory) {
        mMandatory = mandatory;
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

    /**
     * Example with suffix "*": label "Terms" on a mandatory field becomes "Terms *", and clearing
     * mandatory removes every " *" from the label. With an empty suffix nothing changes, so a
     * marker already shown stays.
     */
    public void updateMandatoryLabel() {
        if (!TextUtils.isEmpty(getMandatorySuffix())){
            String text = getText() != null ? getText().toString() : "";
            boolean hasMandatorySuffix = text.endsWith(getMandatorySuffix());
            if (isMandatory() && !hasMandatorySuffix){
                setText(text + " " + getMandatorySuffix());
            } else if (!isMandatory() && hasMandatorySuffix){
                setText(text.replace(" " + getMandatorySuffix(), ""));
            }
        }
    }

    @Override
    public boolean validate() {
        boolean valid = isValid();
        setValid(valid);
        return valid;
    }

    @Override
    public boolean isValid() {
        boolean valid = true;

        // Mandatory
        if (!isValidateIfVisible() || FormUtils.isVisible(this)){
            if (isMandatory()){
                // A mandatory switch is valid only when it is checked.
                valid = getValue();
            }

            // Validator
            if (valid && getValidator() != null){
                // The Validator is consulted only after the mandatory check has passed.
                valid = getValidator().isValid(this);
            }
        }

        return valid;
    }

    @Override
    public void setValid(boolean valid) {
        // Switches between the colour captured at construction and red; no error text is shown,
        // unlike the text input field.
        getTextView().setTextColor(valid ? mNormalTextColor : Color.RED);

        if (!valid){
            FormUtils.shakeView(getContext(), this);
        }
    }
}
