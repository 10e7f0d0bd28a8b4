/*
 * Prints a byte buffer on an iMin built-in printer through the IminPrintUtils SDK, set up for SPI
 * on the M2 and USB on other models. print stores the data, device and width mode in fields, and
 * sendPrintJob reads them. A buffer that starts with the four-byte 0xFF mark is stepped through by
 * cRasterizeCommands, and each string tag, bitmap or raw command it yields goes to the matching
 * SDK call. Any other buffer is sent raw. getPrinterStatus maps the SDK status code to a
 * four-value enum and hands it to a callback.
 */
package com.selvorix.devices.imin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.devices.printers.cDriverGraphicIMIN;
import com.selvorix.devices.printers.cRasterizeCommands;
import com.galvedex.printerlib.IminPrintUtils;

import java.util.Arrays;

/**
 * iMin printer on terminals with the first printer SDK (see printerDeviceV2 for the second): the same print data
 * (raster commands after a 0xFFFFFFFF mark, or raw ESC/POS with an optional image split at 0x1D1D1D1D) sent through
 * the SDK's direct calls, with no service to bind.
 */
public class printerDevice {

    /**
     * Set by print just before sendPrintJob reads it; null until the first print.
     */
    public byte[] printData = null;
    public pCompliant.InternalDeviceEnum internalDevice;
    /**
     * 2 selects 57 mm paper at 384 dots; any other value selects 80 mm at 576 dots.
     */
    public int paperWidthMode;

    public printerDevice() { }

    public enum InternalPrinterStatusEnum {
        Normal, OutOfPaper, OpenCover, OtherError
    }

    public interface iInternalPrinterStatusCallback {
        void readedStatus(InternalPrinterStatusEnum status);
    }

    /**
     * The M2 prints over SPI, the other models over USB.
     */
    public static IminPrintUtils.PrintConnectType getConnectType() {
        if (pBasics.isIMINM2()) return IminPrintUtils.PrintConnectType.SPI;
        return IminPrintUtils.PrintConnectType.USB;
    }

    /**
     * Each call fetches the SDK instance and initialises it again for the connection type, so
     * every print and status read starts from an initialised printer.
     */
    public final IminPrintUtils getPrinter() {
        IminPrintUtils printer = IminPrintUtils.getInstance(psCommon.INSTANCE.getContextMain());
        printer.initPrinter(getConnectType());
        return printer;
    }

    /**
     * The status is read synchronously, and the callback runs on the caller's thread before this
     * method returns.
     */
    public void getPrinterStatus(pCompliant.InternalDeviceEnum iDevice, iInternalPrinterStatusCallback status) {
        internalDevice = iDevice;
        int printerStatus = getPrinter().getPrinterStatus(getConnectType());
        InternalPrinterStatusEnum result;
        // Any code not listed below is reported as Normal.
        switch (printerStatus) {
            case -1:
            case 1:
            case 99:
                result = InternalPrinterStatusEnum.OtherError;
                break;
            case 7:
            case 8:
                result = InternalPrinterStatusEnum.OutOfPaper;
                break;
            case 3:
                result = InternalPrinterStatusEnum.OpenCover;
                break;
            default:
                result = InternalPrinterStatusEnum.Normal;
                break;
        }
        if (status != null) status.readedStatus(result);
    }

    /**
     * Plain search for the first full occurrence of sequence; it returns -1 when the sequence is
     * absent or longer than data. For data FF FF FF FF 1B and the four-byte mark, the result is 0.
     */
    public final int indexOfSequence(byte[] data, byte[] sequence) {
        for (int i = 0; i < data.length - sequence.length + 1; i++) {
            boolean found = true;
            for (int j = 0; j < sequence.length; j++) {
                if (data[i + j] != sequence[j]) {
                    found = false;
                    break;
                }
            }
            if (found) return i;
        }
        return -1;
    }

    public final void sendPrintJob() {
        IminPrintUtils printer = getPrinter();
        byte[] rasterMark = new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        try {
            // Only a mark at offset 0 selects the raster path; a mark further in leaves the buffer
            // on the raw path. A null printData throws here and ends in the catch below.
            if (indexOfSequence(printData, rasterMark) == 0) {
                int paperWidth;
                pEnum.PrinterWidth currentPrinterWidth;
                if (paperWidthMode == 2) {
                    paperWidth = 384;
                    currentPrinterWidth = pEnum.PrinterWidth.mm57;
                } else {
                    paperWidth = 576;
                    currentPrinterWidth = pEnum.PrinterWidth.mm80;
                }
                cRasterizeCommands rasterize = new cRasterizeCommands(paperWidth, currentPrinterWidth);
                // The four mark bytes are dropped before the rest is handed to the rasterizer.
                rasterize.setCommandToProcess(Arrays.copyOfRange(printData, 4, printData.length));
                while (!rasterize.isEnded()) {
                    Object nextCommand = rasterize.processNextCommand();
                    // A null step is skipped; the loop runs until the rasterizer reports the end.
                    if (nextCommand == null) continue;
                    // The tags are checked one after another, so a string holding several tags
                    // triggers each matching call, in this order.
                    if (nextCommand instanceof String) {
                        String strCommand = (String) nextCommand;
                        if (strCommand.contains("<printimagedefined")) {
                            if (cDriverGraphicIMIN.mBitmap != null) printer.printSingleBitmap(cDriverGraphicIMIN.mBitmap);
                        }
                        if (strCommand.contains("FEED")) {
                            printer.printAndFeedPaper(10);
                        }
                        if (strCommand.contains("<printbitmap>")) {
                            // Offset 13 skips the 13-character <printbitmap> tag, so the tag must
                            // open the string. The content is hex text that decodes to Base64,
                            // which in turn decodes to the image bytes.
                            String data = pBasics.fromHexString(strCommand.substring(13, strCommand.indexOf("</printbitmap>")));
                            byte[] b = android.util.Base64.decode(data.getBytes(), android.util.Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                            printer.printSingleBitmap(bitmap);
                        }
                        if (strCommand.contains("<printqrcode>")) {
                            // <printqrcode> is also 13 characters long; the QR text is everything
                            // up to the closing tag.
                            String data = strCommand.substring(13, strCommand.indexOf("</printqrcode>"));
                            if (psCommon.INSTANCE.isVerifactu()) {
                                printer.setQrCodeSize(5);
                            } else {
                                // Outside Verifactu, a 150-character text prints at size 7 and a
                                // 250-character text at size 5.
                                printer.setQrCodeSize(data.length() <= 200 ? 7 : 5);
                            }
                            printer.printQrCode(data);
                        }
                    } else if (nextCommand instanceof Bitmap) {
                        // The rasterizer's bitmap is recycled right after printing, so it must not
                        // be used again.
                        printer.printSingleBitmap((Bitmap) nextCommand);
                        ((Bitmap) nextCommand).recycle();
                    } else if (nextCommand instanceof byte[]) {
                        printer.sendRAWData((byte[]) nextCommand);
                    }
                }
                // One feed after the whole raster job, in addition to any FEED tags.
                printer.printAndFeedPaper(3);
            } else {
                // Raw path: the bytes before the first 0x1D1D1D1D go first, then the shared bitmap
                // if one exists, then the bytes after the four separator bytes. Later separators
                // are sent as plain data. With no separator, the buffer goes out whole.
                final int sep1 = indexOfSequence(printData, new byte[]{0x1D, 0x1D, 0x1D, 0x1D});
                if (sep1 > -1) printer.sendRAWData(Arrays.copyOfRange(printData, 0, sep1));
                else printer.sendRAWData(printData);
                if (sep1 > -1) {
                    if (cDriverGraphicIMIN.mBitmap != null) printer.printSingleBitmap(cDriverGraphicIMIN.mBitmap);
                    printer.sendRAWData(Arrays.copyOfRange(printData, sep1 + 4, printData.length));
                }
            }
        } catch (Exception e) {
            // Any failure, a null buffer included, is logged and swallowed, so print never throws
            // and its caller is not told.
            e.printStackTrace();
            pMessage.AddErrorLog("IMIN print", "Print error: " + e.getMessage(), e);
        }
    }

    public void print(pCompliant.InternalDeviceEnum iDevice, int paperWidthMode, byte[] dataToPrint) {
        this.printData = dataToPrint;
        this.internalDevice = iDevice;
        this.paperWidthMode = paperWidthMode;
        sendPrintJob();
    }
}
