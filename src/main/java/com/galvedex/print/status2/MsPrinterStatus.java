/*
 * Reports status for one printer family without querying the device: getPrinterStatus ignores its
 * UsbPrinter and returns the connect state held by the PrinterManager singleton. The rest of the
 * class maps raw status bytes and codes to small integers and builds three-byte status commands.
 * Only mapBitsLow and mapStatusByte are public, and nothing in the class calls the private
 * helpers.
 */
package com.galvedex.print.status2;

import android.os.Build;

import com.galvedex.print.bitmap.PrinterManager;
import com.galvedex.print.usb.UsbPrinter;

public class MsPrinterStatus implements PrinterStater {
    public static final String MODEL_NAME = "MsPrinter";


    @Override
    public int getPrinterStatus(UsbPrinter usbPrinter) {

        String modelName = Build.MODEL;
        return PrinterManager.getInstance().getConnectState();
    }

    private int mapStatusBits(byte statusCode) {
        // Either bit 0x04 or all of 0x56 gives 3; only after both fail does 0x72 give 7.
        if ((statusCode & 0x04) == 0x04 || (statusCode & 0x56) == 0x56) {
            return 3;
        }
        if ((statusCode & 0x72) == 0x72) {
            return 7;
        }
        return 0;
    }

    private int mapStatusCode(int statusCode) {
        switch (statusCode) {
            case 0: return 0;
            case 1: return 1;
            case 3: return 3;
            case 7: return 7;
            case 8: return 8;
            // Only 0, 1, 3, 7 and 8 pass through, and everything else becomes 99.
            default: return 99;
        }
    }

    private byte[] statusCommand1() {
        return new byte[]{0x10, 0x04, 0x1};
    }

    private byte[] statusCommand2() {
        return new byte[]{0x10, 0x04, 0x2};
    }

    private int mapBitsHigh(byte high) {
        if ((high & 0x08) == 0x08) {
            return 4;
        } else if ((high & 0x40) == 0x40) {
            return 5;
        } else if ((high & 0x20) == 0x20) {
            return 6;
        }

        return 0;
    }

    public final int mapBitsLow(byte low) {
        if ((low & 0x60) == 0x60) {
            return 7;
        } else if ((low & 0xc) == 0xc) {
            return 8;
        }

        return 0;
    }

    // Maps one raw status byte to a status code; the paper bits are checked first
    public final int mapStatusByte(byte statusCode) {
        int paperBits = statusCode & 0x56;
        if (paperBits == 0x56) {
            return 3;
        }
        // Bit 0x04, or every bit of 0x91 or of 0x76, sends the byte to the final return 3. The
        // nested checks then run in order, so 0x28 gives 4, 0x60 gives 7 and 0x20 gives 6.
        if ((statusCode & 0x04) != 0x04 && paperBits != 0x56 && (statusCode & 0x91) != 0x91 && (statusCode & 0x76) != 0x76) {
            if ((statusCode & 0x08) == 0x08) {
                return 4;
            }
            if ((statusCode & 0x60) != 0x60 && (statusCode & 0x72) != 0x72) {
                if ((statusCode & 0x40) != 0x40 && (statusCode & 0x52) != 0x52) {
                    if ((statusCode & 0x16) == 0x16) {
                        return 0;
                    }
                    if ((statusCode & 0x20) == 0x20) {
                        return 6;
                    }
                    if ((statusCode & 0x0c) == 0x0c) {
                        return 8;
                    }
                    return 0;
                }
                return 5;
            }
            return 7;
        }
        return 3;
    }

    private int mapBitThree(byte three){
       // All three bits of 0x16 are needed for 0, and any other byte gives 2.
       if((three & 0x16) == 0x16){
           return 0;
       }

       return  2;
    }

    private byte[] statusCommand3() {
        return new byte[]{0x10, 0x04, 0x03};
    }


    private byte[] statusCommand4() {
        return new byte[]{0x10, 0x04, 0x04};
    }
}
