/*
 * Wraps one input view with its validation rules and its visual error state. isValid decides the
 * result from the view type, the mandatory flag and an optional regex validator. setValid shows
 * that result by recolouring the label, hint or text, or by setting a TextInputLayout error. The
 * mandatory flag also appears as a trailing " *" on the label, or on the EditText hint when there
 * is no label. The star is refreshed whenever the flag or the label changes.
 */
package fr.quavero.api.fieldvalidator;

import android.content.res.ColorStateList;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import fr.quavero.api.R;

import java.lang.reflect.Field;
import java.util.Locale;

public class ValidatableField {

    /**
     * Explicit label; when it is null, getLabel falls back to a TextInputLayout parent.
     */
    private View mLabel;
    private View mEditView;
    private boolean mMandatory;

    private String mValidator;

    /**
     * Text colours of the label, captured when it is set and restored after a successful
     * validation.
     */
    private ColorStateList mNormalLabelTextColor;

    /**
     * Captured at construction, and only for TextViews; null otherwise.
     */
    private ColorStateList mNormalTextColor;
    private ColorStateList mErrorTextColor;

    private ColorStateList mNormalHintTextColor;
    private ColorStateList mErrorHintTextColor;

    /**
     * When true, a view that is not VISIBLE skips all checks and counts as valid.
     */
    private boolean mIfVisible;


    public ValidatableField(View view) {
        mEditView = view;
        mMandatory = false;
        mIfVisible = true;
        mValidator = null;

        // Normal colours are taken from the view as it is at construction, and these are what get
        // restored after an error.
        if (mEditView instanceof TextView)
            mNormalTextColor = ((TextView)view).getTextColors();

        mErrorTextColor = view.getResources().getColorStateList(R.color.fieldvalidator_default_errorTextColor);

        if (mEditView instanceof EditText)
            mNormalHintTextColor = ((EditText)view).getHintTextColors();

        mErrorHintTextColor = view.getResources().getColorStateList(R.color.fieldvalidator_default_errorHintTextColor);
    }

    public View getView() {
        return mEditView;
    }

    public View getEditView() { return mEditView; }
    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    public TextView getTextView() { return (TextView)mEditView; }

    public ValidatableField setView(View v) {
        mEditView = v;

        return this;
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    public ValidatableField setMandatory(boolean mandatory) {
        mMandatory = mandatory;

        // Refreshes the star at once, so the label or hint matches the new flag.
        updateMandatoryLabel();

        return this;
    }

    /**
     * Définit le label associé comme obligatoire.
     */
    public void updateMandatoryLabel() {
        View label = getLabel();

        // recherche sur le champ
        if (label == null) {
            // Without a label, the star goes on the EditText hint; an empty or null hint becomes "
            // *" when the field is mandatory.
            final View editView = getEditView();
            if (editView instanceof EditText) {
                EditText t = ((EditText)editView);
                final String s1 = !TextUtils.isEmpty(t.getHint()) ? t.getHint().toString() : "";
                t.setHint(updateMandatoryText(s1));
            }
        }

        // actualise le label
        if (label instanceof TextView) {
            TextView t = ((TextView)label);
            final String s = !TextUtils.isEmpty(t.getText()) ? t.getText().toString() : "";
            t.setText( updateMandatoryText(s) );
        } else if (label instanceof TextInputLayout) {
            try {
                // The current hint is read from TextInputLayout's private mHint field by
                // reflection; any failure is printed and the hint is left as it is.
                Field m = TextInputLayout.class.getDeclaredField("mHint");
                m.setAccessible(true);
                ((TextInputLayout)label).setHint( updateMandatoryText((String)m.get(label)) );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String updateMandatoryText(String text) {
        // Only a trailing "*" counts as a mark; when mandatory, "Name" becomes "Name *", and when
        // not mandatory, "Name *" becomes "Name".
        boolean hasStar = text.endsWith("*");

        // ajoute une * si obligatoire, la retire sinon
        if (isMandatory() && !hasStar)
            text += " *";
        else if (!isMandatory() && hasStar)
            text = text.replace(" *", "");

        return text;
    }

    public String getValidator() {
        return mValidator;
    }

    public ValidatableField setValidator(String validator) {
        this.mValidator = validator;

        return this;
    }

    public boolean isIfVisible() {
        return mIfVisible;
    }

    public ValidatableField setIfVisible(boolean visible) {
        mIfVisible = visible;

        return this;
    }

    public ValidatableField setErrorTextColor(ColorStateList errorTextColor) {
        mErrorTextColor = errorTextColor;

        return this;
    }

    public ValidatableField setErrorHintTextColor(ColorStateList colorStateList) {
        this.mErrorHintTextColor = colorStateList;

        return this;
    }

    public View getLabel() {
        // Falls back to the parent when it is a TextInputLayout, so such fields have a label even
        // without labelFor.
        return mLabel != null ? mLabel
                : mEditView.getParent() instanceof TextInputLayout
                            ? (View)mEditView.getParent() : null;
    }

    public ValidatableField setLabel(View v) {
        mLabel = v;

        // Labels that are not TextViews keep no normal colour; a null label leaves the previous
        // colour in place.
        if (mLabel != null)
            mNormalLabelTextColor = mLabel instanceof TextView ? ((TextView)mLabel).getTextColors() : null;

        // Marks the new label right away.
        updateMandatoryLabel();

        return this;
    }

    public ValidatableField setVisibility(int visibility) {
        // Shows or hides the label together with the field.
        if (getLabel() != null)
            getLabel().setVisibility(visibility);

        if (getView() != null)
            getView().setVisibility(visibility);

        return this;
    }

        /**
         * Contrôle le respect des phases de validation : remplissage et validation.
         *
         * @return <code>true</code> si le champ repond à la contrainte, <code>false</code> si la validation a échoué.
         */
    public boolean validate() {
        // Both computes the result and displays it.
        boolean validity = isValid();

        setValid(validity);
        return validity;
    }

    public boolean isValid() {
        boolean fill = true;

        // Hidden fields with ifVisible pass without checks and, through validate, are shown as
        // valid.
        if (mIfVisible && mEditView.getVisibility() != View.VISIBLE)
            return fill;

        // contrôle pour différents cas
        if (mEditView instanceof CheckedTextView) {
            // CheckedTextView and CompoundButton are both TextViews, so they are tested before the
            // TextView branch, which makes their checked state count rather than their text.
            CheckedTextView checkedTextView = ((CheckedTextView)mEditView);
            fill = mMandatory
                    ? checkedTextView.isChecked()
                    : true;
        } else if (mEditView instanceof CompoundButton) {
            CompoundButton compoundButton = ((CompoundButton)mEditView);
            fill = mMandatory
                    ? compoundButton.isChecked()
                    : true;
        } else if (mEditView instanceof TextView) {
            String content = ((TextView) mEditView).getText().toString();

            // An empty optional field passes, and the validator runs only on non-empty text.
            fill = mMandatory
                    ? !TextUtils.isEmpty(content)
                    : true;

            // si le champ est valide et qu'un validator lui est associé, contrôle
            if (fill && !TextUtils.isEmpty(mValidator) && !TextUtils.isEmpty(content))
                fill = isValid(content, mValidator);

        } else if (mMandatory) {
            // Other mandatory views count as filled when they carry a tag; optional ones always
            // pass.
            fill = mEditView.getTag() != null; // sinon, un tag doit être défini
        }

        return fill;
    }

    public static boolean isValid(String content, String validator) {
        // Lower-cases with French rules and strips the listed accents, then requires the whole
        // string to match; "Élève" becomes "eleve", which passes "[a-z]+".
        String s = content.toLowerCase(Locale.FRANCE)
                .replaceAll("[èéêë]", "e")
                .replaceAll("[ûùü]", "u")
                .replaceAll("[ôö]", "o")
                .replaceAll("[ÿ]", "y")
                .replaceAll("[îï]", "i")
                .replaceAll("[àâä]", "a")
                .replaceAll("ç", "c")
        ;

        return s.matches(validator);
    }

    public void setValid(boolean validity) {
        // Only the first matching branch is applied: TextView label colour, TextInputLayout label
        // error, TextInputLayout parent error, EditText hint and text colours, then plain TextView
        // text colour.
        View label = getLabel();

        if (label != null && label instanceof TextView) {
            ((TextView) label).setTextColor(validity ? mNormalLabelTextColor : mErrorTextColor);
        } else if (label != null && label instanceof TextInputLayout) {
            ((TextInputLayout)label).setError(validity ? null : mEditView.getContext().getString(R.string.InvalidField));
        } else if (mEditView.getParent() instanceof TextInputLayout) {
            ((TextInputLayout)mEditView.getParent()).setError(validity ? null : mEditView.getContext().getString(R.string.InvalidField));
        } else if (mEditView instanceof EditText) {
            EditText editText = (EditText)mEditView;

            editText.setHintTextColor(validity ? mNormalHintTextColor : mErrorHintTextColor);

            editText.setTextColor(validity ? mNormalTextColor : mErrorTextColor);

            // After an error, the next edit restores the normal text colour, while the hint colour
            // stays until the next setValid; the watcher then removes itself.
            if (!validity) { // rétablit la couleur du texte SI l'utilisateur saisit du nouveau texte
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        final TextWatcher self = this;
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs after the current edit event has been dispatched, then
                                // detaches this watcher.
                                editText.setTextColor(mNormalTextColor);
                                editText.removeTextChangedListener(self);
                            }
                        });
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                };

                editText.addTextChangedListener(textWatcher);
            }
        } else if (mEditView instanceof TextView) {
            ((TextView)mEditView).setTextColor(validity ? mNormalTextColor : mErrorTextColor);
        }

    }

}
