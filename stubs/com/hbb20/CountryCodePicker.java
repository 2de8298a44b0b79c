/*
 * Stand-in for CountryCodePicker (its served builds are AndroidX-only): a spinner of the countries
 * by display name, the device's country first selected.
 */
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A plain spinner of names with no flags or phone codes, unlike the library's picker.
 */
public class CountryCodePicker extends Spinner {

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> names = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            names.add(new Locale("", code).getDisplayCountry());
        }
        Collections.sort(names);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
        String own = context.getResources().getConfiguration().locale.getDisplayCountry();
        setSelection(Math.max(0, names.indexOf(own)));
    }

    public String getSelectedCountryName() {
        return (String) getSelectedItem();
    }
}
