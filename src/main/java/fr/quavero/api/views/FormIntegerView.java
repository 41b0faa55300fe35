/*
 * Makes an integer field on top of the text input view. It uses a numeric keyboard, parses typed
 * text back into the value, replaces a null value with 0 and shows negative values as empty text.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;

import fr.quavero.api.R;
import fr.quavero.api.utils.NumberUtils;

import java.util.Locale;

public class FormIntegerView extends FormTextInputView<Integer> {
    public FormIntegerView(Context context) {
        this(context, null);
    }

    public FormIntegerView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formTextInputViewStyle);
    }

    public FormIntegerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            // Text is parsed only when it differs from the rendering of the current value. For
            // example, typing "42" while the value is 42 renders "42" and is skipped. The parsed
            // number, or 0 as the parse fallback, is stored with setValue(..., false).
            getEditText().addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!TextUtils.equals(getTextValue(mValue), s)) {
                        setValue(NumberUtils.parseInt(s.toString(), 0), false);
                    }
                }
            });
        }
    }

    @Override
    public void setValue(Integer value) {
        // null becomes getDefaultValue(), which is 0, so this setter never stores null.
        if (value == null) {
            value = getDefaultValue();
        }
        super.setValue(value);
    }

    @Override
    protected boolean valueEquals(Integer value1, Integer value2) {
        return NumberUtils.equals(value1, value2);
    }

    @Override
    public Integer getDefaultValue() {
        return 0;
    }

    @Override
    protected String getTextValue(Integer value) {
        // Locale.US keeps the digits ASCII. For example, 7 gives "7", while -3 and null both give
        // "", so negative values show as an empty field.
        return value != null && value >= 0 ? String.format(Locale.US, "%1$d", value) : "";
    }
}
