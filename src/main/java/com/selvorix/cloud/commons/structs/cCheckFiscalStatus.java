/*
 * Reports a store's fiscal setup. It gives the fiscal kind, variant and name, and the activation
 * date. It has flags with expiration strings for the two fiscal services, and certificate validity
 * with issuer, common name, serial number and expiration.
 */
package com.selvorix.cloud.commons.structs;

public class cCheckFiscalStatus {
    public String storeId;
    public String nif;
    public String kind;
    public String fiscalKind;
    public String fiscalVariant;
    public String fiscalName;
    public String activationDate;
    public boolean hasFiscalEmitter;
    public boolean hasSCFiscalActive;
    public String scFiscalExpiration;
    public boolean hasSSFiscalActive;
    public String ssFiscalExpiration;
    public boolean hasValidCert;
    public String issuerCert;
    public String commonNameCert;
    public String serialNumberCert;
    public String expirationCert;
}
