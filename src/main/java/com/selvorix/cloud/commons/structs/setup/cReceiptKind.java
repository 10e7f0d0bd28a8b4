/*
 * Plain data holder for a receipt kind: company-scoped id, code and name, string flags for status,
 * client and amount handling, per-key texts in textMulti, minimum and forced amounts, and series
 * settings.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cReceiptKind {
    public String id;
    public String idCompany;

    public String code;
    public String tName;
    public String status;
    public String kind;
    public String forceClient;
    public String allowClient;
    public String affectAmount;
    public String affectMinimum;
    public LinkedTreeMap<String,String> textMulti;
    public double amountMinimum;
    public String series;
    public String destinationDocumentKind;
    public String amendSeries;
    public double forceAmount;
}
