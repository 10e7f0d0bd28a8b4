// Stand-in for the Pelribex printer SDK (com.pelribex, partly present here): only the members the SDK code calls.
package com.pelribex.hardware.serial;

/** Data bits of a serial frame. */
public enum SerialPortByteSize {
    FiveBits(5), SixBits(6), SevenBits(7), EightBits(8);

    private final int bits;

    SerialPortByteSize(int bits) {
        this.bits = bits;
    }

    public int getValue() {
        return bits;
    }
}
