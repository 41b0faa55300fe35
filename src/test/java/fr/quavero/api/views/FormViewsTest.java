/*
 * Builds form views inside a Robolectric QuaveroFragmentActivity_ under QuaveroApplication_. It
 * checks mandatory and pattern validation, the label colour shown for a failed check, replacing a
 * date value, and taking a choice back from a started activity.
 */
package fr.quavero.api.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.content.Intent;

import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.fragments.QuaveroSingleChoiceDialogFragment.SimpleSingleChoice;
import fr.quavero.api.fragments.QuaveroSingleChoiceDialogFragment.SingleChoice;

import java.util.Arrays;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Form views: values, mandatory and pattern rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class FormViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(QuaveroFragmentActivity_.class);
    }

    @Test
    public void textViewValidatesMandatoryAndPattern() {
        FormTextView view = new FormTextView(activity);
        view.setMandatory(true);
        view.setValidationMatcher("[a-z]+, [a-z]+");
        // Mandatory and still empty, so the view is invalid before any value is set.
        assertFalse(view.isValid());

        // The value passes although it has capitals and an accent the pattern lacks, so the check
        // does not match the raw text as it is typed.
        view.setValue("Dupont, Élodie");
        assertEquals("Dupont, Élodie", view.getEditText().getText().toString());
        assertTrue(view.isValid());
        // "Dupont" lacks the ", x" part the pattern needs.
        view.setValue("Dupont");
        assertFalse(view.isValid());
    }

    @Test
    public void seekBarLabelTurnsRedThenBackToItsColour() {
        FormSeekBar view = new FormSeekBar(activity);
        // The default label colour is captured first so it can be compared after a successful
        // check.
        int colour = view.getTextView().getCurrentTextColor();
        view.setMandatory(true);
        assertFalse(view.validate());
        // A failed validation paints the label red.
        assertEquals(Color.RED, view.getTextView().getCurrentTextColor());

        view.setValue(5);
        assertTrue(view.validate());
        assertEquals(colour, view.getTextView().getCurrentTextColor());
    }

    @Test
    public void dateViewTakesAnotherDay() {
        FormDateView view = new FormDateView(activity);
        Date first = new GregorianCalendar(2024, 0, 1).getTime();
        Date second = new GregorianCalendar(2024, 0, 2).getTime();
        view.setValue(first);
        // The second value replaces the first rather than being added to it.
        view.setValue(second);
        assertEquals(second, view.getValue());
    }

    @Test
    public void singleChoiceViewTakesTheChoiceReturned() {
        FormSingleChoiceView view = new FormSingleChoiceView(activity);
        SimpleSingleChoice<String> bike = new SimpleSingleChoice<>("bike", "By bike");
        view.setChoices(Arrays.asList(new SimpleSingleChoice<>("car", "By car"), bike));
        // Selecting starts an activity for a result, passing the choices in the "choices" extra.
        view.onSelectValue();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(2, ((java.util.List<?>) started.intent.getSerializableExtra("choices")).size());
        // Feeds the selected choice back through the activity result, which is how the view gets
        // its new value.
        shadow.receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("choice", bike));
        assertEquals("By bike", view.getValue().toString());
    }
}
