/*
 * Drives the built-in receipt printer through PtUtil. printCommands passes the raw command bytes
 * to a cRasterizeCommands processor and pulls results until the processor reports that it has
 * ended. String results carrying markup tags become picture, QR, barcode or blank-line calls, and
 * Bitmap results are printed as pictures. The instance field feedPending links FEED tags to image
 * printing and keeps its value between calls. print initialises the PtUtil layer before delegating
 * to printCommands, and getPrinterStatus turns the PtUtil state code into an
 * InternalPrinterStatusEnum passed to a callback.
 */
package com.selvorix.devices.sam4s_ecr;

import android.alx.PtUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.devices.printers.cDriverGraphicSAM4SECR;
import com.selvorix.devices.printers.cRasterizeCommands;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

/**
 * Controlador de impresora para HWD SAM4S ECR
 */
public class printerDevice {

    public iInternalPrinterStatusCallback statusCallback;

    // Set after a FEED, cleared once an image has been printed
    public boolean feedPending = false;


    /**
     * This method does not call genericFunctions.initDevices, so a direct caller must initialise
     * the layer first, as print does. Any exception, including one caused by a null commands
     * array, is logged and stops the job.
     */
    public final void printCommands(int paper, byte[] commands) {
        try {

            PtUtil.setPrinterAlignType(1);//Centramos la impresión

            pEnum.PrinterWidth maxCharsSite =  pEnum.PrinterWidth.mm57;


            int Max_conts_per_Line = 576; //576px para 80mm y 384px para 57mm
            // Paper code 2 selects a 384-pixel line with the 57 mm character width; every other
            // code selects 576 pixels and 80 mm.
            if(paper==2) { //Ticket Size =57mm
                Max_conts_per_Line = 384;
                maxCharsSite = pEnum.PrinterWidth.mm57;
            }else{
                Max_conts_per_Line = 576;
                maxCharsSite = pEnum.PrinterWidth.mm80;
            }


    cRasterizeCommands processor = new cRasterizeCommands(Max_conts_per_Line, maxCharsSite);
    // The processor gets a new array holding every byte, so its work does not touch the caller's
    // array.
    byte[] commandBytes = Arrays.copyOfRange(commands, 0, commands.length);
    processor.setCommandToProcess(commandBytes);
    Object nextCommand;
            String sFormatCode="";
    while (!processor.isEnded()) {

        nextCommand = processor.processNextCommand();

        if (nextCommand != null){
            if (nextCommand instanceof String){
                sFormatCode = (String)nextCommand;
                // Each of these four tags prints the shared bitmap held by cDriverGraphicSAM4SECR
                // at its own width and height; when that bitmap is null nothing is printed, but
                // feedPending is still cleared.
                if (sFormatCode.contains("<printimagedefinednormal>")) {
                    if (cDriverGraphicSAM4SECR.mBitmap != null) {
                        PtUtil.printerPicture(cDriverGraphicSAM4SECR.mBitmap, cDriverGraphicSAM4SECR.mBitmap.getWidth(), cDriverGraphicSAM4SECR.mBitmap.getHeight());

                    }
                    feedPending = false;
                }
                if (sFormatCode.contains("<printimagedefineddwidth>")) {
                    if (cDriverGraphicSAM4SECR.mBitmap != null) {
                        PtUtil.printerPicture(cDriverGraphicSAM4SECR.mBitmap, cDriverGraphicSAM4SECR.mBitmap.getWidth(), cDriverGraphicSAM4SECR.mBitmap.getHeight());

                    }
                    feedPending = false;
                }
                if (sFormatCode.contains("<printimagedefineddheight>")) {
                    if (cDriverGraphicSAM4SECR.mBitmap != null) {
                        PtUtil.printerPicture(cDriverGraphicSAM4SECR.mBitmap, cDriverGraphicSAM4SECR.mBitmap.getWidth(), cDriverGraphicSAM4SECR.mBitmap.getHeight());
                    }
                    feedPending = false;
                }
                if (sFormatCode.contains("<printimagedefineddouble>")) {
                    if (cDriverGraphicSAM4SECR.mBitmap != null) {
                        PtUtil.printerPicture(cDriverGraphicSAM4SECR.mBitmap, cDriverGraphicSAM4SECR.mBitmap.getWidth(), cDriverGraphicSAM4SECR.mBitmap.getHeight());
                    }
                    feedPending = false;
                }

                // On a new instance, or for the first FEED after an image, 28 blank lines are
                // printed (14 plus 14); further FEEDs before the next image print only 14 each,
                // because feedPending stays true.
                if (sFormatCode.contains("FEED")) {
                    PtUtil.printerBlankLines(14);
                    if (!feedPending) {
                        PtUtil.printerBlankLines(14);
                    }
                    feedPending = true;
                }

                // Bitmap (base64 en hexadecimal, sin escalado)
                if (sFormatCode.contains("<printbitmap>")) {
                    // The 13 skipped characters are the length of <printbitmap>, so the tag must
                    // open the string; the text up to the closing tag is hex that decodes to a
                    // base64 image string.
                    String bmpParam = sFormatCode.substring(13, sFormatCode.indexOf("</printbitmap>"));
                    String bmpStr = pBasics.fromHexString(bmpParam);

                    byte[] imageBytes = Base64.decode(bmpStr.getBytes(), Base64.DEFAULT);
                    // If the bytes are not a decodable image, decodeByteArray returns null and the
                    // next line throws; the outer catch then logs the error and ends the job
                    // before the trailing blank lines.
                    Bitmap bmpData = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    PtUtil.printerPicture(bmpData, bmpData.getWidth(), bmpData.getHeight());


                }

                if (sFormatCode.contains("<printqrcode>")) {
                    // The 13 skipped characters are the length of <printqrcode>, so this tag must
                    // also open the string.
                    String QRParamStr = sFormatCode.substring(13, sFormatCode.indexOf("</printqrcode>"));
                    if (QRParamStr==null) {QRParamStr="";}
                    int imgWith = 5;
                    psCommon.INSTANCE.isExtendedLog();
                    // The module size is 5 when isVerifactu is true; otherwise it is 7 for data of
                    // up to 200 characters and 5 above that, so a 150-character payload prints at
                    // 7 and a 250-character payload at 5.
                    if(psCommon.INSTANCE.isVerifactu()){ //Verifactu
                        imgWith=5;
                        PtUtil.printQR(QRParamStr,imgWith);
                    } else if(QRParamStr.length()<=200){
                        imgWith =7;
                        PtUtil.printQR(QRParamStr,imgWith);//7 si caracteres<=200, si no 5
                    }else {
                        PtUtil.printQR(QRParamStr,5);
                    }
                }

                if (sFormatCode.contains("<printbarcode>")) {
                    // The 14 skipped characters are the length of <printbarcode>; the text up to
                    // the closing tag is JSON that Gson turns into a CodeBarClass.
                    String jsonBackParam = sFormatCode.substring(14, sFormatCode.indexOf("</printbarcode>"));
                    Gson gson = new GsonBuilder().create();

                    cRasterizeCommands.CodeBarClass codeBarObject = gson.fromJson(jsonBackParam, cRasterizeCommands.CodeBarClass.class);

                    if (psCommon.INSTANCE.isExtendedLog()) {
                        int key_code = codeBarObject.codeType;
                        final String codeContent = new String(codeBarObject.codeValue);
                    }

                    // A value containing a slash is printed as CODE128 whatever codeType says, and
                    // continue skips the type switch for it.
                    if (new String(codeBarObject.codeValue).contains("/")) { //Códigos con / se imprimen como CODE128
                        PtUtil.printerCODE128(new String(codeBarObject.codeValue));
                        continue;
                    }

                    // A codeType from 0 to 8 selects the PtUtil symbology; any other value prints
                    // nothing.
                    switch (codeBarObject.codeType) {

                        case 0:// UPC_A
                            PtUtil.printerUPCA(new String(codeBarObject.codeValue));
                            break;
                        case 1:// UPC_E
                            PtUtil.printerUPCE(new String(codeBarObject.codeValue));
                            break;
                        case 2:// EAN_13
                            PtUtil.printerEAN13(new String(codeBarObject.codeValue));
                            break;
                        case 3:// EAN_8
                            PtUtil.printerEAN8(new String(codeBarObject.codeValue));
                            break;
                        case 4:// CODE_39
                            PtUtil.printerCODE39(new String(codeBarObject.codeValue));
                            break;
                        case 5:// ITF
                            PtUtil.printerITF(new String(codeBarObject.codeValue));
                            break;
                        case 6:// CODABAR
                            PtUtil.printerCODABAR(new String(codeBarObject.codeValue));
                            break;
                        case 7:// CODE_93
                            PtUtil.printerCODE93(new String(codeBarObject.codeValue));
                            break;
                        case 8:// CODE_128
                            PtUtil.printerCODE128(new String(codeBarObject.codeValue));
                            break;
                        default:
                            break;
                    }

                }
            }else {
                // A non-string result that is a Bitmap is printed at its own size; any non-null
                // non-string result clears feedPending, even when it is not a Bitmap.
                if (nextCommand instanceof Bitmap){
                    PtUtil.printerPicture((Bitmap)nextCommand,((Bitmap) nextCommand).getWidth(), ((Bitmap) nextCommand).getHeight());
                }
                feedPending = false;
            }
        }
    }//while (!processor.isEnded())

    // The 80 trailing blank lines are added once, after the processor has ended.
    PtUtil.printerBlankLines(80);

        } catch (Exception e) {
            e.printStackTrace();
            pMessage.AddErrorLog("SAM4S print","Exception: "+e.getMessage(), e);
        }
    }


    /**
     * Prints 80 blank lines without touching feedPending, so a later FEED tag still follows the
     * rule tied to the last image.
     */
    public void feed() {
        genericFunctions.initDevices();
        PtUtil.printerBlankLines(80);
    }

    /**
     * The callback must be non-null and is called once, on the calling thread. State 0 maps to
     * Normal, 1 to OutOfPaper and any other value to OtherError, so OpenCover is never reported
     * here.
     */
    public void getPrinterStatus(
            pCompliant.InternalDeviceEnum internalDevice,
            iInternalPrinterStatusCallback callback)
    {
        genericFunctions.initDevices();
        int state = PtUtil.quePrinterState();
        switch (state )
        {
            case 0:
                callback.readedStatus(InternalPrinterStatusEnum.Normal);
                break;
            case 1:
                // Out of paper
                callback.readedStatus(InternalPrinterStatusEnum.OutOfPaper);
                break;
            default:
                callback.readedStatus(InternalPrinterStatusEnum.OtherError);
                break;
        }
     }


    public void print(
            int paper,
            byte[] tramas)
    {
        // Initialises the PtUtil layer, which printCommands relies on but does not do itself.
        genericFunctions.initDevices();
        printCommands(2, tramas);
    }

    // ============================================================
// Printer
// ============================================================

    public interface iInternalPrinterStatusCallback {
        void readedStatus(InternalPrinterStatusEnum status);
    }
    public static enum InternalPrinterStatusEnum {
        Normal,
        OutOfPaper,
        OpenCover,
        OtherError;
        /**
         * Returns a new array holding the four constants in declaration order, the same order that
         * values() gives.
         */
        public static InternalPrinterStatusEnum[] allStatuses() {
            return new InternalPrinterStatusEnum[] {
                    Normal,
                    OutOfPaper,
                    OpenCover,
                    OtherError};
        }
    }

}
