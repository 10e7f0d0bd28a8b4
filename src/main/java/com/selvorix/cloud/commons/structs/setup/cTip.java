/*
 * Plain data holder for tip settings: status, payment method, a minimum guest count, a notice
 * percent, five suggested values, per-key header texts, and the assignment and calculation
 * options.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cTip {
    public String idCompany;

    public String status;
    public String idPaymentMethod;
    public int minGuest;
    public double noticePercent;
    public String mode;
    public double suggestion1;
    public double suggestion2;
    public double suggestion3;
    public double suggestion4;
    public double suggestion5;
    public String printSuggested;
    public LinkedTreeMap<String, String> suggestedHeaderMulti;
    public String assignment;
    public String calculationMode;
    public String calculationTicket;
    public double percent;
}
