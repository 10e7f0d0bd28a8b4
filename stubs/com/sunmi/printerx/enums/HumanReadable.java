// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.enums;

/** Where a bar code's text is printed. */
public enum HumanReadable {
    HIDE, POS_ONE, POS_TWO, POS_THREE
}
