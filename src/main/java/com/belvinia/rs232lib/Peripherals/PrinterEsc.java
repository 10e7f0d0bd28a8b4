/*
 * Drives an ESC/POS-style receipt printer over a serial port: the constructor queries the
 * printer's identity and capabilities, and later calls build and send print jobs. Text, raw bytes
 * and rendered graphics are queued as byte chunks in mJob by the documentAppend methods and are
 * sent only by documentFinish, which polls the printer status after every chunk and stops at the
 * first failure. GetStatus is the one place that sets mStatusOk to a reply-based value and
 * notifies the listener, and feed, documentFinish and endReceipt consult that flag before sending.
 * Sending calls first run initialize if it has not run, which selects the code page and detects
 * the auto cutter that endReceipt uses for its feed length.
 */
package com.belvinia.rs232lib.Peripherals;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.belvinia.rs232lib.Bitmap.Bitmap;
import com.belvinia.rs232lib.Bitmap.BitmapProcessor;
import com.belvinia.rs232lib.Peripherals.Ports.SerialPortConfig;
import com.belvinia.rs232lib.Peripherals.Ports.SerialPortEsc;
import com.belvinia.rs232lib.Utility;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class PrinterEsc extends Printer
{
	protected enum MultiByteChars
	{
		CanNotDetect, Present, DoesNotPresent
	};

	protected enum CustomerDisplay
	{
		CanNotDetect, Present, DoesNotPresent
	};
	
	public enum AutoCutter
	{
		CanNotDetect, Present, DoesNotPresent
	};
	
	private static final byte PATTERN_STATUS_0 = (byte) 0x00;
	/**
	 * A status byte counts as valid only when the bits of PATTERN_STATUS_1 are set and the
	 * MASK_FIXED1 and MASK_FIXED4 bits are clear; see GetStatus.
	 */
	private static final byte PATTERN_STATUS_1 = (byte) 0x12;

	/**
	 * GetStatus makes at most this many attempts and passes OFFLINE_STATUS_TIME_OUT_MS to the port
	 * for each one.
	 */
	private static final int OFFLINE_STATUS_RETRY = 2;
	private static final int OFFLINE_STATUS_TIME_OUT_MS = 5000;

	private static final byte MASK_FIXED1 = (byte) 0x01;
	private static final byte MASK_FIXED2 = (byte) 0x02;
	private static final byte MASK_FIXED3 = (byte) 0x10;
	private static final byte MASK_FIXED4 = (byte) 0x80;
	private static final byte MASK_ERROR = (byte) 0x40;
	private static final byte MASK_PAPER_END = (byte) 0x20;
	private static final byte MASK_PAPER_SW_INPUT = (byte) 0x08;
	private static final byte MASK_COVER = (byte) 0x04;

	private static final byte STATUS_PAPER = (byte) 0x04;
	private static final byte STATUS_OFFLINE = (byte) 0x02;

	private static final int PRINTER_ID_TIME_OUT_MS  = 1000;

	private static final String SERIAL_PORT_DEVICE =  "";
	private static final SerialPortConfig.FlowControl SERIAL_PORT_FLOW_CONTROL = SerialPortConfig.FlowControl.FLOW_CONTROL_RTS_CTS; 
	private static final SerialPortConfig.BaudRate SERIAL_PORT_BAUDRATE = SerialPortConfig.BaudRate.BAUD_RATE_115200;
	private static final int SERIAL_PORT_FLAGS = 0;	

	private static final int DRAWER_OPEN_PULSE_MS = 250;
	private static final byte FONT_A = 0x30;
	private static final byte FONT_B = 0x31;
	private static final byte CP_DEFAULT = 0x10;
	private static final byte TEXT_HEIGHT_x1 = 0x00;
	private static final byte TEXT_HEIGHT_x2 = 0x01;
	/**
	 * Used both as the dot height of one text line in feed and as the row height of each band in
	 * getBitmapRleForPrint.
	 */
	private static final int TEXT_LINE_HEIGHT_IN_PIXELS = 30;

	/**
	 * Created by a field initializer, which runs after the superclass constructor and before init,
	 * so the identity queries in init already have a port.
	 */
	private SerialPortEsc mSerialPort = new SerialPortEsc(SERIAL_PORT_DEVICE, new SerialPortConfig(SERIAL_PORT_BAUDRATE, SERIAL_PORT_FLOW_CONTROL), SERIAL_PORT_FLAGS);

	/**
	 * Reset by initialize and overwritten by GetStatus; false after any reply other than OK, which
	 * blocks feed, endReceipt and further chunks in documentFinish.
	 */
	private boolean mStatusOk = true;
	private boolean mInitialized = false;
	private boolean mHexInput = false;
	private String mPrinterName = "-";
	private String mPrinterModelId = "-";
	private String mManufacturer = "-";
	private String mProductId = "-";
	/**
	 * Capability read once in the constructor from the type id byte; mAutoCutterStatus is instead
	 * re-detected on every initialize and decides the feed before the cut.
	 */
	private AutoCutter mAutoCutter = AutoCutter.CanNotDetect;
	private MultiByteChars mMultiByteChars = MultiByteChars.CanNotDetect;
	private CustomerDisplay mCustomerDisplay = CustomerDisplay.CanNotDetect;
	private String mMultiCharFonts = "-";
	private String mFirmwareVersionStr = "-";
	private int mFwVersionMajor = -1;
	private int mFwVersionMinor = 0;
	private int mFwVersionBugfix = 0;
	private AutoCutter mAutoCutterStatus = AutoCutter.CanNotDetect;
	private String mEncodingStr = "windows-1252";
	/**
	 * Queued chunks, each sent with one SendData call; kept intact when sending fails so
	 * recoverFromError can resend them.
	 */
	private ArrayList<byte[]> mJob = new ArrayList<byte[]>();
	/**
	 * Shared by both executeCommand overloads; GetStatus and HasAutoCutter pass their own timeouts
	 * instead.
	 */
	private int mCommandTimeOut = PRINTER_ID_TIME_OUT_MS; // default

	/**
	 * PrinterEsc constructor; reads the printer identification.
	 * 
	 * @param listener
	 *            - receives the printer status notifications.
	 */
	public PrinterEsc(Listener listener) {
		super(listener);
		// Each query in init keeps its field default ("-", -1 or CanNotDetect) when the printer
		// gives no reply.
		init();
		mJob.clear();
	}

	private void init() {
		readFirmwareVersion();
		readManufacturer();
		readPrinterName();
		readPrinterModelId();
		readProductId();
		readPrinterTypeId();
		readMultiCharFonts();
	}

	private void readMultiCharFonts() {
		byte[] ans = new byte[32];
		byte cmd[] = { };
		if (0 < executeCommand(cmd, ans, (byte) 0x00))
			mMultiCharFonts = bytesToString(ans);
	}

	private void readPrinterTypeId() {

		byte[] ans = new byte[1];
		byte cmd[] = {};		
		// Bits of the single reply byte: 0x01 multi byte chars, 0x02 auto cutter, 0x04 customer
		// display; e.g. 0x03 marks the first two Present and the display DoesNotPresent. A reply
		// of any other length leaves all three CanNotDetect.
		if (1 == executeCommand(cmd, ans)) {
			mMultiByteChars = (0x01 & ans[0]) == 0 ? MultiByteChars.DoesNotPresent
					: MultiByteChars.Present;
			mAutoCutter = (0x02 & ans[0]) == 0 ? AutoCutter.DoesNotPresent
					: AutoCutter.Present;
			mCustomerDisplay = (0x04 & ans[0]) == 0 ? CustomerDisplay.DoesNotPresent
					: CustomerDisplay.Present;
		}
	}

	private void readProductId() {
		byte[] ans = new byte[24];
		byte cmd[] = { };	
		if (0 < executeCommand(cmd, ans, (byte) 0x00))
			mProductId = bytesToString(ans);
	}

	private void readFirmwareVersion() {
		byte[] ans = new byte[16];
		byte cmd[] = {};	
		if (0 < executeCommand(cmd, ans, (byte) 0x00)) {
			mFirmwareVersionStr = bytesToString(ans);

			// The reply is split on dots and its first two parts are parsed as major and minor,
			// e.g. "3.4.1" gives major 3 and minor 4; later parts are ignored.
			String[] parts = mFirmwareVersionStr.split("[.]");
			mFwVersionMajor = Integer.parseInt(parts[0]);
			mFwVersionMinor = Integer.parseInt(parts[1]);
		}
	}

	/**
	 * read manufacturer name
	 */
	private void readManufacturer() {
		byte[] ans = new byte[8];
		byte cmd[] = {};	
		if (0 < executeCommand(cmd, ans, (byte) 0x00))
			mManufacturer = bytesToString(ans);
	}

	/**
	 * read printer name
	 */
	private void readPrinterName() {
		byte[] ans = new byte[16];
		byte cmd[] = {}; 
		if (0 < executeCommand(cmd, ans, (byte) 0x00))
			mPrinterName = bytesToString(ans);
	}

	private void readPrinterModelId() {
		byte[] ans = new byte[1];
		byte cmd[] = { };	

		// Only a reply of exactly one byte updates the model id.
		if (1 == executeCommand(cmd, ans))
			mPrinterModelId = "" + String.format("", ans[0]);
	}

	/**
	 * Returns Firmware Major version
	 * 
	 * @return firmware Major version
	 */
	public int getFirmwareMajorVersion() {
		return mFwVersionMajor;
	}

	/**
	 * Returns Firmware Minor version
	 * 
	 * @return firmware Minor version
	 */
	public int getFirmwareMinorVersion() {
		return mFwVersionMinor;
	}

	/**
	 * Returns full firmware version string
	 * 
	 * @return firmware full version string
	 */
	public String getFirmwareVersion() {
		return mFirmwareVersionStr;
	}

	/**
	 * Returns Firmware Manufacturer
	 * 
	 * @return manufacture name
	 */
	public String getManufacturer()
	{
		return mManufacturer;
	}

	/**
	 * Returns Firmware Printer name
	 * 
	 * @return printer name
	 */
	public String getPrinterName() {
		return mPrinterName;
	}

	/**
	 * Returns Firmware Printer model id
	 * 
	 * @return printer model id
	 */
	public String getPrinterModelId() {
		return mPrinterModelId;
	}

	/**
	 * Returns Firmware Product id
	 * 
	 * @return product id
	 */
	public String getProductId() {
		return mProductId;
	}

	/**
	 * Returns multi byte char support
	 * 
	 * @return multi byte char support
	 */
	public MultiByteChars getMultiByteCharsSupport() {
		return mMultiByteChars;
	}

	/**
	 * Returns Customer display support
	 * 
	 * @return customer display support
	 */
	public CustomerDisplay getCustomerDisplaySupport() {
		return mCustomerDisplay;
	}

	/**
	 * Returns auto cutter support
	 * 
	 * @return auto cutter support
	 */
	public AutoCutter getAutoCutterSupport() {
		return mAutoCutter;
	}

	/**
	 * Returns if the FE supports gb 2312
	 * 
	 * @return support for gb 2312
	 */
	public boolean isGb2312Supported() {
		return this.mMultiCharFonts.contains("");
	}

	/**
	 * Returns if the FE supports BIG5
	 * 
	 * @return support for BIG5
	 */
	public boolean isBig5Supported() {
		return this.mMultiCharFonts.contains("");
	}

	/**
	 * Returns the FE supported fonts
	 * 
	 * @return supported fonts
	 */
	public String getMultiCharFonts() {
		return mMultiCharFonts;
	}

	/**
	 * Return the multi byte char encoding
	 * 
	 * @return multi byte char encoding.
	 */
	public byte getMultiCharEncoding() {
		// Returns 44 when isBig5Supported holds, otherwise 43; these are the same kind of code
		// table numbers getEncoding sends with ESC t.
		return isBig5Supported() ? ((byte) 44) : ((byte)43);
	}

	public String getMultiCharEncodingName() {
		return isBig5Supported() ? "" : "";
	}

	/**
	 * Returns if the FE supports RS 232
	 * 
	 * @return support for RS 232
	 */
	public boolean isRs232SettingsSupported() {
		// 3.3 required
		return (this.mFwVersionMajor == 3 && this.mFwVersionMinor >= 3) || this.mFwVersionMajor > 3;
	}

	/**
	 * Same threshold test as the RS 232 check but with minor 4: firmware 3.3 gives false, 3.4 or
	 * 4.0 gives true.
	 */
	public boolean isUserDefinedCharactersSupported() {
		// 3.4 required
		return (this.mFwVersionMajor==3 && this.mFwVersionMinor>=4) || this.mFwVersionMajor>3;
	}

	public boolean isPrintingInBitmapModeSupported() {
		// 3.4 required
		return (this.mFwVersionMajor==3 && this.mFwVersionMinor>=4) || this.mFwVersionMajor>3;
	}

	/**
	 * Sends cmd_ and hands ans_ to the port with mCommandTimeOut; callers treat the result as the
	 * number of reply bytes received, comparing it with 0 or 1.
	 */
	protected int executeCommand(byte[] cmd_, byte[] ans_) {
		mSerialPort.SendData(cmd_);
		return mSerialPort.ReceiveWithTimeout(ans_, mCommandTimeOut);
	}

	protected int executeCommand(byte[] cmd_, byte[] ans_, byte flags) {
		mSerialPort.SendData(cmd_);
		return mSerialPort.ReceiveWithTimeout(ans_, mCommandTimeOut, flags);
	}

	/**
	 * Get the current flow control in sis mode (rs 232 is required)
	 * 
	 * @return the current flow control or null in fail.
	 */
	public SerialPortConfig.FlowControl getFlowControl() {

		if (this.isRs232SettingsSupported()) {
			byte ans[] = new byte[8];
			byte[] cmd = {};
			int ans_size = executeCommand(cmd, ans, (byte) 0x00);
			if (0 < ans_size) {
				// Only the first reply byte is read: ASCII '0' maps to no flow control and '1' to
				// RTS/CTS; anything else falls through to null, as do a missing reply and firmware
				// below 3.3.
				if (ans[0] == '0')
					return SerialPortConfig.FlowControl.FLOW_CONTROL_NONE;
				else if (ans[0] == '1')
					return SerialPortConfig.FlowControl.FLOW_CONTROL_RTS_CTS;
			}
		}

		return null;
	}

	/**
	 * Get the current BaudRate in sis mode (rs 232 is required)
	 * 
	 * @return the current BaudRate or null in fail.
	 */
	public SerialPortConfig.BaudRate getBaudRate() {
		if (this.isRs232SettingsSupported()) {
			byte[] ans = new byte[16];
			byte[] cmd = {};	
			if (0 < executeCommand(cmd, ans, (byte) 0x00)) {
				// The reply is cut at its first zero byte and parsed by BaudRate.fromString.
				return SerialPortConfig.BaudRate.fromString(bytesToString(ans));
			}
		}
		return null;
	}

	/**
	 * Get the current Parity in sis mode (rs 232 is required)
	 * 
	 * @return the current Parity or null in fail.
	 */
	public SerialPortConfig.Parity getParity()
	{
		if (this.isRs232SettingsSupported()) {
			byte[] ans = new byte[16];
			byte[] cmd = {};
			if (0 < executeCommand(cmd, ans, (byte) 0x00)) {
				String res = null;
				// 48, 49 and 50 are ASCII '0', '1' and '2'; any other first byte leaves res null
				// and the method returns null.
				if (48 == ans[0])
					res = "None";
				else if (49 == ans[0])
					res = "";
				else if (50 == ans[0])
					res = "Even";
				
				if (null != res)
					return SerialPortConfig.Parity.fromString(res);
			}
		}
		return null;
	}

	/**
	 * Get the current DataBits in sis mode (rs 232 is required)
	 * 
	 * @return the current DataBits or null in fail.
	 */
	public SerialPortConfig.DataBits getDataBits() {
		if (this.isRs232SettingsSupported()) {
			byte[] ans = new byte[8];
			byte[] cmd = {};

			if (0 < executeCommand(cmd, ans, (byte) 0x00)) {
				return SerialPortConfig.DataBits.fromString(bytesToString(ans));
			}
		}

		return null;
	}

	/**
	 * Changes the BaudRate in sis mode (rs 232 is required) assumes that the
	 * FlowControl is set to RtsCts
	 * 
	 * @param rate
	 *            BaudRate
	 */
	public boolean changeBaudRate(SerialPortConfig.BaudRate rate) {
		if (!isRs232SettingsSupported())
			return false;

		// Command layout: bytes 0 to 2 are GS ( E, byte 3 is the rate length plus 2 (counting
		// bytes 5 and 6 with the rate text), byte 4 is zero, then the rate text; a six-character
		// rate string gives a 13-byte array with byte 3 equal to 8.
		byte[] rate_str = rate.toString().getBytes();
		int size = rate_str.length + 7;
		byte[] cmd = new byte[size];
		cmd[0] = 0x1D;
		cmd[1] = 0x28;
		cmd[2] = 0x45;
		cmd[3] = (byte) (rate_str.length + 2);
		cmd[4] = 0x00;
		cmd[5] = 0x0B;
		cmd[6] = 0x01;
		System.arraycopy(rate_str, 0, cmd, 7, rate_str.length);

		mSerialPort.SendData(new byte[]{});

		mSerialPort.SendData(cmd);
		mSerialPort.SendData(new byte[]{});
		// The old port is closed and, after a one second pause, reopened at the new rate with the
		// same flow control; the result is the status check on the new port, so false means no OK
		// status was read at the new rate.
		mSerialPort.close();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mSerialPort = new SerialPortEsc(SERIAL_PORT_DEVICE, new SerialPortConfig(rate, SERIAL_PORT_FLOW_CONTROL), SERIAL_PORT_FLAGS);

		return GetStatus();
	}

	/**
	 * Reads up to the first zero byte or the end of the buffer, so a reply without a terminator
	 * uses the whole array; bytes are decoded with the platform default charset.
	 */
	private String bytesToString(byte[] ans) {
		int i = 0;
		while (i < ans.length && ans[i] != 0x00)
			++i;
		return new String(ans, 0, i);
	}

	private void setEncodingStr(String str) {
		if (str == null)
			str = "windows-1252"; 
		mEncodingStr = str;
	}

	/**
	 * Maps mEncodingStr to the code table number sent with ESC t in initialize; names not listed
	 * fall back to 16, the same value as windows-1252.
	 */
	private byte getEncoding()
	{
		if (mEncodingStr.equals(""))
			return (byte)43;
		if (mEncodingStr.equals(""))
			return (byte)44;
		if (mEncodingStr.equals("windows-1250"))
			return (byte)42;
		if (mEncodingStr.equals("windows-1252"))
			return (byte)16;
		if (mEncodingStr.equals("windows-1255"))
			return (byte)33;
		if (mEncodingStr.equals("windows-1257"))
			return (byte)26;
		if (mEncodingStr.equals("windows-1258"))
			return (byte)41;

		return (byte)16;
	}

	/**
	 * {@inheritDoc} Initializes the printer and prepares it for further
	 * printouts.
	 */
	@Override
	public void initialize() {
		initialize(mEncodingStr);
	}

	/**
	 * {@inheritDoc} Initializes the printer and prepares it for further
	 * printouts. Sets the default encoding (code page) to be used.
	 * Supported encodings:
	 * 
	 * windows-1250 - Central European
	 * 
	 * windows-1252 - Latin 1
	 * 
	 * windows-1255 - HEBREW (CP 1255)
	 * 
	 * windows-1257 - BALTIC (CP 1257)
	 * 
	 * windows-1258 - VIET (CP 1258)
	 * 
	 * @param encoding
	 *            The encoding string.
	 */
	public void initialize(String encoding) {
		mStatusOk = true;

		setEncodingStr(encoding);
		mSerialPort.SendData(new byte[]{});
		// ESC t n selects the character code table given by getEncoding.
		byte[] cmd = new byte[]{0x1B, 0x74, getEncoding()};
		mSerialPort.SendData(cmd);
		mSerialPort.SendData(new byte[]{});

		// Set even when the status check below fails, so later calls do not re-run initialize;
		// only an explicit call or recoverFromError does.
		mInitialized = true;
		GetStatus();
		// Detected here rather than in the constructor, so endReceipt uses the cutter state read
		// by the latest initialize.
		mAutoCutterStatus = HasAutoCutter();
	}

	/** {@inheritDoc} Feeds paper by given amount of lines. */
	@Override
	public void feed(int lines) {
		if (!mInitialized)
			initialize();

		if (this.mStatusOk){
			// ESC J takes a single byte, so the dot count is clamped: 5 lines give 150 dots, while
			// 9 lines would give 270 and are clamped to 255.
			int lenInPixels = java.lang.Math.min(255, lines * TEXT_LINE_HEIGHT_IN_PIXELS);
			byte[] cmd = new byte[]{0x1B, 0x4A, (byte) lenInPixels};

			mSerialPort.SendData("".getBytes(Charset.forName(mEncodingStr)));
			mSerialPort.SendData(cmd);
			GetStatus();
		}
	}

	/**
	 * Encodes a 1-bit bitmap into graphic commands, one per band of 30 rows; each begins with 1D
	 * 71 1E 01 and a two-byte little-endian segment length, e.g. a 300-byte segment gives 0x2C
	 * 0x01. Rows are read as widthInPixels / 8 bytes, so pixels beyond a multiple of 8 are
	 * dropped.
	 */
	byte[] getBitmapRleForPrint(Bitmap bmp) {

		ArrayList<Byte> result = new ArrayList<Byte>();
		int widthInBytes = bmp.widthInPixels / 8;
		ArrayList<Byte> rleSegment = new ArrayList<Byte>();

		byte lastByte = 0;  
		int repCount = 0;
		for (int y = 0; y < bmp.heightInPixels; y++) {
			// At each band boundary the pending run count is closed and the previous band emitted;
			// at y = 0 nothing is pending, so nothing is emitted.
			if (y % TEXT_LINE_HEIGHT_IN_PIXELS == 0) {
				if (repCount > 0) {
					rleSegment.add((byte) repCount);
				}
				if (rleSegment.size() > 0) {

					result.add((byte) 0x1D);
					result.add((byte) 0x71);

					result.add((byte) 0x1E);
					result.add((byte) 0x01);

					result.add((byte) (rleSegment.size() & 0xFF));
					result.add((byte) (rleSegment.size() >> 8 & 0xFF));

					result.addAll(rleSegment);
				}
				rleSegment = new ArrayList<Byte>();
				repCount = 0;
			}
			for (int x = 0; x < widthInBytes; x++) {
				boolean process = true;
				Byte curByte = bmp.bitmap[y * widthInBytes + x];
				// A byte that repeats is written twice followed by its count, so A A A B becomes A
				// A 3 B, while a lone byte is written once. The first repeat sets repCount to 2
				// and writes the second copy; later repeats only increase it. At 255 the run is
				// closed and the next equal byte starts a new one. Runs continue across rows
				// within a band but not across bands.
				if (rleSegment.size() > 0) {
					if (lastByte == curByte && repCount < 255) {
						process = repCount == 0;    
						repCount = repCount == 0 ? 2 : repCount + 1;
					} else {
						if(repCount > 0) {
							rleSegment.add((byte) repCount);
							repCount = 0;
						}
					}
				}
				if (process) {
					rleSegment.add(curByte);
					lastByte = curByte;
				}
			}
		}
		if (repCount > 0)
			rleSegment.add((byte) repCount);
		// pad the last segment with zero bytes up to a full line height
		int zeroBytesDiff = ((bmp.heightInPixels % TEXT_LINE_HEIGHT_IN_PIXELS) != 0) ? TEXT_LINE_HEIGHT_IN_PIXELS - (bmp.heightInPixels % TEXT_LINE_HEIGHT_IN_PIXELS) : 0;
		// E.g. height 50 leaves 20 rows in the last band, so 10 rows are padded; at width 384 that
		// is 480 zero bytes, written as one 0 0 255 triple plus 0 0 225.
		int zeroInSerialNum = (zeroBytesDiff * widthInBytes) / 255;
		int remainingZeros = (zeroBytesDiff * widthInBytes) % 255;
		for (int i = 0; i < zeroInSerialNum; ++i) {
			rleSegment.add((byte) 0);
			rleSegment.add((byte) 0);
			rleSegment.add((byte) 255);
		}
		if (remainingZeros > 0) {
			rleSegment.add((byte) 0);
			// A remainder of exactly 1 is written as a single zero byte with no count.
			if (remainingZeros >= 2) {
				rleSegment.add((byte) 0);
				rleSegment.add((byte)remainingZeros);
			}
		}
		if (rleSegment.size() > 0) {
			result.add((byte) 0x1D);
			result.add((byte) 0x71);

			result.add((byte) 0x1E);
			result.add((byte) 0x01);

			result.add((byte) (rleSegment.size() & 0xFF));
			result.add((byte) (rleSegment.size() >> 8 & 0xFF));

			result.addAll(rleSegment);

		}

		byte[] byteArr = new byte[result.size()];
		int i = 0;
		for (Byte trackByte: result) {
			byteArr[i++] = trackByte;
		}

		return byteArr;
	}

	/**
	 * Wraps the Android bitmap in the library Bitmap type and encodes it with
	 * getBitmapRleForPrint; the bytes are returned, not queued.
	 */
	public byte[] androidBitmapToPrintableRleBitmap(android.graphics.Bitmap origBitmap) {
		Bitmap bitmap = new Bitmap(origBitmap);
		return getBitmapRleForPrint(bitmap);
	}

	/** Begins a new document. */
	@Override
	public void documentStart() {
		mJob.clear();
	}

	/** Appends a raw string to the printout. */
	public void documentAppend(String str) {
		// Encoded with the encoding current at append time, so a later initialize with another
		// encoding does not change chunks already queued.
		mJob.add(str.getBytes(Charset.forName(mEncodingStr)));
	}

	/** Appends a byte array to the printout. */
	public void documentAppend(byte[] array) {
		// The array reference itself is queued, so changing the array before documentFinish
		// changes what is sent.
		mJob.add(array);
	}

	/**
	 * Queues one chunk that selects the font with ESC M (font B for HALF, otherwise font A) and
	 * the size with GS ! (double for DOUBLE, otherwise normal), followed by the encoded text.
	 */
	@Override
	public void documentAppend(Printer.TextHeight height, String str) {
		// set text attributes cmd
		byte[] cmd_1 = new byte[]{
				0x1B,					// cmd1
				0x4D,					// cmd2
				height == TextHeight.HALF ? FONT_B : FONT_A	// font
		};

		// set text size cmd
		byte[] cmd_2 = new byte[]{
				0x1D,							// cmd1
				0x21,							// cmd2
				height == TextHeight.DOUBLE ? TEXT_HEIGHT_x2 : TEXT_HEIGHT_x1	// size
		};

		// A newline is added only to text of 1 to 31 characters not already ending in one: "Total"
		// becomes "Total\n", while an empty string or a string of 32 or more characters is left as
		// is.
		if (str.length() < 32 && (str.length() > 0 && str.charAt(str.length() - 1) != '\n')) 
			str += "\n";
		byte[] str_array = str.getBytes(Charset.forName(mEncodingStr));

		byte[] buffer = null;

		// With hex input on, the chunk is only what Utility.ParseHexString returns for the text,
		// including any newline added above; the font and size commands and str_array are not
		// used.
		if (mHexInput) {
			buffer = Utility.ParseHexString(str);
		} else {
			buffer = new byte[cmd_1.length + cmd_2.length + str_array.length];

			System.arraycopy(cmd_1, 0, buffer, 0, cmd_1.length);
			System.arraycopy(cmd_2, 0, buffer, cmd_1.length, cmd_2.length);
			System.arraycopy(str_array, 0, buffer, cmd_1.length + cmd_2.length, str_array.length);
		}

		mJob.add(buffer);
	}

	/** Finalizes the document and sends it to printer. */
	@Override
	public void documentFinish() {
		documentFinish(true);
	}
	/**
	 * Finalizes the document and sends it to printer.
	 * 
	 * @param withReceiptEnd
	 *            whether to feed and end the receipt after sending the job
	 */
	public void documentFinish(boolean withReceiptEnd) {

		// An empty job sends nothing and does not trigger initialize.
		if (mJob.size() > 0) {
			if (!mInitialized)
				initialize();

			GetStatus();

			// Status is polled after every chunk; on the first non-OK status the method returns
			// with mJob untouched, so recoverFromError resends the whole job from its first chunk,
			// including chunks already printed.
			for (byte[] str : mJob) {
				if (!mStatusOk)
					return;
				mSerialPort.SendData(str);
				GetStatus();
			}

			// The job is cleared only when every chunk was followed by an OK status, and it is
			// cleared even if the status read inside endReceipt then fails.
			if (mStatusOk) {
				if (withReceiptEnd)
					endReceipt();
				mJob.clear();
			}    
		}
	}

	/**
	 * Renders text lines to bitmaps and queues each block as RLE graphics, so a long list is split
	 * into several bitmaps of block_size lines.
	 */
	public void documentAppendTextLinesGraphic(ArrayList<String> lines, Typeface font, int font_size) { 

		final int TEXT_SIZE_MAX_SCALE_TO_LINE_HEIGHT_IN_PIXELS = 30;
		
		Log.d("AppendTextLinesGraphic", "Start render of "+lines.size()+" lines");

		Paint paint = new Paint();
		paint.setTypeface(font);
		paint.setFakeBoldText(false);
		paint.setTextSkewX(0);
		paint.setUnderlineText(false);      // set to true for underline
		paint.setStrikeThruText(false);      // set to true for strikethrough
		paint.setColor(0xff000000);           
		paint.setTextSize(font_size);           
		paint.setStrokeWidth(1);    
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		
		float lineHeight = fm.bottom - fm.top + fm.leading;

		ColorMatrix cm = new ColorMatrix(); 
		// Zero saturation makes everything the paint draws grayscale.
		cm.setSaturation(0); 
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm); 
		paint.setColorFilter(f); 

		// block_size is raised to at least 10; ceil(30 / lineHeight) exceeds 10 only when a line
		// is under 3 pixels high, so a line height of 28 gives 2 and then 10 lines per block.
		int block_size = (int)Math.ceil(TEXT_SIZE_MAX_SCALE_TO_LINE_HEIGHT_IN_PIXELS/lineHeight); 
		
		int max_height_to_encode = 10;
		
		if (block_size <= max_height_to_encode) 
		{
			block_size = max_height_to_encode;
		}

		ArrayList<String> block_lines = new ArrayList<String>();

		for (String line : lines) {

			// A block is flushed before adding the line that would exceed block_size; the rest are
			// flushed after the loop, so an empty list queues nothing.
			if (block_lines.size() == block_size) {
				appendGraphicTextBlock(block_lines, paint);
				block_lines = new ArrayList<String>();
			} 
			block_lines.add(line);
		}
		if (block_lines.size() > 0) {
			appendGraphicTextBlock(block_lines, paint);
		}

		Log.d("AppendTextLinesGraphic", "End render of "+lines.size()+" lines");
	}

	private void appendGraphicTextBlock(ArrayList<String> lines, Paint paint) {

		Paint.FontMetrics fm = paint.getFontMetrics();
		float lineHeight = fm.bottom - fm.top + fm.leading;

		// Text wider than 384 pixels is clipped by the canvas to the bitmap.
		int bitmap_width = 384;
		int bitmap_height = (int)Math.ceil(lines.size()*lineHeight);

		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(bitmap_width, bitmap_height, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF); //init background with white

		Canvas canvas = new Canvas(bitmap);
		
		// Each baseline sits at k * lineHeight minus the descent, putting the bottom of line k's
		// descent at the bottom of its slot: with lineHeight 28 and descent 6 the baselines are at
		// 22, 50 and 78.
		float offset = -fm.descent;
		for (String line : lines) {

			offset += lineHeight;
			
			canvas.drawText(line, 0, offset, paint);
		}

		Log.d("AppendTextGraphicBlock", "Begin \tnative call BitmapProcessor.BitmapRleEncode height="+bitmap.getHeight()+" width="+bitmap.getWidth());
		// Encoding here is done by BitmapProcessor.BitmapRleEncode, not by getBitmapRleForPrint,
		// and the bytes join the job as one chunk.
		byte[] rle_bytes = BitmapProcessor.BitmapRleEncode(bitmap);
		Log.d("AppendTextGraphicBlock", "End \tnative call BitmapProcessor.BitmapRleEncode height="+bitmap.getHeight()+" width="+bitmap.getWidth());

		documentAppend(rle_bytes);
	}

	/**
	 * Initializes if needed, then sends the drawer command without checking mStatusOk or reading
	 * the status afterwards.
	 */
	public void openDrawer(int timeMs) { //time is ignored

		if (!mInitialized)
			initialize();

		byte[] cmd = new byte[]{};

		mSerialPort.SendData(cmd);

	}


	@Override
	public void recoverFromError() {
		// Reinitializes, which resets the code page and re-detects the cutter, then resends the
		// queued job; with an empty job only the initialize takes place.
		initialize();
		documentFinish();
	}

	public void setHexInput(boolean value){ mHexInput = value; }


	public boolean getHexInput(){ return mHexInput; }

	private boolean GetStatus(){
		Status status = Status.ERROR;
		// Only a missing reply is retried; once any byte arrives the loop ends, so a byte that
		// fails the pattern check is not retried.
		for (int j = 0; j < OFFLINE_STATUS_RETRY; ++j) {

			mSerialPort.ClearReceiveBuffer();
			mSerialPort.SendData(new byte[]{});
			byte[] ans = new byte[1];
			// Cleared at the start of each attempt so every outcome except OK leaves it false.
			mStatusOk = false;

			if (1 != mSerialPort.ReceiveWithTimeout(ans, OFFLINE_STATUS_TIME_OUT_MS)) {
				if (j < OFFLINE_STATUS_RETRY-1)
				{
					continue;
				}
				else
				{
					status = Status.DISCONNECTED;
					break;
				}
			}
			// A byte is accepted when bits 0x01 and 0x80 are clear and bits 0x02 and 0x10 are set;
			// then cover open wins over paper end, which wins over error. E.g. 0x12 is OK, 0x16
			// HEAD_UP, 0x32 PAPER_END, 0x52 ERROR, and 0x13 fails the pattern and reports ERROR.
			if (((MASK_FIXED1 | MASK_FIXED4) & ans[0]) == 0 && (PATTERN_STATUS_1 & ans[0]) == PATTERN_STATUS_1) {
				if ((ans[0] & MASK_COVER) != 0) {
					status = Status.HEAD_UP;
				} else if ((ans[0] & MASK_PAPER_END) != 0) {
					status = Status.PAPER_END;
				} else if ((ans[0] & MASK_ERROR) != 0) {
					status = Status.ERROR;
				} else {
					mStatusOk = true;
					status = Status.OK;
				}
			} 
			break;
		}
		// The listener receives exactly one status per call, the outcome of the last attempt.
		if (this.mListener != null) {
			mListener.onStatusRead(status);
		}
		return mStatusOk;
	}

	/**
	 * returns if printer is equipped with AutoCutter.
	 * 
	 * @return AutoCutter status
	 */
	public AutoCutter HasAutoCutter() {
		// Clears stale bytes, then reads one byte with the fixed PRINTER_ID_TIME_OUT_MS timeout;
		// bit 0x02 marks the cutter, the same bit readPrinterTypeId uses, and no reply gives
		// CanNotDetect.
		mSerialPort.ClearReceiveBuffer();
		mSerialPort.SendData(new byte[]{});

		byte[] ans = new byte[1];
		if (1 != mSerialPort.ReceiveWithTimeout(ans, PRINTER_ID_TIME_OUT_MS, (byte) 0x00))
			return AutoCutter.CanNotDetect;

		return (0x02 & ans[0]) == 0 ? AutoCutter.DoesNotPresent : AutoCutter.Present;
	}

	/**
	 *
	 * @return Feed before cut in Pixel or zero in error.
	 */
	private int GetFeedBeforeCutLengthInPixels(AutoCutter autoCutter) { 

		// Dot counts for ESC J in endReceipt: 110 with a cutter, 160 without, and 0 when the
		// cutter could not be detected, so no extra paper is fed then.
		switch (autoCutter) {

			case Present: return 110; 

			case DoesNotPresent: return 160;
		}

		return 0;
	}

	/**
	 * Called by documentFinish only after a successful job; re-checks mStatusOk, feeds the cut
	 * distance, sends the closing bytes, then reads status so the listener learns the final state.
	 */
	private void endReceipt() {

		if (!mInitialized)
			initialize();

		if (!mStatusOk)
			return;

		byte[] cmd = new byte[] { 0x1B, 0x4A, (byte)GetFeedBeforeCutLengthInPixels(this.mAutoCutterStatus)  };

		//Feed before cut
		mSerialPort.SendData(cmd);

		mSerialPort.SendData("".getBytes(Charset.forName(mEncodingStr)));

		//Read status
		GetStatus();
	}

}
