// Stand-in for the PAX POSLink SDK (not served here): only the members the POS calls.
package com.pax.poslink;

/**
 * The terminal's answer to a payment command: ResultCode "000000" approved, "000100" declined; ApprovedAmount in
 * cents; ExtData holds further tags as XML elements.
 */
public class PaymentResponse {
    public String ResultCode = "";
    public String ResultTxt = "";
    public String ApprovedAmount = "";
    public String AuthCode = "";
    public String RefNum = "";
    public String BogusAccountNum = "";
    public String CardType = "";
    public String ExtData = "";
}
