// Stand-in for the Google Places place picker screen (not served here): a name, an address and
// coordinates are typed; OK returns them (RESULT_OK), back cancels. Built in code, no resources.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.location.places.Place;

import java.util.ArrayList;
import java.util.Locale;

public class PlacePickerActivity extends Activity {
    private EditText mName, mAddress, mLatitude, mLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        mName = field(layout, "Name", InputType.TYPE_CLASS_TEXT);
        mAddress = field(layout, "Address", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        mLatitude = field(layout, "Latitude", number);
        mLongitude = field(layout, "Longitude", number);
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick();
            }
        });
        layout.addView(ok);
        setContentView(layout);
    }

    private EditText field(LinearLayout layout, String hint, int inputType) {
        EditText editText = new EditText(this);
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.setSingleLine();
        layout.addView(editText);
        return editText;
    }

    /** Returns the typed place, unless a coordinate is missing or out of range. */
    private void pick() {
        Double latitude = coordinate(mLatitude, 90), longitude = coordinate(mLongitude, 180);
        if (latitude == null || longitude == null) return;
        String name = mName.getText().toString().trim(), address = mAddress.getText().toString().trim();
        ArrayList<Integer> types = new ArrayList<>();
        // The place gets just one of two types, by whether a name was typed, not the types the
        // service knows for a place.
        types.add(name.isEmpty() ? Place.TYPE_OTHER : Place.TYPE_ESTABLISHMENT);
        // Unlike the opaque ids the Places service gives, this id is made from the coordinates,
        // with the name added when one was typed, so latitude 1.5, longitude -2.25 and name Cafe
        // give 1.500000,-2.250000:Cafe.
        Intent data = new Intent()
                .putExtra(PlacePicker.EXTRA_ID, String.format(Locale.US, "%.6f,%.6f", latitude, longitude) + (name.isEmpty() ? "" : ":" + name))
                .putIntegerArrayListExtra(PlacePicker.EXTRA_TYPES, types)
                .putExtra(PlacePicker.EXTRA_NAME, name)
                .putExtra(PlacePicker.EXTRA_ADDRESS, address)
                .putExtra(PlacePicker.EXTRA_LATITUDE, latitude.doubleValue())
                .putExtra(PlacePicker.EXTRA_LONGITUDE, longitude.doubleValue());
        setResult(RESULT_OK, data);
        finish();
    }

    private static Double coordinate(EditText field, double limit) {
        String text = field.getText().toString().trim();
        try {
            double value = Double.parseDouble(text);
            if (Math.abs(value) <= limit) return value;
        } catch (NumberFormatException e) {
            // shown below
        }
        field.setError("A number from -" + (int) limit + " to " + (int) limit);
        return null;
    }
}
