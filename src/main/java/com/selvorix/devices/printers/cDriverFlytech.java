/*
 * Subclasses the parent driver so that text passes through unchanged and character-table selection
 * yields no bytes.
 */
package com.selvorix.devices.printers;

public class cDriverFlytech extends cDriverEscP2 {

    @Override
    public String adjustText(String value) {
        return value;
    }

    @Override
    public byte[] commandSetTable(int value) {

        super.commandSetTable(value);
       return new byte[]{};
    }
}
