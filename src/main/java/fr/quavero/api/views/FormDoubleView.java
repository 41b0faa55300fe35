/*
 * Provides a decimal number form field built on FormTextInputView. The edit text accepts decimal
 * digits. Typed text is parsed back into the value without rewriting the text. A null value is
 * replaced by 0. Values are rendered with two decimals, and negative values render as empty text.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import fr.quavero.api.R;
import fr.quavero.api.utils.NumberUtils;

import java.util.Locale;

public class FormDoubleView extends FormTextInputView<Double> {

    // 
    // CONSTRUCTORS ===================================================================================================
    //

    public FormDoubleView(Context context) {
        this(context, null);
    }

    public FormDoubleView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formTextInputViewStyle);
    }

    public FormDoubleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            // No signed flag is set, so the keyboard offers no minus sign.
            getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            getEditText().addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The text is re-parsed only when it differs from the rendering of the current
                    // value. For example, value 1.5 renders as "1.50", so typing "1.5" differs and
                    // is parsed back to 1.5. NumberUtils.parseDouble receives 0 as its fallback
                    // argument.
                    if (!TextUtils.equals(getTextValue(mValue), s)) {
                        setValue(NumberUtils.parseDouble(s.toString(), 0d), false); // Update value without modifying text. The edittext already has the correct text
                    }
                }
            });
        }
    }

    //
    // GETTERS/SETTERS =================================================================================================
    //

    @Override
    public void setValue(Double value) {
        // A null value becomes the default 0.
        super.setValue(value == null ? getDefaultValue() : value);
    }

    @Override
    protected boolean valueEquals(Double oldValue, Double newValue) {
        return NumberUtils.equals(oldValue, newValue);
    }

    @Override
    public Double getDefaultValue() {
        return 0d;
    }

    @Override
    protected String getTextValue(Double value) {
        // For example, 3.14159 renders as "3.14" and 0 as "0.00", while -2 renders as "".
        return value != null && value >= 0 ? String.format(Locale.US, "%1$.2f", value) : ""; // Force US decimal separator
    }

}
