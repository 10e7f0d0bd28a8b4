// Stand-in for the Pelribex printer SDK (com.pelribex, partly present here): only the members the SDK code calls.
package com.pelribex.hardware.serial;

/** Parity of a serial frame. */
public enum SerialPortParity {
    None, Odd, Even, Mark, Space
}
