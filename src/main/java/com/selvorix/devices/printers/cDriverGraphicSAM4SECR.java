/*
 * Renders print requests as tagged markers. Barcodes become Gson JSON in printbarcode tags, QR
 * bytes go unchanged into printqrcode tags, and bitmaps become quality-100 JPEG, Base64 and then
 * hex-encoded, in printbitmap tags. doBitmapProcess recycles whatever bitmap the static mBitmap
 * held before storing the new one, and returns no bytes. Cut paper returns an empty array.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class cDriverGraphicSAM4SECR extends cDriverGraphicGeneric {
    /**
     * Shared by all instances. The previous bitmap is recycled on each doBitmapProcess call, so it
     * cannot be drawn afterwards.
     */
    public static Bitmap mBitmap=null;

	@Override
	public byte[] commandCodeBar(int nCodeWidth, int nHRIPosition, int nCodeHeight, int nCodeType, byte[] data) {
		// nCodeWidth and nHRIPosition are not carried into the JSON.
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
    public byte[] doBitmapProcess(Bitmap bitmap,Boolean bWithHeaders,Boolean bBit32) {
        if (mBitmap!=null) {
            // recycle frees the old bitmap's pixels before the reference is replaced, so any other
            // holder of that bitmap can no longer draw it.
            mBitmap.recycle();
            mBitmap=null;
        }
        mBitmap=bitmap;
        return new byte[]{};
    }

	@Override
	public byte[] getProcessedImage(byte[] data, int version) {
		// Data passes through unchanged, copied into a new array.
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
		return new byte[]{};
	}

	@Override
	public byte[] commandPrintImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        // Base64.DEFAULT (flag 0) inserts line breaks, and the result is hex-encoded before
        // tagging.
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
    public boolean ownBitmapProcess() {
        return true;
    }
}
