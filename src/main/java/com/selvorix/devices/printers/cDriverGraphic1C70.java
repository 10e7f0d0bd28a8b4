/*
 * Graphic driver whose image commands come as bracket pairs. The define and print-defined calls
 * open a raw-printing block, and the following image or mode call closes it, so the pairs must be
 * emitted in that order to stay balanced.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pPrinterCommon;

public class cDriverGraphic1C70 extends cDriverGraphicEscP2 {

    @Override
    public byte[] commandDefineImage() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{});
    }

    @Override
    public byte[] commandDefineImage_Image(byte[] rawImage) {
        return pBasics.concat(rawImage,getRawPrintingEndTag());
    }

    @Override
    public byte[] commandPrintImage(Bitmap rawImage) {
        return pBasics.concat(new byte[0],getRawPrintingEndTag());
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{});
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType printMode) {
        int mode=0;
        // Maps the print mode to a single byte from 0 to 3; DoubleDouble gives 3, and any other
        // mode, including Normal, falls to 0.
        switch (printMode) {
            case DoubleWidth: mode=1; break;
            case DoubleHeight: mode=2; break;
            case DoubleDouble: mode=3; break;
            default: mode=0; break;
        }
        return pBasics.concat(new byte[] {((byte)mode)},getRawPrintingEndTag());
    }

    @Override
    public byte[] commandResetImageDefined() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{},getRawPrintingEndTag());
    }
}
