/*
 * Encodes output for a printer that receives images as column bit bands. getProcessedImage walks a
 * command stream through cRasterizeCommands, copies plain byte chunks straight to the output and
 * hands each bitmap to ConvertBitmapInternalESCPOS. The image-storage commands are framed by the
 * inherited raw-printing tags. The define and print-defined calls open a block that the next image
 * or mode call closes.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;

public class cDriverGraphicAltGraph extends cDriverGraphicGeneric {
    /**
     * Output starts with the width as two little-endian bytes; for example, width 300 gives 0x2C
     * then 0x01. Rows are then sent in bands of 24. For each column, three bytes each cover 8
     * rows, with the top row in the most significant bit, and a byte 10 ends each band. A height
     * of 50 gives bands at offsets 0, 24 and 48, and rows past 49 are left as white bits.
     */
    public static byte[] ConvertBitmapInternalESCPOS(Bitmap bitmap, Boolean doCentering, Boolean useWidth) {

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        outStream.write((byte) (bitmap.getWidth() & 0xFF));
        outStream.write((byte) ((bitmap.getWidth() & 0xFF00) >> 8));

        int offset = 0;
        while (offset < bitmap.getHeight()) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                for (int k = 0; k < 3; ++k) {
                    byte slice = 0;
                    for (int b = 0; b < 8; ++b) {
                        // Since offset is a multiple of 24, this equals offset + 8k + b, the row
                        // for bit b of slice k in the band.
                        int y = (((offset / 8) + k) * 8) + b;
                        boolean v = false;

                        int width = bitmap.getWidth();

                        if (y < bitmap.getHeight()) {
                            // A pixel prints as a dot when any channel is below 128; only pixels
                            // with red, green and blue all at least 128 stay blank.
                            if (!RGBGreatEgual(bitmap.getPixel(x, y), 128, 128, 128)) {
                                v = true;
                            }
                        }
                        if (v) {
                            slice |= (byte) (1 << (7 - b));
                        }
                    }
                    outStream.write(slice);
                }
            }
            offset += 24;
            outStream.write(10);
        }

        return outStream.toByteArray();
    }


    /**
     * True only when all three channels meet or exceed their thresholds; alpha is ignored.
     */
    public static Boolean RGBGreatEgual(int mPixel, int red, int green, int blue) {
        return ((Color.red(mPixel) >= red) && (Color.green(mPixel) >= green) && ((Color.blue(mPixel) >= blue)));
    }

    @Override
    public boolean ownBitmapProcess() {
        return false;
    }

    @Override
    public boolean imageAsBitmap() {
        return false;
    }

    @Override
    public byte[] getProcessedImage(byte[] image,int width) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Built on each call from the dots width and the stored paper width, then drained until
        // isEnded reports true; null results are skipped.
        cRasterizeCommands rc=new cRasterizeCommands(width,mPrinterWidth);
        rc.setCommandToProcess(image);
        while (rc.isEnded()==false) {
            Object nextCommand=rc.processNextCommandGeneric();
            if (nextCommand!=null) {
                if (nextCommand instanceof byte[]) {
                    stream.write((byte[]) nextCommand,0,((byte[])nextCommand).length);
                } else if (nextCommand instanceof Bitmap) {
                    Bitmap bitmap=(Bitmap)nextCommand;
                    byte[] encodedimage=ConvertBitmapInternalESCPOS(bitmap,true,false);
                    if (encodedimage!=null) {
                        stream.write(new byte[]{},0,3);
                        stream.write(encodedimage,0,encodedimage.length);
                    }
                    bitmap.recycle();
                }
            }
        }
        return stream.toByteArray();
    }

    @Override
    public byte[] commandDefineImage() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{});
    }

    @Override
    public byte[] commandDefineImage_Image(byte[] rawImage) {
        return pBasics.concat(rawImage,getRawPrintingEndTag());
    }

    @Override
    public byte[] commandResetImageDefined() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{},getRawPrintingEndTag());
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{});
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType printMode) {
        int mode=0;
        // There is no default branch, so an unlisted mode keeps 0. The value is masked to one byte
        // before the end tag is appended.
        switch (printMode) {
            case Normal: mode=0; break;
            case DoubleWidth: mode=1; break;
            case DoubleHeight: mode=2; break;
            case DoubleDouble: mode=3; break;
        }
        return pBasics.concat(new byte[] {((byte)(mode & 0xFF))},getRawPrintingEndTag());
    }

    @Override
    public byte[] commandPrintImage(Bitmap rawImage) {
        return pBasics.concat(new byte[0],getRawPrintingEndTag());
    }

    @Override
    public boolean doubleBytesSize() {
        return true;
    }

    @Override
    public boolean implementsImage() { return true; }

    @Override
    public byte[] doBitmapProcess(Bitmap bitmap,Boolean useWidth,Boolean takeHalf) {
        return new byte[]{};
    }

    @Override
    public boolean supportsImageStorage() { return false;   }

    @Override
    public String adjustText(String value) {
        return value;
    }

    @Override
    public byte[] commandOpenCashDrawer() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{},getRawPrintingEndTag());
    }

    @Override
    public byte[] commandBeep() {
        return new byte[]{};
    }

    @Override
    public byte[] commandReset() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{},getRawPrintingEndTag());
    }
}
