/*
 * Collects a form's fields while its layout is inflated and validates them as a group. Once init
 * has hooked the factory into the activity's Calligraphy inflater, each inflated view passes
 * through onViewCreated. That method reads the FieldValidator XML attributes, records labels
 * declared with android:labelFor, registers ValidatableField entries, and notes which views to
 * shake on error. validateFields runs each field's validate and collects the failures. It then
 * scrolls the nearest enclosing ScrollView or NestedScrollView toward the highest failing label,
 * shakes the registered views and vibrates. All three maps are keyed by view id, so views that
 * share an id, including views with no id, replace one another.
 */
package fr.quavero.api.fieldvalidator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.quavero.api.QuaveroAPI;
import fr.quavero.api.R;
import fr.quavero.api.calligraphy.CalligraphyFactory;
import fr.quavero.api.calligraphy.CalligraphyLayoutInflater;
import fr.quavero.api.utils.FormUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@SuppressLint("UseSparseArrays")
@TargetApi(17)
@EBean
public class FieldValidatorFactory implements CalligraphyFactory.FactoryListener {

    static {
        // Runs once, when the class is first loaded, before any instance exists.
        QuaveroAPI.validate();
    }

    /**
     * Set by the annotation framework's injection to the host activity; stays null when the bean
     * is built from a context that is not an activity.
     */
    @RootContext
    Activity mActivity;
    /**
     * Registered fields keyed by view id; a later putField for the same id replaces the earlier
     * entry.
     */
    private Map<Integer, ValidatableField> mFields;
    /**
     * Label views keyed by the id of the field they describe, so that a field registered after its
     * label still gets it in putField.
     */
    private Map<Integer, View> mLabels;
    /** Map pour lier les vues d'identifiant id à secouer */
    private Map<Integer, View> mShakeOnError;

    /**
     * Fields that failed the last validateFields run, in map iteration order; validateFields
     * replaces this list on each run, so a reference taken earlier goes stale.
     */
    private List<ValidatableField> mUnvalidFields;

    public FieldValidatorFactory() {
        super();

        mFields = new HashMap<Integer, ValidatableField>();
        mLabels = new HashMap<Integer, View>();
        mShakeOnError = new HashMap<Integer, View>();

        mUnvalidFields = new ArrayList<>();
    }

    @AfterInject
    void afterInject() {
        // init needs an activity because it works on that activity's layout inflater.
        if (mActivity != null)
            init(mActivity);
    }

    @Override
    public void onViewCreated(View view, Context context, AttributeSet attrs) {
        // Views without attributes carry no FieldValidator settings and no labelFor, so there is
        // nothing to read.
        if (context == null || attrs == null) {
            return;
        }

            // gestion des styles (styleable FieldValidator)
            // définit si un édit est obligatoire ou possède un validateurs associé
        final TypedArray fieldArray = context.obtainStyledAttributes(attrs, R.styleable.FieldValidator);

        // détecte et enregistre les labels
        if (view instanceof TextView) {
            final TextView tv = (TextView) view;
            // Reads android:labelFor from the TextView; -1 means the attribute is absent.
            TypedArray tvArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.labelFor});
            final int labelFor = tvArray.getResourceId(0, -1);
            if (labelFor != -1) {
                // Stored under the target's id, so when the target view is inflated later it
                // becomes a field even without any FieldValidator attribute.
                putLabel(labelFor, tv);
            }
            tvArray.recycle();
        }

        // couleurs par défaut
        final ColorStateList defaultErrorTextColor = context.getResources().getColorStateList(R.color.fieldvalidator_default_errorTextColor);
        final ColorStateList defaultErrorHintTextColor = context.getResources().getColorStateList(R.color.fieldvalidator_default_errorHintTextColor);

        // si la configuration spécifie une validation d'après les attributs du xml
        if (fieldArray.hasValue(R.styleable.FieldValidator_mandatory) ||
                fieldArray.hasValue(R.styleable.FieldValidator_validator) ||
                fieldArray.hasValue(R.styleable.FieldValidator_ifVisible) ||
                mLabels.containsKey(view.getId()) // recherche d'éventuels labels
           ) {

            // A view becomes a field if any validation attribute is set or a label already targets
            // its id; mandatory defaults to false and ifVisible to true.
            ColorStateList errorTextColor = fieldArray.getColorStateList(R.styleable.FieldValidator_errorTextColor);
            ColorStateList errorHintTextColor = fieldArray.getColorStateList(R.styleable.FieldValidator_errorHintTextColor);

            // Colours from the attributes win, and the library defaults loaded above fill in when
            // they are absent; setMandatory already refreshes the star, and putField then attaches
            // any known label, which refreshes it again.
            ValidatableField feld = new ValidatableField(view)
                    .setMandatory(fieldArray.getBoolean(R.styleable.FieldValidator_mandatory, false))
                    .setValidator(fieldArray.getString(R.styleable.FieldValidator_validator))
                    .setIfVisible(fieldArray.getBoolean(R.styleable.FieldValidator_ifVisible, true))
                    .setErrorTextColor(errorTextColor != null ? errorTextColor : defaultErrorTextColor)
                    .setErrorHintTextColor(errorHintTextColor != null ? errorHintTextColor : defaultErrorHintTextColor)
                    ;
            putField(feld);
        }


        // détection des vues à secouer
        if (fieldArray.hasValue(R.styleable.FieldValidator_shakeOnError)) {
            // The attribute must be present and true; the view is stored under its own id and
            // shakes on any failed validation, not only its own.
            if (fieldArray.getBoolean(R.styleable.FieldValidator_shakeOnError, false)) {
                    putShakeOnError(view.getId(), view); // Enregistre id: view dans les vues à secouer
            }
        }

        // Returns the TypedArray to the pool, so this must stay after the last read from
        // fieldArray.
        fieldArray.recycle();
    }

    public FieldValidatorFactory init(Activity activity) {
        // Only a CalligraphyLayoutInflater reports inflated views; with any other inflater, only
        // fields added by hand get validated. Exceptions, such as one from a null activity, are
        // printed and swallowed, so init still returns this.
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (inflater instanceof CalligraphyLayoutInflater)
                ((CalligraphyLayoutInflater)inflater).setFactoryListener(this);
        }
        catch (Exception e) {
            System.out.println(e);
        }


        return this;
    }

    /**
     * Affiche le caractère * sur tous les champs obligatoires de la vue
     */
    public void updateMandatoryLabels() {
        // parcourt tous les champs et actualise leur label
        for (ValidatableField field : getFields()) {
            // Each field re-marks its label, or its hint when it has no label, according to its
            // mandatory flag.
            field.updateMandatoryLabel();
        }
    }

    public FieldValidatorFactory putField(ValidatableField field) {
        // A label registered earlier for this id is attached only when the field has none of its
        // own.
        int id = field.getView().getId();
        if (field.getLabel() == null)
            field.setLabel(mLabels.get(id));

        mFields.put(id, field);

        return this;
    }

    public FieldValidatorFactory removeField(ValidatableField field) {
        mFields.remove(field.getView().getId());

        return this;
    }

    public FieldValidatorFactory removeField(View v) {
        mFields.remove(v.getId());

        return this;
    }

    public FieldValidatorFactory removeField(int id) {
        mFields.remove(id);

        return this;
    }


    public Collection<ValidatableField> getFields() {
        // A live view of the map's values, so later putField or removeField calls show up in it.
        return mFields.values();
    }

    public ValidatableField getField(View v) {
        // Unlike getField(int), this creates and registers a bare field with default settings when
        // none exists, so it never returns null.
        if (!mFields.containsKey(v.getId())) {
            mFields.put(v.getId(), new ValidatableField(v));
        }

        return getField(v.getId());
    }

    public ValidatableField getField(int id) {
        // Returns null when no field is registered under id.
        return mFields.get(id);
    }

    public View getView(int id) {
        return mFields.containsKey(id) ? mFields.get(id).getView() : null;
    }

    public FieldValidatorFactory putLabel(int fieldId, View viewLabel) {
        // The label is kept even when no field exists yet; a field that is already registered is
        // relinked at once.
        mLabels.put(fieldId, viewLabel);

        ValidatableField vf = getField(fieldId);
        if (vf != null && vf.getLabel() != viewLabel)
            vf.setLabel(viewLabel);

        return this;
    }

    /** Enregistre id:view à secouer lorsqu'il y a une erreur */
    public FieldValidatorFactory putShakeOnError(int id, View view) {
        mShakeOnError.put(id, view);
        return this;
    }

    /** Retourne la vue à secouer si besoin */
    public View getShakeOnError(int id) {
        // Returns null when no view was registered under id.
        return mShakeOnError.get(id);
    }

    public List<ValidatableField> getUnvalidFields() {
        // Returns the list itself rather than a copy.
        return mUnvalidFields;
    }

    /**
     * Scan chaque champ et contrôle la validité.
     */
    public boolean validateFields(Context context) {
        boolean validity;

        // A new list on each run, so failures from the previous run do not linger.
        mUnvalidFields = new ArrayList<>();

        // Smallest top of any failing label, or of the field view when it has no label, used as
        // the scroll target; it stays at MAX_VALUE when every field passes.
        int minLabelTop = Integer.MAX_VALUE;
        // parcourt tous les fieldVIew, et définit la validité
        Iterator<Map.Entry<Integer, ValidatableField> > iterator = mFields.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ValidatableField> kvp = iterator.next();
            int vid = kvp.getKey();
            ValidatableField field = kvp.getValue();

            // validate also recolours the field or sets its error, so every field's display is
            // updated, not just the first failure's.
            if (!field.validate()) {
                mUnvalidFields.add(field);

                View view = field.getLabel() != null
                        ? field.getLabel()
                        : field.getView();

                minLabelTop = Math.min(view.getTop(), minLabelTop);
            }

        }

        validity = mUnvalidFields.size() == 0;

        if (!validity) {
            // The container is found from the first failure in map order, while the target comes
            // from minLabelTop; with failing labels at tops 400 and 120, it scrolls to y=120.
            View v = findParentScrollView(mUnvalidFields.get(0).getView());

            if (v != null) {
                if (v instanceof ScrollView)
                    ((ScrollView)v).smoothScrollTo(0, minLabelTop);
                else if (v instanceof NestedScrollView)
                    ((NestedScrollView)v).smoothScrollTo(0, minLabelTop);
            }


            // Shaking and vibration happen on every failed run, whether or not a scroll container
            // was found.
            shakeViews(context);
        }

        return validity;
    }

    public FieldValidatorFactory setFieldValidity(ValidatableField feld, boolean validity) {
        // Updates the display and keeps the unvalid list in step without duplicates, without
        // running the field's rules.
        feld.setValid(validity);

        if (validity)
            mUnvalidFields.remove(feld);
        else {
            if (!mUnvalidFields.contains(feld))
                mUnvalidFields.add(feld);
        }

        return this;
    }


    /** Cherche dans tous les parents de v une ScrollView  */
    public View findParentScrollView(View v) {
        // Walks up the parents recursively until it finds a ScrollView or NestedScrollView;
        // returns null once a parent is not a View, or when v has no parent.
        ViewParent parentView = v.getParent();
        if (parentView != null && parentView instanceof View) {
            v = (View)parentView;
            // éligible si scrollview ou nestedscrollview
            if (!(v instanceof ScrollView) && !(v instanceof NestedScrollView))
                v = findParentScrollView(v);
        } else {
            v = null;
        }

        return v;
    }


    /**
     * Secoue les vues à secouer en cas d'erreur de fiels et fait vibrer l'device
     */
    public void shakeViews(Context context) {
        // Every registered view shakes, whichever field failed.
        for (View view : mShakeOnError.values()) {
            FormUtils.shakeView(context, view);
        }

        // Vibrates once per call, even when no shake views are registered.
        FormUtils.vibrate(context);
    }
}
