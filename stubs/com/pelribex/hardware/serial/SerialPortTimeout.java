// Stand-in for the Pelribex printer SDK (com.pelribex, partly present here): only the members the SDK code calls.
package com.pelribex.hardware.serial;

/** The read and write time-outs of a serial port, in milliseconds. */
public class SerialPortTimeout {
    public int read_timeout_constant;
    public int write_timeout_constant;

    public SerialPortTimeout() {
    }

    public SerialPortTimeout(int readTimeout, int writeTimeout) {
        this.read_timeout_constant = readTimeout;
        this.write_timeout_constant = writeTimeout;
    }
}
