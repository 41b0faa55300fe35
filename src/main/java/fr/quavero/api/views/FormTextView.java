/*
 * Gives a plain string form field whose value is the field's text, with an empty string as default
 * and content equality as the change test.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import fr.quavero.api.R;

public class FormTextView extends FormTextInputView<String> {

    public FormTextView(Context context) {
        this(context, null);
    }

    public FormTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formTextInputViewStyle);
    }

    public FormTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Listener on text change
        if (!isInEditMode())
            getEditText().addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Copies each edit into mValue with applyChanged false, so the text is not
                    // written back; when setValue itself set the text, this equality test stops it
                    // from running again.
                    if (!TextUtils.equals(mValue, s))
                        setValue(s.toString(), false);
                }
            });
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
    }

    @Override
    protected boolean valueEquals(String value1, String value2) {
        return TextUtils.equals(value1, value2);
    }

    @Override
    public String getDefaultValue() {
        return "";
    }

    @Override
    protected String getTextValue(String value) {
        return value;
    }
}
