/*
 * Sends receipt data to the built-in printer service and reads its status, each through a
 * short-lived service binding. print() stores the bytes and paper-width mode in fields and then
 * binds. The connection callback runs sendPrintJob() on the bound service and unbinds straight
 * after. getPrinterStatus() works the same way through a second connection object, storing the
 * callback so getPrinterStatusInner() can report one InternalPrinterStatusEnum value.
 * sendPrintJob() picks its path from the data: a four-byte 0xFF prefix means the rest is a command
 * stream decoded by cRasterizeCommands, and anything else is sent as raw bytes with an optional
 * bitmap spliced in at a separator.
 */
package com.selvorix.devices.imin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.devices.printers.cDriverGraphicIMIN;
import com.selvorix.devices.printers.cRasterizeCommands;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvedex.printer.INeoPrinterCallback;
import com.galvedex.printer.INeoPrinterService;
import com.galvedex.printer.NeoPrinterManager;
import com.galvedex.printer.ServiceConnectionCallback;

import java.util.Arrays;

public class printerDeviceV2 {

    /**
     * Job bytes read by sendPrintJob(). print() sets them before binding, so a second print()
     * before the connection arrives replaces the first job's data.
     */
    public byte[] printData = null;

    /**
     * Non-null only while the print connection is live; onConnected sets it and onDisconnected
     * clears it.
     */
    public INeoPrinterService printerService;
    public INeoPrinterService auxPrinterService;
    public pCompliant.InternalDeviceEnum internalDevice;
    /**
     * Value 2 selects a 384-dot width with PrinterWidth.mm57 for rasterizing; every other value
     * selects 576 dots with mm80.
     */
    public int paperWidthMode;

    /**
     * Held between getPrinterStatus() and the aux connection arriving, because the status is
     * reported from that callback rather than returned.
     */
    public iInternalPrinterStatusCallback statusCallback;

    public printerDeviceV2() { }

    public enum InternalPrinterStatusEnum {
        Normal, OutOfPaper, OpenCover, OtherError
    }

    public interface iInternalPrinterStatusCallback {
        void readedStatus(InternalPrinterStatusEnum status);
    }

    public int bufferLimit = 6;

    /**
     * Set true after a FEED command, and false after image tags and after every non-string command
     * during rasterized printing.
     */
    public boolean feedPending = false;

    /**
     * One bind serves one job: the job runs synchronously inside onConnected and then the binding
     * is dropped, so each print() call binds anew.
     */
    public final ServiceConnectionCallback printerServiceConnection = new ServiceConnectionCallback() {
        @Override
        public void onConnected(INeoPrinterService service) {
            printerService = service;

            // Must run before unbinding, since every call in the job goes through printerService.
            sendPrintJob();
            unbindPrinterService();
        }

        @Override
        public void onDisconnected() {
            printerService = null;
        }
    };

    /**
     * A separate connection object, so a status query binds and unbinds independently of the print
     * connection.
     */
    public final ServiceConnectionCallback auxServiceConnection = new ServiceConnectionCallback() {
        @Override
        public void onConnected(INeoPrinterService service) {
            auxPrinterService = service;

            getPrinterStatusInner(internalDevice, statusCallback);

            unbindAuxPrinterService();
        }

        @Override
        public void onDisconnected() {
            auxPrinterService = null;
        }
    };

    /**
     * Binding failures are only printed; no job is sent and the caller is not told.
     */
    public final void bindPrinterService() {
        try {
            NeoPrinterManager.getInstance().bindService(psCommon.INSTANCE.getContextMain(), printerServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unbindPrinterService() {
        NeoPrinterManager.getInstance().unBindService(psCommon.INSTANCE.getContextMain(), printerServiceConnection);
    }

    /**
     * Asynchronous: the result arrives later through the stored callback, from the aux connection,
     * not as a return value.
     */
    public void getPrinterStatus(pCompliant.InternalDeviceEnum iDevice, iInternalPrinterStatusCallback status) {
        internalDevice = iDevice;
        statusCallback = status;
        bindAuxPrinterService();
    }

    public void getPrinterStatusInner(pCompliant.InternalDeviceEnum iDevice, iInternalPrinterStatusCallback status) {
        // When pBasics.isIMINM2() is true, the service is not queried and Normal is reported
        // directly.
        if (pBasics.isIMINM2()) {
            if (statusCallback!=null) statusCallback.readedStatus(InternalPrinterStatusEnum.Normal);
        } else {
            int callbackId;
            try {
                // getPrinterStatus needs the id returned by initPrinter; if initPrinter throws,
                // the method returns without calling statusCallback at all.
                callbackId = auxPrinterService.initPrinter(
                        psCommon.INSTANCE.getContextMain().getPackageName(),
                        new INeoPrinterCallback() {
                            @Override
                            public void onRunResult(boolean b) throws RemoteException {

                            }

                            @Override
                            public void onReturnString(String s) throws RemoteException {

                            }

                            @Override
                            public void onRaiseException(int i, String s) throws RemoteException {

                            }

                            @Override
                            public void onPrintResult(int i, String s) throws RemoteException {

                            }
                        }
                );
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }

            int printerStatus;
            try {
                printerStatus = auxPrinterService.getPrinterStatus(callbackId);
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed status call is folded into -1 so that it maps to OtherError below.
                printerStatus = -1;
            }
            // Mapping: -1, 1 and 99 give OtherError, 7 and 8 give OutOfPaper, 3 gives OpenCover,
            // and any other code, such as 0, gives Normal.
            switch (printerStatus) {
                case -1:
                case 1:
                case 99:
                    if (statusCallback != null) statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);

                    break;
                case 7:
                case 8:
                    if (statusCallback != null) statusCallback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);

                    break;
                case 3: {
                    if (statusCallback != null) statusCallback.readedStatus(InternalPrinterStatusEnum.OpenCover);

                    break;
                }
                default:
                    if (statusCallback != null) statusCallback.readedStatus(InternalPrinterStatusEnum.Normal);

                    break;
            }
        }
    }

    public final void bindAuxPrinterService() {
        try {
            NeoPrinterManager.getInstance().bindService(psCommon.INSTANCE.getContextMain(), auxServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void unbindAuxPrinterService() {
        NeoPrinterManager.getInstance().unBindService(psCommon.INSTANCE.getContextMain(), auxServiceConnection);
    }

    /**
     * Linear search returning the first index where sequence occurs in data, or -1. Example: data
     * {1,2,3,2,3} with sequence {2,3} gives 1. A sequence longer than data skips the loop and
     * gives -1; an empty sequence gives 0.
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
            if (found) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Expects printerService to be bound and printData set; it is called from onConnected.
     */
    public final void sendPrintJob() {
        final int callbackId;
        try {
            // The id returned here tags every later call in this job. The callback ignores all
            // results, so print errors surface only as exceptions.
            callbackId = printerService.initPrinter(
                    psCommon.INSTANCE.getContextMain().getPackageName(),
                    new INeoPrinterCallback() {
                        @Override public void onRunResult(boolean b) throws RemoteException {}
                        @Override public void onReturnString(String s) throws RemoteException {}
                        @Override public void onRaiseException(int i, String s) throws RemoteException {}
                        @Override public void onPrintResult(int i, String s) throws RemoteException {}
                    }
            );
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }

        byte []firsts4bytes = new byte[4];
        firsts4bytes [0] = (byte)0xFF;
        firsts4bytes [1] = (byte)0xFF;
        firsts4bytes [2] = (byte)0xFF;
        firsts4bytes [3] = (byte)0xFF;

        // Only a prefix match counts: data shorter than four bytes, or with the marker further in,
        // takes the raw path.
        if (indexOfSequence(printData, firsts4bytes)==0) {
            try {
                // Calls are buffered until commitPrinterBuffer at the end; an exception on the way
                // skips the commit and is logged instead.
                printerService.enterPrinterBuffer(callbackId, false);
                printerService.sendRAWData(callbackId, new byte[0], null);
                printerService.setCodeAlignment(callbackId, 1);

                int paperWidth = 0;
                pEnum.PrinterWidth currentPrinterWidth = pEnum.PrinterWidth.mm57;
                switch (paperWidthMode) {
                    case 2:
                        paperWidth = 384;
                        currentPrinterWidth = pEnum.PrinterWidth.mm57;
                        break;
                    default:
                        paperWidth = 576;
                        currentPrinterWidth = pEnum.PrinterWidth.mm80;
                        break;
                }

                cRasterizeCommands rasterize = new cRasterizeCommands(paperWidth, currentPrinterWidth);
                // The four marker bytes are dropped before the rasterizer sees the stream.
                rasterize.setCommandToProcess(Arrays.copyOfRange(printData, 4, printData.length));
                // Each command is a String with tags, a Bitmap or a byte array. Null results are
                // skipped, and the loop runs until the rasterizer reports that it has ended.
                while (!rasterize.isEnded()) {
                    Object nextCommand = rasterize.processNextCommand();
                    if (nextCommand != null) {
                        if (nextCommand instanceof String) {
                            String strCommand = (String)nextCommand;
                            // All four image tags print the same shared
                            // cDriverGraphicIMIN.mBitmap, skipped when it is null. Each check is
                            // independent, so a string holding several tags triggers every
                            // matching action, in this order.
                            if (strCommand.contains("<printimagedefinednormal>")) {
                                if (cDriverGraphicIMIN.mBitmap!=null) printerService.printBitmap(callbackId, cDriverGraphicIMIN.mBitmap, null);
                                feedPending=false;
                            }
                            if (strCommand.contains("<printimagedefineddwidth>")) {
                                if (cDriverGraphicIMIN.mBitmap!=null) printerService.printBitmap(callbackId, cDriverGraphicIMIN.mBitmap, null);
                                feedPending=false;
                            }
                            if (strCommand.contains("<printimagedefineddheight>")) {
                                if (cDriverGraphicIMIN.mBitmap!=null) printerService.printBitmap(callbackId, cDriverGraphicIMIN.mBitmap, null);
                                feedPending=false;
                            }
                            if (strCommand.contains("<printimagedefineddouble>")) {
                                if (cDriverGraphicIMIN.mBitmap!=null) printerService.printBitmap(callbackId, cDriverGraphicIMIN.mBitmap, null);
                                feedPending=false;
                            }

                            // Checked after the image tags, so a string holding both an image tag
                            // and FEED leaves feedPending true.
                            if (strCommand.contains("FEED")) {
                                printerService.printAndFeedPaper(callbackId, 10);
                                feedPending=true;
                            }

                            if (strCommand.contains("<printbitmap>")) {
                                // Offset 13 is the length of the opening tag, so the payload is
                                // the text up to the closing tag. It goes through
                                // pBasics.fromHexString, then Base64, then BitmapFactory.
                                String data = pBasics.fromHexString(strCommand.substring(13, strCommand.indexOf("</printbitmap>")));
                                byte []b = android.util.Base64.decode(data.getBytes(), android.util.Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
                                printerService.printBitmap(callbackId, bitmap, null);
                            }
                            if (strCommand.contains("<printqrcode>")) {
                                // Offset 13 again skips the opening tag.
                                String data=strCommand.substring(13, strCommand.indexOf("</printqrcode>"));
                                if (data==null) data="";
                                // Size choice: 5 when isVerifactu() is true; otherwise 7 for up to
                                // 200 characters and 5 beyond that, so a 250-character payload
                                // prints at size 5.
                                if (psCommon.INSTANCE.isVerifactu()) {
                                    printerService.setQrCodeSize(callbackId, 5);
                                } else {
                                    if (data.length()<=200) printerService.setQrCodeSize(callbackId, 7); else
                                    printerService.setQrCodeSize(callbackId, 5);
                                }
                                printerService.printQrCode(callbackId, data, null);
                            }

                            if (strCommand.contains("<printbarcode>")) {
                                // Offset 14 is this opening tag's length. The payload is JSON for
                                // CodeBarClass, which supplies the bar height and the value bytes.
                                String data = strCommand.substring(14, strCommand.indexOf("</printbarcode>"));
                                Gson gson = new GsonBuilder().create();
                                cRasterizeCommands.CodeBarClass cbc = gson.fromJson(data, cRasterizeCommands.CodeBarClass.class);

                                printerService.setBarCodeHeight(callbackId, cbc.codeHeight);
                                // A failed barcode print is only printed, so the rest of the job
                                // still runs.
                                try {
                                    printerService.printBarCode(callbackId, new String(cbc.codeValue), 6, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (nextCommand instanceof Bitmap) {
                                // Bitmaps produced by the rasterizer are recycled right after
                                // printing, unlike the shared mBitmap.
                                printerService.printBitmap(callbackId, (Bitmap)nextCommand, null);
                                ((Bitmap) nextCommand).recycle();
                            } else {
                                if (nextCommand instanceof byte[]) {
                                    int len = ((byte[]) nextCommand).length;
                                    for (int a = 0; a < len; a++) {
                                        // Each 0x1B followed by 'i' inside the array adds two line
                                        // feeds before the whole array is sent raw. An array with
                                        // two such pairs gets four feeds first.
                                        if (((byte[]) nextCommand)[a] == 0x1B) {
                                            // This bound check keeps a trailing 0x1B from reading
                                            // past the end of the array.
                                            if (a + 1 < len) {
                                                if (((byte[]) nextCommand)[a + 1] == 'i') {
                                                    printerService.printAndLineFeed(callbackId);
                                                    printerService.printAndLineFeed(callbackId);
                                                }
                                            }
                                        }
                                    }

                                    printerService.sendRAWData(callbackId, (byte[]) nextCommand, null);
                                }
                            }
                            feedPending=false;
                        }
                    }
                }
                // The trailing feeds run once after the whole stream, just before the buffer is
                // committed.
                printerService.printAndLineFeed(callbackId);
                printerService.printAndLineFeed(callbackId);
                printerService.printAndFeedPaper(callbackId, 3);
                printerService.commitPrinterBuffer(callbackId);
            } catch (Exception e) {
                e.printStackTrace();
                pMessage.AddErrorLog("IMIN print","Remote Exception: " + e.getMessage(), e);
            }
        } else {
            try {
                // Raw path: four 0x1D bytes, if present, mark where the centred shared bitmap is
                // spliced in. Example: with 20 bytes and the marker at 8, bytes 0 to 7 are sent,
                // then the bitmap, then bytes 12 to 19.
                final int sep1 = indexOfSequence(printData, new byte[]{0x1D,0x1D,0x1D,0x1D});

                printerService.sendRAWData(callbackId, new byte[0], null);
                if (sep1>-1) printerService.sendRAWData(callbackId, Arrays.copyOfRange(printData, 0, sep1), null); else printerService.sendRAWData(callbackId, printData, null);

                if (sep1>-1) {
                    printerService.setCodeAlignment(callbackId, 1);
                    if (cDriverGraphicIMIN.mBitmap != null) {
                        printerService.printBitmap(callbackId, cDriverGraphicIMIN.mBitmap, null);
                    }

                    // sep1+4 skips the marker itself.
                    printerService.sendRAWData(callbackId, Arrays.copyOfRange(printData, sep1+4, printData.length), null);
                }
            } catch (Exception e) {
                // Failures here are printed only, not logged through pMessage as in the rasterized
                // path.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; printing happens later, on the connection callback.
     */
    public void print(pCompliant.InternalDeviceEnum iDevice, int paperWidthMode, byte[] dataToPrint) {

        this.printData = dataToPrint;

        internalDevice = iDevice;
        this.paperWidthMode = paperWidthMode;

        bindPrinterService();
    }
}
