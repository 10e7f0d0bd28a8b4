/*
 * Sends print jobs to an external printer service bound by intent and reads the printer's status
 * from it. print and getPrinterStatus store their inputs in fields and bind. The matching
 * ServiceConnection does the work in onServiceConnected and then unbinds. A buffer that starts
 * with four 0xFF bytes is turned by cRasterizeCommands into commands, mapped to bitmap, QR,
 * barcode, feed and raw-data calls; any other buffer is sent raw, split at a four-byte 0x1D
 * marker. Both connections share printerService, and every call overwrites data and deviceType, so
 * a call made before the previous one finishes replaces the state that one is using.
 */
package com.selvorix.devices.sunmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.devices.printers.cDriverGraphicSUMMIT1;
import com.selvorix.devices.printers.cRasterizeCommands;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sunmi.extprinterservice.ExtPrinterService;

import java.util.Arrays;

public class printerK1Device {
    /**
     * Status values passed to the callback; the service's numeric codes are folded into these
     * four.
     */
    public static enum InternalPrinterStatusEnum {
        Normal,
        OutOfPaper,
        OpenCover,
        OtherError
    }

    /**
     * Called at most once per status query, with the mapped state.
     */
    public static interface iInternalPrinterStatusCallback {
        public void readedStatus(InternalPrinterStatusEnum status);
    }

    /**
     * The job buffer set by print and read when the print connection comes up; it must not be null
     * by then.
     */
    public byte[] data = null;
    /**
     * Set after a FEED command so that back-to-back FEEDs each add one line instead of two.
     */
    public boolean feedDone;
    /**
     * Size argument passed to printQrCode for every QR code.
     */
    public int qrSize = 6;
    /**
     * Shared by both connections; the unbind methods test it to decide whether to unbind.
     */
    public ExtPrinterService printerService;

    public ServiceConnection printServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = ExtPrinterService.Stub.asInterface(service);
            // Only a 0xFF marker at offset 0 selects the rasterized path. A marker found later
            // still takes the raw branch.
            if (findSequence(data,new byte[]{(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff})==0) {
                try {
                    printerService.sendRawData(new byte[]{});
                    printerService.setAlignMode(1);

                    // Defaults to 57 mm and 0 dots per line; only SunmiK1 switches to 80 mm and
                    // 576 dots, so other device types reach the rasterizer with a width of zero.
                    pEnum.PrinterWidth pWidth = pEnum.PrinterWidth.mm57;
                    int dotsPerLineInprint = 0;
                    switch (deviceType) {
                        case SunmiK1:
                            pWidth = pEnum.PrinterWidth.mm80;
                            dotsPerLineInprint = 576;
                            break;
                    }
                    cRasterizeCommands convertWork = new cRasterizeCommands(dotsPerLineInprint,pWidth);
                    // Drops the four marker bytes; the rasterizer gets the rest of the buffer.
                    convertWork.setCommandToProcess(Arrays.copyOfRange(data,4, data.length));

                    // Pulls commands one at a time until the rasterizer reports that it has ended;
                    // null results are skipped.
                    while (!convertWork.isEnded()) {
                        Object nextCommand = convertWork.processNextCommand();
                        if (nextCommand!=null) {
                            if (nextCommand instanceof String) {
                                String command2Send = (String)nextCommand;
                                // Each of the four image tags prints the bitmap held statically in
                                // cDriverGraphicSUMMIT1, if one is set, and clears feedDone.
                                if (command2Send.contains("<printimagedefinednormal>")) {
                                    if (cDriverGraphicSUMMIT1.mBitmap!=null) {
                                        printerService.printBitmap(cDriverGraphicSUMMIT1.mBitmap,0);
                                    }
                                    feedDone = false;
                                }
                                if (command2Send.contains("<printimagedefineddwidth>")) {
                                    if (cDriverGraphicSUMMIT1.mBitmap!=null) {
                                        printerService.printBitmap(cDriverGraphicSUMMIT1.mBitmap,0);
                                    }
                                    feedDone = false;
                                }
                                if (command2Send.contains("<printimagedefineddheight>")) {
                                    if (cDriverGraphicSUMMIT1.mBitmap!=null) {
                                        printerService.printBitmap(cDriverGraphicSUMMIT1.mBitmap,0);
                                    }
                                    feedDone = false;
                                }
                                if (command2Send.contains("<printimagedefineddouble>")) {
                                    if (cDriverGraphicSUMMIT1.mBitmap!=null) {
                                        printerService.printBitmap(cDriverGraphicSUMMIT1.mBitmap,0);
                                    }
                                    feedDone = false;
                                }
                                // The first FEED after other output wraps twice, and each FEED
                                // that directly follows it wraps once. Example: content, FEED,
                                // FEED gives 2 + 1 = 3 blank lines.
                                if(command2Send.contains("FEED")){
                                    printerService.lineWrap(1);
                                    if (!feedDone)
                                        printerService.lineWrap(1);

                                    feedDone = true;
                                }
                                if (command2Send.contains("<printbitmap>")) {
                                    // Offset 13 is the length of "<printbitmap>", so the tag must
                                    // open the string and the closing tag must be present.
                                    // Otherwise substring throws, and the unchecked exception
                                    // escapes the RemoteException handler. The content is hex text
                                    // that decodes to Base64 image bytes.
                                    String imageData = command2Send.substring(13, command2Send.indexOf("</printbitmap>"));
                                    byte[] bitmapArray  = pBasics.fromHexString(imageData).getBytes();
                                    byte[] decodedBitmap = android.util.Base64.decode(bitmapArray, android.util.Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBitmap, 0, decodedBitmap.length);
                                    printerService.printBitmap(bitmap,0);
                                }
                                if(command2Send.contains("<printqrcode>")) {
                                    // Offset 13 is the length of "<printqrcode>"; the text between
                                    // the tags is printed as a QR code at qrSize.
                                    String stringQR = command2Send.substring(13, command2Send.indexOf("</printqrcode>"));
                                    printerService.printQrCode(stringQR,qrSize,0);
                                }
                                if(command2Send.contains("<printbarcode>")) {
                                    // Offset 14 is the length of "<printbarcode>". The text
                                    // between the tags is JSON for CodeBarClass; its codeValue and
                                    // codeHeight go to printBarCode, and the remaining arguments
                                    // are fixed.
                                    String stringBarCode = command2Send.substring(14, command2Send.indexOf("</printbarcode>"));
                                    Gson g = new GsonBuilder().create();
                                    cRasterizeCommands.CodeBarClass codeClass = g.fromJson(stringBarCode, cRasterizeCommands.CodeBarClass.class);
                                    printerService.printBarCode(new String(codeClass.codeValue), 4, codeClass.codeHeight, 2, 2);
                                }
                                // String commands skip the reset below, so among strings only the
                                // image tags and FEED change feedDone.
                                continue;
                            } else if (nextCommand instanceof Bitmap) {
                                // The rasterizer's bitmap is recycled straight after printing, so
                                // it cannot be drawn again.
                                printerService.printBitmap((Bitmap)nextCommand, 0);
                                ((Bitmap)nextCommand).recycle();
                            } else if (nextCommand instanceof byte[]) {
                                printerService.sendRawData((byte[])nextCommand);
                            }
                            // Bitmap, raw-byte and any other non-string commands clear feedDone,
                            // so the next FEED adds the extra line.
                            feedDone = false;
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // With no 0x1D marker, the whole buffer goes out unchanged. With one, the
                    // bytes before it are sent, then align mode 1 is set, then the bytes after the
                    // four marker bytes. Example: a 20-byte buffer with the marker at 8 sends
                    // bytes 0–7, then 12–19.
                    int idx = findSequence(data,new byte[]{0x1d,0x1d,0x1d,0x1d});
                    printerService.sendRawData(new byte[]{});
                    if (idx == -1) {
                        printerService.sendRawData(data);
                    } else {
                        printerService.sendRawData(Arrays.copyOfRange(data,0,idx));
                        printerService.setAlignMode(1);
                        printerService.sendRawData(Arrays.copyOfRange(data,idx+4, data.length));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Runs after the job or after a logged RemoteException, and clears printerService. An
            // unchecked exception from the job skips it.
            unbindPrintService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
        }
    };

    public ServiceConnection statusServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            printerService = ExtPrinterService.Stub.asInterface(service);
            try {
                int nStatus = printerService.getPrinterStatus();
                // Codes 1 and any value outside 1–9 map to Normal, 4 to OutOfPaper, 6 to
                // OpenCover, and 2, 3, 5, 7, 8 and 9 to OtherError. A null callback means the
                // status is read and dropped.
                switch (nStatus) {
                    case 1:{
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.Normal);
                        break;
                    }
                    case 2:{
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    }
                    case 3: {
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    }
                    case 4: {
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                        break;
                    }
                    case 5: {
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    }
                    case 6: {
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OpenCover);
                        break;
                    }
                    case 7: {
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    }
                    case 8: {
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    }
                    case 9: {
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.OtherError);
                        break;
                    }
                    default: {
                        if (statusCallback != null)
                            statusCallback.readedStatus(InternalPrinterStatusEnum.Normal);
                        break;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Unbinds after a single read, so each query binds again from scratch.
            unbindStatusService();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            printerService = null;
        }
    };

    /**
     * Picks the paper width and dot count on the rasterized print path. getPrinterStatus also sets
     * it, but the status path never reads it.
     */
    public pCompliant.InternalDeviceEnum deviceType;
    public iInternalPrinterStatusCallback statusCallback;

    /**
     * Asynchronous: the result arrives later through rCallBack, or never if the bind does not
     * connect or the read throws RemoteException.
     */
    public void getPrinterStatus(pCompliant.InternalDeviceEnum tipo,iInternalPrinterStatusCallback rCallBack) {
        deviceType = tipo;
        statusCallback = rCallBack;

        bindStatusService();
    }

    /**
     * Starting the service as well as binding keeps it running after the unbind; BIND_AUTO_CREATE
     * creates it if it is not running.
     */
    public final void bindPrintService(){
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.extprinterservice");
        intent.setAction("com.sunmi.extprinterservice.PrinterService");
        psCommon.INSTANCE.getContextMain().startService(intent);
        psCommon.INSTANCE.getContextMain().bindService(intent, printServiceConnection, Context.BIND_AUTO_CREATE);
    }
    public final void bindStatusService() {
        Intent intent = new Intent();
        intent.setPackage("com.sunmi.extprinterservice");
        intent.setAction("com.sunmi.extprinterservice.PrinterService");
        psCommon.INSTANCE.getContextMain().startService(intent);
        psCommon.INSTANCE.getContextMain().bindService(intent, statusServiceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * Both unbind methods test the shared printerService field. The connection that last set it
     * decides whether an unbind happens, and clearing it makes a repeat call do nothing.
     */
    public final void unbindPrintService(){
        if(printerService != null){
            psCommon.INSTANCE.getContextMain().unbindService(printServiceConnection);
            printerService = null;
        }
    }
    public final void unbindStatusService(){
        if(printerService != null){
            psCommon.INSTANCE.getContextMain().unbindService(statusServiceConnection);
            printerService = null;
        }
    }

    /**
     * Returns the index of the first occurrence of search2Find in directArray, or -1. It also
     * returns -1 when the array is shorter than the pattern, or when the pattern is empty, because
     * dataStart is set only after a byte matches. Example: searching for four 0x1D bytes in {0x1B,
     * 0x1D, 0x1D, 0x1D, 0x1D, 0x41} fails at 0, then matches from 1 and returns 1.
     */
    public final int findSequence(byte[] directArray,byte[] search2Find){
        int dataSeek = 0,sequenceSeek =0,dataStart=-1;
        while (dataSeek<(directArray.length-search2Find.length+1)) {
            while ((sequenceSeek<search2Find.length) && (directArray[dataSeek+sequenceSeek]==search2Find[sequenceSeek])) {
                if (sequenceSeek == 0)
                    dataStart = dataSeek;
                sequenceSeek++;
            }
            if (sequenceSeek==search2Find.length) {
                return dataStart;
            } else {
                dataStart=-1;
                sequenceSeek = 0;
                dataSeek++;
            }
        }
        return -1;
    }
    /**
     * Stores the device type and the array itself, not a copy, then binds. Changing the array
     * before the service connects changes what is printed.
     */
    public void print(pCompliant.InternalDeviceEnum tipo,byte[] directArray){

        data = directArray;
        deviceType = tipo;

        bindPrintService();
    }
}
