/*
 * Result holder: success flag, error message and QR, hash, pdf417 and Pila strings.
 */
package com.selvorix.pos.fiscalization.signatures.peru.data;

public class cPeruDataExchangeResponse {
    public boolean Exito;
    public String MensajeError;
    public String CodigoQr;
    public String CodigoHash;
    public String pdf417;
    public String Pila;
}
