/*
 * Describes tip settings: mode, calculation and assignment strings, a payment method id, a minimum
 * guest count, percent values and a suggested header per key.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

import com.google.gson.internal.LinkedTreeMap;

@Keep
@SuppressWarnings("unused")
public class Tip {
    public String mode;
    public String calculationTicket;
    public String assignment;
    public String idPaymentMethod;
    public String status;
    public int minGuest;
    public double percent;
    public String calculationMode;

    public String printSuggested;
    public LinkedTreeMap<String, String> suggestedHeaderMulti;
    public double noticePercent;
    /**
     * There are five fixed suggestion slots, so a sixth would need a new field.
     */
    public double suggestion1;
    public double suggestion2;
    public double suggestion3;
    public double suggestion4;
    public double suggestion5;

}
