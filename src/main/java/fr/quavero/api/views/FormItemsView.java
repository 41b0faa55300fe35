/*
 * Makes a selection field that lists Option objects in a dialog and stores the one tapped as its
 * value, showing each option's toString. The item list is kept by reference. Values are compared
 * by identity, and the default is null, shown as empty text.
 */
package fr.quavero.api.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;

import fr.quavero.api.R;
import fr.quavero.api.app.QuaveroApplication_;

import java.util.ArrayList;
import java.util.List;

public class FormItemsView extends FormSelectableInputView<FormItemsView.Option> {
    /**
     * toString is redeclared so implementors know their text is what the dialog lists and the
     * field shows.
     */
    public static interface Option {
        @Override
        public String toString();
    }

    /**
     * Pairs an arbitrary value with its label; toString returns displayText, so a null label gives
     * a null item in the dialog.
     */
    public static class SimpleOption<T> implements Option {
        public T value;
        public String displayText;

        public SimpleOption(T value, String displayText) {
            this.value = value;
            this.displayText = displayText;
        }

        @Override
        public String toString() {
            return displayText;
        }
    }

    private List<Option> mItems = new ArrayList<>();

    public FormItemsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FormItemsView(Context context) {
        this(context, null);
    }

    public FormItemsView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formTextInputViewStyle);
    }

    @Override
    public void onSelectValue() {
        showChoices();
    }

    public void showChoices() {
        // Labels are built from mItems when the dialog opens, in list order, so the tapped index
        // maps back to the same position in mItems.
        CharSequence[] itemsString = new CharSequence[mItems.size()];
        for (int i = 0; i < mItems.size(); i++) {
            itemsString[i] = mItems.get(i).toString();
        }

        // The dialog is built on the application's current activity and titled with the field's
        // hint.
        new AlertDialog.Builder(QuaveroApplication_.getInstance().getCurrentActivity())
                .setTitle(this.getHint())
                .setItems(itemsString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setValue(mItems.get(which));
                    }
                }).show();
    }

    @Override
    public void setValue(Option value) {
        super.setValue(value);
    }

    @Override
    protected boolean valueEquals(Option value1, Option value2) {
        // Identity comparison: two distinct options with equal text count as different values,
        // while re-selecting the same instance counts as no change.
        return value1 == value2;
    }

    @Override
    public Option getDefaultValue() {
        return null;
    }

    @Override
    protected String getTextValue(Option value) {
        return value != null ? value.toString() : "";
    }

    public List<Option> getItems() {
        return mItems;
    }

    public void setItems(List<Option> items) {
        // The given list itself is stored, not a copy, so later changes to it show up the next
        // time showChoices runs.
        mItems = items;
    }
}
