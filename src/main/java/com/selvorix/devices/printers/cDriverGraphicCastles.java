/*
 * Builds printer output as tagged text markers instead of device command sequences. An image is
 * compressed to PNG, Base64-encoded, passed through pBasics.toHexString and wrapped in printbitmap
 * tags. QR data and barcode parameters get their own tags, and barcodes are sent as Gson JSON of a
 * CodeBarClass. Bitmap handling is left to later code: doBitmapProcess only stores the image in
 * the static mBitmap, and getProcessedImage returns its input bytes unchanged.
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

public class cDriverGraphicCastles extends cDriverGraphicGeneric {

	/**
	 * Static, so it is shared by every instance, and each call to doBitmapProcess on any instance
	 * replaces it.
	 */
	public static Bitmap mBitmap;

	public byte[] commandDefineImage() {
		return new byte[] {};
	}
	public boolean supportsImageStorage() {
		return false;
	}

	public byte[] commandPrintImage(Bitmap Image) {
		byte[] arrResult;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		Image.compress(Bitmap.CompressFormat.PNG, 100, bos);
		byte[] byteArray = bos.toByteArray();
		String BitmapAsString = Base64.encodeToString(byteArray, Base64.DEFAULT);

		ByteArrayOutputStream abos = new ByteArrayOutputStream();
		try {
			abos.write("<printbitmap>".getBytes());
			// The payload between the tags is what pBasics.toHexString makes of the Base64
			// characters, not the raw PNG bytes.
			abos.write(pBasics.toHexString(BitmapAsString.getBytes()).getBytes());
			abos.write("</printbitmap>".getBytes());
		} catch (Exception ex) { }
		arrResult = abos.toByteArray();

		return arrResult;
	}

	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType Mode) {
		return "".getBytes();
	}
	public byte[] commandQrCode(byte[] Data) {
		ByteArrayOutputStream abos = new ByteArrayOutputStream();
		try {
			abos.write("<printqrcode>".getBytes());
			abos.write(Data);
			abos.write("</printqrcode>".getBytes());
		} catch (Exception ex) { }
		return abos.toByteArray();
	}

	/**
	 * UseText and UseMode are not read; only the type, the height and the value go into the JSON.
	 */
	public byte[] commandCodeBar(int UseText, int UseMode, int Height, int CodeType, byte[] ToPrint) {
		cRasterizeCommands.CodeBarClass cbClass = new cRasterizeCommands.CodeBarClass();
		cbClass.codeType = CodeType;
		cbClass.codeValue = ToPrint;
		cbClass.codeHeight = Height;

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(cbClass,cRasterizeCommands.CodeBarClass.class);

		ByteArrayOutputStream abos = new ByteArrayOutputStream();
		try {
			abos.write("<printbarcode>".getBytes());
			abos.write(json.getBytes());
			abos.write("</printbarcode>".getBytes());
		} catch (Exception ex) { }

		return abos.toByteArray();
	}
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType FontType) {
		// The chosen font is saved in the shared _LASTFONTTYPE before any bytes are returned, and
		// every font type returns the same tag.
		cDriverGraphicGeneric._LASTFONTTYPE = FontType;
		switch (FontType) {
			case FontLarge:
				return "<charsizefontlarge>".getBytes();
			default:
				return "<charsizefontlarge>".getBytes();
		}
	}
	public byte[] doBitmapProcess(Bitmap Image, Boolean UseGamma, Boolean PrintPixel) {
		mBitmap = Image;
		return new byte[] {};
	}
	/**
	 * PrinterWidth is not read; the result is a new array holding the same bytes as toProcess.
	 */
	public byte[] getProcessedImage(byte[] toProcess, int PrinterWidth) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bos.write(toProcess);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bos.toByteArray();
	}
	public boolean ownBitmapProcess() {
		return true;
	}
	public String adjustText(String textToAdjust) {
		return textToAdjust;
	}
	public boolean imageAsBitmap() { return true; }


	@Override
	public byte[] commandCutPaper()
	{
		byte[] arrImage=new byte[0];

		// The cut command is just the base class begin tag followed directly by its end tag, with
		// nothing between them.
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingBeginTag());
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, new byte[] {}, this.getRawPrintingEndTag());

		return arrImage;
	}


}
