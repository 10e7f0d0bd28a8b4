/*
 * Holds a fiscal serial and number together with a payment date-time string.
 */
package com.selvorix.cloud.commons.structs;

public class cCheckInvoiceNumber {
    public String fiscalSerial;
    public int fiscalNumber;
    public String paymentDateTime;
}
