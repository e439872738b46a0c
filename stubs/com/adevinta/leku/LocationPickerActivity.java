// Stand-in for Leku's com.adevinta.leku.LocationPickerActivity: a plain form in place of the map picker.
// The user enters a latitude, a longitude and an address; OK returns them with RESULT_OK in Leku's extras
// "latitude", "longitude" (doubles), "location_address" (String) and "address" (android.location.Address).
// It has no map and no address search, so the Builder's key and search zones have nothing to act on.
package com.adevinta.leku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.adevinta.leku.locale.SearchZoneRect;

import java.util.Locale;

public class LocationPickerActivity extends Activity {
    private EditText latitudeInput;
    private EditText longitudeInput;
    private EditText addressInput;

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withGeolocApiKey(String apiKey) {
            return this;
        }

        public Builder withSearchZone(String localeZone) {
            return this;
        }

        public Builder withSearchZone(SearchZoneRect zoneRect) {
            return this;
        }

        public Builder withDefaultLocaleSearchZone() {
            return this;
        }

        public Intent build() {
            return new Intent(context, LocationPickerActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int signedDecimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitudeInput = addInput(form, "Latitude", signedDecimal);
        longitudeInput = addInput(form, "Longitude", signedDecimal);
        addressInput = addInput(form, "Address", InputType.TYPE_CLASS_TEXT);
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> onOkClick());
        form.addView(ok);
        setContentView(form);
    }

    private EditText addInput(LinearLayout form, String hint, int inputType) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        form.addView(input);
        return input;
    }

    private void onOkClick() {
        Double latitudeRead = read(latitudeInput, 90);
        Double longitudeRead = read(longitudeInput, 180);
        if (latitudeRead == null || longitudeRead == null) {
            return;
        }
        double latitude = latitudeRead;
        double longitude = longitudeRead;
        String addressLine = addressInput.getText().toString();
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, addressLine);
        Intent data = new Intent();
        data.putExtra("latitude", latitude);
        data.putExtra("longitude", longitude);
        data.putExtra("location_address", addressLine);
        data.putExtra("address", address);
        setResult(RESULT_OK, data);
        finish();
    }

    /** The input's number if it is one within -limit..limit; otherwise marks the input and gives null. */
    private static Double read(EditText input, double limit) {
        try {
            double value = Double.parseDouble(input.getText().toString().trim());
            if (Math.abs(value) <= limit) {
                return value;
            }
        } catch (NumberFormatException ignored) {
        }
        input.setError("Enter a number from " + -limit + " to " + limit);
        return null;
    }
}
