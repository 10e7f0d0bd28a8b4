package com.selvorix.base.components.viewlib;

/**
 * Bit-image command (ESC *) of the view engine: the image bytes (mode and width first, as
 * ImageRasterHelper builds them) are its required parameter.
 */
public class RasterBase extends CommandView {
    /**
     * ESC * prefix. The image bytes passed to the constructor follow it.
     */
    public byte[] commandBytes = new byte[]{(byte) 0x1B, (byte) 0x2A};

    public RasterBase(byte[] image) {
        setNeedParam(Boolean.TRUE);
        setCommand(this.commandBytes);
        setParams(image);
    }
}
