/*
 * Makes a text input that cannot be typed into and picks its value some other way. A tap or a gain
 * of focus calls selectValue. selectValue first asks the optional listener. If the listener
 * returns false, focus is cleared; otherwise the subclass's onSelectValue chooses the value.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fr.quavero.api.R;
import fr.quavero.api.utils.FormUtils;

public abstract class FormSelectableInputView<T> extends FormTextInputView<T> {


    public interface OnSelectValueListener {
        /**
         * @return false if no dialog must be displayed
         */
        boolean onSelectValue();
    }

    protected OnSelectValueListener mOnSelectValueListener;

    public FormSelectableInputView(Context context) {
        this(context, null);
    }

    public FormSelectableInputView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formTextInputViewStyle);
    }

    public FormSelectableInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            // disable keyboard
            getEditText().setKeyListener(null);

            getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectValue();
                }
            });

            // Any focus listener installed before this one is kept and called after the selection
            // check, so both keep working.
            final View.OnFocusChangeListener otherOnFocusChange = getEditText().getOnFocusChangeListener();
            getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        selectValue();
                    }
                    if (otherOnFocusChange != null) {
                        otherOnFocusChange.onFocusChange(v, hasFocus);
                    }
                }
            });
        }

    }

    public void setOnSelectValueListener(OnSelectValueListener onSelectValueListener) {
        this.mOnSelectValueListener = onSelectValueListener;
    }

    public void selectValue() {
        // With no listener set, selection always goes straight to onSelectValue.
        if (mOnSelectValueListener != null && !mOnSelectValueListener.onSelectValue()) {
            FormUtils.clearFocus(this);
        } else {
            onSelectValue();
        }
    }

    public abstract void onSelectValue();

}
