/*
 * A plain holder of public fields with no behaviour of its own: text codes, names and groups, plus
 * double amounts. @Keep tells Android code shrinking not to remove or rename the class, so its
 * field names stay as written.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

/**
 * One tm_Impuestos row as the server sends it (server.data.Taxes) and the terminals store it
 * (DownloadTaxes).
 */
@Keep
@SuppressWarnings("unused")
public class Tax {
    public String code;
    public String id;
    public String tName;
    public String kind;
    public double lineal;
    public String calculation;
    public double byTax;
    public double bySurcharge;
    public double byFicheRep;
    public String group1;
    public String group2;
    public String group3;
    public String group4;
    public String group5;
    public String group6;
    public String group7;
    public String group8;
    public String group9;
    public String group10;
    public String baseAccountingCode;
    public String amountAccountingCode;
}
