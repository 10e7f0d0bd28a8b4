/*
 * Describes a receipt kind with its series, client settings, amount thresholds and textMulti,
 * which holds texts per key in a LinkedTreeMap.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class ReceiptKind {
    public String id;
    public String code;
    public String tName;
    public String series;
    public String allowClient;
    public String forceClient;
    public String status;
    public String kind;
    public String affectAmount;
    public String affectMinimum;
    public String destinationDocumentKind;
    public String amendSeries;
    /**
     * amountMinimum and forceAmount are doubles, while the related affect settings are strings.
     */
    public double amountMinimum;
    public double forceAmount;
    public LinkedTreeMap<String, String> textMulti;
}
