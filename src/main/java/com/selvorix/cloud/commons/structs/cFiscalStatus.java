/*
 * Reports store fiscal code and emitter presence, the gateway kind, a test flag and a folio count.
 */
package com.selvorix.cloud.commons.structs;

public class cFiscalStatus {
    public boolean hasStoreFiscalCode;
    public String storeFiscalCode;
    public String storeIdRegion;
    public boolean hasStoreEmitterFiscal;
    public String emitterFiscalId;
    public String fiscalGatewayKind;
    public boolean isFiscalGatewayTest;
    public int folios;
}
