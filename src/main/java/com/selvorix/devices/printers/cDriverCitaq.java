/*
 * Specializes cDriverEscP2 for a printer that takes no stored or direct images, so every image
 * method returns an empty array and supportsImageStorage reports false. QR codes are rendered
 * locally into a 200 by 200 bitmap and sent as raster bytes through cDriverGraphicCitaq instead.
 * doubleBytesSize reports true where the parent reports false. Text, font, size and alignment
 * commands, and the static state they share, are inherited unchanged.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pPrinterCommon;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;

public class cDriverCitaq extends cDriverEscP2
{

    public byte[] commandPrintImage(Bitmap bitmap) { return new byte[0]; }
    public byte[] commandDefineImage() { return new byte[]{}; }
    public byte[] commandPrintImageDefined() { return new byte[0]; }
    public byte[] commandDefineImage_Image(byte[] imageData) { return imageData; }
    public boolean supportsImageStorage() {return false; };

    /**
     * Decodes the bytes with the platform default charset, encodes them as a QR BitMatrix with
     * ZXing, turns that into a Bitmap and streams it. A WriterException or
     * IllegalArgumentException leaves imagen null, so the method returns an empty array instead of
     * failing.
     */
    public byte[] commandQrCode(byte[] bytesData)
    {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Bitmap imagen = null;

        try
        {
            BitMatrix bitMatrix = multiFormatWriter.encode(new String(bytesData), BarcodeFormat.QR_CODE,200,200);
            imagen = new BarcodeEncoder().createBitmap(bitMatrix);
        }
        catch (WriterException|IllegalArgumentException e)
        {
        }

        if (imagen==null) return new byte[0];

        ByteArrayOutputStream bits = new ByteArrayOutputStream();
        cDriverGraphicCitaq.SendBitmapToStream(bits,imagen,false);

        return bits.toByteArray();

    }

    public boolean doubleBytesSize() { return true; }
    /**
     * 0x71 is the character 'q', so this returns the same two bytes as the inherited cDriverEscP2
     * version.
     */
    public byte[] commandResetImageDefined() { return new byte[]{0x1d, 0x71}; }
    public String adjustText(String input) { return input; }
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType modeType) {
        switch (modeType)
        {
            case Normal: return new byte[]{0};
            case DoubleWidth: return new byte[]{1};
            case DoubleHeight: return new byte[]{2};
            case DoubleDouble: return new byte[]{3};
        }
        return new byte[]{0};
    }

}
