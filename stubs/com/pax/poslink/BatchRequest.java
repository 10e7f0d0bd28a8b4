// Stand-in for the PAX POSLink SDK (not served here): only the members the POS calls.
package com.pax.poslink;

/** A batch command for the terminal (TransType 1: close the batch). */
public class BatchRequest {
    public int TransType;
}
