// Stand-in for the Pelribex printer SDK (com.pelribex, partly present here): only the members the SDK code calls.
package com.pelribex.hardware.serial;

/** Stop bits of a serial frame. */
public enum SerialPortStopBits {
    One, OnePointFive, Two
}
