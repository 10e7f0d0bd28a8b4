// Stand-in for the PAX POSLink SDK (not served here): only the members the POS calls.
package com.pax.poslink;

/** A payment command for the terminal. Amount is the sum with two decimals and a dot ("12.50"). */
public class PaymentRequest {
    public int TenderType;
    public int TransType;
    public String Amount = "";
    public String OrigRefNum = "";
    public String ECRRefNum = "";
    public String AuthCode = "";
}
