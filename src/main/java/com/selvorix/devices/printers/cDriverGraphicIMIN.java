/*
 * Graphic driver whose job output is the rasterized data prefixed with four 0xFF bytes. Images
 * become hex-of-Base64 JPEG inside <printbitmap> tags, QR codes and barcodes become tagged blocks,
 * and a paper cut is two raw bytes inside <rawdata> tags. Bitmaps passed to doBitmapProcess are
 * not encoded. They are kept in the static mBitmap, and the previous one is recycled first.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class cDriverGraphicIMIN extends cDriverGraphicGeneric {

    /**
     * Last bitmap given to doBitmapProcess; static, so one slot is shared by every instance.
     */
    public static Bitmap mBitmap;

    @Override
    public byte[] getProcessedImage(byte[] pImage,int paperWidth) {
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        // ByteArrayOutputStream does not throw IOException; the catch only satisfies the checked
        // signature.
        try {
            // Fixed four-byte prefix written before the rasterized data.
            memoryStream.write(new byte[] {(byte) 255, (byte) 255, (byte) 255, (byte) 255});
            memoryStream.write(pImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return memoryStream.toByteArray();
    }

    @Override
    public boolean implementsImage() {
        return true;
    }

    @Override
    public String adjustText(String texto) {
        return texto;
    }

    /**
     * JPEG at quality 100, then Base64, then hex of the Base64 text between <printbitmap> tags;
     * write errors are swallowed.
     */
    @Override
    public byte[] commandPrintImage(Bitmap pImage) {
        ByteArrayOutputStream memoryStreamJPG = new ByteArrayOutputStream();
        String resultJPGBase64;
        pImage.compress(Bitmap.CompressFormat.JPEG, 100, memoryStreamJPG);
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
     * Only height, type and value go into the JSON; position and format are dropped.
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
     * Two raw bytes wrapped in the raw-data tags.
     */
    @Override
    public byte[] commandCutPaper() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{0x1b, 0x69}, getRawPrintingEndTag());
    }

    @Override
    public boolean ownBitmapProcess() {
        return true;
    }

    /**
     * Recycles the previously held bitmap before keeping b, so a bitmap passed earlier is unusable
     * after the next call. Returns no bytes, so nothing is added to the output for this image.
     */
    @Override
    public byte[] doBitmapProcess(Bitmap b,Boolean addFeedLineAtBottom, Boolean dopaper) {
        if (cDriverGraphicIMIN.mBitmap!=null) {
            cDriverGraphicIMIN.mBitmap.recycle();
            cDriverGraphicIMIN.mBitmap = null;
        }
        cDriverGraphicIMIN.mBitmap = b;
        return new byte[0];
    }


}
