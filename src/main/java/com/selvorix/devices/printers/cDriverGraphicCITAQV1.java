/*
 * Turns print actions into tagged text for a device that accepts bitmaps, QR codes, barcodes and
 * defined-image print modes as markup. Images are sent as JPEG at quality 100, Base64 encoded,
 * then as hex text inside a printbitmap tag, and barcodes as Gson JSON. doBitmapProcess returns no
 * bytes and only keeps the bitmap in a static field shared by all instances. getProcessedImage
 * prefixes the stream with a fixed four-byte marker.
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

public class cDriverGraphicCITAQV1 extends cDriverGraphicGeneric {
    /**
     * Static, so the field holds the most recent bitmap passed to any instance, not one per
     * driver.
     */
    public static Bitmap mBitmap = null;

    @Override
    public byte[] doBitmapProcess(Bitmap bitmap,Boolean onlyWidth,Boolean takeHalf) {
        mBitmap=bitmap;
        return new byte[]{};
    }

    @Override
    public boolean ownBitmapProcess() {
        return true;
    }

    @Override
    public String adjustText(String value) {
        return value;
    }

    @Override
    public byte[] getProcessedImage(byte[] image,int width) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // Four bytes of 0xFF are written ahead of the image data; -1 as a Java byte is 0xFF.
            byte[] beforehand=new byte[]{-1,-1,-1,-1};
            stream.write(beforehand);
            stream.write(image);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    @Override
    public byte [] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType fontName) {
        // Updates the shared last-font field, then returns the same large-size tag for every font.
        cDriverGraphicGeneric._LASTFONTTYPE=fontName;
        switch (fontName) {
            case  FontLarge:  return "<charsizefontlarge>".getBytes();
        }
        return "<charsizefontlarge>".getBytes();
    }

    @Override
    public byte[] commandPrintImage(Bitmap image) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent pixels are not preserved as they would be with
        // PNG.
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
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
        String modestr="";
        // Each mode gets its own tag. With no default branch, an unlisted mode leaves the empty
        // string and yields zero bytes.
        switch (printMode) {
            case Normal:  modestr="<printimagedefinednormal>"; break;
            case DoubleWidth: modestr="<printimagedefineddwidth>"; break;
            case DoubleHeight: modestr="<printimagedefineddheight>"; break;
            case DoubleDouble: modestr="<printimagedefineddouble>"; break;
        }
        return modestr.getBytes();
    }

    @Override
    public byte[] commandCutPaper() {
        // An empty raw block: just the inherited begin and end tags with nothing between them.
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{},getRawPrintingEndTag());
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
        // The third and fourth arguments become codeHeight and codeType, and ctrlChar becomes
        // codeValue; type and align are dropped. If a write fails, the bytes written so far are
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
