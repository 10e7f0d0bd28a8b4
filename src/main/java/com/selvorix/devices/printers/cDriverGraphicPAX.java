/*
 * Renders print requests as tagged markers instead of printer byte codes. Barcodes become Gson
 * JSON inside printbarcode tags, QR data goes in unchanged inside printqrcode tags, and bitmaps
 * are PNG-compressed, Base64-encoded and then hex-encoded inside printbitmap tags. doBitmapProcess
 * only stores the bitmap in the static mBitmap and returns no bytes, while ownBitmapProcess
 * reports true. Image definition, defined-image mode and cut paper add no payload of their own.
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

public class cDriverGraphicPAX extends cDriverGraphicGeneric {
    /**
     * Static, so one slot is shared by all instances, and each doBitmapProcess call overwrites it.
     */
    public static Bitmap mBitmap=null;

	@Override
	public byte[] commandCodeBar(int nCodeWidth, int nHRIPosition, int nCodeHeight, int nCodeType, byte[] data) {
		// Only height, type and value reach the JSON, so nCodeWidth and nHRIPosition are dropped.
		// Gson writes codeValue as a JSON array of numbers.
		cRasterizeCommands.CodeBarClass a = new cRasterizeCommands.CodeBarClass();
		a.codeHeight=nCodeHeight;
		a.codeType=nCodeType;
		a.codeValue=data;
		Gson gson = new GsonBuilder().create();
		String resultText = gson.toJson(a,cRasterizeCommands.CodeBarClass.class);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write("<printbarcode>".getBytes());
			baos.write(resultText.getBytes());
			baos.write("</printbarcode>".getBytes());
		}
		catch (Exception ex) {};
		return baos.toByteArray();
	}

	@Override
	public byte[] commandDefineImage() {
		return new byte[]{};
	}

	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType mode) {
		return "".getBytes();
	}

    @Override
    public byte[] doBitmapProcess(Bitmap bitmap,Boolean bWithHeaders,Boolean bBit32) {
        mBitmap=bitmap;
        return new byte[]{};
    }

    @Override
    public boolean ownBitmapProcess() {
        return true;
    }

    @Override
	public byte[] getProcessedImage(byte[] data, int version) {
		// Returns an unchanged copy of data. The catch is there because OutputStream.write(byte[])
		// declares IOException.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	@Override
	public byte[] commandCutPaper() {
		// Only the begin and end raw-printing tags are joined, with an empty payload between them.
		return pBasics.concat(getRawPrintingBeginTag(),new byte[]{},getRawPrintingEndTag());
	}

	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType fontType) {
		_LASTFONTTYPE=fontType;
		// All three paths return the same tag, so the chosen type is kept only in _LASTFONTTYPE.
		switch (fontType) {
			case FontSmall:
				return "<charsizefontlarge>".getBytes();
			case FontLarge:
				return "<charsizefontlarge>".getBytes();
		}
		return "<charsizefontlarge>".getBytes();
	}

    @Override
    public boolean imageAsBitmap() {
        return true;
    }

    @Override
	public byte[] commandPrintImage(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		// Flag 0 is Base64.DEFAULT, which breaks long output into lines. Those Base64 bytes are
		// then hex-encoded by pBasics.toHexString.
		String dataToPrint = Base64.encodeToString(stream.toByteArray(),0);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write("<printbitmap>".getBytes());
			baos.write(pBasics.toHexString(dataToPrint.getBytes()).getBytes());
			baos.write("</printbitmap>".getBytes());
		}
		catch (Exception ex) {};
		return baos.toByteArray();
	}


	@Override
	public byte[] commandQrCode(byte[] codeValue) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			baos.write("<printqrcode>".getBytes());
			baos.write(codeValue);
			baos.write("</printqrcode>".getBytes());
		}
		catch (Exception ex) {};
		return baos.toByteArray();
	}

    @Override
    public String adjustText(String value) {
        return value;
    }

	@Override
	public boolean supportsImageStorage() {
		return false;
	}

}
