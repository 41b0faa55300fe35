/*
 * Form screen that delegates all validation work to FormUtils, passing itself as the form. Methods
 * marked @UiThread with REUSE propagation run at once when called on the UI thread and are posted
 * to it otherwise. A typical order is validateViews to collect failing views, then shakeViews on
 * that list.
 */
package fr.quavero.api.fragments;

import android.view.View;

import fr.quavero.api.utils.FormUtils;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public abstract class QuaveroFormFragment
        extends QuaveroFragment {

    // # Initialization ==============================================================================

    @Override
    protected void afterViews() {
        super.afterViews();
    }

    // # Events handling =============================================================================

    public boolean validate() {

        // Validate
        return FormUtils.validate(this);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void setValid(View view, boolean valid) {

        // Validate
        FormUtils.setValid(this, view, valid);
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void applyValidation() {

        // Apply
        FormUtils.applyValidation(this);
    }

    public List<View> validateViews() {

        // Validate
        return FormUtils.validateViews(this);
    }

    public List<View> getInvalidViews(View view) {

        // Find all invalid views
        return FormUtils.getInvalidViews(this);
    }

    /**
     * Uses getActivity(), so the fragment must be attached when this runs.
     */
    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void shakeViews(List<View> views) {

        // Shake views
        FormUtils.shakeViews(getActivity(), views);
    }
}
