/*
 * Drives a serial display at 9600 baud for both text and graphics. The constructor maps a code
 * page byte to a Java charset name, sends that byte to the device with ESC 't', then asks for the
 * firmware version. That version decides whether graphic calls do anything. Text lines go out
 * either encoded with the chosen charset or parsed from hex notation. A graphic passes from an
 * Android bitmap to packed 1-bit rows, then through run-length encoding, and is sent inside a US
 * '(' 'F' command; showTextGraphic draws text into a bitmap and reuses that path.
 */
package com.belvinia.rs232lib.Peripherals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.belvinia.rs232lib.Defines.Chars;
import com.belvinia.rs232lib.Defines.CodePages;
import com.belvinia.rs232lib.Peripherals.Ports.SerialPortConfig;
import com.belvinia.rs232lib.Peripherals.Ports.SerialPortEsc;
import com.belvinia.rs232lib.Utility;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class DisplayEsc 
{
	private final static byte ROW_1 = 0x01;
	private final static byte ROW_2 = 0x02;
	private final static byte COLUMN_1 = 0x01;
	private final static byte FF = 0x0C;    	  // Form Feed
	private final static byte US = 0x1F;
	
	private SerialPortEsc mSerialPort = null;
	/**
	 * Timeout passed to ReceiveWithTimeout for every reply read by executeCommand.
	 */
	private final static int mCommandTimeOut = 1000; 
	public static final int SERIAL_PORT_FLAGS = 0;
	public static final String SERIAL_PORT_DEVICE = "";
	/**
	 * When true, show() treats each line as hex notation for Utility.ParseHexString rather than
	 * text to encode.
	 */
	private boolean mHexInput = false;
	private String mFirmwareVersionStr = "-";
	/**
	 * Stays -1 until a firmware reply is parsed, so isGraphicModeSupported returns false and the
	 * graphic methods return early.
	 */
	private int mFwVersionMajor = -1;
	private int mFwVersionMinor = 0;
	private String mEncodingStr = "windows-1252";

	public DisplayEsc(byte encoding)
	{
		mSerialPort = new SerialPortEsc(SERIAL_PORT_DEVICE, new SerialPortConfig(SerialPortConfig.BaudRate.BAUD_RATE_9600), SERIAL_PORT_FLAGS);

		// The Java charset name is chosen from the byte, but the constructor sends the raw byte to
		// the device whatever setEncoding picks.
		setEncoding(encoding);

		mSerialPort.SendData(new byte[]{Chars.ESC, 't', encoding});	// set enabled code page
		readFirmwareVersion();
	}
	
	private void setEncoding(byte encoding)
	{
		// Unknown code page bytes fall back to the windows-1252 name.
		switch (encoding)
		{
			case CodePages.CP_1250:
				mEncodingStr = "windows-1250";
				break;

			case CodePages.CP_1252:
				mEncodingStr = "windows-1252";
				break;

			case CodePages.CP_1255:
				mEncodingStr = "windows-1255";
				break;

			case CodePages.CP_1257:
				mEncodingStr = "windows-1257";
				break;

			case CodePages.CP_1258:
				mEncodingStr = "windows-1258";
				break;

			case CodePages.CP_GB2312:
				mEncodingStr = "";
				break;

			case CodePages.CP_BIG5:
				mEncodingStr = "";
				break;

			default:
				mEncodingStr = "windows-1252";
				break;
		}
	}
	
	public boolean isGraphicModeSupported()
	{
		// For example, "3.4" or "4.0" enables graphics, while "3.3" or "2.9" does not.
		return (mFwVersionMajor == 3 && mFwVersionMinor >= 4) || mFwVersionMajor > 3;
	}

	public void show(String textLine1, String textLine2) {

		mSerialPort.SendData(new byte[] {});

		// Send string to display
		byte[] buffer;

		if (mHexInput)
		{
			buffer = Utility.ParseHexString(textLine1);
		}
		else
		{
			buffer = textLine1.getBytes(Charset.forName(mEncodingStr));
		}
		mSerialPort.SendData(buffer);

		mSerialPort.SendData(new byte[] {});

		// Send string to display
		if (mHexInput)
		{
			buffer = Utility.ParseHexString(textLine2);
		}
		else
		{
			buffer = textLine2.getBytes(Charset.forName(mEncodingStr));
		}
		mSerialPort.SendData(buffer);
	}

	public void clear() {
		byte[] mResetLcd = { FF };
		mSerialPort.SendData(mResetLcd);
	}

	public void showBitmap(int fromX, int fromY, Bitmap bitmap)
	{
		// Each check returns silently, so nothing is sent unless origin and size are all multiples
		// of 8.
		if (!isGraphicModeSupported())
			return;

		if (fromX % 8 != 0)
			return;

		if (fromY % 8 != 0)
			return;

		if (bitmap.getWidth() % 8 != 0)
		{
			return;
		}

		if (bitmap.getHeight() % 8 != 0)
		{
			return;
		}

		// Packs 8 pixels per byte, most significant bit first; a pixel counts as black when its
		// blue channel is below 128.
		com.belvinia.rs232lib.Bitmap.Bitmap bmp = new com.belvinia.rs232lib.Bitmap.Bitmap(bitmap);
		byte[] command;

		Log.d("showBitmap", "Encoding " + bitmap.getWidth() + "" + bitmap.getHeight() + " bitmap.");
		ArrayList<Byte> rle = getBitmapRleForDisplay(bmp);

		if (rle.size() > 0)
		{
			ArrayList<Byte> res = new ArrayList<Byte>();
			byte mode = 0x0A;	// stretch bitmap + repeat
			res.add(US);	// start sending data
			res.add((byte) ('('));	// start sending data
			res.add((byte) 'F');	// start sending data

			// The 9 counts the mode byte plus four 16-bit values; for example, 500 RLE bytes give
			// 509, sent low byte first as 0xFD, 0x01.
			int totalBytes = 9 + rle.size();	// mode + size of stretches/repeats
			res.add((byte) (totalBytes & 0xFF));
			res.add((byte) ((totalBytes >> 8) & 0xFF));
			res.add(mode);
			res.add((byte) (fromX & 0xFF));
			res.add((byte) ((fromX >> 8) & 0xFF));
			res.add((byte) (fromY & 0xFF));
			res.add((byte) ((fromY >> 8) & 0xFF));
			res.add((byte) (bmp.widthInPixels & 0xFF));
			res.add((byte) ((bmp.widthInPixels >> 8) & 0xFF));
			res.add((byte) (bmp.heightInPixels & 0xFF));
			res.add((byte) ((bmp.heightInPixels >> 8) & 0xFF));
			res.addAll(rle);

			// prepare byte array from list
			command = new byte[res.size()];
			int i = 0;
			for (Byte b : res)
				command[i++] = b;

			Log.d("showBitmap", "Sending " + command.length + " bytes ...");
			mSerialPort.SendData(command);
			Log.d("showBitmap", "...finished.");
		}
	}

	public void showTextGraphic(String textLine1, String textLine2, Typeface typeface, int textSize)
	{
		if (!isGraphicModeSupported())
			return;

		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setFakeBoldText(false);
		paint.setTextSkewX(0);
		paint.setUnderlineText(false);
		paint.setStrikeThruText(false);

		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		Paint.FontMetrics fm = paint.getFontMetrics();

		// Render in grayscale
		ColorMatrix matrix = new ColorMatrix();
		// Zero saturation turns the antialiased edges gray, and the blue-below-128 threshold later
		// decides whether each one becomes black or white.
		matrix.setSaturation(0);
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));

		// 240 by 48 holds two 24-row text bands, and both sizes are multiples of 8, so showBitmap
		// accepts it.
		Bitmap textBitmap = Bitmap.createBitmap(240, 48, Bitmap.Config.ARGB_8888);

		textBitmap.eraseColor(Color.WHITE);

		Canvas textCanvas = new Canvas(textBitmap);

		// Placing the baseline at 24 minus the descent keeps descenders inside the first band; the
		// second line repeats this 24 rows lower.
		textCanvas.drawText(textLine1, 0, 24 - fm.descent, paint);
		textCanvas.drawText(textLine2, 0, 24 - fm.descent + 24, paint);

		showBitmap(0, 0, textBitmap);
	}

	/**
	 * A run of one byte is written as-is, and a run of two or more is written as the byte twice
	 * followed by its length. For example, A A A B becomes A A 3 B. Rows are encoded as one
	 * continuous stream, so runs may cross row boundaries.
	 */
	private ArrayList<Byte> getBitmapRleForDisplay(com.belvinia.rs232lib.Bitmap.Bitmap bmp)
	{
		int rowLen = bmp.widthInPixels /  8/*bitsInByte*/;
		ArrayList<Byte> result = new ArrayList<Byte>();
		boolean useByte;
		byte b;
		byte prev = 0;
		int count = 0;

		for(int row = 0; row < bmp.heightInPixels; row++)
		{
			// add row payload
			for (int byteCount = 0; byteCount < rowLen; byteCount++)
			{
				useByte = true;
				b = bmp.bitmap[byteCount + rowLen * row];
				if (result.size() > 0)
				{
					// A run stops at 255. The next equal byte then flushes 255 and starts a fresh
					// run.
					if (prev == b && count < 0xFF)
					{
						// first repeat writes the byte a second time, later ones only count
						if (count == 0)
							count = 2;
						else
						{
							count++;
							useByte = false;
						}
					}
					else
					{
						// A differing byte ends the current run, so its count is written before
						// the new byte.
						if (count > 0)
						{
							result.add((byte) count);
							count = 0;
						}
					}
				}

				if (useByte)
				{
					result.add(b);
					prev = b;
				}
			}
		}
		// Flushes the count of a run that reaches the last byte.
		if (count > 0)
		{
			result.add((byte) count);
		}
		// add repeats to reach total height being divisible by 8
		int lessLines = 8 - (bmp.heightInPixels % 8);
		if (bmp.heightInPixels % 8 == 0)
			lessLines = 0;
		int blocks = lessLines * rowLen / 0xFF;
		for (int i = 0; i < blocks; i++)
		{
			result.add((byte) 0x00);
			result.add((byte) 0x00);
			result.add((byte) 0xFF);
		}
		int remainingBytes = lessLines * rowLen % 0xFF;
		if (remainingBytes > 0)
		{
			result.add((byte) 0x00);
			// A single leftover zero byte is written without a count.
			if (remainingBytes >= 2)
			{
				result.add((byte) 0x00);
				result.add((byte) remainingBytes);
			}
		}
		return result;
	}

	protected int executeCommand(byte[] commandCode, byte[] response, byte terminator)
	{
		int result = 0;

		mSerialPort.SendData(commandCode);
		// Returns the receive result; readFirmwareVersion treats a value above 0 as a reply
		// received.
		result = mSerialPort.ReceiveWithTimeout(response, mCommandTimeOut, terminator);

		return result;
	}
	private void readFirmwareVersion() {
		byte[] commandCode = new byte[]{};
		byte[] response = new  byte[16];
		byte terminator = 0x00;

		if(executeCommand(commandCode, response, terminator) > 0)
		{
			mFirmwareVersionStr =  bytesToString(response);
			String delims = "[.]";
			// The "[.]" pattern matches a literal dot, so "3.4" splits into "3" and "4".
			String[] tokens = mFirmwareVersionStr.split(delims);

			mFwVersionMajor = Integer.parseInt(tokens[0]);
			mFwVersionMinor = Integer.parseInt(tokens[1]);

		}
	}
	
	private String bytesToString(byte[] bytes)
	{
		int length = 0;
		// Stops at the first zero byte, which is also the reply terminator, or at the end of the
		// 16-byte buffer.
		while(length < bytes.length && bytes[length] != 0)
		{
			length++;
		}

		return new String(bytes, 0, length);
	}

	public void setHexInput(boolean hexInput) {
		this.mHexInput = hexInput;
	}
	public boolean getHexInput() {
		return mHexInput;
	}
}
