/*
 * Converts a printer command stream into bytes by rasterizing images, QR codes and barcodes into
 * bands 24 pixels high. getProcessedImage passes the input to cRasterizeCommands and takes the
 * results one at a time. Byte arrays are copied straight through. Bitmaps, and QR or barcode
 * strings drawn with ZXing, are stacked into one pending bitmap by AggregateBitmap. The pending
 * bitmap goes out through SendBitmapToStream when a byte chunk arrives, when the widths differ, or
 * when it grows past flushHeight. SendBitmapToStream cuts the image with SegmentateBitmap and
 * encodes each band with ConvertBitmapInternalESCPOS. Bitmaps are recycled once they are merged or
 * encoded, so callers must not use them again.
 */
package com.selvorix.devices.printers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.selvorix.base.common.pPrinterCommon;
import com.google.gson.GsonBuilder;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import com.selvorix.base.common.JsonDeserializer;
public class cDriverGraphicCitaq extends cDriverGraphicGeneric {

	/**
	 * Band height in pixels. It matches the 24 rows (3 bytes of 8) that
	 * ConvertBitmapInternalESCPOS packs per band, and SendBitmapToStream uses it to tell full
	 * bands from a shorter last band.
	 */
	public static int stripHeight = 24;
	/**
	 * When the pending bitmap in getProcessedImage grows taller than this, its full bands are
	 * written out early.
	 */
	public static int flushHeight = 100;


	/**
	 * Returns a new bitmap with temporalBitmap drawn below baseBitmap on white, e.g. a 576x48 base
	 * plus a 576x24 strip gives 576x72. The width comes only from temporalBitmap, so a wider base
	 * is cropped. baseBitmap is recycled. A null temporalBitmap returns null and leaves the base
	 * untouched.
	 */
	public static Bitmap AggregateBitmap(Bitmap baseBitmap, Bitmap temporalBitmap) {
		int width = 0;
		int height = 0;

		int tempWidth = 0;
		int tempHeight = 0;

		if (temporalBitmap==null) return null;

		if (baseBitmap!=null) {
			width = baseBitmap.getWidth();
			height = baseBitmap.getHeight();
		}
		tempWidth = temporalBitmap.getWidth();
		tempHeight = temporalBitmap.getHeight();


		Bitmap result = Bitmap.createBitmap(tempWidth, height + tempHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		canvas.drawColor(Color.WHITE);

		if (baseBitmap!=null) {
			canvas.drawBitmap(baseBitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
		}
		canvas.drawBitmap(temporalBitmap, new Rect(0, 0, tempWidth, tempHeight), new Rect(0, height, tempWidth, height + tempHeight), null);

		if (baseBitmap!=null) {
			baseBitmap.recycle();
		}

		return result;
	}

	/**
	 * True only when all three colour channels are at or above their thresholds; alpha is ignored.
	 */
	public static Boolean RGBGreatEgual(int color, int red, int green, int blue) {
		return (Color.red(color) >= red && Color.green(color) >= green && Color.blue(color) >= blue);
	}

	/**
	 * Output starts with the width as two little-endian bytes, e.g. width 300 gives 0x2C, 0x01.
	 * Then, for each 24-row band and each column, it writes 3 bytes of 8 rows each, with the top
	 * row in the most significant bit, followed by a line feed (10). A pixel sets its bit when any
	 * channel is below 128. Rows past the bottom stay 0. UseGamma and PrintPixel are not read.
	 */
	public static byte[] ConvertBitmapInternalESCPOS(Bitmap bitmap, Boolean UseGamma, Boolean PrintPixel) {
        int fontDepth = 24;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		bos.write(  (byte)(bitmap.getWidth() & 0x00FF));
		bos.write(  (byte)((bitmap.getWidth() & 0xFF00) >> 8));
		for (int i = 0; i < bitmap.getHeight() ; i += fontDepth) {

			for (int j = 0; j < bitmap.getWidth(); j++){
				for (int k = 0; k < 3; ++k) {

					byte slice = 0;
					for (int b = 0; b < 8; b++) {
						// i is always a multiple of 24, so i/8 is the band's first byte row. For
						// example, i=24, k=2, b=5 gives y=(3+2)*8+5=45.
						int y = (((i / 8) + k) * 8) + b;
						int x = j;
						if (y < bitmap.getHeight()) {
							int val = bitmap.getPixel(x, y);
							if (!RGBGreatEgual(val,128,128,128))
								slice |= (byte) (1 << (7 - b));
						}
					}
					bos.write(slice);
				}
			}

			bos.write(10); //New Line
		}

		return bos.toByteArray();
	}
	/**
	 * Writes the bands of image into bos. If the image is split, the original is recycled; a short
	 * image is its own single segment and is recycled after encoding. Full-height bands are always
	 * encoded and recycled. The short last band is encoded too, unless backCache is set. In that
	 * case it is returned unrecycled as the new pending bitmap. Otherwise the method returns null.
	 */
	public static Bitmap SendBitmapToStream(ByteArrayOutputStream bos,Bitmap image,boolean backCache) {
		Bitmap[] images = SegmentateBitmap(image);
		if (image!=null) {
			if (image.getHeight() > stripHeight) {
				image.recycle();
			}
		}
		if (images!=null) {
			for (Bitmap segment : images) {
				if (segment!=null) {
					if (segment.getHeight()==stripHeight) {
						byte[] segmentAsArray = null;
						segmentAsArray = ConvertBitmapInternalESCPOS(segment, true, false);
						if (segmentAsArray != null) {
							bos.write(new byte[]{} , 0, 3);
							bos.write(segmentAsArray, 0, segmentAsArray.length);
						}
						segment.recycle();
					} else {
						if (!backCache) {
							byte[] segmentAsArray = null;
							segmentAsArray = ConvertBitmapInternalESCPOS(segment, true, false);
							if (segmentAsArray != null) {
								bos.write(new byte[]{} , 0, 3);
								bos.write(segmentAsArray, 0, segmentAsArray.length);
							}
							segment.recycle();
						} else {
							return segment;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Band count is height divided by stripHeight, rounded up. Height 60 gives 2+1=3 bands of 24,
	 * 24 and 12; height 48 gives 3, then drops to 2 because 2*24 equals 48. If the height is at
	 * most stripHeight, the same bitmap object is returned in a one-element array.
	 */
	public static Bitmap[] SegmentateBitmap(Bitmap image) {
		if (image == null) { return null; }

		int width = image.getWidth();
		int height = image.getHeight();



		if (height <= stripHeight) { return new Bitmap[]{image}; }
		int segments = height / stripHeight;
		segments += 1;
		if ((segments-1)*stripHeight==height) { segments -= 1; }

		Bitmap[] bmps = new Bitmap[segments];

		for (int i = 0; i < segments;i++) {
			int currentHeight = stripHeight;
			// Only the last band can be shorter than stripHeight; it gets the leftover rows.
			if ((i+1)*stripHeight>height) { currentHeight = height - (i)*stripHeight; }
			bmps[i] = Bitmap.createBitmap(width, currentHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmps[i]);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(image, new Rect(0, i*stripHeight, width, i*stripHeight+currentHeight), new Rect(0, 0, width, currentHeight), null);
		}
		return bmps;
	}


	public boolean implementsImage() { return true; }

	public boolean supportsImageStorage() {
		return false;
	}

	@Override
	public boolean doubleBytesSize() {
		return true;
	}

	public byte[] commandBeep() {
		byte[] arrImage=new byte[0];

		return arrImage;
	}

	@Override
	public byte[] commandCodeBar(int UseText, int UseMode, int Height, int CodeType, byte[] ToPrint) {
		// UseText and UseMode are ignored. The JSON layout is the one the printbarcode branch of
		// getProcessedImage reads back.
		cRasterizeCommands.CodeBarClass cbClass = new cRasterizeCommands.CodeBarClass();
		cbClass.codeHeight = Height;
		cbClass.codeType = CodeType;
		cbClass.codeValue = ToPrint;

		String json = new GsonBuilder().create().toJson(cbClass, cRasterizeCommands.CodeBarClass.class);

		ByteArrayOutputStream abos = new ByteArrayOutputStream();
		try {
			abos.write("<printbarcode>".getBytes());
			abos.write(json.getBytes());
			abos.write("</printbarcode>".getBytes());
		} catch (Exception ex) { }

		return abos.toByteArray();
	}

	@Override
	public byte[] commandCutPaper() {
		byte[] arrImage=new byte[0];

		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingBeginTag());
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, new byte[] {});
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingEndTag());

		return arrImage;
	}

	public byte[] commandDefineImage() {
		// Opens with the begin tag but does not close it. commandDefineImage_Image adds the end
		// tag after the image data, so the two calls together wrap the image.
		byte[] arrImage=new byte[0];

		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingBeginTag());
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, new byte[] {});

		return arrImage;
	}

	@Override
	public byte[] commandDefineImage_Image(byte[] toDefine) {
		byte[] arrImage=new byte[0];

		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, toDefine);
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingEndTag());

		return arrImage;
	}

	@Override
	public byte[] commandReset() {
		byte[] arrImage=new byte[0];

		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingBeginTag());
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, new byte[] {});
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingEndTag());

		return arrImage;
	}

	@Override
	public byte[] commandResetImageDefined() {
		byte[] arrImage=new byte[0];

		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingBeginTag());
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, new byte[] {});
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingEndTag());

		return arrImage;
	}

	@Override
	public byte[] commandOpenCashDrawer() {

		byte[] arrImage=new byte[0];

		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingBeginTag());
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, new byte[] {});
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingEndTag());

		return arrImage;
	}

	public byte[] commandPrintImage(Bitmap Image) {
		// Image is not read; only the end tag is returned, which closes the sequence opened by
		// commandPrintImageDefined.
		byte[] arrImage=new byte[0];

		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingEndTag());

		return arrImage;
	}

	@Override
	public byte[] commandPrintImageDefined() {
		byte[] arrImage=new byte[0];

		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingBeginTag());
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, new byte[] {});

		return arrImage;
	}

	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType modeType) {
		// Maps DoubleWidth to 1, DoubleHeight to 2, DoubleDouble to 3 and any other mode to 0. The
		// single mode byte is followed by the end tag, which closes what commandPrintImageDefined
		// opened.
		byte paintMode=0x00;

		switch (modeType)
		{
			case DoubleWidth:
				paintMode=0x01;
				break;
			case DoubleHeight:
				paintMode=0x02;
				break;
			case DoubleDouble:
				paintMode=0x03;
				break;
			default:
				paintMode = 0x00;
				break;
		}

		byte[] arrImage=new byte[] { paintMode };
		arrImage=com.selvorix.base.common.pBasics.concat(arrImage, this.getRawPrintingEndTag());

		return arrImage;
	}
	public byte[] commandQrCode(byte[] Data) {
		//QR Code
		ByteArrayOutputStream abos = new ByteArrayOutputStream();
		try {
			abos.write("<printqrcode>".getBytes());
			abos.write(Data);
			abos.write("</printqrcode>".getBytes());
		} catch (Exception ex) { }
		return abos.toByteArray();
	}

	public byte[] doBitmapProcess(Bitmap Image, Boolean UseGamma, Boolean PrintPixel) {
		return new byte[] {};
	}

	public byte[] getProcessedImage(byte[] toProcess, int PrinterWidth) {
		byte[] result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		// mPrinterWidth comes from the base class and is passed to the rasterizer along with the
		// requested PrinterWidth.
		cRasterizeCommands rCommands = new cRasterizeCommands(PrinterWidth,mPrinterWidth);

		Bitmap temporalBitmap = null;

		rCommands.setCommandToProcess(toProcess);
		bos.write(new byte[] { },0,3);
		bos.write(new byte[] {},0,8);

		Object value;
		while (!rCommands.isEnded()) {
			value = rCommands.processNextCommandGeneric();
			if (value != null) {
				if (value instanceof byte[]) {
					// A byte chunk first flushes the whole pending bitmap, with backCache off, so
					// earlier graphics come before the chunk in the output.
					if (temporalBitmap != null) {
						temporalBitmap = SendBitmapToStream(bos, temporalBitmap, false);
					}

					byte[] addToResult = (byte[]) value;
					bos.write(addToResult, 0, addToResult.length);
				} else if (value instanceof Bitmap) {

					Bitmap toAdd = (Bitmap) value;
					if (temporalBitmap != null) {
						// All merged images must share one width, so a different width first
						// flushes the pending bitmap.
						if (temporalBitmap.getWidth()!=toAdd.getWidth()) {
							temporalBitmap = SendBitmapToStream(bos, temporalBitmap, false);
						}
					}
					temporalBitmap = AggregateBitmap(temporalBitmap,toAdd);
					if (temporalBitmap != null) {
						// Past flushHeight only full bands are written out; the short remainder,
						// if any, stays pending for later images to join.
						if (temporalBitmap.getHeight() > flushHeight) {
							temporalBitmap = SendBitmapToStream(bos, temporalBitmap, true);
						}
					}

					// toAdd has already been drawn into the merged bitmap, so it can be recycled
					// here.
					toAdd.recycle();
				} else {
					if (value instanceof String) {
						int startIndex;
						int endIndex;
						int barCodeSize = "<printqrcode>".length();
						String auxValue = (String) value;
						Bitmap auxBackCodeBitmap = null;
						if (auxValue.contains("<printqrcode>")) {
							// The QR text is assumed to start right after the opening tag. Its end
							// is where findArray locates the closing tag in the same bytes.
							startIndex = barCodeSize;
							endIndex = com.selvorix.base.common.pBasics.findArray(auxValue.getBytes(), "</printqrcode>".getBytes());
							byte[] splitValue = Arrays.copyOfRange(auxValue.getBytes(), startIndex, endIndex);
							String qrValue = new String(splitValue); //QR Code
							MultiFormatWriter writer = new MultiFormatWriter();
							try {
								// Encoded as a 200x200 QR code. If encoding fails, no bitmap is
								// made and this command adds nothing to the output.
								BitMatrix bitMatrix = writer.encode(qrValue, BarcodeFormat.QR_CODE, 200, 200);
								BarcodeEncoder encoder = new BarcodeEncoder();
								auxBackCodeBitmap = encoder.createBitmap(bitMatrix);
							} catch (WriterException | IllegalArgumentException e) {
							}
						}
						if (auxValue.contains("<printbarcode>")) {
							startIndex = "<printbarcode>".length();
							endIndex = com.selvorix.base.common.pBasics.findArray(auxValue.getBytes(), "</printbarcode>".getBytes());
							byte[] splitValue = Arrays.copyOfRange(auxValue.getBytes(), startIndex, endIndex);
							cRasterizeCommands.CodeBarClass cbClass;
							cbClass = (cRasterizeCommands.CodeBarClass) JsonDeserializer.fromJson(new String(splitValue), cRasterizeCommands.CodeBarClass.class);
							MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
							try {
								// Always drawn as CODE_128, 350 pixels wide and codeHeight tall;
								// the codeType from the JSON is not used here.
								BitMatrix bitMatrix = multiFormatWriter.encode(new String(cbClass.codeValue), BarcodeFormat.CODE_128, 350, cbClass.codeHeight);
								BarcodeEncoder encoder = new BarcodeEncoder();
								auxBackCodeBitmap = encoder.createBitmap(bitMatrix);
							} catch (WriterException e) {
								auxBackCodeBitmap = null;
							}
						}
						// A generated code bitmap is merged and flushed by the same width and
						// height rules as a plain Bitmap result.
						if (auxBackCodeBitmap != null) {
							if (temporalBitmap != null) {
								if (temporalBitmap.getWidth()!=auxBackCodeBitmap.getWidth()) {
									temporalBitmap = SendBitmapToStream(bos, temporalBitmap, false);
								}
							}
							temporalBitmap = AggregateBitmap(temporalBitmap, auxBackCodeBitmap);
							if (temporalBitmap != null) {
								if (temporalBitmap.getHeight() > flushHeight) {
									temporalBitmap = SendBitmapToStream(bos, temporalBitmap, true);
								}
							}
							auxBackCodeBitmap.recycle();
						}
					}
				}
			}
		}

		// After the last command, the leftover pending bitmap is flushed in full, short last band
		// included.
		if (temporalBitmap != null) {
			SendBitmapToStream(bos, temporalBitmap, false);
		}

		result = bos.toByteArray();

		return result;
	}
	/**
	 * Returns false, unlike the tag-based driver in the other file, and imageAsBitmap below also
	 * returns false.
	 */
	public boolean ownBitmapProcess() {
		return false;
	}
	public String adjustText(String textToAdjust) {
		return textToAdjust;
	}
	public boolean imageAsBitmap() { return false; }

}
