/*
 * Builds a FiscalBox implementation chosen by an enterprise code, and offers static lookup tables
 * that narrow the choice from country to model to enterprise, plus per-model printer settings. The
 * constructor stores country, model and enterprise, then creates the matching box. A country code
 * from getCountryList feeds getModelList, and both codes feed getEnterpriseList. getModelList and
 * getEnterpriseList return null, not an empty list, for unsupported input.
 */
package com.selvorix.pos.fiscalization;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.selvorix.pos.fiscalization.common.PairListAppender;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.fiscalization.common.PrinterConfig;
import com.selvorix.pos.fiscalization.fiscalBox.FiscalBox;
import com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxBelgium;
import com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxBematech;
import com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxHka;
import com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxVenezuela;
import com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxVmax;

import java.util.ArrayList;

public class Fiscal
{
    public static final String TAG = "Fiscal";
    public static boolean isDebuging = false;

    public String country;
    public String enterprise;
    public String model;

    /**
     * Null when the constructor received an enterprise code it does not match; setFiscalBox can
     * replace it.
     */
    public FiscalBox fiscalBox;

    public Fiscal(Context context, String country, String model, String enterprise)
    {
        this.country = country;
        this.model = model;
        this.enterprise = enterprise;

        // Codes match exactly and case-sensitively, so "hka" falls to default and leaves fiscalBox
        // null, logging only when extended logging is on. A null enterprise makes the string
        // switch throw NullPointerException.
        switch (enterprise)
        {
            case "BEMATECH":
                this.fiscalBox = new FiscalBoxBematech(context, country);
                break;
            case "HKA":
                this.fiscalBox = new FiscalBoxHka(context, country);
                break;
            case "VMAX":
                this.fiscalBox = new FiscalBoxVmax(context, country);
                break;
            case "BELGIUM":
                this.fiscalBox = new FiscalBoxBelgium(context, country);
                break;
            case "VENEZUELA":
                // Unlike the other branches, this box receives an empty string instead of the
                // country argument.
                this.fiscalBox = new FiscalBoxVenezuela(context,"");
                break;

            default:
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, "Enterprise kind is wrong");
        }
    }

    public String getCountry()
    {
        return this.country;
    }

    public String getEnterprise()
    {
        return this.enterprise;
    }

    public FiscalBox getFiscalBox()
    {
        return this.fiscalBox;
    }

    public String getModel()
    {
        return this.model;
    }

    /**
     * Este método nos devuelve el listado de países que podemos usar en las cajas fiscales.
     * @return ArrayList<Pair<String,String>>
     */
    public static ArrayList<Pair<String, String>> getCountryList()
    {
        ArrayList<Pair<String,String>> poList = new ArrayList<>();

        // BE and DO are added as direct Pairs, PA through PairListAppender.
        poList.add(new Pair("BE", "Belgium"));
        poList.add(new Pair("DO", "Dominic Republic"));
        PairListAppender.append("PA", "Panama", poList);
        return poList;
    }

    /**
     * Este método nos devuelve el listado de fabricantes de cajas fiscales soportadas para cada país
     * @param country
     * @return ArrayList<Pair<String,String>>
     */
    public static ArrayList<Pair<String, String>> getEnterpriseList(String country, String model)
    {
        ArrayList<Pair<String, String>> poList = new ArrayList<>();

        // Each supported country and model pair returns at once with its enterprise, e.g. ("PA",
        // "CDS500") gives VMAX. An unmatched model breaks out of the inner switch and then the
        // outer case, falling through to return null.
        switch (country)
        {
            // DT230 maps to HKA both here and under PA.
            case "DO":

                switch (model)
                {
                    case "DT230":
                        PairListAppender.append("HKA", "HKA", poList);
                        return poList;
                }
                break;

            case "BE":

                switch (model)
                {
                    case "FDM":
                        PairListAppender.append("BELGIUM", "BELGIUM", poList);
                        return poList;
                }
                break;

            case "PA":

                switch (model)
                {
                    case "DT230":
                        PairListAppender.append("HKA", "HKA", poList);
                        return poList;
                    case "CDS500":
                        PairListAppender.append("VMAX", "VMAX", poList);
                        return poList;
                    case "MP-4000":
                        PairListAppender.append("BEMATECH", "BEMATECH", poList);
                        return poList;
                }
                break;

            default:
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, "Country kind is wrong");
                break;
        }

        // Reached for unknown countries and for known countries whose model has no case, e.g.
        // ("BE", "DT230").
        return null;
    }

    /**
     * Este método nos devuelve el listado de cajas fiscales que podemos usar para cada país.
     * @param country
     * @return ArrayList<Pair<String,String>>
     */
    public static ArrayList<Pair<String, String>> getModelList(String country)
    {
        // A new list is built on every call.
        ArrayList<Pair<String, String>> poList = new ArrayList<>();

        switch (country)
        {
            case "DO":
                PairListAppender.append("DT230", "Tally DT-230", poList);
                return poList;

            case "BE":
                PairListAppender.append("FDM", "FDM", poList);
                return poList;

            case "PA":
                // These codes are the same model keys that getEnterpriseList and getPrinterConfig
                // look up.
                poList.add(new Pair("CDS500", "Citizen CD-S500"));
                poList.add(new Pair("MP-4000", "MP-4000 TH FI"));
                return poList;

            default:
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, "Country kind is wrong");
                break;
        }

        // Unknown country codes end here; a null country throws from the switch instead.
        return null;
    }

    /**
     * Entries are keyed by the model codes from getModelList; FDM has no entry.
     */
    public static ArrayList<Pair<String, PrinterConfig>> getPrinterConfig()
    {
        ArrayList<Pair<String,PrinterConfig>> poList = new ArrayList<>();
        // DT230 differs from the other two models only in the third PrinterConfig argument.
        poList.add(new Pair("DT230", new PrinterConfig(9600,8,2,1)));
        poList.add(new Pair("CDS500", new PrinterConfig(9600,8,0,1)));
        poList.add(new Pair("MP-4000", new PrinterConfig(9600,8,0,1)));
        return poList;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }

    /**
     * Changes only the stored code; fiscalBox is not rebuilt, so it keeps the box created from the
     * earlier enterprise. setCountry and setModel likewise leave it untouched.
     */
    public void setEnterprise(String enterprise)
    {
        this.enterprise = enterprise;
    }

    public void setFiscalBox(FiscalBox fiscalBox)
    {
        this.fiscalBox = fiscalBox;
    }

    public void setModel(String model)
    {
        this.model = model;
    }
}
