/*
 * Turns a rasterized print job into a byte stream. Byte commands from cRasterizeCommands pass
 * straight through, while bitmaps of equal width in a row are stacked into one image.
 * getProcessedImage drives the loop and stacks images with AggregateBitmap. It flushes them with
 * SendBitmapToStream, which cuts strips with SegmentateBitmap and encodes each with
 * ConvertBitmapInternalESCPOS. Intermediate bitmaps are recycled as they are merged or flushed.
 * Images, QR codes and barcodes requested directly are emitted instead as tagged text blocks.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pPrinterCommon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;

public class cDriverGraphicEscP2 extends cDriverGraphicGeneric {

    public cDriverGraphicEscP2() {
        super();
    }

    /**
     * Height above which getProcessedImage flushes the stacked image; being static, it is shared
     * by every instance, so changing it affects all drivers.
     */
    public static int maxBitmapHeight = 100;

    /**
     * Row count of each strip made by SegmentateBitmap; ConvertBitmapInternalESCPOS always steps
     * in 24-row bands, so a strip maps to exactly one band only while this stays 24.
     */
    public static int segmentHeight = 24;

    /**
     * Stacks b2 under b1 in a new image whose width is b2's and whose height is the sum, e.g.
     * 384x40 over 384x30 gives 384x70. Returns null when b2 is null; with b1 null the result is a
     * copy of b2. b1 is recycled, so callers must switch to the returned bitmap; a wider b1 would
     * be clipped, which getProcessedImage avoids by flushing when the width changes.
     */
    public static Bitmap AggregateBitmap(Bitmap b1, Bitmap b2) {
        Bitmap result=null;

        if (b2==null)
            return null;

        int height=0;
        int width=0;
        int b2_width,b2_height;
        int b1_width=0,b1_height=0;

        if (b1!=null) {
            b1_width = b1.getWidth();
            b1_height = b1.getHeight();
        }
        b2_width = b2.getWidth();
        b2_height = b2.getHeight();
        width = b2_width;
        height = b1_height + b2_height;

        // Crea un nuevo Bitmap con el tamaño total
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Dibuja bitmap1 y bitmap2 en el nuevo Bitmap
        Canvas canvas = new Canvas(result);
        // White fill so uncovered areas and transparent pixels come out blank after thresholding.
        canvas.drawColor(Color.WHITE);
        if (b1!=null) {
            canvas.drawBitmap(b1, new Rect(0, 0, b1_width, b1_height), new Rect(0, 0, b1_width, b1_height), null);
            canvas.drawBitmap(b2, new Rect(0, 0, b2_width, b2_height), new Rect(0, b1_height, b2_width, height), null);
            b1.recycle();
        } else
            canvas.drawBitmap(b2, new Rect(0, 0, b2_width, b2_height), new Rect(0, 0, b2_width, b2_height), null);

        return result;
    }


    /**
     * Writes a two-byte little-endian width, then one block per 24-row band holding three bytes
     * per column and a line feed (10). A 300x50 image gives width bytes 44 and 1, then three bands
     * starting at rows 0, 24 and 48, each 900 bytes plus the feed.
     */
    public static byte[] ConvertBitmapInternalESCPOS(Bitmap bmp, Boolean FeedWhenCreated,Boolean FeedParagraph)
    {
        int rgb;
        int threshold;
        int metadata;
        int y;

        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();

        // Low byte then high byte of the width; bits above 16 are lost for wider images.
        memoryStream.write((byte)(bmp.getWidth() & 0xff));
        memoryStream.write((byte)((bmp.getWidth() & 0xff00) >> 8));

        // Bands of 24 dots: three vertical bytes per column, a line feed after each band
        for (int k = 0; k < bmp.getHeight(); k += 24)
        {
            for (int x = 0; x < bmp.getWidth(); x++)
            {
                for (int k2 = 0; k2 < 3; k2++)
                {
                    int slice = 0;
                    int b = 0;
                    int P = 0;
                    for (b = 0; b < 8; b++)
                    {
                        metadata = 0;
                        // Row of bit b in byte k2 of the band starting at k: for k=24, k2=1, b=2
                        // this is (3+1)*8+2 = 34.
                        y = (k / 8 + k2) * 8 + b;
                        // Rows past the bottom, in a final partial band, are padded as blank dots.
                        if (y >= bmp.getHeight())
                            metadata = 0;
                        else {
                            threshold = 128;
                            rgb = bmp.getPixel(x, y);
                            // A dot is printed (1) unless red, green and blue are all at least
                            // 128; (200,100,200) prints, (128,128,128) does not. Alpha is not
                            // considered.
                            metadata = RGBGreatEgual(rgb,threshold,threshold,threshold) ? 0 : 1;
                        }
                        // The first row of the byte lands in bit 7, so the top pixel is the most
                        // significant bit.
                        P = metadata << (7 - b);
                        slice |= P;
                    }
                    memoryStream.write((byte) slice);
                }
            }
            memoryStream.write((byte)10);
        }

        return memoryStream.toByteArray();
    }

    /**
     * True only when each channel of rgb is at or above its bound; alpha is ignored.
     */
    public static Boolean RGBGreatEgual(int rgb,int r,int g, int b) {
        int red, green, blue;

        red = Color.red(rgb);
        green = Color.green(rgb);
        blue = Color.blue(rgb);

        if (red>=r && green>=g && blue >=b) return true;
        return false;
    }

    /**
     * Splits the bitmap into strips of segmentHeight rows, the last one shorter when the height is
     * not a multiple: 50 rows give 24, 24 and 2. A bitmap no taller than segmentHeight is returned
     * as the single element itself, not a copy. Null input gives null.
     */
    public static Bitmap[] SegmentateBitmap(Bitmap bitmap) {
        if (bitmap==null) {
            return null;
        }

        int width = bitmap.getWidth();
        int totalHeight = bitmap.getHeight();
        if (totalHeight<=segmentHeight) {
            Bitmap[] result = new Bitmap[1];
            result[0] = bitmap;
            return result;
        }
        // Ceiling division: 50/24 is 2, and since 2*24 differs from 50 the count becomes 3.
        int bitmapCount = totalHeight / segmentHeight;
        if (bitmapCount*segmentHeight!=totalHeight)
            bitmapCount+=1;

        Bitmap[] bitmaps = new Bitmap[bitmapCount];

        int segmentaheight;
        for (int i = 0; i < bitmapCount; i++) {
            // Only the final strip can run past the bottom; it takes the remaining rows, e.g. 50 -
            // 2*24 = 2.
            if ((i+1)*segmentHeight>totalHeight)
                segmentaheight = totalHeight-i*segmentHeight;
            else
                segmentaheight = segmentHeight;
            bitmaps[i] = Bitmap.createBitmap(width, segmentaheight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmaps[i]);
            canvas.drawColor(Color.WHITE);

            int sourceY = i * segmentHeight;
            int sourceX = 0;
            canvas.drawBitmap(bitmap,
                    new Rect(sourceX, sourceY, sourceX + width, sourceY + segmentaheight),
                    new Rect(0, 0, width, segmentaheight), null);

        }
        return bitmaps;
    }

    /**
     * Writes full-height strips to memoryStream and recycles them. A short last strip is either
     * encoded too, with null returned, or, with returnLastSegment, returned unencoded so the
     * caller can stack more images under it. A height that is an exact multiple of segmentHeight
     * always ends with null. With 110 rows and returnLastSegment, four strips are written and a
     * 14-row bitmap is returned.
     */
    public static Bitmap SendBitmapToStream(ByteArrayOutputStream memoryStream, Bitmap bitmap, boolean returnLastSegment) {
        Bitmap[] segments = SegmentateBitmap(bitmap);
        // The input is recycled here only when segmentation produced copies; a short input is
        // segments[0] itself and is recycled or returned by the loop below.
        if (bitmap!=null)
            if (bitmap.getHeight()>segmentHeight)
                bitmap.recycle();

        byte[] data;

        if (segments==null)
            return null;

        for (Bitmap segment : segments) {
            if (segment!=null) {
                // Only the last strip can be short, so returning here ends the loop.
                if (segment.getHeight()!=segmentHeight) {
                    if (!returnLastSegment) {
                        data = cDriverGraphicEscP2.ConvertBitmapInternalESCPOS(segment, true, false);
                        if (data!=null) {
                            memoryStream.write(new byte[] {}, 0, 3);
                            memoryStream.write(data, 0, data.length);
                        }
                        segment.recycle();
                        return null;
                    } else
                        return segment;
                }
                data = cDriverGraphicEscP2.ConvertBitmapInternalESCPOS(segment, true, false);
                if (data!=null) {
                    memoryStream.write(new byte[] {}, 0, 3);
                    memoryStream.write(data, 0, data.length);
                }
                segment.recycle();

            }
        }
        return null;
    }

    /**
     * Drains the rasterizer, copying byte arrays out and merging bitmaps into highData. Pending
     * image data is flushed before each byte command, so output order matches input order, and
     * before a bitmap of a different width. When the merged height exceeds maxBitmapHeight, full
     * strips are written and the leftover is kept. For example, 60 + 60 = 120 rows writes five
     * strips and keeps nothing, while 60 + 50 = 110 writes four and keeps 14.
     */
    @Override
    public byte[] getProcessedImage(byte[] pImage,int paperWidth) {
        Bitmap highData = null;

        Object nextCommand;

        cRasterizeCommands raster = new cRasterizeCommands(paperWidth, mPrinterWidth);
        raster.setCommandToProcess(pImage);
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        memoryStream.write(new byte[] {}, 0, 3);
        memoryStream.write(new byte[] {}, 0, 8);

        while (!raster.isEnded()) {
            nextCommand = raster.processNextCommandGeneric();
            if (nextCommand!=null) {
                if (nextCommand instanceof byte[]) {
                    byte[] result = (byte[]) nextCommand;
                    if (highData!=null) {
                        highData = cDriverGraphicEscP2.SendBitmapToStream(memoryStream, highData, false);
                    }
                    memoryStream.write(result, 0, result.length);
                } else if (nextCommand instanceof Bitmap) {
                    if (highData!=null)
                        if (highData.getWidth()!=((Bitmap) nextCommand).getWidth()) {
                            highData = cDriverGraphicEscP2.SendBitmapToStream(memoryStream, highData, false);
                        }
                    highData = cDriverGraphicEscP2.AggregateBitmap(highData,(Bitmap) nextCommand);
                    if (highData!=null)
                        if (highData.getHeight()>maxBitmapHeight) {
                            highData = cDriverGraphicEscP2.SendBitmapToStream(memoryStream, highData, true);
                        }
                }
            }
        }

        // Whatever is still pending after the last command is written out in full, including a
        // short final strip.
        if (highData!=null) {
            highData = cDriverGraphicEscP2.SendBitmapToStream(memoryStream, highData, false);
        }
        return memoryStream.toByteArray();
    }

    @Override
    public byte[] commandBeep() {
        return new byte[]{};
    }

    /**
     * Compresses to JPEG at quality 100 and Base64-encodes it. It then writes the hex form of that
     * Base64 text between <printbitmap> tags, so the payload is plain text. Write exceptions are
     * swallowed, leaving whatever had been written.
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

    /**
     * QR text bytes are copied unchanged between <printqrcode> tags.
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
     * Serialises only height, type and value into a CodeBarClass as JSON between <printbarcode>
     * tags; position and format are not included.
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
     * Images are handled as bitmaps here, overriding the base class's false.
     */
    @Override
    public boolean imageAsBitmap() {
        return true;
    }

    @Override
    public boolean implementsImage() {
        return true;
    }

    /**
     * Cash drawer, cut and reset each send the raw-data begin and end tags around an empty
     * payload.
     */
    @Override
    public byte[] commandOpenCashDrawer() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{}, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandCutPaper() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{}, getRawPrintingEndTag());
    }

    /**
     * No stored images, so the define and print-defined image commands here return empty arrays.
     */
    @Override
    public boolean supportsImageStorage() {
        return false;
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return new byte[0];
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {
        return new byte[0];
    }

    @Override
    public byte[] commandResetImageDefined() {
        return new byte[0];
    }

    /**
     * Bitmaps go through the shared pipeline; doBitmapProcess returns no bytes.
     */
    @Override
    public boolean ownBitmapProcess() {
        return false;
    }

    @Override
    public byte[] doBitmapProcess(Bitmap b,Boolean addFeedLineAtBottom, Boolean dopaper) {
        return new byte[0];
    }

    @Override
    public byte[] commandReset() {
        return pBasics.concat(getRawPrintingBeginTag(),new byte[]{}, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandDefineImage() {
        return new byte[0];
    }

    @Override
    public byte[] commandDefineImage_Image(byte[] Image) {
        return new byte[0];
    }

    @Override
    public String adjustText(String texto) {
        return texto;
    }

    @Override
    public boolean doubleBytesSize() {
        return false;
    }
}
