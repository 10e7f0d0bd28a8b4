/*
 * Fills a Spinner with countries read from a JSON asset whose keys are country ids and whose
 * values are display names; it picks the Spanish or English file by the current app language. Bind
 * loads the list, attaches an adapter, preselects the country whose id matches selectedId or else
 * the first entry, and then reports the id of each selection through the callback. The adapter and
 * findCountry share the countries list, so it must be loaded before either uses it.
 */
package com.selvorix.pos.cloud.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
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

public class cCountriesFiller {
    public Spinner spinner;
    public Context context;
    /**
     * Country id to preselect in Bind; a null, empty or unknown id selects position 0.
     */
    public String selectedId;

    public iSpinnerCallback callback;
    /**
     * Filled by FillCountrySpinner and used as the adapter's backing list. It is cleared before
     * each parse, so repeated loads do not duplicate entries.
     */
    public ArrayList<Country> countries = new ArrayList<>();

    public interface iSpinnerCallback {
        void onValueSelected(String value);
    }

    public cCountriesFiller(Context context, Spinner spinner, String selectedId, iSpinnerCallback callback) {
        this.spinner = spinner;
        this.context = context;
        this.selectedId = selectedId;
        this.callback = callback;
    }

    /**
     * The order matters: the list is filled before the adapter is built and before findCountry
     * searches it.
     */
    public void Bind() {


        FillCountrySpinner();

        ArrayAdapter<Country> adapter=new ArrayAdapter<Country>(cMainObject.INSTANCE.getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                countries);
        spinner.setAdapter(adapter);

        if (pBasics.isNotNullAndEmpty(selectedId)) {
            Country selectedCountry = findCountry(selectedId);
            // getPosition locates the entry through Country.equals. findCountry returns the
            // instance held in the list, so it matches its own position.
            if (selectedCountry!=null) spinner.setSelection(adapter.getPosition(selectedCountry));
            else spinner.setSelection(0);
        }else spinner.setSelection(0);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Country country = (Country) adapterView.getSelectedItem();
                // Only the id of the chosen entry reaches the callback; the display name stays
                // inside this class.
                if (callback!=null) callback.onValueSelected(country.getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Language codes 0, 1 and 19 read countries_es.json; every other code reads countries_en.json.
     */
    public void FillCountrySpinner() {
        String jsonFile;
        int lang = psCommon.INSTANCE.getCURRENT_LANGUAGE();
        if (lang==0 || lang==1 || lang==19) {
            jsonFile = "countries_es.json";
        }else {
            jsonFile = "countries_en.json";
        }

        InputStream is = null;
        try {
            is = cMainObject.INSTANCE.getContext().getAssets().open(jsonFile);

        } catch (IOException ex) {
        }
        // Reads the whole asset as UTF-8 text. Line breaks are dropped, which the JSON parser does
        // not need.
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
            // Each key/value pair becomes one Country. A parse error partway through leaves the
            // entries added before it.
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
     * Linear search comparing ids with pBasics.isEquals; returns null when no entry matches.
     */
    public final Country findCountry(String countryId) {
        for (Country country : countries) {
            if (pBasics.isEquals(country.getId(),countryId)) return country;
        }
        return null;
    }

    /**
     * Spinner entry whose toString supplies the text the ArrayAdapter shows, so the name is what
     * the user sees.
     */
    public class Country{
        private String id;
        private String name;

        /**
         * Two entries are equal when both name and id match; Bind relies on this through
         * getPosition.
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
