/*
 * Serves as the base for text-backed form fields: it hosts an EditText inside a TextInputLayout
 * and keeps a typed value of T next to the text. Subclasses supply the default value, the
 * conversion from value to text and the equality test. setValue uses that test to skip unchanged
 * values, writes the converted text into the field and then notifies the callbacks. Validation
 * reads the field's text rather than the typed value: a mandatory field must be non-empty,
 * non-empty text must match an optional pattern after accent folding, and an optional Validator
 * decides last. setValid shows or clears an error and shakes the view.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.quavero.api.R;
import fr.quavero.api.calligraphy.CalligraphyUtils;
import fr.quavero.api.utils.FormUtils;
import fr.quavero.api.utils.ThreadUtils;

import java.util.LinkedHashSet;
import java.util.Locale;

public abstract class FormTextInputView<T> extends TextInputLayout implements FormView<T> {
    EditText mEditText;

    /**
     * Set from getDefaultValue during the superclass constructor; subclass fields are not yet
     * initialised then, so implementations must not rely on them.
     */
    protected T mValue;
    AttributeSet mAttrs;
    int mDefStyleAttr;

    Validator mValidator;

    /**
     * Field initialisers run after the superclass constructor returns, so this empty string
     * replaces any hint stored during it; the constructor then sets the hint from android:hint.
     */
    CharSequence mHint = "";

    LinkedHashSet<OnValueChangedCallback> mOnValueChangedCallbacks = new LinkedHashSet<>();

    boolean mMandatory = false;
    /**
     * Empty by default, so the setMandatory call in the constructor adds no marker until a suffix
     * is set.
     */
    String mMandatorySuffix = "";

    boolean mValidateIfVisible = true;
    /**
     * A regular expression applied by match; null or empty disables the check in isValid.
     */
    String mValidationMatcher = "";

    public FormTextInputView(Context context) {
        this(context, null);
    }

    public FormTextInputView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formTextInputViewStyle);
    }

    public FormTextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Keep attrs
        mAttrs = attrs;
        mDefStyleAttr = defStyleAttr;

        // Init default value
        mValue = getDefaultValue();

        // Init edit text view
        mEditText = new TextInputEditText(getContext());
        // Full width so the text fills the layout.
        addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Get hint attribute value
        TypedArray array = getContext().obtainStyledAttributes(mAttrs, R.styleable.TextInputLayout, mDefStyleAttr, 0);

        // Set hint attribute value
        setHint(array.getText(R.styleable.TextInputLayout_android_hint));

        array.recycle();

        // Get inputType,imeOptions,imeActionLabel attribute value
        int[] attributes = new int[]{
                android.R.attr.inputType,
                android.R.attr.imeOptions,
                android.R.attr.imeActionLabel
        };
        array = getContext().obtainStyledAttributes(mAttrs, attributes, mDefStyleAttr, 0);

        // Set inputType value
        int inputType = array.getInt(0, -1);
        if (inputType != -1) {
            setInputType(inputType);
        }

        // Set ime options and label
        if (array.hasValue(2)) {
            setImeActionLabel(array.getString(2));
        } else {
            // Without an imeOptions attribute the keyboard shows a Next action; -1 is skipped only
            // if it is given explicitly.
            int imeOptions = array.getInt(1, EditorInfo.IME_ACTION_NEXT);
            if (imeOptions != -1) {
                setImeOptions(imeOptions);
            }
        }

        array.recycle();

        // Get textAppearance attribute value
        attributes = new int[]{
                android.R.attr.textAppearance
        };
        array = getContext().obtainStyledAttributes(mAttrs, attributes, mDefStyleAttr, 0);

        // Set textAppearance value
        int resource = array.getResourceId(0, -1);
        if (resource != -1) {
            setTextAppearance(resource);
        }

        array.recycle();

        // Get textSize,textColor,lines attribute value
        attributes = new int[]{
                android.R.attr.textSize,
                android.R.attr.textColor,
                android.R.attr.lines,
        };
        array = getContext().obtainStyledAttributes(mAttrs, attributes, mDefStyleAttr, 0);

        // Set textSize value
        float textSize = array.getDimension(0, -1);
        if (textSize != -1) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Set textColor value
        int textColor = array.getColor(1, -1);
        if (array.hasValue(1)) {
            setTextColor(textColor);
        }

        // Set lines value
        int lines = array.getInt(2, -1);
        if (lines != -1) {
            setLines(lines);
        }

        array.recycle();

        // Get font path attribute value
        attributes = new int[]{
                R.attr.fontPath
        };
        array = getContext().obtainStyledAttributes(mAttrs, attributes, mDefStyleAttr, 0);

        // Set font attribute value
        String fontValue = array.getString(0);
        if (!TextUtils.isEmpty(fontValue)) {
            setFont(fontValue);
        }

        // Recycle
        array.recycle();

        // Get custom attributes
        array = getContext().obtainStyledAttributes(mAttrs, R.styleable.FormView, mDefStyleAttr, 0);

        // setMandatory runs first with the empty suffix and changes nothing; setMandatorySuffix
        // then calls updateMandatoryLabel, so hint "Email" on a mandatory field with suffix "*"
        // becomes "Email *". A null suffix becomes "" and adds no marker.
        setMandatory(array.getBoolean(R.styleable.FormView_mandatory, false));
        setMandatorySuffix(array.getString(R.styleable.FormView_mandatorySuffix));
        setValidateIfVisible(array.getBoolean(R.styleable.FormView_validateIfVisible, true));
        setValidationMatcher(array.getString(R.styleable.FormView_validationMatcher));

        array.recycle();
    }

    @Nullable
    @Override
    public EditText getEditText() {
        // Prefers the edit text registered with the TextInputLayout and falls back to mEditText.
        return super.getEditText() != null ? super.getEditText() : mEditText;
    }

    @Override
    public T getValue() {
        return mValue;
    }

    @Override
    public void setValue(T value) {
        setValue(value, true);
    }

    public void setValue(final T value, boolean applyChanged) {
        // Values that valueEquals reports equal are ignored completely: no text is written and no
        // callback runs.
        if (!valueEquals(value, mValue)) {
            final T oldValue = mValue;
            mValue = value;

            if (applyChanged) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String newTextValue = getTextValue(value);
                        getEditText().setText(newTextValue);
                    }
                };
                // In the layout preview the text is set inline instead of being handed to
                // ThreadUtils.uiThread.
                if (!isInEditMode())
                    ThreadUtils.uiThread(runnable);
                else
                    runnable.run();
            }

            for (OnValueChangedCallback onValueChangedCallback : mOnValueChangedCallbacks) {
                onValueChangedCallback.onValueChanged(this, oldValue, value);
            }
        }
    }

    public String getText() {
        // Reads the field's current text, which can differ from getTextValue() when the subclass
        // keeps the two apart.
        return getEditText().getText().toString();
    }

    public void setText(CharSequence text) {
        getEditText().setText(text);
    }

    public abstract T getDefaultValue();

    protected abstract String getTextValue(T value);

    public String getTextValue() {
        return getTextValue(mValue);
    }

    protected abstract boolean valueEquals(T value1, T value2);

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

    public void setOnEditorAction(final TextView.OnEditorActionListener listener) {
        // Each call replaces the editor action listener set by the previous one; a null listener
        // returns false, which leaves the action to the default handling.
        getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return listener != null ? listener.onEditorAction(v, actionId, event) : false;
            }
        });
    }

    public void setOnEditorAction(final View.OnClickListener listener) {
        getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any action with a listener present is consumed, whatever its action id.
                boolean result = false;
                if (listener != null) {
                    listener.onClick(v);
                    result = true;
                }
                return result;
            }
        });
    }

    public Validator getValidator() {
        return mValidator;
    }

    public void setValidator(Validator validator) {
        this.mValidator = validator;
    }

    @Override
    public CharSequence getHint() {
        // Returns the last hint passed to setHint, which updateMandatoryLabel reads and rewrites,
        // suffix included.
        return mHint;
    }

    @Override
    public void setHint(CharSequence hint) {
        super.setHint(hint);
        this.mHint = hint;
    }

    public void setInputType(int inputType) {
        getEditText().setInputType(inputType);
    }

    public void setImeOptions(int imeOptions) {
        getEditText().setImeOptions(imeOptions);
    }

    public void setImeActionLabel(String label) {
        // Custom action id reported to the editor action listener
        getEditText().setImeActionLabel(label, 1000);
    }

    public void setTextAppearance(int resId) {
        getEditText().setTextAppearance(getContext(), resId);
    }

    public void setTextSize(float size) {
        getEditText().setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        getEditText().setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        getEditText().setTextColor(color);
    }

    public void setFont(String font) {
        CalligraphyUtils.applyFontToTextView(getContext(), getEditText(), font);
    }

    public void setLines(int lines) {
        getEditText().setLines(lines);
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

    public String getValidationMatcher() {
        return mValidationMatcher;
    }

    public void setValidationMatcher(String validationMatcher) {
        this.mValidationMatcher = validationMatcher;
    }

    public void updateMandatoryLabel() {
        // Example with suffix "*": clearing mandatory on hint "Email *" removes every " *" and
        // leaves "Email". With an empty suffix the hint is left as it is.
        if (!TextUtils.isEmpty(getMandatorySuffix())) {
            String hint = getHint() != null ? getHint().toString() : "";
            boolean hasMandatorySuffix = hint.endsWith(getMandatorySuffix());
            if (isMandatory() && !hasMandatorySuffix) {
                setHint(hint + " " + getMandatorySuffix());
            } else if (!isMandatory() && hasMandatorySuffix) {
                setHint(hint.replace(" " + getMandatorySuffix(), ""));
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
        if (!isValidateIfVisible() || FormUtils.isVisible(this)) {
            // The check uses the displayed text, not mValue.
            String value = getEditText().getText().toString();
            if (isMandatory()) {
                valid = !TextUtils.isEmpty(value);
            }
            // The pattern is applied only to non-empty text, so an optional field left empty still
            // passes.
            if (valid && !TextUtils.isEmpty(getValidationMatcher()) && !TextUtils.isEmpty(value)) {
                valid = match(value, getValidationMatcher());
            }

            // Validator
            if (valid && getValidator() != null) {
                // The Validator runs last and only when the earlier checks passed; it receives
                // this view.
                valid = getValidator().isValid(this);
            }
        }

        return valid;
    }

    public static boolean match(String value, String pattern) {
        boolean valid = true;

        // Value to lowerCase with replacing french accent
        value = value.toLowerCase(Locale.FRANCE)
                .replaceAll("[èéêë]", "e")
                .replaceAll("[ûùü]", "u")
                .replaceAll("[ôö]", "o")
                .replaceAll("[ÿ]", "y")
                .replaceAll("[îï]", "i")
                .replaceAll("[àâä]", "a")
                .replaceAll("ç", "c");

        // Match pattern
        boolean valueMatches = value.matches(pattern);
        if (!valueMatches) {
            valid = false;
        }

        return valid;
    }

    @Override
    public void setValid(boolean valid) {
        // A null error clears any message shown; otherwise the InvalidField string is displayed.
        setError(valid ? null : getContext().getString(R.string.InvalidField));

        // Form shake if error
        if (!valid) {
            FormUtils.shakeView(getContext(), this);
        }
    }

    public interface Validator {
        /**
         * Gets the form view itself, so it can read the field's value or text.
         */
        boolean isValid(View view);
    }

    /**
     * No-op TextWatcher, so a listener overrides only the method it needs.
     */
    public static class TextWatcherAdapter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
