/*
 * Fills a Spinner with languages read from the languages_en.json asset, whose keys are ids and
 * whose values are display names, always in English regardless of the app language. Bind loads the
 * entries into the countries list, attaches an adapter, preselects the entry whose id matches
 * selectedId or else the first one, and then passes each chosen id to the callback. Entries use
 * the Country type, which here holds a language id and its name.
 */
package com.selvorix.pos.cloud.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.cMainObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class cLanguagesFiller {
    public Spinner spinner;
    public Context context;
    /**
     * Language id to preselect in Bind; a null, empty or unknown id selects position 0.
     */
    public String selectedId;

    public iSpinnerCallback callback;
    /**
     * Backing list shared by the adapter and findCountry; it holds language entries despite its
     * name.
     */
    public ArrayList<Country> countries = new ArrayList<>();

    public interface iSpinnerCallback {
        void onValueSelected(String value);
    }

    public cLanguagesFiller(Context context, Spinner spinner, String selectedId, iSpinnerCallback callback) {
        this.spinner = spinner;
        this.context = context;
        this.selectedId = selectedId;
        this.callback = callback;
    }

    /**
     * The list must be loaded before the adapter is built and before findCountry runs.
     */
    public void Bind() {


        FillCountrySpinner();

        ArrayAdapter<Country> adapter=new ArrayAdapter<Country>(cMainObject.INSTANCE.getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                countries);
        spinner.setAdapter(adapter);

        if (pBasics.isNotNullAndEmpty(selectedId)) {
            Country selectedCountry = findCountry(selectedId);
            // getPosition uses Country.equals, which matches the instance findCountry returned
            // from the same list.
            if (selectedCountry!=null) spinner.setSelection(adapter.getPosition(selectedCountry));
            else spinner.setSelection(0);
        }else spinner.setSelection(0);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Country country = (Country) adapterView.getSelectedItem();
                if (callback!=null) callback.onValueSelected(country.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Always reads languages_en.json and turns each key/value pair into one entry.
     */
    public void FillCountrySpinner() {
        String jsonFile;

        jsonFile = "languages_en.json";

        InputStream is = null;
        try {
            is = cMainObject.INSTANCE.getContext().getAssets().open(jsonFile);

        } catch (IOException ex) {
        }
        // The whole asset is read as UTF-8 and joined without line breaks before parsing.
        String jsondata = "";
        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = bReader.readLine()) != null) {
                jsondata += line;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        JSONObject json_data = null;
        try {
            json_data = new JSONObject(jsondata);
            // Cleared only after the text parses; an error partway through leaves the entries
            // added before it.
            countries.clear();
            Iterator keysToCopyIterator = json_data.keys();
            while(keysToCopyIterator.hasNext()) {
                String key = (String) keysToCopyIterator.next();
                countries.add(new Country(key, json_data.getString(key)));

            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search comparing ids with pBasics.isEquals; returns null when absent.
     */
    public final Country findCountry(String countryId) {
        for (Country country : countries) {
            if (pBasics.isEquals(country.getId(),countryId)) return country;
        }
        return null;
    }

    /**
     * Spinner entry whose toString gives the name shown in the dropdown.
     */
    public class Country{
        private String id;
        private String name;

        /**
         * Equal when both name and id match; Bind depends on this through getPosition.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Country) {
                Country p = (Country) o;
                return (p.getName().equals(getName()) && p.getId()==getId());
            }
            return false;
        }



        public Country(String code, String name) {
            this.id = code;
            this.name = name;

        }
        public String getId() {
            return id;
        }
        public void setId(String value) {
            this.id = value;
        }
        public String getName() {
            return name;
        }
        public void setName(String value) {
            this.name = value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
