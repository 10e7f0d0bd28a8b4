/*
 * Drives a USB thermal printer: print calls hand a byte command stream to a background thread,
 * where runPrintJob feeds it through cRasterizeCommands and turns each result into printer calls.
 * Tagged strings print a shared defined image, a Base64 bitmap, a QR code or a barcode built by
 * CreateCode, or advance paper, while Bitmap results print directly. The feedPending flag stays on
 * the instance across commands and jobs, trimming the advance on repeated FEED commands, and is
 * cleared whenever an image is printed. getPrinterStatus queries the device on its own thread and
 * reports a coarse state through a callback.
 */
package com.selvorix.devices.telpo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.common.apiutil.printer.UsbThermalPrinter;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.devices.printers.cDriverGraphicTELPO;
import com.selvorix.devices.printers.cRasterizeCommands;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;
import java.util.Hashtable;

public class printerDevice {
    public iInternalPrinterStatusCallback statusCallback;
    /**
     * Set by a FEED and cleared by any image, so the first FEED after printed content advances
     * further than the FEEDs that follow it; the value carries over between jobs on the same
     * instance.
     */
    public boolean feedPending = false;

    /**
     * Receives the result of getPrinterStatus, on that method's worker thread rather than the
     * caller's.
     */
    public interface iInternalPrinterStatusCallback {
        void readedStatus(InternalPrinterStatusEnum status);
    }

    /**
     * getPrinterStatus only ever produces Normal, OutOfPaper and OtherError.
     */
    public enum InternalPrinterStatusEnum {
        Normal,
        OutOfPaper,
        OpenCover,
        OtherError
    }
    /**
     * Runs one whole job on the calling thread: configures the printer, rasterizes data into
     * commands, prints each one, then advances paper. Any exception, such as a missing closing tag
     * or a barcode value the chosen format rejects, stops the job where it is, skips the final
     * advance and is only printed to the stack trace.
     */
    private static void runPrintJob(printerDevice pDevice,UsbThermalPrinter ut,int typeCode, byte[] data) {
        try {
            ut.start(0);
            ut.reset();
            ut.setAlgin(1);
            ut.setGray(7);
            ut.setAlgorithm(1);
            // Type code 2 selects the 384-dot 57 mm layout; any other value selects 576 dots at 80
            // mm.
            int width = 384;
            pEnum.PrinterWidth printerWidth = pEnum.PrinterWidth.mm57;
            if (typeCode != 2) {
                width = 576;
                printerWidth = pEnum.PrinterWidth.mm80;
            }
            cRasterizeCommands rasterizeCommands = new cRasterizeCommands(width, printerWidth);
            // The rasterizer gets its own copy of the full byte array.
            rasterizeCommands.setCommandToProcess(Arrays.copyOfRange(data, 0, data.length));
            // Each step yields null, a tagged String or a Bitmap; null steps print nothing and
            // leave feedPending unchanged.
            while (!rasterizeCommands.isEnded()) {
                Object nextCommand = rasterizeCommands.processNextCommand();
                if (nextCommand != null) {
                    if (nextCommand instanceof String) {
                        String m = ((String) nextCommand).toString();
                        // The four defined-image tags all print the same shared
                        // cDriverGraphicTELPO.mBitmap; when it is null nothing prints but
                        // feedPending is still cleared.
                        if (m.contains("<printimagedefinednormal>")) {
                            if (cDriverGraphicTELPO.mBitmap != null) {
                                ut.printLogo(cDriverGraphicTELPO.mBitmap, false);
                            }
                            pDevice.feedPending = false;
                        }
                        if (m.contains("<printimagedefineddwidth>")) {
                            if (cDriverGraphicTELPO.mBitmap != null) {
                                ut.printLogo(cDriverGraphicTELPO.mBitmap, false);
                            }
                            pDevice.feedPending = false;
                        }
                        if (m.contains("<printimagedefineddheight>")) {
                            if (cDriverGraphicTELPO.mBitmap != null) {
                                ut.printLogo(cDriverGraphicTELPO.mBitmap, false);
                            }
                            pDevice.feedPending = false;
                        }
                        if (m.contains("<printimagedefineddouble>")) {
                            if (cDriverGraphicTELPO.mBitmap != null) {
                                ut.printLogo(cDriverGraphicTELPO.mBitmap, false);
                            }
                            pDevice.feedPending = false;
                        }
                        // Trace: after an image feedPending is false, so the first FEED walks 2 +
                        // 2 = 4 and sets the flag; a second FEED right after walks only 2.
                        if (m.contains("FEED")) {
                            ut.walkPaper(2);
                            if (!pDevice.feedPending)
                                ut.walkPaper(2);
                            pDevice.feedPending = true;
                        }
                        if (m.contains("<printbitmap>")) {
                            // Offset 13 is the opening tag's length, so the tag must start the
                            // string; without a closing tag indexOf gives -1 and substring throws,
                            // ending the job.
                            String newImage = m.substring(13,m.indexOf("</printbitmap>"));
                            // payload is hex-encoded Base64 image data
                            byte data_b64[] = pBasics.fromHexString(newImage).getBytes();
                            byte data_bin[] = Base64.decode(data_b64, Base64.DEFAULT);
                            Bitmap bmp = BitmapFactory.decodeByteArray(data_bin, 0, data_bin.length);
                            ut.printLogo(bmp, false);
                        }
                        if (m.contains("<printqrcode>")) {
                            // Offset 13 skips the QR opening tag; every branch below requests a
                            // 160 by 160 image.
                            String toShow = m.substring(13,m.indexOf("</printqrcode>"));
                            psCommon.INSTANCE.isExtendedLog();
                            if (toShow==null)
                                toShow = "";
                            if (psCommon.INSTANCE.isVerifactu()) {
                                ut.printLogo(pDevice.CreateCode(toShow, com.google.zxing.BarcodeFormat.QR_CODE, 160, 160), false);
                            } else {
                                if (toShow.length() <= 200) {
                                    ut.printLogo(pDevice.CreateCode(toShow, com.google.zxing.BarcodeFormat.QR_CODE, 160, 160), false);
                                } else {
                                    ut.printLogo(pDevice.CreateCode(toShow, com.google.zxing.BarcodeFormat.QR_CODE, 160, 160), false);
                                }
                            }
                        }
                        if (m.contains("<printbarcode>")) {
                            // Offset 14 skips the barcode opening tag; the text up to the closing
                            // tag is JSON for CodeBarClass.
                            String barCodeJSON = m.substring(14,m.indexOf("</printbarcode>"));
                            Gson gson = new GsonBuilder().create();
                            cRasterizeCommands.CodeBarClass codeBar = gson.fromJson(barCodeJSON, cRasterizeCommands.CodeBarClass.class);
                            psCommon.INSTANCE.isExtendedLog();

                            String toConvert = new String(codeBar.codeValue);
                            // A value containing a slash always prints as CODE_128 whatever
                            // codeType says; otherwise codeType 0 to 8 picks the format and any
                            // other value prints nothing.
                            if (toConvert.contains("/"))
                                ut.printLogo(pDevice.CreateCode(new String(codeBar.codeValue), com.google.zxing.BarcodeFormat.CODE_128, 320, 176), false);
                            else
                                switch (codeBar.codeType) {
                                    case 0: // UPC-A
                                        ut.printLogo(pDevice.CreateCode(new String(codeBar.codeValue), com.google.zxing.BarcodeFormat.UPC_A, 320, 176), false);
                                        break;
                                    case 1: // UPC-E
                                        ut.printLogo(pDevice.CreateCode(new String(codeBar.codeValue), com.google.zxing.BarcodeFormat.UPC_E, 320, 176), false);
                                        break;
                                    case 2: //EAN-13
                                        ut.printLogo(pDevice.CreateCode(new String(codeBar.codeValue), com.google.zxing.BarcodeFormat.EAN_13, 320, 176), false);
                                        break;
                                    case 3: //EAN-8
                                        ut.printLogo(pDevice.CreateCode(new String(codeBar.codeValue), com.google.zxing.BarcodeFormat.EAN_8, 320, 176), false);
                                        break;
                                    case 4: //39
                                        ut.printLogo(pDevice.CreateCode(new String(codeBar.codeValue), com.google.zxing.BarcodeFormat.CODE_39, 320, 176), false);
                                        break;
                                    case 5: // ITF
                                        ut.printLogo(pDevice.CreateCode(new String(codeBar.codeValue), com.google.zxing.BarcodeFormat.ITF, 320, 176), false);
                                        break;
                                    case 6: // CODABAR
                                        ut.printLogo(pDevice.CreateCode(new String(codeBar.codeValue), com.google.zxing.BarcodeFormat.CODABAR, 320, 176), false);
                                        break;
                                    case 7: // CODE-93
                                        ut.printLogo(pDevice.CreateCode(new String(codeBar.codeValue), com.google.zxing.BarcodeFormat.CODE_93, 320, 176), false);
                                        break;
                                    case 8: // CODE-128
                                        ut.printLogo(pDevice.CreateCode(new String(codeBar.codeValue), com.google.zxing.BarcodeFormat.CODE_128, 320, 176), false);
                                        break;
                                    default:
                                        break;
                                }
                        }
                    } else {
                        if (nextCommand instanceof Bitmap) {
                            Bitmap bmp = (Bitmap)nextCommand;
                            int width_bmp = bmp.getWidth();
                            int height_bmp = bmp.getHeight();
                            ut.printLogo(bmp, false);
                        }
                        // Any non-String result, even one that is not a Bitmap, clears
                        // feedPending.
                        pDevice.feedPending = false;
                    }
                }
            }
            // Closing advance after the last command; reached only when no exception occurred.
            ut.walkPaper(14);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The printer object is built on the caller's thread and the job runs on a new one, so this
     * returns before printing ends; the error log covers only failures before the thread starts,
     * since runPrintJob catches its own. Concurrent calls run separate threads sharing
     * feedPending.
     */
    public final void printInBackground(int typeCode, byte[] data) {
        try {
            UsbThermalPrinter ut = new UsbThermalPrinter(psCommon.INSTANCE.getContextMain());
            Thread thread = new Thread(() -> {
                runPrintJob(this, ut, typeCode, data);
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
            pMessage.AddErrorLog("TELPO print","Exception: " + e.getMessage(),e);
        }
    }

    /**
     * The worker thread starts the device and reads checkStatus: 0 reports Normal, 16 reports
     * OutOfPaper, and any other value or an exception reports OtherError. A null callback gets no
     * result.
     */
    public void getPrinterStatus(pCompliant.InternalDeviceEnum printerType, iInternalPrinterStatusCallback callback) {
        UsbThermalPrinter pr = new UsbThermalPrinter(psCommon.INSTANCE.getContextMain());

        Thread thread = new Thread(() -> {
            try {
                pr.start(0);
                pr.getVersion();
                int status = pr.checkStatus();
                if (status == 0) {
                    if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.Normal);
                } else {
                    if (status == 16 ) {
                        if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                    } else {
                        if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (callback!=null) callback.readedStatus(InternalPrinterStatusEnum.OtherError);
            }
        });
        thread.start();
    }

    /**
     * Passes a fixed type code of 2, so every job printed through here uses the 57 mm layout.
     */
    public void print(int typeCode, byte[] data) {
        printInBackground(2,data);
    }

    /**
     * Encodes contents with a UTF-8 character set hint and turns the module matrix into an opaque
     * black-on-white ARGB bitmap sized to the matrix, which ZXing may make larger than width and
     * height. WriterException from unencodable contents reaches the caller.
     */
    public Bitmap CreateCode(String contents, com.google.zxing.BarcodeFormat barcodeFormat, int width, int height) throws WriterException {
        Hashtable hashtable = new Hashtable();
        hashtable.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(contents, barcodeFormat, width, height, hashtable);

        int BarcodeWidth = bitMatrix.getWidth();
        int BarcodeHeight = bitMatrix.getHeight();
        int[] pixels = new int[BarcodeWidth * BarcodeHeight];
        // Pixels are row-major: in a 320-wide matrix, point (5, 2) lands at index 2 * 320 + 5 =
        // 645.
        for (int y = 0; y < BarcodeHeight; y++) {
            for (int x = 0; x < BarcodeWidth; x++) {
                if(bitMatrix.get(x,y) == true)
                    pixels[y * BarcodeWidth + x] = 0xff000000;
                else
                    pixels[y * BarcodeWidth + x] = 0xffffffff;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(BarcodeWidth, BarcodeHeight, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, BarcodeWidth, 0, 0, BarcodeWidth, BarcodeHeight);

        return bitmap;
    }

}
