/*
 * Robolectric test of the form fragment base. The fragment is hosted in the library's fragment
 * activity and builds a layout holding one mandatory FormTextView. validate() must fail while the
 * field is empty, and getInvalidViews must report that one view. Once the field has a value,
 * validate() passes.
 */
package fr.quavero.api.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.views.FormTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Form fragment: validates the form views it holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class QuaveroFormFragmentTest {

    /** A form as an app writes it; onCreateView/onViewCreated stand for its generated class. */
    public static class NameFormFragment extends QuaveroFormFragment {
        /**
         * Kept as a field so the test can set the value after the view is built.
         */
        FormTextView name;

        public NameFormFragment() {
            // The application field is set in the constructor, before the host activity runs the
            // fragment's lifecycle.
            mQuaveroApplication = QuaveroApplication_.getInstance();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The form is built in code, so its only form view is this one text field.
            LinearLayout form = new LinearLayout(inflater.getContext());
            name = new FormTextView(inflater.getContext());
            // Marking the field mandatory is what makes an empty value invalid.
            name.setMandatory(true);
            form.addView(name);
            return form;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // baseAfterViews runs after the layout is attached to the fragment.
            baseAfterViews();
        }
    }

    @Test
    public void mandatoryFieldMustBeFilled() {
        // The intent names only the fragment class; no title is needed for this check.
        Intent intent = QuaveroFragmentActivity_.intent(RuntimeEnvironment.getApplication()).fragmentClass(NameFormFragment.class).get();
        QuaveroFragmentActivity_ activity = Robolectric.buildActivity(QuaveroFragmentActivity_.class, intent).setup().get();
        NameFormFragment form = (NameFormFragment) activity.getFragment();

        assertFalse(form.validate());
        // getInvalidViews searches the fragment's root view and finds the single empty mandatory
        // field.
        assertEquals(1, form.getInvalidViews(form.getView()).size());

        form.name.setValue("Ann");
        // With a value set, the only field is valid, so the whole form passes.
        assertTrue(form.validate());
    }
}
