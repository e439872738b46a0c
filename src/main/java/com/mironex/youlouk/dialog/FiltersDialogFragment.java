package com.mironex.youlouk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mironex.youlouk.base.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Location picker: a country, then one of its provinces, then one of its cities. The pick goes to
 * the listener as (city, province, country).
 */
public class FiltersDialogFragment extends DialogFragment {

    public interface LocationPickListener {
        void ReturnChar(String city, String province, String country);
    }

    public List<Country> countryList;
    public LocationPickListener listener;

    /**
     * These track the step: both null for country, only country set for province, both set for
     * city.
     */
    private Country country;
    private Country.Province province;

    /**
     * Used when the system recreates the fragment; countryList and listener are then null, and the
     * list shows empty.
     */
    public FiltersDialogFragment() {
    }

    public FiltersDialogFragment(List<Country> countryList, LocationPickListener listener) {
        this.countryList = countryList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Country")
                .setView(list)
                .setNegativeButton("Cancel", null)
                .create();
        // A null list shows an empty picker instead of failing.
        List<Country> countries = countryList == null ? new ArrayList<>() : countryList;
        List<String> names = new ArrayList<>();
        for (Country c : countries) {
            names.add(c.getName());
        }
        show(list, names);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Each tap moves one step down. The same ListView is refilled, so position refers to
            // the list just shown.
            if (country == null) {
                country = countries.get(position);
                List<String> provinces = new ArrayList<>();
                for (Country.Province p : country.getProvinces()) {
                    provinces.add(p.getName());
                }
                dialog.setTitle("Province");
                show(list, provinces);
            } else if (province == null) {
                province = country.getProvinces().get(position);
                dialog.setTitle("City");
                show(list, province.getCities());
            } else {
                listener.ReturnChar(province.getCities().get(position), province.getName(), country.getName());
                // Only the city tap closes the dialog; the earlier taps only refill the list.
                dialog.dismiss();
            }
        });
        return dialog;
    }

    private void show(ListView list, List<String> items) {
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, items));
    }
}
