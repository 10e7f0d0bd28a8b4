/*
 * Reads the printer's status in one round trip: after resetBuffer it sends four three-byte queries
 * in a single 12-byte write and reads four reply bytes. parseStatusBits folds those bytes into a
 * flag set, toStatusCode picks one code from the flags by a fixed priority, and mapCode converts
 * that into the value returned. A failed send or read returns -1 before any parsing.
 */
package com.galvedex.print.status2;

import com.galvedex.print.usb.UsbPrinter;

public class YkPrinterStatus implements PrinterStater {
    public static final String MODEL_NAME = "xgh_YkPrinter";

    @Override
    public int getPrinterStatus(UsbPrinter usbPrinter) {
        usbPrinter.resetBuffer();

        byte[] buffer = new byte[4];

        // 一次发送四条状态查询指令
        if (usbPrinter.sendData(new byte[]{0x10, 0x04, 0x1, 0x10, 0x04, 0x2, 0x10, 0x04, 0x3, 0x10, 0x04, 0x4}, 12) < 0) {
            return -1;
        }

        // A short read leaves the rest of the zeroed buffer at 0, which adds no flags.
        if (usbPrinter.readData(buffer, 4, 10000) < 0) {
            return -1;
        }

        int nPrinterStatusBits;
        try {
            nPrinterStatusBits = parseStatusBits(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            nPrinterStatusBits = 0;
        }

        return mapCode(toStatusCode(nPrinterStatusBits));
    }

    private int mapCode(int code) {
        switch (code) {
            case 3:
                return 7;
            case 2:
                return 8;
            case 1:
                return 1;
            case 5:
                return 3;
            case 0:
                return 0;
            // Codes 4 and 6 to 10 from toStatusCode all land here as 99.
            default:
                return 99;
        }
    }

    // 将四个状态字节中的状态位合并为一个标志集合
    public int parseStatusBits(byte[] data) {
        int ret = 0;
        byte nLOW;
        byte nMID;
        byte nHIGN;
        byte nXD;

        nLOW = data[0];
        nMID = data[1];
        nHIGN = data[2];
        nXD = data[3];

        // Each byte is skipped whole when it equals one of its two listed values; otherwise each
        // tested bit sets its own flag.
        if (nLOW != 0x16 && nLOW != 0x08) {

            if ((nLOW & (byte) (0x08)) > 0)
                ret |= 0x01;
            if ((nLOW & (byte) (0x40)) > 0)
                ret |= 0x02;
        }

        if (nMID != 0x12 && nMID != 0x00) {
            if ((nMID & (byte) (0x40)) > 0)
                ret |= 0x04;
            if ((nMID & (byte) (0x20)) > 0)
                ret |= 0x08;
            if ((nMID & (byte) (0x08)) > 0)
                ret |= 0x10;
            if ((nMID & (byte) (0x04)) > 0)
                ret |= 0x20;
        }

        if (nHIGN != 0x12 && nHIGN != 0x00) {
            if ((nHIGN & (byte) (0x40)) > 0)
                ret |= 0x40;
            if ((nHIGN & (byte) (0x20)) > 0)
                ret |= 0x80;
            if ((nHIGN & (byte) (0x04)) > 0)
                ret |= 0x100;
        }

        if (nXD != 0 && nXD != 0x12) {
            // Only one of the two XD flags can be set, and 0x60 takes precedence.
            if ((nXD & 0x60) > 0) {
                ret |= 0x400;
            } else if ((nXD & 0x0c) > 0) {
                ret |= 0x200;
            }
        }

        return ret;
    }

    /**
     * Earlier checks win: a MID byte of 0x24 gives flags 0x28, which stop at the 0x8 check with 3,
     * and mapCode then returns 7.
     */
    public static int toStatusCode(int nStatus) {
        if (nStatus == 0xFFFFFFFF)
            return 1;

        if ((nStatus & 0x200) > 0)
            return 2;

        if ((nStatus & 0x400) > 0)
            return 3;

        if ((nStatus & 0x8) > 0)
            return 3;

        if ((nStatus & 0x04) > 0)
            return 4;

        if ((nStatus & 0x20) > 0)
            return 5;

        if ((nStatus & 0x01) > 0)
            return 6;

        if ((nStatus & 0x02) > 0)
            return 7;

        if ((nStatus & 0x10) > 0)
            return 7;

        if ((nStatus & 0x100) > 0)
            return 8;

        if ((nStatus & 0x40) > 0)
            return 9;

        if ((nStatus & 0x80) > 0)
            return 10;

        return 0;
    }
}
