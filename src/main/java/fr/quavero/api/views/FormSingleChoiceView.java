/*
 * Makes a single-choice field whose selection opens a dialog activity. The activity gets the hint
 * as title, the choice list, and an optional fragment builder class and arguments. A result
 * listener on the current activity reads the chosen item from the "choice" extra and sets it as
 * the value. Items are shown with their toString text and compared by that text.
 */
package fr.quavero.api.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import fr.quavero.api.R;
import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.activities.QuaveroSingleChoiceDialogActivity_;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.fragments.QuaveroSingleChoiceDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.api.builder.FragmentBuilder;

public class FormSingleChoiceView extends FormSelectableInputView<QuaveroSingleChoiceDialogFragment.SingleChoice> {
    /**
     * Null until setChoices is called, and passed to the dialog as it is.
     */
    private ArrayList<QuaveroSingleChoiceDialogFragment.SingleChoice> mChoices;
    protected Class<? extends FragmentBuilder<?, ?>> fragmentBuilderClass;
    protected Bundle fragmentArgs;

    public FormSingleChoiceView(Context context) {
        this(context, null);
    }

    public FormSingleChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.formTextInputViewStyle);
    }

    public FormSingleChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSelectValue() {
        showSingleChoiceDialog();
    }

    @Override
    public void setValue(QuaveroSingleChoiceDialogFragment.SingleChoice value) {
        super.setValue(value);
    }

    @Override
    protected boolean valueEquals(QuaveroSingleChoiceDialogFragment.SingleChoice value1, QuaveroSingleChoiceDialogFragment.SingleChoice value2) {
        // Two choices are equal when their toString texts match; null counts as "".
        return TextUtils.equals(getTextValue(value1), getTextValue(value2));
    }

    @Override
    public QuaveroSingleChoiceDialogFragment.SingleChoice getDefaultValue() {
        return null;
    }

    @Override
    protected String getTextValue(QuaveroSingleChoiceDialogFragment.SingleChoice value) {
        return value != null ? value.toString() : "";
    }

    public ArrayList<QuaveroSingleChoiceDialogFragment.SingleChoice> getChoices() {
        return mChoices;
    }

    public void setChoices(List<? extends QuaveroSingleChoiceDialogFragment.SingleChoice> choices) {
        // Copies the given list; null becomes an empty list.
        mChoices = choices != null ? new ArrayList<>(choices) : new ArrayList<QuaveroSingleChoiceDialogFragment.SingleChoice>();
    }

    public void setFragmentBuilderClass(Class<? extends FragmentBuilder<?, ?>> fragmentBuilderClass) {
        this.fragmentBuilderClass = fragmentBuilderClass;
    }

    public void setFragmentArgs(Bundle fragmentArgs) {
        this.fragmentArgs = fragmentArgs;
    }

    public void showSingleChoiceDialog() {
        // The current activity must be a QuaveroActivity, or this cast throws.
        showSingleChoiceDialog((QuaveroActivity) QuaveroApplication_.getInstance().getCurrentActivity());
    }

    protected void showSingleChoiceDialog(final QuaveroActivity activity) {
        // Registered before the dialog starts. It ignores other request codes and stays attached
        // until a result for 1981 arrives, whatever the result code. A result other than RESULT_OK
        // leaves the value unchanged.
        activity.addOnActivityResultListener(new QuaveroActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 1981) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data.hasExtra("choice")) {
                            QuaveroSingleChoiceDialogFragment.SingleChoice choice = (QuaveroSingleChoiceDialogFragment.SingleChoice) data.getSerializableExtra("choice");
                            FormSingleChoiceView.this.setValue(choice, true);
                        } else {
                            // A RESULT_OK without a "choice" extra sets the current value again.
                            QuaveroSingleChoiceDialogFragment.SingleChoice choice = getValue();
                            FormSingleChoiceView.this.setValue(choice, true);
                        }
                    }
                    activity.removeOnActivityResultListener(this);
                }
            }
        });

        // The builder class and arguments are added only when set.
        QuaveroSingleChoiceDialogActivity_.IntentBuilder_ intentBuilder = QuaveroSingleChoiceDialogActivity_.intent(activity).title(getHint()).choices(mChoices);
        if (fragmentBuilderClass != null) {
            intentBuilder.fragmentBuilderClass(fragmentBuilderClass);
        }
        if (fragmentArgs != null) {
            intentBuilder.fragmentArgs(fragmentArgs);
        }
        // The request code must match the one checked in the result listener above.
        intentBuilder.startForResult(1981);
    }
}
