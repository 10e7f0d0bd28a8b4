/*
 * Payment method setup record: value is its only numeric field and summarizes its only boolean.
 * Settings such as openDrawer, print and rounding are strings.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.google.gson.internal.LinkedTreeMap;

public class cPaymentMethod {
    public String id;
    public String idCompany;
    public String code;
    public String pName;
    public LinkedTreeMap<String, String> nameMulti;
    public String color;
    public String position;
    public String status;
    public String kind;
    public String openDrawer;
    public boolean summarizes;
    public String thumbnail;
    public String url;
    public String print;
    public String accountingCode;
    public String rounding;
    public double value;
}
