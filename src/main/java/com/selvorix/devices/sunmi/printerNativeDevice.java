/*
 * Sends print jobs and status queries to the Sunmi built-in printer service, which is reached only
 * through an asynchronous bind. The public entry points first store the job or callback in fields,
 * then bind; the matching connection callback reads those fields, does all the work and unbinds at
 * once. Print data is either sent as raw bytes with an optional logo bitmap spliced in, or, when
 * it starts with four 0xFF bytes, run through cRasterizeCommands, whose output objects (tag
 * strings, bitmaps, byte arrays) become service calls. Each job's inputs sit in fields until the
 * connection arrives, so a second call made before then overwrites them.
 */
package com.selvorix.devices.sunmi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.devices.printers.cDriverCITAQV1;
import com.selvorix.devices.printers.cDriverGraphicCITAQV1;
import com.selvorix.devices.printers.cDriverGraphicSUMMIT1;
import com.selvorix.devices.printers.cRasterizeCommands;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.Arrays;

public class printerNativeDevice
{
    /**
     * Only the default device branch reads this, where the value 2 keeps the 57 mm width.
     */
    private int printMode;
    private SunmiPrinterService printerService;
        /**
         * Tracks whether the last output was a feed, so a FEED after other output gives two line
         * wraps and a FEED right after another FEED gives one.
         */
        private boolean lineFed = false;
    private pCompliant.InternalDeviceEnum deviceType;
    private byte[] printData = null;
    /**
     * Fixed module size passed to every printQRCode call.
     */
    private int qrCodeSize = 6;
    private SunmiPrinterService statusService;
    private iInternalPrinterStatusCallback statusCallback;

    /**
     * Stores the job and binds; nothing is printed until printCallback.onConnected runs, which
     * reads these fields.
     */
    public void   print(pCompliant.InternalDeviceEnum deviceType, int printMode, byte[] printData)
    {
        this.printData = printData;
        this.deviceType = deviceType;
        this.printMode = printMode;
        bindPrintService();
    }

    /**
     * Stores the callback and binds; the status is delivered later from statusCallbackBinding, or
     * not at all if the bind or the service query fails.
     */
    public void  getPrinterStatus(pCompliant.InternalDeviceEnum deviceType, iInternalPrinterStatusCallback statusCallback)
    {
        this.deviceType = deviceType;
        this.statusCallback = statusCallback;
        bindStatusService();
    }

    /**
     * Does the whole print job inside onConnected, then unbinds in both branches, so each print()
     * call costs one bind and one unbind.
     */
    private final InnerPrinterCallback printCallback = new InnerPrinterCallback()
    {
        @Override
        public void onConnected(SunmiPrinterService service)
        {
            printerService = service;
            // Data not starting with the 0xFF marker is sent raw; four 0x1D bytes mark where the logo bitmap goes
            if (indexOfPattern(printData, new byte[]{-1, -1, -1, -1}) != 0)
            {
                try
                {
                    // Position of the first four-byte logo marker, or -1 when there is none.
                    int l = indexOfPattern(printData, new byte[]{'\u001D', '\u001D', '\u001D', '\u001D'});
                    printerService.sendRAWData(new byte[]{}, null);
                    if (l == -1)
                      printerService.sendRAWData(printData, null);
                    else
                    {
                        // Example: for 20 bytes with the marker at 8, bytes 0 to 7 go first, then
                        // the bitmap, then bytes 12 to 19; the +4 below drops the marker itself.
                        printerService.sendRAWData(Arrays.copyOfRange(printData, 0, l),null);
                        // Alignment 1 centres the logo bitmap that follows.
                        printerService.setAlignment(1, null);
                        Bitmap b = cDriverCITAQV1.mBitmap;
                        if (b != null) printerService.printBitmap(b, null);
                        printerService.sendRAWData(Arrays.copyOfRange(printData, l+4, printData.length),null);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                try
                {
                    printerService.sendRAWData(new byte[]{}, null);
                    printerService.setAlignment(1, null);

                    // Starts at 57 mm and 384 dots; only the cases below switch to 80 mm and 576
                    // dots, and CitaqV1 keeps the default.
                    pEnum.PrinterWidth printerWidth = pEnum.PrinterWidth.mm57;
                    int pixelWidth = 384;

                    switch(deviceType) {
                        case CitaqV1:
                            break;
                        case SunmiK2Mini:
                            printerWidth= pEnum.PrinterWidth.mm80;
                            pixelWidth = 576;
                            break;
                        case SunmiV2s:
                            // A V2s model gets the wide paper only when the board checks report a
                            // V2s Plus or V3 Plus.
                            if ((pBasics.isSunmi_V2SPlus()) || (pBasics.isSunmi_V3PLUS())) {
                                printerWidth = pEnum.PrinterWidth.mm80;
                                pixelWidth = 576;
                            }
                            break;
                        default:
                            if (pBasics.isSunmiD2sPlus())
                            {
                                printerWidth= pEnum.PrinterWidth.mm80;
                                pixelWidth = 576;
                            } else {
                                // Other devices that are not a D2s Plus print wide unless
                                // printMode is 2.
                                if (printMode != 2) {
                                    printerWidth = pEnum.PrinterWidth.mm80;
                                    pixelWidth= 576;
                                }
                            }
                            break;
                    }


                    // The rasterizer gets the dot width and paper size chosen above, so its
                    // bitmaps match the printer head.
                    cRasterizeCommands commands = new cRasterizeCommands(pixelWidth, printerWidth);
                    // Skips the four 0xFF marker bytes, so the rasterizer sees only the command
                    // stream.
                    commands.setCommandToProcess(Arrays.copyOfRange(printData, 4, printData.length));
                    // Each step returns a String with tags, a Bitmap, a byte array or null; null
                    // values are skipped.
                    while (!commands.isEnded()) {
                        Object command = commands.processNextCommand();
                        if (command != null) {
                            if (command instanceof String) {
                                String sCommand = (String) command;
                                // The four image tags act alike: each prints whichever shared
                                // driver bitmaps are set, and the checks are independent, so one
                                // string holding several tags prints the images several times.
                                if (sCommand.contains("<printimagedefinednormal>")) {
                                    if (cDriverGraphicCITAQV1.mBitmap != null)
                                        printerService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);
                                    if (cDriverGraphicSUMMIT1.mBitmap != null)
                                        printerService.printBitmap(cDriverGraphicSUMMIT1.mBitmap, null);
                                    lineFed=false;
                                }
                                if (sCommand.contains("<printimagedefineddwidth>")) {
                                    if (cDriverGraphicCITAQV1.mBitmap != null)
                                        printerService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);
                                    if (cDriverGraphicSUMMIT1.mBitmap != null)
                                        printerService.printBitmap(cDriverGraphicSUMMIT1.mBitmap, null);
                                    lineFed=false;
                                }
                                if (sCommand.contains("<printimagedefineddheight>")) {
                                    if (cDriverGraphicCITAQV1.mBitmap != null)
                                        printerService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);
                                    if (cDriverGraphicSUMMIT1.mBitmap != null)
                                        printerService.printBitmap(cDriverGraphicSUMMIT1.mBitmap, null);
                                    lineFed=false;
                                }
                                if (sCommand.contains("<printimagedefineddouble>")) {
                                    if (cDriverGraphicCITAQV1.mBitmap != null)
                                        printerService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);
                                    if (cDriverGraphicSUMMIT1.mBitmap != null)
                                        printerService.printBitmap(cDriverGraphicSUMMIT1.mBitmap, null);
                                    lineFed=false;
                                }

                                // First wrap is unconditional; the second is added only when the
                                // previous output was not a feed.
                                if (sCommand.contains("FEED")) {

                                    printerService.lineWrap(1, null);
                                    if (!lineFed) {
                                        printerService.lineWrap(1, null);
                                    }
                                    lineFed = true;
                                }
                                if (sCommand.contains("<printbitmap>")) {
                                    // The payload is the text between the opening tag and its
                                    // closing tag, read from index tag-length, so the string must
                                    // start with the tag.
                                    String b64 = sCommand.substring("<printbitmap>".length(), sCommand.indexOf("</printbitmap>"));
                                    // The payload is hex text that turns into Base64 text, which
                                    // is then decoded to image bytes.
                                    b64 = pBasics.fromHexString(b64);
                                    byte[] bytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
                                    Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                    printerService.printBitmap(b, null);
                                }
                                if (sCommand.contains("<printqrcode>")) {
                                    String qr = sCommand.substring("<printqrcode>".length(), sCommand.indexOf("</printqrcode>"));
                                    // Error-correction argument is 0, with the fixed module size
                                    // from qrCodeSize.
                                    printerService.printQRCode(qr, qrCodeSize, 0, null);
                                }
                                if (sCommand.contains("<printbarcode>")) {
                                    String barcode = sCommand.substring("<printbarcode>".length(), sCommand.indexOf("</printbarcode>"));
                                    Gson gson = new GsonBuilder().create();
                                    // The tag body is JSON for CodeBarClass; codeValue and
                                    // codeHeight feed the call below and the other barcode
                                    // arguments are fixed.
                                    cRasterizeCommands.CodeBarClass metadata = gson.fromJson(barcode, cRasterizeCommands.CodeBarClass.class);
                                    printerService.printBarCode(new String(metadata.codeValue), 4, metadata.codeHeight, 2, 2, null);

                                }
                                // String commands skip the lineFed reset below, so only the image
                                // tags clear lineFed for strings.
                                continue;

                            } else if (command instanceof Bitmap) {
                                // The bitmap comes from the rasterizer and is recycled after it is
                                // handed to the service.
                                printerService.printBitmap((Bitmap) command, null);
                                ((Bitmap) command).recycle();
                            } else if (command instanceof byte[]) {
                                printerService.sendRAWData((byte[]) command, null);
                            }
                            // Any bitmap or raw data counts as output, so the next FEED adds the
                            // extra wrap.
                            lineFed=false;
                        }
                    }
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                    // A RemoteException stops the rest of the job; unbinding still follows.
                    pMessage.AddErrorLog("Sunmi print","Remote Exception: "+e.getMessage(), e);
                }
            }
            unbindPrintService();
        }

        @Override
        public void onDisconnected()
        {
            // Only clears the reference; the job itself runs and unbinds within onConnected.
            printerService = null;
        }
    };

    /**
     * Naive scan that returns the first index where pattern fully matches, or -1. Example: data of
     * 6 bytes and a 4-byte pattern test starts 0, 1 and 2.
     */
    private int indexOfPattern(byte[] data, byte[] pattern) {
        for (int i = 0; i < data.length - pattern.length+1; i++) {
            boolean found = true;
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the printer state once per getPrinterStatus call, reports it through statusCallback,
     * then unbinds.
     */
    private final InnerPrinterCallback statusCallbackBinding = new InnerPrinterCallback()
    {
        @Override
        public void onConnected(SunmiPrinterService service)
        {
            statusService = service;
            try {
                // Mapping: 1 and any code outside 1 to 9 report Normal, 4 OutOfPaper, 6 OpenCover,
                // and 2, 3, 5, 7, 8 and 9 OtherError.
                int status = statusService.updatePrinterState();
                switch (status) {
                    case 1:
                        // A null callback silently drops the result; each branch checks it
                        // separately.
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.Normal);
                        break;
                    case 2:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    case 3:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    case 4:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                        break;
                    case 5:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    case 6:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                        break;
                    case 7:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    case 8:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    case 9:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    default:
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.Normal);
                        break;

                }
            }
            catch (RemoteException e) {
                // On a RemoteException no status is reported, but the service is still unbound.
                e.printStackTrace();
            }
            unbindStatusService();
        }

        @Override
        public void onDisconnected()
        {
            statusService = null;
        }
    };

    /**
     * Coarse printer states that callers of getPrinterStatus receive.
     */
    public enum      InternalPrinterStatusEnum {

        Normal, OutOfPaper, OpenCover, OtherError;
    }

    /**
     * Called at most once per getPrinterStatus call, from the service connection callback.
     */
    public interface iInternalPrinterStatusCallback {
        void readedStatus(InternalPrinterStatusEnum status);
    }

    /**
     * Binding uses the app's main context from psCommon; a bind failure is only printed, so
     * printCallback never runs and the job is dropped.
     */
    private void bindPrintService() {
        try {
            InnerPrinterManager.getInstance().bindService(psCommon.INSTANCE.getContextMain(), printCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must use the same callback instance that was bound, or the manager cannot match the binding.
     */
    private void unbindPrintService() {
        try {
            InnerPrinterManager.getInstance().unBindService(psCommon.INSTANCE.getContextMain(), printCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the print bind; if binding fails the status callback is never called.
     */
    private void bindStatusService() {
        try {
            InnerPrinterManager.getInstance().bindService(psCommon.INSTANCE.getContextMain(), statusCallbackBinding);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onConnected once the status has been read.
     */
    private void unbindStatusService() {
        try {
            InnerPrinterManager.getInstance().unBindService(psCommon.INSTANCE.getContextMain(), statusCallbackBinding);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }
}
