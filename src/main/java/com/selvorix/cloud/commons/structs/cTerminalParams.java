/*
 * Holds terminal-level settings as strings whose field names serve directly as the parameter keys.
 * All fields start as null, and the code never parses or checks any value, so consumers must
 * interpret them.
 */
package com.selvorix.cloud.commons.structs;

public class cTerminalParams {
    public String ALLOWTWOPRINTERS;
    public String DALLASBEHAVIOR;
    public String PRINTTAX;
    public String KEYBOARDKEYSIZE;
    public String KEYBOARDDOCKEYSIZE;
    public String PRINTTARIFF;
    public String KEYBOARDSIZE;
    public String KITCHENORDERLENGTH;
    public String SHOWTICKETIMAGES;
    public String GRIDPRODUCTSCOLUMNS;
    public String SHOWPRODUCTIMAGES;
    public String SHOWPRODUCTDOCIMAGES;
    public String NAMEDTENDEREDRECEIPT;
    public String FIELDTENDEREDRECEIPT;
    public String FORCEEMAIL;
    public String PROFORMA_FOOTER;
    public String PRINTTIPSMANUAL;
    public String TENDERENABLED;
    public String ASKFORTARIFF;
    public String GRIDPRODUCTSROWS;
    public String GRIDPRODUCTSDOCROWS;
    public String GRIDPRODUCTSDOCCOLUM;
    public String LEGACYKITCHEN;
    public String SHOWLASTRECEIPTPAYMENT;
}
