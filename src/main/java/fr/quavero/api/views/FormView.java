/*
 * Contract for a form field that holds a typed value and a validity flag, with a callback that
 * receives old and new values.
 */
package fr.quavero.api.views;

public interface FormView<T> {

    public void setValid(boolean valid);

    public boolean isValid();

    public boolean validate();

    public T getValue();

    public void setValue(T value);

    public interface OnValueChangedCallback<T> {
        public void onValueChanged(FormView formView, T oldValue, T newValue);
    }
}
