package com.selvorix.cloud.commons.structs.setup;

/**
 * One tax of a company as the cloud sends and takes it (a tm_Impuestos row: cDownloadTaxes, cUploadTaxes);
 * rates are doubles, the ten group fields strings.
 */
public class cTax {
    public String id;
    public String idCompany;

    public String code;
    public String tName;
    public String kind;
    /**
     * A rate that is never set stays 0, not null, so an absent rate can't be told apart from a
     * zero rate.
     */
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
