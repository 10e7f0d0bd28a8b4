package com.selvorix.base.components.printerlib;

import com.selvorix.base.common.pEnum.PrinterModelEnum;

/**
 * Bit-image command (ESC *): the image bytes, mode and width first as ImageRasterHelper builds
 * them, are its required parameter.
 */
public class CommandRasterImage extends CommandPrinter {
    /**
     * ESC * prefix. The image bytes set by setParams follow it.
     */
    public byte[] commandBytes = new byte[]{(byte) 0x1B, (byte) 0x2A};

    public CommandRasterImage(PrinterModelEnum PrinterModel, byte[] image) {
        super(PrinterModel);
        // Marks the image bytes as a required parameter of the command.
        setNeedParam(Boolean.valueOf(true));
        setCommand(this.commandBytes);
        setParams(image);
    }
}
