// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.enums;

/** Customer display control commands. */
public enum Command {
    INIT, WAKE, SLEEP, CLEAR
}
