/*
 * Overrides the generic graphic driver for images, cut paper, font and text. doBitmapProcess keeps
 * the bitmap in the static mBitmap, shared by all instances, and returns no bytes.
 * getProcessedImage puts four 0xFF bytes before the data, and cut paper is the raw-printing begin
 * and end tags with nothing between them.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class cDriverGraphicVELOPOS extends cDriverGraphicGeneric {
    public static Bitmap mBitmap=null;

    @Override
    public byte[] doBitmapProcess(Bitmap bitmap,Boolean bWithHeaders,Boolean bBit32) {
        mBitmap=bitmap;
        return new byte[]{};
    }

	@Override
	public byte[] getProcessedImage(byte[] data, int version) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Each result is four bytes longer than data.
			baos.write(new byte[]{(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF});
			baos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

    @Override
    public boolean ownBitmapProcess() {
        return true;
    }

	@Override
	public byte[] commandCutPaper() {
		return pBasics.concat(getRawPrintingBeginTag(),new byte[]{},getRawPrintingEndTag());
	}

	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType fontType) {
		_LASTFONTTYPE=fontType;
		// Every case returns the same tag, and the type is kept in _LASTFONTTYPE.
		switch (fontType) {
			case FontSmall:
				return "<charsizefontlarge>".getBytes();
			case FontLarge:
				return "<charsizefontlarge>".getBytes();
		}
		return "<charsizefontlarge>".getBytes();
	}


    @Override
    public String adjustText(String value) {
        return value;
    }
}
