/*
 * Form input whose value is an AlertPlace chosen through the Google Place Picker. Selecting a
 * value launches the picker from the application's current activity and registers a result
 * listener on that activity before starting it. When the result with the matching request code
 * comes back, an OK result replaces the value, and the listener is removed whether or not a place
 * was picked. If the picker cannot be launched the listener is removed again and the error is
 * logged. Values compare equal by place id, both-null counts as equal, the default is null, and a
 * place is shown by its name.
 */
package fr.quavero.trafficalert.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import fr.quavero.api.activities.QuaveroActivity;
import fr.quavero.api.app.QuaveroApplication_;
import fr.quavero.api.views.FormSelectableInputView;
import fr.quavero.trafficalert.objects.AlertPlace;

public class FormPlaceView extends FormSelectableInputView<AlertPlace> {
    /**
     * Request code that ties the activity result back to this picker launch.
     */
    int PLACE_PICKER_REQUEST_CODE = 5456;

    public FormPlaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormPlaceView(Context context) {
        this(context, null);
    }

    @Override
    public void onSelectValue() {
        showPlacePicker();
    }

    public void showPlacePicker() {
        // The current activity must be a QuaveroActivity, or this cast throws.
        final QuaveroActivity activity = (QuaveroActivity)QuaveroApplication_.getInstance().getCurrentActivity();

        final QuaveroActivity.OnActivityResultListener listener = new QuaveroActivity.OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Results for other request codes are ignored and leave the listener registered.
                if (requestCode == PLACE_PICKER_REQUEST_CODE) {
                    if (resultCode == Activity.RESULT_OK) {
                        Place place = PlacePicker.getPlace(activity, data);
                        // A picker result with no place clears the value, since null is passed on.
                        setValue(place != null ? new AlertPlace(place) : null, true);
                    }
                    // Removed for any result code with this request code, so a cancelled picker
                    // also unregisters the listener.
                    activity.removeOnActivityResultListener(this);
                }
            }
        };
        // Registered before launching so the result cannot arrive with no listener in place.
        activity.addOnActivityResultListener(listener);
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Intent intent = builder.build(activity);
            activity.startActivityForResult(intent, PLACE_PICKER_REQUEST_CODE);
        }
        catch (Exception e) {
            // If building or starting the intent throws, the listener is removed so it does not
            // linger on the activity.
            activity.removeOnActivityResultListener(listener);
            Log.e("FormPlaceView", "Unable to show place picker", e);
        }
    }

    @Override
    public void setValue(AlertPlace value) {
        super.setValue(value);
    }

    @Override
    protected boolean valueEquals(AlertPlace value1, AlertPlace value2) {
        // Two non-null places are equal when TextUtils.equals finds their ids equal, which also
        // holds when both ids are null; otherwise only two nulls are equal.
        if (value1 != null && value2 != null)
            return TextUtils.equals(value1.id, value2.id);
        else return value1 == null && value2 == null;
    }

    @Override
    public AlertPlace getDefaultValue() {
        // With a null default, the field starts with no place selected.
        return null;
    }

    @Override
    protected String getTextValue(AlertPlace value) {
        // A null value is shown as empty text.
        return value != null ? value.name : "";
    }
}
