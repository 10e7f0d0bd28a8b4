/*
 * Holds a status query for one printer model, plus helpers that turn codes and status bytes into
 * small integers. getPrinterStatus writes statusCommand2, blocks the calling thread for one
 * second, and returns -1 on both paths. The other commands and the map helpers are not called
 * within this class.
 */
package com.galvedex.print.status2;

import android.os.SystemClock;

import com.galvedex.print.usb.UsbPrinter;

public class Ms1PrinterStatus implements PrinterStater {
    public static final String MODEL_NAME = "MS1Printer";

    @Override
    public int getPrinterStatus(UsbPrinter usbPrinter) {


        if (usbPrinter.writeData(statusCommand2(), 3) < 0) {
            return -1;
        }

        SystemClock.sleep(1000);

        // no response is read, the status stays unknown
        return  -1;
    }

    public final byte[] statusCommand1() {
        return new byte[]{0x10, 0x04, 0x1};
    }

    public final byte[] statusCommand2() {
        return new byte[]{0x10, 0x04, 0x2};
    }

    public final byte[] statusCommand3() {
        return new byte[]{0x10, 0x04, 0x3};
    }

    public final byte[] statusCommand4() {
        return new byte[]{0x10, 0x04, 0x4};
    }

    /**
     * Only 22 and 18 change, to 99 and 0; every other code, listed or not, comes back as is.
     */
    public final int mapStatusCode(int statusCode) {
        switch (statusCode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 3:
                return 3;
            case 22:
                return 99;
            case 18:
                return 0;
            case 2:
                return 2;
        }

        return statusCode;
    }
    /**
     * The bits are checked in order, so a byte with both 0x08 and 0x40 set gives 4.
     */
    public final int mapBitsHigh(byte high) {
        if ((high & 8) == 8) {
            return 4;
        } else if ((high & 64) == 64) {
            return 5;
        } else if ((high & 32) == 32) {
            return 6;
        }
        return 0;
    }

    public final int mapBitThree(byte bit) {
        if ((bit & 4) == 4) {
            return 3;
        }
        return 0;
    }

    /**
     * Both bits of a pair must be set: 0x40 alone gives 0, while 0x60 gives 7.
     */
    public final int mapBitsLow(byte low) {
        if ((low & 0x60) == 0x60) {
            return 7;
        } else if ((low & 0xC) == 0xC) {
            return 8;
        }
        return 0;
    }
}
