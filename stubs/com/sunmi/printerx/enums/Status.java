// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.enums;

/** Printer states. */
public enum Status {
    READY, ERR_PAPER_OUT, ERR_PAPER_JAM, ERR_COVER, ERR_COVER_INCOMPLETE, OFFLINE
}
