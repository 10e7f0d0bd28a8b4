// Stand-in for the Pelribex printer SDK (com.pelribex, partly present here): only the members the SDK code calls.
package com.pelribex.hardware.serial;

/** Flow control of a serial line. */
public enum SerialPortFlowControl {
    None, Software, Hardware
}
