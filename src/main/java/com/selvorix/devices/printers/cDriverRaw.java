package com.selvorix.devices.printers;

/**
 * ESC/POS driver for printers fed raw by their own SDK: text and commands as in cDriverEscP2, but images travel
 * as bitmaps to be printed on the spot, never stored on the printer.
 */
public class cDriverRaw extends cDriverEscP2 {

    /**
     * Nothing is stored on the printer, so an image has to be sent again each time it prints.
     */
    @Override
    public boolean supportsImageStorage() {
        return false;
    }

    @Override
    public boolean imageAsBitmap() {
        return true;
    }
}
