/*
 * Produces tagged text for a device that takes images, QR codes and barcodes as markup, with no
 * native commands for cutting or image storage. Images go out as PNG, then Base64, then hex text
 * in a printbitmap tag, and barcodes go out as Gson JSON in a printbarcode tag. Processed data
 * passes through untouched. The define, reset, mode and cut commands all yield empty output.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pPrinterCommon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;

public class cDriverGraphicCM5 extends cDriverGraphicGeneric {
    @Override
    public boolean supportsImageStorage() { return false;   }

    @Override
    public boolean imageAsBitmap() {
        return true;
    }

    @Override
    public byte[] getProcessedImage(byte[] image,int width) {
        // Returns the caller's array itself, so changes to the result also change the input.
        return image;
    }

    @Override
    public byte[] commandPrintImage(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        String base64Image = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
        try {
            stream2.write("<printbitmap>".getBytes());
            byte[] bytes = base64Image.getBytes();
            String hexstring= pBasics.toHexString(bytes);
            bytes=hexstring.getBytes();
            stream2.write(bytes);
            stream2.write("</printbitmap>".getBytes());
        } catch (Exception e) {

        }
        return stream2.toByteArray();
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType printMode) {
        return "".getBytes();
    }

    @Override
    public byte[] commandDefineImage() {
        return new byte[0];
    }

    @Override
    public byte[] commandResetImageDefined() {
        return new byte[0];
    }

    @Override
    public byte[] commandCutPaper() {
        // Empty, so a cut request sends nothing to this device.
        return new byte[]{};
    }

    @Override
    public byte[] commandQrCode(byte[] value) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write("<printqrcode>".getBytes());
            stream.write(value);
            stream.write("</printqrcode>".getBytes());
        } catch (Exception e) {

        }
        return stream.toByteArray();
    }

    @Override
    public byte[] commandCodeBar(int type,int align,int codeHeight,int codeType,byte[] ctrlChar) {
        // Only the third and fourth arguments and ctrlChar reach the JSON; type and align are not
        // used. Any exception during writing is swallowed, and the bytes written so far are
        // returned.
        cRasterizeCommands.CodeBarClass pos=new cRasterizeCommands.CodeBarClass();
        pos.codeHeight=codeHeight;
        pos.codeType=codeType;
        pos.codeValue=ctrlChar;
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String json=gson.toJson(pos, cRasterizeCommands.CodeBarClass.class);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write("<printbarcode>".getBytes());
            stream.write(json.getBytes());
            stream.write("</printbarcode>".getBytes());
        } catch (Exception e) {

        }
        return stream.toByteArray();
    }
}
