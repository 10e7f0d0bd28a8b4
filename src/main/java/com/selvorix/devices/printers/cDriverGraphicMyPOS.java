/*
 * Graphic driver that passes rasterized data through unchanged and encodes images as hex-of-Base64
 * PNG inside <printbitmap> tags. QR codes and barcodes are emitted as tagged blocks, and a paper
 * cut is an empty raw-data block. Bitmaps given to doBitmapProcess are kept in the static mBitmap
 * without encoding. Image storage is reported as unsupported, so the define and print-defined
 * image commands produce nothing.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pPrinterCommon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class cDriverGraphicMyPOS extends cDriverGraphicGeneric {

    /**
     * Last bitmap given to doBitmapProcess, shared by all instances; a new one replaces it without
     * recycling the old.
     */
    public static Bitmap mBitmap;

    /**
     * Copies pImage unchanged into a new array; no prefix is added.
     */
    @Override
    public byte[] getProcessedImage(byte[] pImage,int paperWidth) {
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        try {
            memoryStream.write(pImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return memoryStream.toByteArray();
    }

    @Override
    public String adjustText(String texto) {
        return texto;
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect; the bytes are Base64-encoded,
     * hex-encoded and tagged, and write errors are swallowed.
     */
    @Override
    public byte[] commandPrintImage(Bitmap pImage) {
        ByteArrayOutputStream memoryStreamJPG = new ByteArrayOutputStream();
        String resultJPGBase64;
        pImage.compress(Bitmap.CompressFormat.PNG, 100, memoryStreamJPG);
        byte[] data = memoryStreamJPG.toByteArray();
        resultJPGBase64 = Base64.encodeToString(data, Base64.DEFAULT);
        memoryStreamJPG = new ByteArrayOutputStream();
        try {
            memoryStreamJPG.write("<printbitmap>".getBytes());
            memoryStreamJPG.write(pBasics.toHexString(resultJPGBase64.getBytes()).getBytes());
            memoryStreamJPG.write("</printbitmap>".getBytes());
        } catch (Exception ignored) {
        }
        return memoryStreamJPG.toByteArray();
    }

    /**
     * QR text bytes copied unchanged between <printqrcode> tags.
     */
    @Override
    public byte[] commandQrCode(byte[] qrText) {
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        try {
            memoryStream.write("<printqrcode>".getBytes());
            memoryStream.write(qrText);
            memoryStream.write("</printqrcode>".getBytes());
        } catch (Exception ee) { }
        return memoryStream.toByteArray();
    }

    /**
     * JSON of height, type and value between <printbarcode> tags; position and format are not
     * included.
     */
    @Override
    public byte[] commandCodeBar(int position, int format, int height, int type, byte[] string) {
        cRasterizeCommands.CodeBarClass codigoBarrasEnviar = new cRasterizeCommands.CodeBarClass();
        codigoBarrasEnviar.codeHeight = height;
        codigoBarrasEnviar.codeType = type;
        codigoBarrasEnviar.codeValue = string;
        Gson gson = new GsonBuilder().create();
        String result = gson.toJson(codigoBarrasEnviar, cRasterizeCommands.CodeBarClass.class);

        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();

        try {
            memoryStream.write("<printbarcode>".getBytes());
            memoryStream.write(result.getBytes());
            memoryStream.write("</printbarcode>".getBytes());
        } catch (Exception ee) { }

        return memoryStream.toByteArray();
    }

    /**
     * Raw-data tags around an empty payload.
     */
    @Override
    public byte[] commandCutPaper() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{}, getRawPrintingEndTag());
    }

    @Override
    public boolean supportsImageStorage() {
        return false;
    }

    @Override
    public byte[] commandDefineImage() {
        return new byte[0];
    }

    @Override
    public boolean ownBitmapProcess() {
        return true;
    }

    /**
     * Stores the font in the shared _LASTFONTTYPE before returning a tag.
     */
    @Override
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType prntFont) {
        _LASTFONTTYPE = prntFont;
        switch (prntFont) {
            case FontLarge:
                return "<charsizefontlarge>".getBytes();
            default:
                return "<charsizefontlarge>".getBytes();
        }
    }

    /**
     * Keeps b without recycling the bitmap held before, and returns no bytes.
     */
    @Override
    public byte[] doBitmapProcess(Bitmap b,Boolean addFeedLineAtBottom, Boolean dopaper) {
        cDriverGraphicMyPOS.mBitmap = b;
        return new byte[0];
    }

    /**
     * Empty for every mode.
     */
    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {
        return "".getBytes();
    }

    /**
     * Images handled as bitmaps, overriding the base class's false.
     */
    @Override
    public boolean imageAsBitmap() {
        return true;
    }

}
