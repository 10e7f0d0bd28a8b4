/*
 * Fills a Spinner with currencies from the currencies_full.json asset, where each value is a JSON
 * object that Gson maps to a Currency. Bind loads the list, attaches an adapter, preselects the
 * entry whose code matches selectedCode or else the first one, and then reports the chosen code
 * through the callback. FillCurrencySpinner never touches the spinner and returns the shared list,
 * so it can supply the currencies on its own.
 */
package com.selvorix.pos.cloud.components;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.cMainObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class cCurrenciesFiller {
    public Spinner spinner;
    public Context context;
    /**
     * Currency code to preselect in Bind; a null, empty or unknown code selects position 0.
     */
    public String selectedCode;

    public iSpinnerCallback callback;
    /**
     * Backing list for the adapter and for findCurrency. FillCurrencySpinner clears and refills it
     * in place.
     */
    public ArrayList<Currency> currencies = new ArrayList<>();

    public interface iSpinnerCallback {
        void onValueSelected(String value);
    }

    public cCurrenciesFiller(Context context, Spinner spinner, String selectedCode, iSpinnerCallback callback) {
        this.spinner = spinner;
        this.context = context;
        this.selectedCode = selectedCode;
        this.callback = callback;
    }

    /**
     * The list is filled first, because the adapter and findCurrency both read it.
     */
    public void Bind() {


        FillCurrencySpinner();

        ArrayAdapter<Currency> adapter=new ArrayAdapter<Currency>(cMainObject.INSTANCE.getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                currencies);
        spinner.setAdapter(adapter);

        if (pBasics.isNotNullAndEmpty(selectedCode)) {
            Currency selectedCurrency = findCurrency(selectedCode);
            // getPosition finds the entry through Currency.equals; findCurrency returns the list's
            // own instance, so the position matches.
            if (selectedCurrency!=null) spinner.setSelection(adapter.getPosition(selectedCurrency));
            else spinner.setSelection(0);
        }else spinner.setSelection(0);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Currency currency = (Currency) adapterView.getSelectedItem();
                if (callback!=null) callback.onValueSelected(currency.getCode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reads the asset as UTF-8 text, parses it and rebuilds currencies from each value.
     */
    public ArrayList<Currency> FillCurrencySpinner() {

        InputStream is = null;
        try {
            is = cMainObject.INSTANCE.getContext().getAssets().open("currencies_full.json");

        } catch (IOException ex) {
        }
        // Lines are concatenated without separators; JSON needs no line breaks.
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
            Gson gson = new GsonBuilder()
                    .create();
            // Cleared only after the whole text parses, so a malformed asset leaves the earlier
            // list untouched.
            currencies.clear();
            Iterator keysToCopyIterator = json_data.keys();
            while(keysToCopyIterator.hasNext()) {
                String key = (String) keysToCopyIterator.next();
                // Each value is read as a JSONObject and turned back into text for Gson. Gson
                // fills code and name from the properties with those names and ignores any others.
                Currency currency = gson.fromJson(new JSONObject(json_data.getString(key)).toString(), Currency.class);

                currencies.add(currency);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Returns the same list instance held in currencies, not a copy.
        return currencies;

    }

    /**
     * Linear search comparing codes with pBasics.isEquals; returns null when no entry matches.
     */
    public final Currency findCurrency(String currencyCode) {
        for (Currency currency : currencies) {
            if (pBasics.isEquals(currency.getCode(),currencyCode)) return currency;
        }
        return null;
    }

    /**
     * Spinner entry; toString returns the name, so the adapter displays names while callers
     * receive codes.
     */
    public class Currency{
        private String code;
        private String name;

        /**
         * Equal when both name and code match; used by getPosition in Bind.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof Currency) {
                Currency p = (Currency) o;
                return (p.getName().equals(getName()) && p.getCode()==getCode());
            }
            return false;
        }



        public Currency(String code, String name) {
            this.code = code;
            this.name = name;

        }
        public String getCode() {
            return code;
        }
        public void setCode(String value) {
            this.code = value;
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
