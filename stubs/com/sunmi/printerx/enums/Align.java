// Stand-in for the Sunmi printerx SDK (com.sunmi.printerx, not served here): only the members the POS calls.
package com.sunmi.printerx.enums;

public enum Align {
    DEFAULT, LEFT, CENTER, RIGHT
}
