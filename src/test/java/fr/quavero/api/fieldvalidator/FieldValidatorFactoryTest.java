/*
 * Robolectric tests of the field validator factory. Views inflated through the activity's layout
 * inflater factory are registered as fields when their attributes mark them mandatory and give a
 * validator pattern. validateFields then fails while a field is empty and passes once its text
 * matches. A second test checks pattern matching when the text has accents, spaces and a comma.
 */
package fr.quavero.api.fieldvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.widget.EditText;

import fr.quavero.api.R;
import fr.quavero.api.activities.QuaveroFragmentActivity_;
import fr.quavero.api.app.QuaveroApplication_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Fields declared in layouts are registered through the activity's inflater and validated. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuaveroApplication_.class)
public class FieldValidatorFactoryTest {

    @Test
    public void registersInflatedFieldsAndValidatesThem() {
        // The factory is obtained for an activity that is already set up, so the registered
        // inflater factory is in place.
        Activity activity = Robolectric.setupActivity(QuaveroFragmentActivity_.class);
        FieldValidatorFactory factory = FieldValidatorFactory_.getInstance_(activity);
        // The attributes mark the field mandatory and require two lowercase words separated by a
        // space.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mandatory, "true")
                .addAttribute(R.attr.validator, "[a-z]+ [a-z]+")
                .build();

        // the inflater hands each tag of a layout to its factory like this
        EditText name = (EditText) activity.getLayoutInflater().getFactory2().onCreateView(null, "EditText", activity, attrs);

        // Inflating the one EditText registers exactly one field.
        assertEquals(1, factory.getFields().size());
        // The empty mandatory field fails validation.
        assertFalse(factory.validateFields(activity));
        // "Élodie Dupont" passes the lowercase pattern, so the accent and the capitals are folded
        // before matching.
        name.setText("Élodie Dupont");
        assertTrue(factory.validateFields(activity));
    }

    @Test
    public void accentFoldingKeepsSpacesAndCommas() {
        // Folding turns the letters into plain lowercase but keeps the space, comma and digit, so
        // the text still fits the pattern.
        assertTrue(ValidatableField.isValid("Île Verte, 2", "[a-z]+ [a-z]+, [0-9]"));
    }
}
