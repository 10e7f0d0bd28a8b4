package com.selvorix.pos.fiscalization.common;

/**
 * Serial line settings of a fiscal printer model: speed, data bits, parity (0 none, 1 odd, 2 even) and stop bits.
 */
public class PrinterConfig {
    public final int baudRate;
    public final int dataBits;
    public final int parity;
    public final int stopBits;

    /**
     * Values are stored as given, with no range check; parity must use the 0/1/2 coding described
     * above.
     */
    public PrinterConfig(int baudRate, int dataBits, int parity, int stopBits) {
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
    }
}
