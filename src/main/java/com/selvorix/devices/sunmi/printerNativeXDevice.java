/*
 * Drives a Sunmi printer through the PrinterX SDK for two jobs: printing a rasterized command
 * stream and reading the printer status. Both are asynchronous. print or getPrinterStatus stores
 * its inputs in fields, then asks the SDK for the default printer, and the SDK callback starts
 * printRaster or queryStatus. Those fields are the only channel between the public entry points
 * and the work done later, so each entry point must set them before it connects. printRaster turns
 * the stream into a series of objects with cRasterizeCommands and prints each one as a bitmap,
 * text, QR code, barcode or raw ESC bytes.
 */
package com.selvorix.devices.sunmi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.devices.printers.cDriverGraphicCITAQV1;
import com.selvorix.devices.printers.cDriverGraphicSUMMIT1;
import com.selvorix.devices.printers.cRasterizeCommands;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.CommandApi;
import com.sunmi.printerx.api.LineApi;
import com.sunmi.printerx.api.QueryApi;
import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.HumanReadable;
import com.sunmi.printerx.style.BarcodeStyle;
import com.sunmi.printerx.style.BitmapStyle;
import com.sunmi.printerx.style.QrStyle;

import java.util.Arrays;
import java.util.List;

public class printerNativeXDevice {
    /**
     * Set by print. printRaster skips the first four bytes, so the array must be at least four
     * bytes long.
     */
    public byte[] rawCommands = null;
    public pCompliant.InternalDeviceEnum deviceType;
    public int printerMode;
    public iInternalPrinterStatusCallback statusCallback;
    /**
     * Collapses runs of FEED markers into one blank line. print does not reset it, so its value
     * carries from one job to the next on the same instance.
     */
    public boolean lastWasFeed = false;

    public enum InternalPrinterStatusEnum {Normal,OutOfPaper,OpenCover,OtherError}

    public interface iInternalPrinterStatusCallback {
        void readedStatus(InternalPrinterStatusEnum status);
    }

    /**
     * Filled by the SDK callbacks in connectPrinter and connectStatusPrinter, so each is null
     * until its callback has run.
     */
    public PrinterSdk.Printer printer;
    public PrinterSdk.Printer statusPrinter;

    public static void triggerStatusQuery(printerNativeXDevice device) {
        device.queryStatus();
    }

    public static void triggerPrint(printerNativeXDevice device) {
        device.printRaster();
    }

    /**
     * Starts a print asynchronously: the default-printer callback stores the printer and only then
     * runs printRaster, so printRaster never sees a null printer on this path.
     */
    public final void connectPrinter() {
        try {
            PrinterSdk.getInstance().getPrinter(psCommon.INSTANCE.getContextMain(), new PrinterSdk.PrinterListen() {
                @Override
                public void onDefPrinter(PrinterSdk.Printer p) {
                    printer = p;
                    triggerPrint(printerNativeXDevice.this);
                }

                @Override
                public void onPrinters(List<PrinterSdk.Printer> printers) {

                }
            });
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as connectPrinter, but it fills statusPrinter and then runs queryStatus.
     */
    public final void connectStatusPrinter() {
        try {
            PrinterSdk.getInstance().getPrinter(psCommon.INSTANCE.getContextMain(), new PrinterSdk.PrinterListen() {
                @Override
                public void onDefPrinter(PrinterSdk.Printer p) {
                    statusPrinter = p;
                    triggerStatusQuery(printerNativeXDevice.this);
                }

                @Override
                public void onPrinters(List<PrinterSdk.Printer> printers) {

                }
            });
        } catch (SdkException e) {
            e.printStackTrace();
        }
    }


    public final void clearState() {
    }

    public final void releaseState() {
    }

    /**
     * Maps SDK states onto four values: READY gives Normal, paper out or jam gives OutOfPaper, an
     * open or incomplete cover gives OpenCover, and any other state gives OtherError. When no
     * callback is set the result is dropped.
     */
    public final void queryStatus() {
        try {
                QueryApi status = statusPrinter.queryApi();
                switch (status.getStatus()) {
                    case READY:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.Normal);
                        break;
                    case ERR_PAPER_OUT:
                    case ERR_PAPER_JAM:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                        break;
                    case ERR_COVER:
                    case ERR_COVER_INCOMPLETE:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                        break;
                    default:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;

                }
            } catch (SdkException e) {
                e.printStackTrace();
            }
    }

    /**
     * Stores the callback before connecting, because queryStatus reads it later from the SDK
     * callback.
     */
    public void getPrinterStatus(pCompliant.InternalDeviceEnum iDeviceType, iInternalPrinterStatusCallback iCallback) {
        deviceType = iDeviceType;
        statusCallback = iCallback;

        connectStatusPrinter();
    }

    /**
     * Naive scan that returns the first match position or -1. A pattern longer than the source
     * skips the loop and returns -1. An empty pattern matches at 0, even on an empty source.
     */
    public final int indexOfBytes(byte[] source, byte[] pattern) {
        for(int i=0;i<source.length-pattern.length+1;i++) {
            boolean found = true;
            for(int j=0;j<pattern.length;j++) {
                if (source[i+j] != pattern[j]) {
                    found = false;
                    break;
                }
            }
            if(found) return i;
        }
        return -1;
    }

    /**
     * Runs after connectPrinter has set printer. It reads deviceType, printerMode and rawCommands
     * as print left them.
     */
    public final void printRaster() {
        CommandApi printerCmd;
        LineApi line;
        try {
            printerCmd = printer.commandApi();
            line = printer.lineApi();
        } catch (SdkException e) {
            // If the command or line API cannot be obtained, the job is aborted by rethrowing. The
            // later catch only covers the printing itself.
            throw new RuntimeException(e);
        }
        try {
            // Sent before any content, so the raw command applies to the whole job.
            printerCmd.sendEscCommand(new byte[]{(byte) 0x1D, (byte) 0x4C, (byte) 0, (byte) 0});

            // Defaults to 384 dots on 57 mm paper. The switch below widens this to 576 dots and 80
            // mm for the device cases that match.
            int maxWidth = 384;
            pEnum.PrinterWidth printerWidth = pEnum.PrinterWidth.mm57;

            switch (deviceType) {
                case CitaqV1:break;
                case SunmiK2Mini:
                    maxWidth = 576;
                    printerWidth = pEnum.PrinterWidth.mm80;
                    break;
                case SunmiV2s:
                    // A V2s widens only on the V2s Plus or V3 Plus models. Other V2s units keep 57
                    // mm.
                    if (pBasics.isSunmi_V2SPlus() || pBasics.isSunmi_V3PLUS()) {
                        maxWidth = 576;
                        printerWidth = pEnum.PrinterWidth.mm80;
                    }
                    break;
                default:
                    if (pBasics.isSunmiD2sPlus()) {
                        maxWidth = 576;
                        printerWidth = pEnum.PrinterWidth.mm80;
                    } else {
                        // For other devices that are not a D2s Plus, only printerMode 2 keeps 57
                        // mm. For example, mode 0 gives 576 dots and mode 2 gives 384.
                        if (printerMode != 2) {
                            maxWidth = 576;
                            printerWidth = pEnum.PrinterWidth.mm80;
                        }
                    }

            }

            cRasterizeCommands rastercmd = new cRasterizeCommands(maxWidth, printerWidth);
            BitmapStyle bitmapStyle = BitmapStyle.getStyle().setAlign(Align.CENTER);
            // The first four bytes of rawCommands are not passed to the rasterizer. Only the rest
            // of the stream is processed.
            rastercmd.setCommandToProcess(Arrays.copyOfRange(rawCommands, 4, rawCommands.length));

            while (rastercmd.isEnded() == false) {
                Object buffer = rastercmd.processNextCommand();
                if (buffer != null) {

                    if (buffer instanceof String) {
                        String temp = (String) buffer;
                        // The four image-defined markers each print whichever static driver
                        // bitmaps are set, both if both exist, with the same centered style. Only
                        // these markers reset lastWasFeed among the string results.
                        if (temp.contains("<printimagedefinednormal>")) {
                            if (cDriverGraphicCITAQV1.mBitmap != null) line.printBitmap(cDriverGraphicCITAQV1.mBitmap, bitmapStyle);
                            if (cDriverGraphicSUMMIT1.mBitmap != null) line.printBitmap(cDriverGraphicSUMMIT1.mBitmap,bitmapStyle);
                            lastWasFeed = false;
                        }
                        if (temp.contains("<printimagedefineddwidth>")) {
                            if (cDriverGraphicCITAQV1.mBitmap != null) line.printBitmap(cDriverGraphicCITAQV1.mBitmap, bitmapStyle);
                            if (cDriverGraphicSUMMIT1.mBitmap != null) line.printBitmap(cDriverGraphicSUMMIT1.mBitmap,bitmapStyle);
                            lastWasFeed = false;
                        }
                        if (temp.contains("<printimagedefineddheight>")) {
                            if (cDriverGraphicCITAQV1.mBitmap != null) line.printBitmap(cDriverGraphicCITAQV1.mBitmap, bitmapStyle);
                            if (cDriverGraphicSUMMIT1.mBitmap != null) line.printBitmap(cDriverGraphicSUMMIT1.mBitmap,bitmapStyle);
                            lastWasFeed = false;
                        }
                        if (temp.contains("<printimagedefineddouble>")) {
                            if (cDriverGraphicCITAQV1.mBitmap != null) line.printBitmap(cDriverGraphicCITAQV1.mBitmap, bitmapStyle);
                            if (cDriverGraphicSUMMIT1.mBitmap != null) line.printBitmap(cDriverGraphicSUMMIT1.mBitmap,bitmapStyle);
                            lastWasFeed = false;
                        }
                        // The first FEED after other output prints one newline. Further FEEDs
                        // before the next image or non-string result print nothing.
                        if (temp.contains("FEED")) {
                            if (!lastWasFeed) {
                                line.printText("\n", null);
                            }
                            lastWasFeed = true;
                        }
                        if (temp.contains("<printbitmap>")) {
                            // The payload is cut from the end of the opening tag to the closing
                            // tag, so the tag must start the string. A missing closing tag throws,
                            // and the outer catch logs it.
                            String image = temp.substring("<printbitmap>".length(), temp.indexOf("</printbitmap>"));
                            // The text between the tags goes through fromHexString, then is
                            // Base64-decoded into bytes that BitmapFactory turns into a bitmap.
                            image = pBasics.fromHexString(image);
                            byte[] imageAsBytes = Base64.decode(image.getBytes(), Base64.DEFAULT);
                            Bitmap bit = BitmapFactory.decodeByteArray(imageAsBytes,0,  imageAsBytes.length);
                            line.printBitmap(bit, bitmapStyle);
                        }
                        if (temp.contains("<printqrcode>")) {
                            String qr = temp.substring("<printqrcode>".length(), temp.indexOf("</printqrcode>"));

                            // Verifactu mode always uses dot size 6. Otherwise data of up to 200
                            // characters uses 8 and longer data uses 6, so 250 characters print at
                            // 6.
                            if (psCommon.INSTANCE.isVerifactu()) {
                                line.printQrCode(qr, QrStyle.getStyle().setAlign(Align.CENTER).setDot(6));
                            } else {
                                if (qr.length() <= 200) line.printQrCode(qr, QrStyle.getStyle().setAlign(Align.CENTER).setDot(8));
                                else line.printQrCode(qr, QrStyle.getStyle().setAlign(Align.CENTER).setDot(6));
                            }

                        }
                        if (temp.contains("<printbarcode>")) {
                            String barcode = temp.substring("<printbarcode>".length(), temp.indexOf("</printbarcode>"));
                            // The barcode payload is JSON for CodeBarClass. Its value and bar
                            // height feed a centered barcode with dot width 2 and readable text.
                            Gson gson = new GsonBuilder().create();
                            cRasterizeCommands.CodeBarClass codebar = gson.fromJson(barcode,cRasterizeCommands.CodeBarClass.class);
                            line.printBarCode(new String(codebar.codeValue), BarcodeStyle.getStyle().setAlign(Align.CENTER).setDotWidth(2).setBarHeight(codebar.codeHeight).setReadable(HumanReadable.POS_TWO));
                        }
                    } else {
                        if (buffer instanceof Bitmap) {
                            // Bitmaps made by the rasterizer are recycled right after printing, so
                            // the same object must not be used again.
                            line.printBitmap((Bitmap) buffer, bitmapStyle);
                            ((Bitmap) buffer).recycle();
                        }
                        else {
                            if (buffer instanceof byte[]) printerCmd.sendEscCommand((byte[]) buffer);

                        }
                        // Any non-string result resets the feed state, including byte arrays and
                        // types that are not printed.
                        lastWasFeed = false;
                    }
                }
            }

            // Three trailing newlines follow the content once the whole stream has been consumed.
            line.printText("\n\n\n", null);

        } catch (Exception e) {
            e.printStackTrace();
            // Failures during printing, including a malformed marker, are logged and swallowed.
            // The caller gets no error signal.
            pMessage.AddErrorLog("Sunmi print","Remote Exception: " + e.getMessage(), e);
        }

    }

    /**
     * Only stores the job and starts the connection; the actual printing happens later in the SDK
     * callback.
     */
    public void print(pCompliant.InternalDeviceEnum iDeviceType, int iPrinterMode, byte[] data) {
        rawCommands = data;
        deviceType = iDeviceType;
        printerMode = iPrinterMode;

        connectPrinter();
    }
}
