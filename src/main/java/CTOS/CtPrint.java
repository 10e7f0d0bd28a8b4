/*
 * Draws a print page into an in-memory bitmap and delivers it to a printer, either through a
 * system binder service or over a TCP socket. A caller sizes the page with initPage or initBitmap,
 * draws text, images and ZXing barcodes onto the shared canvas, then calls printPage, which packs
 * the bitmap into a 1-bit buffer and sends it by whichever path interfaceMode selects. The socket
 * path uses a JSON protocol: sendCommand and sendData write a JSON header, and readResponse reads
 * a 4-byte little-endian length followed by a JSON reply whose status field is checked. The static
 * lock and static socket are shared by every instance. connect switches interfaceMode to the
 * socket path and disconnect switches it back; setConfig and socket status queries need a
 * connected socket first.
 */
package CTOS;

import android.app.Application;
import android.binder.aidl.IPrinterAPI;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.format.Formatter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;



/**
 * Instance fields hold one page at a time, and initBitmap replaces the bitmap, canvas and paint,
 * so anything drawn before a new initBitmap or initPage call is discarded.
 */
public class CtPrint {

	public static final String SDK_NAME = "CtPrint SDK";
	public static final String SDK_VERSION = "0.0.12";

	public static final int CANVAS_HIGH = 2000;

    /**
     * INTERFACE_DEFAULT routes printing and status through printerApi, and INTERFACE_WIFI routes
     * them through the static socket; connect and disconnect switch between the two.
     */
    public static final int INTERFACE_DEFAULT = 0;
	public static final int INTERFACE_WIFI = 1;


	/**
	 * PRT_ALIGNNORMAL and PRT_ALIGNLEFT both give Paint.Align.LEFT, but alignOffset keeps the
	 * caller's x for NORMAL and forces x to 0 for LEFT.
	 */
	public static final int PRT_ALIGNNORMAL = 0;
	public static final int PRT_ALIGNLEFT = 1;
	public static final int PRT_ALIGNCENTER = 2;
	public static final int PRT_ALIGNRIGHT = 3;

	/**
	 * setConfig accepts only CONFIG_CUTPAPER with a single value byte of VALUE_CUTFULL or
	 * VALUE_CUTPARTIAL. printPage sends a zero cut byte between the blocks of a large page.
	 */
	public static final int CONFIG_CUTPAPER = 0x01;
	public static final int VALUE_NOCUT = 0x00;
	public static final byte VALUE_CUTFULL = 0x01;
	public static final byte VALUE_CUTPARTIAL = 0x02;

	/**
	 * getStatus stores 0x14, 0x03 and 0x02 for its recognised failure replies, which match the
	 * three specific constants here. It stores -128 for anything else, which equals
	 * STATUS_OTHERS_ERR when read as a byte, since (byte)0x80 is -128.
	 */
	public static final byte STATUS_OTHERS_ERR = (byte)0x80;
	public static final byte STATUS_ALL_ERR = (byte)0x97;
	public static final byte STATUS_HEADTEMP_ERR = (byte)0x02;
	public static final byte STATUS_NOPAPPER_ERR = (byte)0x03;
	public static final byte STATUS_PLATENRELEASE_ERR = (byte)0x14;

	/**
	 * Looked up by name through android.os.ServiceManager in bindPrinterService.
	 */
	public static final String SERVICE_NAME = "android.binder.printer";
	public static final int COLOR_WHITE			= 0xFFFFFFFF;
	public static final int COLOR_BLACK			= 0xFF000000;
	
	/**
	 * Because this lock is static, it serialises page drawing, initBitmap, printPage, roll and
	 * lineEx across every CtPrint instance in the process.
	 */
	public static Lock    lock = new ReentrantLock();

	public final static BarcodeFormat QR_CODE = BarcodeFormat.QR_CODE;
	public final static BarcodeFormat CODE_39 = BarcodeFormat.CODE_39;
	public final static BarcodeFormat CODE_93 = BarcodeFormat.CODE_93;
	public final static BarcodeFormat CODE_128 = BarcodeFormat.CODE_128;
	public final static BarcodeFormat EAN_8 = BarcodeFormat.EAN_8;
	public final static BarcodeFormat EAN_13 = BarcodeFormat.EAN_13;

	/**
	 * Cached by printGetTemperature and returned by getTemperature; it is reset to 0 at the start
	 * of each query.
	 */
	public int temperature = 0;

	public IPrinterAPI printerApi;
	public Bitmap bitmap;
	public Canvas canvas;
	public Paint paint;
	/**
	 * Packed page produced by buildMonoArray. byteCount is its length and also the total that
	 * printPage splits into blocks.
	 */
	public byte[] monoBuffer;
	public int byteCount;
	/**
	 * Page size after initBitmap's rounding, not the size the caller asked for.
	 */
	public int width;
	public int height;
	/**
	 * Snapshot of the bitmap taken by loadBitmapPixels; getPixel indexes it using pixelWidth as
	 * the row stride.
	 */
	public int[] pixels;
	public int pixelWidth;
	public int pixelHeight;

	/**
	 * Alignment applied by every drawText overload; initBitmap resets it to PRT_ALIGNNORMAL.
	 */
	public int align = 0;

	public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	/**
	 * Set to INTERFACE_WIFI by a successful connect and back to INTERFACE_DEFAULT by disconnect.
	 * buildMonoArray, printPage and status each pick their path from it.
	 */
	public int interfaceMode = INTERFACE_DEFAULT;
	/**
	 * Two-byte command codes that sendCommand combines little-endian into the JSON Cmd value, so
	 * CMD_CONFIG {0x03, 0x00} is sent as 3.
	 */
	public static byte[] CMD_PREPARE = {0x01, 0x00};
	public static byte[] CMD_FINISH = {0x02, 0x00};
	public static byte[] CMD_CONFIG = {0x03, 0x00};
	public static byte[] CMD_STATUS = {0x04, 0x00};

	/**
	 * Static, so all instances share one printer connection. It is null until connectCradle runs
	 * and becomes null again after closeSocket.
	 */
	public static Socket socket = null;

	/**
	 * Cut byte that printPage restores before the last block of a multi-block page; setConfig
	 * changes it.
	 */
	public byte cutMode = VALUE_CUTFULL;

	public static Socket spareSocket;


	/**
	 * Blocks until bindPrinterService succeeds, with no limit on retries, so construction does not
	 * return while the service is absent.
	 */
	public CtPrint (){
		waitForService();
	}


	/**
	 * Returns true only when the current Wi-Fi connection's formatted IP text equals a fixed
	 * literal and its SSID begins with a fixed prefix. connectCradle refuses to open a socket
	 * otherwise.
	 */
	public static boolean isOnCradleWifi()
    {
		String phonenum;
		String wifiManagerService = Context.WIFI_SERVICE;
		Application app;
		try {
			// Obtains the process Application without needing a Context argument; any reflection
			// failure makes the method return false.
			app = (Application)Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null, (Object[]) null);
		} catch (Exception e) {
			e.toString();
			return false;
		}

		WifiManager wifimanager = (WifiManager)app.getApplicationContext().getSystemService(wifiManagerService);
		WifiInfo wifiInfo = wifimanager.getConnectionInfo();
		// Formatter.formatIpAddress turns the int address from WifiInfo into dotted text before
		// the comparison.
		phonenum = Formatter.formatIpAddress(wifiInfo.getIpAddress());
		String string_SSID_with_quotation = wifiInfo.getSSID();
		String string_SSID_without_quotation = string_SSID_with_quotation.replaceAll("", "");
		String SSID = string_SSID_without_quotation;
	    return phonenum.equals("") && SSID.startsWith("CASWIFI");
    }

	public static boolean reconnectEnabled = true;
	/**
	 * connectTimeout is the socket.connect limit in milliseconds. printerAddress must be 4 or 16
	 * bytes long, because InetAddress.getByAddress throws UnknownHostException (an IOException)
	 * for other lengths, and connectCradle rethrows it.
	 */
	public static int connectTimeout = 1000;
	public static int printerPort = 8000;
	public static byte[] printerAddress = {};


	/**
	 * Returns the x used for drawing text: LEFT gives 0, CENTER gives width / 2, RIGHT gives
	 * width, and NORMAL or any other value keeps x. On a 384-pixel page CENTER yields 192, which
	 * together with Paint.Align.CENTER centres the text whatever offsetX was passed.
	 */
	public final int alignOffset(int align, int x) {
		int offset = x;
		switch (align) {
		case PRT_ALIGNLEFT:		offset = 0;				break;
		case PRT_ALIGNCENTER:	offset = width / 2;		break;
		case PRT_ALIGNRIGHT:	offset = width;			break;
		}
		return offset;
	}

		/**
		 * Both layouts read the current bitmap, so initBitmap must have run first. The mode
		 * decides which byte layout printPage sends.
		 */
		public final void buildMonoArray(){
			if(interfaceMode == INTERFACE_DEFAULT) {
				buildMonoArrayDefault();
			} else {
				buildMonoArrayWifi();
		}
	}

		/**
		 * Column-band layout for the binder path: each band of 8 rows becomes width bytes, and bit
		 * j of a byte is row y + j of that column. For a 384 by 16 page, byteCount is 384 * 16 / 8
		 * = 768, the bands start at y = 0 and y = 8, and the byte for x = 5 in the second band
		 * sits at index 384 + 5 = 389.
		 */
		public final void buildMonoArrayDefault(){
			String errMsg = String.format("","getMonoArray_DEFAULT");

			loadBitmapPixels(bitmap);
			byteCount = ((width * height) / 8);
			monoBuffer = new byte[byteCount];
			int bufferIndex = 0;
			int mask = 0x01;
			// each byte holds 8 vertically stacked pixels of one column
			for(int y=0; y<height;y+=8){
				for(int x=0;x<width;x++){
					for(int j=0;j<8;j++){

						// The buffer is freshly allocated, so all bits start at zero and only dark
						// pixels are set. RGB_565 pixels come back opaque, so the signed
						// comparison orders them by red, then green, then blue. A pixel counts as
						// dark when its RGB value is below that of Color.GRAY: 0xFF800000 sets its
						// bit and 0xFF900000 does not.
						if(getPixel(x, y+j) < COLOR_BLACK || getPixel(x, y+j) < Color.GRAY) monoBuffer[bufferIndex] |= (mask<<j);
					}
					if(bufferIndex == byteCount){
						return;
					}
					bufferIndex++;
				}
			}
		}

		/**
		 * Row layout for the socket path: every pixel row takes 432 bits, or 54 bytes, so
		 * byteCount is height * 54; a 200-row page gives 10800 bytes. Bits are most significant
		 * first, so x = 0 sets 0x80 and x = 7 sets 0x01 of the same byte.
		 */
		public final void buildMonoArrayWifi(){
			String errMsg = String.format("","getMonoArray_WIFI");

			loadBitmapPixels(bitmap);
			byteCount = height * 432 / 8;
			monoBuffer = new byte[byteCount];

			// rows are 54 bytes long: pixel data starts after 3 leading bytes, 6 bytes follow each row
			int bufferIndex = 3;

			// With the 384-pixel width from initPage, each row advances bufferIndex 48 times and
			// then 6 more, 54 in all. So row 0 covers bytes 3 to 50 and row 1 starts at 57. A
			// wider page would exceed the 54-byte stride.
			for(int y = 0; y < height; y++) {
				for(int x = 0; x < width; x++) {
					if(getPixel(x, y) < COLOR_BLACK || getPixel(x, y) < Color.GRAY) monoBuffer[bufferIndex] |= (0x01<<(7-x%8));
					if (x % 8 == 7) bufferIndex++;
					if (bufferIndex >= byteCount) {
						return;
					}
				}
				bufferIndex += 6;
				if (bufferIndex >= byteCount) {
					return;
				}
			}

		}

	/**
	 * NORMAL, LEFT and any unknown value all map to Paint.Align.LEFT.
	 */
	public final Paint.Align toPaintAlign(int align) {
		Paint.Align pa = Paint.Align.LEFT;
		switch (align) {
		case PRT_ALIGNNORMAL:
		case PRT_ALIGNLEFT:		pa = Paint.Align.LEFT;	break;
		case PRT_ALIGNCENTER:	pa = Paint.Align.CENTER;	break;
		case PRT_ALIGNRIGHT:	pa = Paint.Align.RIGHT;	break;
		}
		return pa;
	}

			/**
			 * x must be below pixelWidth and y below pixelHeight. The index is y * pixelWidth + x,
			 * so x = 2, y = 3 on a 384-wide page reads element 1154.
			 */
			public final int getPixel(int x, int y){
				return pixels[(pixelWidth * y) + x];
			}
	/**
	 * Rounds width up to a multiple of 32 and height up to a multiple of 8, so 390 by 100 becomes
	 * 416 by 104. It then creates a white RGB_565 bitmap with a fresh canvas and an anti-aliased
	 * fill paint. The new Paint discards text settings left by earlier drawText calls.
	 */
	public final void initBitmap(int width, int height) {
		lock.lock();

		if(width%32!=0) width = (width/32+1)*32;
		this.width = width;

		if(height%8!=0) height = (height/8+1)*8;
		this.height = height;

		bitmap = Bitmap.createBitmap(width, height,  Bitmap.Config.RGB_565);
		bitmap.eraseColor(COLOR_WHITE);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		align = PRT_ALIGNNORMAL;
		lock.unlock();
	}

	/**
	 * Retries every 500 ms. An interrupt only prints its stack trace, and the loop keeps going.
	 */
	public final void waitForService() {
		while (bindPrinterService() != 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}



		public final void writeWord(FileOutputStream stream, int value) throws IOException {
			stream.write(new byte[]{});
		}
		public final void writeDword(FileOutputStream stream, long value) throws IOException {
			stream.write(new byte[]{});
		}
		public final void writeLongDword(FileOutputStream stream, long value) throws IOException {
			stream.write(new byte[]{});
		}

	/**
	 * Returns 0 in default mode regardless of the service. In Wi-Fi mode it returns 0 only when
	 * the socket reports connected; any other case gives -1.
	 */
	public final int getConnectionState(){
		if(interfaceMode == INTERFACE_DEFAULT){
			return 0;
		} else if(interfaceMode == INTERFACE_WIFI) {
			if( socket.isConnected()) return 0;
		}
		return -1;
	}
	/**
	 * Returns UTF-8 as soon as a character above 255 appears, and null otherwise. Text such as
	 * ABC123 therefore leaves encodeBarcode without hints, and ZXing uses its default character
	 * set.
	 */
	public static String detectCharset(CharSequence chars) {
		int i = 0;
		while (i < chars.length()) {
			if (chars.charAt(i++) > 255) { return "UTF-8"; }
		}
		return null;
	}

				/**
				 * Reuses a socket that reports connected. Otherwise it requires isOnCradleWifi to
				 * pass, opens a new socket to printerAddress and printerPort within
				 * connectTimeout, and sets a 1000 ms read timeout that later replies run under.
				 * After a failed connect the field holds the unconnected socket, which the next
				 * call replaces because isConnected is false.
				 */
				public final void connectCradle() throws IOException {

					if(socket != null && socket.isConnected()){
						return;
					}

					if(!CtPrint.isOnCradleWifi()) {
						String errMsg = String.format("","isCradleReachable fail");
						throw new IOException("connect UnReachable");
					}

					socket = new Socket();
					InetSocketAddress addr;
					try {
						addr = new InetSocketAddress(InetAddress.getByAddress(printerAddress), printerPort);
						socket.connect(addr, connectTimeout);
						socket.setSoTimeout(1000);
						String errMsg = String.format("","CradleConnect ok");
					} catch (IOException e) {

						String errMsg = String.format("","CradleConnect fail");
						e.printStackTrace();
						throw e;

					}

				}

	/**
	 * Runs the close on a single-thread executor and waits for it, so the caller still blocks. An
	 * IOException from close reaches the caller wrapped in ExecutionException. In default mode
	 * nothing is closed.
	 */
	public final void closeSocket() throws InterruptedException, ExecutionException {

					final ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
					final Future<Integer> disConnectTask = threadPoolExecutor.submit(new Callable<Integer>() {
						@Override
						public Integer call() throws Exception {
							return disconnectTask();
						}

						private Integer disconnectTask() throws IOException {
							try {
								if(interfaceMode != INTERFACE_DEFAULT){
									if(interfaceMode == INTERFACE_WIFI) {
										if(socket != null) {
											socket.close();
											socket = null;
										}
									}
								}
								return 0;
							} catch (IOException e) {
								String errMsg = String.format("","DisConnect fail(IOException)");

								e.printStackTrace();
								throw e;
							}
						}
					});
					try {
						Integer result = disConnectTask.get();

						threadPoolExecutor.shutdown();
						String errMsg = String.format("","connect OK");
					} catch (InterruptedException e) {
						String errMsg = String.format("","connect Fail");
						e.printStackTrace();
						throw e;
					} catch (ExecutionException e) {
						String errMsg = String.format("","connect Fail");
						e.printStackTrace();
						throw e;
					}
	}

	/**
	 * Tries connectCradle up to 20 times back to back with no pause, sets interfaceMode to
	 * INTERFACE_WIFI on the first success, and blocks until the worker finishes. After the
	 * twentieth IOException, get() throws it wrapped in ExecutionException, and interfaceMode is
	 * left unchanged.
	 */
	public void connect(final int PRINT_INTERFACE) throws InterruptedException, ExecutionException, Exception {
				final ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
				final Future<Integer> connectTask = threadPoolExecutor.submit(new Callable<Integer>() {
					@Override
					public Integer call() throws Exception {
						return connectTask();
					}

					private Integer connectTask() throws IOException {
						int iCnt = 0;
						while (iCnt <20) {
							try {
								invokeConnect(CtPrint.this);

								String errMsg = String.format("","INTERFACE_WIFI");
								CtPrint.setInterfaceMode(CtPrint.this, INTERFACE_WIFI);

								// Returns the number of failed attempts before success, which is 0
								// when the first try connects.
								return iCnt;
							} catch (IOException e) {
								iCnt++;
								if (iCnt == 20){throw e;}

							}
						}
						return iCnt;
					}
	        });

					try {
						Integer result = connectTask.get();

						threadPoolExecutor.shutdown();
						String errMsg = String.format("","connect OK");
					} catch (InterruptedException e) {
						String errMsg = String.format("","connect Fail");
						throw e;
					} catch (ExecutionException e) {
						String errMsg = String.format("","connect Fail");
						throw e;
					}catch (Exception e){
						String errMsg = String.format("", "setConfig Fail");
						throw e;
					}
	}



	/**
	 * A null bitmap leaves the previous pixel snapshot in place.
	 */
	public final void loadBitmapPixels(Bitmap bmp) {
		if(bmp == null) return;
		pixelWidth = bmp.getWidth();
		pixelHeight = bmp.getHeight();
		pixels = new int[pixelWidth * pixelHeight];
		bmp.getPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
	}
	
	/**
	 * Closes the socket only when getConnectionState reports it connected, then returns to
	 * INTERFACE_DEFAULT. If closeSocket throws, the exception propagates before the mode is reset,
	 * so interfaceMode stays INTERFACE_WIFI.
	 */
	public void disconnect() throws InterruptedException, ExecutionException, Exception {

				try {
					if(interfaceMode != INTERFACE_DEFAULT){
						if(interfaceMode == INTERFACE_WIFI) {

							if(getConnectionState() == 0) {
								try {
									closeSocket();
								} catch (InterruptedException e) {
									e.printStackTrace();
									throw e;
								} catch (ExecutionException e) {
									e.printStackTrace();
									throw e;
								} catch (Exception e) {
									e.printStackTrace();
									throw e;
								}
							}
							interfaceMode = INTERFACE_DEFAULT;
						}
					}

				} catch (Exception e) {

					throw e;
				}

	}
	
	/**
	 * The page is always 384 pixels wide, which is already a multiple of 32. The height is rounded
	 * up to a multiple of 8, so 250 becomes 256.
	 */
	public void initPage(int height) {
		initBitmap(384, height);
	}
	

	/**
	 * Draws onto the current page canvas, so initBitmap or initPage must run first. Parts of the
	 * image beyond the page bounds are clipped by the canvas.
	 */
	public void drawImage(Bitmap bm, int offsetX, int offsetY) {
		lock.lock();
		canvas.drawBitmap(bm, offsetX, offsetY, paint);
		lock.unlock();
	}

	public void drawImage(Bitmap bm, Rect src, Rect dst) {
		lock.lock();
		canvas.drawBitmap(bm, src, dst, paint);
		lock.unlock();
	}

	/**
	 * Every setting goes onto the shared paint and stays there for later draws. Text scale X is
	 * not touched here, so a value left by a textWidth overload stays in effect until initBitmap
	 * creates a new Paint.
	 */
	public void drawText(int offsetX, int offsetY, String content, int textSize, int textStrokeWidth, int textColor, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, boolean inverse, String fontName) {
		lock.lock();

		Typeface typeface = Typeface.create(fontName, Typeface.NORMAL);
		paint.setTypeface(typeface);

		paint.setFakeBoldText(bold);

		paint.setTextSkewX(textTiltValue);

		paint.setUnderlineText(textUnderLine);

		paint.setStrikeThruText(textStrikeThru);

		paint.setColor(textColor);

		paint.setTextSize(textSize);

		paint.setStrokeWidth(textStrokeWidth);

		paint.setTextAlign(toPaintAlign(align));

		if (inverse) {
			// fill the text box with the text color, then draw the text in white
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();

			Rect bounds = new Rect();
			paint.getTextBounds(content, 0, content.length(), bounds);

			float nameLength = paint.measureText(content);

			// The box spans from offsetX to offsetX plus the measured text width, and from
			// textSize above the descent line down to that line. With textSize 24, offsetY 100 and
			// a descent of 6, it covers y 82 to 106. The box always starts at offsetX while the
			// text position goes through alignOffset, so the two coincide only when that offset
			// equals offsetX.
			canvas.drawRect(offsetX, offsetY + Math.abs(fontMetrics.descent) - textSize, offsetX + (nameLength),
					offsetY + Math.abs(fontMetrics.descent), paint);

			// The box was filled in the text color, so switching the paint to white makes the
			// glyphs show as gaps in it. The paint stays white until the next drawText sets a
			// color.
			paint.setColor(COLOR_WHITE);
		}

		// Paint.Align decides whether this x is the left edge, centre or right edge of the text; y
		// is the baseline.
		canvas.drawText(content, alignOffset(align, offsetX), offsetY, paint);

		lock.unlock();
	}

	/**
	 * Same as the fontName variant, but takes a ready Typeface instead of creating one from a
	 * family name.
	 */
	public void drawText(int offsetX, int offsetY, String content, int textSize, int textStrokeWidth, int textColor, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, boolean inverse, Typeface typeface) {
		lock.lock();

		paint.setTypeface(typeface);

		paint.setFakeBoldText(bold);

		paint.setTextSkewX(textTiltValue);

		paint.setUnderlineText(textUnderLine);

		paint.setStrikeThruText(textStrikeThru);

		paint.setColor(textColor);

		paint.setTextSize(textSize);

		paint.setStrokeWidth(textStrokeWidth);

		paint.setTextAlign(toPaintAlign(align));

		if (inverse) {
			// fill the text box with the text color, then draw the text in white
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();

			Rect bounds = new Rect();
			paint.getTextBounds(content, 0, content.length(), bounds);

			float nameLength = paint.measureText(content);

			canvas.drawRect(offsetX, offsetY + Math.abs(fontMetrics.descent) - textSize, offsetX + (nameLength),
					offsetY + Math.abs(fontMetrics.descent), paint);

			paint.setColor(COLOR_WHITE);
		}

		canvas.drawText(content, alignOffset(align, offsetX), offsetY, paint);

		lock.unlock();
	}

	/**
	 * Stretches or squeezes glyphs horizontally by textWidth / textSize in float arithmetic. For
	 * example, textWidth 12 with textSize 24 gives a scale of 0.5, producing half-width
	 * characters.
	 */
	public void drawText(int offsetX, int offsetY, String content, int textWidth, int textSize, int textStrokeWidth, int textColor, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, boolean inverse, Typeface typeface) {
		lock.lock();

		float textSizeF = textSize;

		paint.setTypeface(typeface);

		paint.setFakeBoldText(bold);

		paint.setTextSkewX(textTiltValue);

		paint.setUnderlineText(textUnderLine);

		paint.setStrikeThruText(textStrikeThru);

		paint.setColor(textColor);

		paint.setTextScaleX(textWidth / textSizeF);

		paint.setTextSize(textSizeF);

		paint.setStrokeWidth(textStrokeWidth);

		paint.setTextAlign(toPaintAlign(align));

		if (inverse) {
			// fill the text box with the text color, then draw the text in white
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();

			Rect bounds = new Rect();
			paint.getTextBounds(content, 0, content.length(), bounds);

			float nameLength = paint.measureText(content);

			canvas.drawRect(offsetX, offsetY + Math.abs(fontMetrics.descent) - textSizeF, offsetX + (nameLength),
					offsetY + Math.abs(fontMetrics.descent), paint);

			paint.setColor(COLOR_WHITE);
		}

		canvas.drawText(content, alignOffset(align, offsetX), offsetY, paint);

		lock.unlock();
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, int textStrokeWidth, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, boolean inverse, String fontName) {
		// Fills in black as the text color.
		drawText(offsetX, offsetY, content, textSize, textStrokeWidth, COLOR_BLACK, bold, textTiltValue, textUnderLine, textStrikeThru, inverse, fontName);
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, int textStrokeWidth, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, boolean inverse) {
		// Fills in black text in the sans family.
		drawText(offsetX, offsetY, content, textSize, textStrokeWidth, COLOR_BLACK, bold, textTiltValue, textUnderLine, textStrikeThru, inverse, "sans");
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, boolean inverse, String fontName) {
		// Fills in a stroke width of 1 and black as the color.
		drawText(offsetX, offsetY, content, textSize, 1, COLOR_BLACK, bold, textTiltValue, textUnderLine, textStrikeThru, inverse, fontName);
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, boolean inverse) {
		drawText(offsetX, offsetY, content, textSize, 1, COLOR_BLACK, bold, textTiltValue, textUnderLine, textStrikeThru, inverse, "sans");
	}

	/**
	 * Draws without an inverse box; otherwise it configures the paint exactly like the
	 * inverse-capable overload with the same font argument.
	 */
	public void drawText(int offsetX, int offsetY, String content, int textSize, int textStrokeWidth, int textColor, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, String fontName) {
		lock.lock();

		Typeface typeface = Typeface.create(fontName, Typeface.NORMAL);
		paint.setTypeface(typeface);

		paint.setFakeBoldText(bold);

		paint.setTextSkewX(textTiltValue);

		paint.setUnderlineText(textUnderLine);

		paint.setStrikeThruText(textStrikeThru);

		paint.setColor(textColor);

		paint.setTextSize(textSize);

		paint.setStrokeWidth(textStrokeWidth);

		paint.setTextAlign(toPaintAlign(align));

		canvas.drawText(content, alignOffset(align, offsetX), offsetY, paint);

		lock.unlock();
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, int textStrokeWidth, int textColor, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, Typeface typeface) {
		lock.lock();

		paint.setTypeface(typeface);

		paint.setFakeBoldText(bold);

		paint.setTextSkewX(textTiltValue);

		paint.setUnderlineText(textUnderLine);

		paint.setStrikeThruText(textStrikeThru);

		paint.setColor(textColor);

		paint.setTextSize(textSize);

		paint.setStrokeWidth(textStrokeWidth);

		paint.setTextAlign(toPaintAlign(align));

		canvas.drawText(content, alignOffset(align, offsetX), offsetY, paint);

		lock.unlock();
	}

	/**
	 * Applies the textWidth / textSize horizontal scale, which then persists on the paint for
	 * later overloads that do not set it.
	 */
	public void drawText(int offsetX, int offsetY, String content, int textWidth, int textSize, int textStrokeWidth, int textColor, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, Typeface typeface) {
		lock.lock();

		float textSizeF = textSize;

		paint.setTypeface(typeface);

		paint.setFakeBoldText(bold);

		paint.setTextSkewX(textTiltValue);

		paint.setUnderlineText(textUnderLine);

		paint.setStrikeThruText(textStrikeThru);

		paint.setColor(textColor);

		paint.setTextScaleX(textWidth / textSizeF);

		paint.setTextSize(textSizeF);

		paint.setStrokeWidth(textStrokeWidth);

		paint.setTextAlign(toPaintAlign(align));

		canvas.drawText(content, alignOffset(align, offsetX), offsetY, paint);

		lock.unlock();
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, int textStrokeWidth, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, String fontName) {
		drawText(offsetX, offsetY, content, textSize, textStrokeWidth, COLOR_BLACK, bold, textTiltValue, textUnderLine, textStrikeThru, fontName);
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, int textStrokeWidth, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru) {
		drawText(offsetX, offsetY, content, textSize, textStrokeWidth, COLOR_BLACK, bold, textTiltValue, textUnderLine, textStrikeThru, "sans");
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, int textStrokeWidth, String fontName) {
		// Plain black text: no bold, tilt, underline or strike-through.
		drawText(offsetX, offsetY, content, textSize, textStrokeWidth, COLOR_BLACK, false, 0.0f, false, false, fontName);
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, int textStrokeWidth) {
		drawText(offsetX, offsetY, content, textSize, textStrokeWidth, COLOR_BLACK, false, 0.0f, false, false, "sans");
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru, String fontName) {
		drawText(offsetX, offsetY, content, textSize, 1, COLOR_BLACK, bold, textTiltValue, textUnderLine, textStrikeThru, fontName);
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, boolean bold, float textTiltValue, boolean textUnderLine, boolean textStrikeThru) {
		drawText(offsetX, offsetY, content, textSize, 1, COLOR_BLACK, bold, textTiltValue, textUnderLine, textStrikeThru, "sans");
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize, String fontName) {
		drawText(offsetX, offsetY, content, textSize, 1, COLOR_BLACK, false, 0.0f, false, false, fontName);
	}

	public void drawText(int offsetX, int offsetY, String content, int textSize) {
		drawText(offsetX, offsetY, content, textSize, 1, COLOR_BLACK, false, 0.0f, false, false, "sans");
	}
	
	
	

	/**
	 * Runs two exchanges over the static socket on a worker thread: sendCommand with CMD_STATUS,
	 * then getStatus, which sends command 5 and maps the reply. The caller blocks until both
	 * finish. Any failure, including a null socket, is caught here and stored as -128 instead of
	 * being thrown.
	 */
	public final void fetchStatus(final int[] iStatus) {

		final int[] status = new int[1];

		final ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
		final Future<Integer> getStatusTask = threadPoolExecutor.submit(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				return getStatusTask();
			}

			private Integer getStatusTask() throws IOException, JSONException, Exception {
				try {
					invokeSendCommand(CtPrint.this, getSocket(), getStatusCommand());
					queryStatus(CtPrint.this, socket, status);
					iStatus[0] = status[0];

				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				} catch (JSONException e) {
					e.printStackTrace();
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				return status[0];
			}
		});
		try {
			Integer result = getStatusTask.get();

			threadPoolExecutor.shutdown();
			String errMsg = String.format("","GetStatus OK");
		} catch (ExecutionException e) {
			String errMsg = String.format("","GetStatus fail(ExecutionException)");

			e.printStackTrace();
			iStatus[0] = -128;
		} catch (InterruptedException e) {
			String errMsg = String.format("","GetStatus fail(InterruptedException)");

			e.printStackTrace();
			iStatus[0] = -128;
		} catch (Exception e) {
			String errMsg = String.format("","GetStatus fail(Exception)");

			e.printStackTrace();
			iStatus[0] = -128;
		}
	}
	
	/**
	 * Wraps encodeBarcode and turns a WriterException into a null result, so callers must check
	 * for null before passing the bitmap to drawImage.
	 */
	public Bitmap encodeToBitmap(String contents, BarcodeFormat format, int dimension_w, int dimension_h ) {
		Bitmap bitmap = null;
		try
		{
			bitmap = encodeBarcode(contents, format, dimension_w, dimension_h);
		}
		catch( WriterException e ) 
		{ 
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap; 
	}
	
	
	/**
	 * ServiceManager.getService is static, so invoke ignores the instance argument. Returns 0 and
	 * sets printerApi when a binder comes back, and -1 when the lookup fails or finds nothing.
	 */
	public final int bindPrinterService() {
		IBinder b_service;
		try {
		    Object svcmgr_instance = new Object();
			Class svcmgr_class = Class.forName("android.os.ServiceManager");
			Method get_method = svcmgr_class.getMethod("getService", new Class[] { String.class } );
			b_service = (IBinder) get_method.invoke( svcmgr_instance, new Object[] {new String(SERVICE_NAME)} );
		} catch (Exception e) {
			e.toString();
			b_service = null;
		}
		
		if( b_service != null ) {
			printerApi = IPrinterAPI.Stub.asInterface(b_service);
			return 0;
		}
		else return -1;
	}



	/**
	 * Returns null for null contents, or when ZXing rejects the contents for the format with
	 * IllegalArgumentException, such as letters in EAN_13. Otherwise each set module becomes a
	 * black pixel and each clear one a white pixel. The resulting ARGB_8888 bitmap takes its size
	 * from the returned matrix rather than the requested dimensions.
	 */
	public Bitmap encodeBarcode( String contents, BarcodeFormat format, int dimension_w, int dimension_h ) throws WriterException {  
	        if(contents == null) return null; 
	        EnumMap<EncodeHintType, Object> hints = null; 
	        String encoding = detectCharset(contents); 
	        if (encoding != null) { 
	            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class); 
	            hints.put(EncodeHintType.CHARACTER_SET, encoding); 
	        } 
	        Bitmap bm = null; 
	        BitMatrix matrix; 
	        MultiFormatWriter writer = new MultiFormatWriter(); 
	        try {
	         matrix = writer.encode(contents, format, dimension_w, dimension_h, hints); 
	       } 
	       catch (IllegalArgumentException iae) { 
	           return bm; 
	       }
	         final int width = matrix.getWidth(); 
	         final int height = matrix.getHeight(); 
	         final int[] pixels = new int[width * height];
	         for (int y = 0; y < height; y++) { 
	          final int offset = y * width;
	          for (int x = 0; x < width; x++) { 
	           pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE; 
	       } 
	      }
	         bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
	         bm.setPixels(pixels, 0, width, 0, 0, width, height); 
	        return bm; 
	}
	
	
	
	/**
	 * Passes the line step to the service under the shared lock; a RemoteException returns 0.
	 */
	public int roll(int nLinestep) {
		int ret = 0;
		lock.lock();
		try{ ret = printerApi.printRoll(nLinestep); } catch(RemoteException e) { e.toString(); ret = 0; }
		lock.unlock();
		return ret;
	}

	
    /**
     * Exceptions from the service are swallowed, so the caller gets no sign of failure.
     */
    public void setHeatLevel(int nheatinglevel) {
        try{ printerApi.printSetHeatLevel(nheatinglevel); } catch(RemoteException e) { e.toString(); }
    }
    
    /**
     * Returns the service's result, or 0 on RemoteException.
     */
    public int setOverheatThreshold(int nlevel ) { 
    	int ret = 0; 
    	try{ ret = printerApi.printSetOverheatThreshold(nlevel); } catch(RemoteException e) { e.toString(); ret = 0; } 
    	return ret; 
    }
	
	public void setWorkTime(int periodTime, int nPt) {
		try{ printerApi.printSetWorkTime(periodTime, nPt); } catch(RemoteException e) { e.toString(); }
	}
	
	/**
	 * Writes the page's pixel data as 24-bit blue, green, red triples in bottom-up rows, creating
	 * the file if it does not exist. Each row is width * 3 + width % 4 bytes long, so a width of
	 * 10 gives 32 bytes per row and an imgSize of 32 * height. Does nothing when no page exists.
	 */
	public void saveBmp(String fileName) {
		if (bitmap == null) return;
		try {
		    int width = bitmap.getWidth();  
		    int height = bitmap.getHeight();
		    // each row is padded by width % 4 bytes
		    int byteBlank = width % 4;  
		    final int imgSize = (width * 3 + byteBlank) * height;
		    byte[] byteData = new byte[imgSize];
		    final int bmpHeadBufSize = 14;
		    final int bmpInfoBufSize = 40;
		    final int fileSize = bmpHeadBufSize + bmpInfoBufSize + imgSize;
			File file1 = new File(fileName);
			if( file1.exists() == false ) file1.createNewFile();
			FileOutputStream fos = new FileOutputStream(fileName);
			writeWord(fos, 0x4d42);
			writeDword(fos, fileSize);
			writeWord(fos, 0);
			writeWord(fos, 0);
			writeDword(fos, bmpHeadBufSize + bmpInfoBufSize);
			writeDword(fos, bmpInfoBufSize);
			writeLongDword(fos, width);
			writeLongDword(fos, height);
			writeWord(fos, 1);
			writeWord(fos, 24);
			writeDword(fos, 0);
			writeDword(fos, 0);
			writeLongDword(fos, 0);
			writeLongDword(fos, 0);
			writeDword(fos, 0);
			writeDword(fos, 0);
			int k = 0;
			// rows are stored bottom-up; pure white stays white, every other pixel becomes black
			for( int y = 0; y < height; ++y) {
				int row = height - 1 - y;
	            for( int x = 0; x < width; ++x) {
	                int r,g,b;
	                int p = bitmap.getPixel(x, y);
	                b = Color.blue(p);
	                g = Color.green(p);
	                r = Color.red(p);
	                if( b >= 255 && g >= 255 && r >= 255 ) {
		                // k equals x within the row, so pixel x = 2, y = 0 of a 10 by 5 page lands
		                // in stored row 4, at byte 4 * 32 + 6 = 134.
		                byteData[row * (width * 3 + byteBlank) + (k * 3)] = (byte) b;
		                byteData[row * (width * 3 + byteBlank) + (k * 3) + 1] = (byte) g;
		                byteData[row * (width * 3 + byteBlank) + (k * 3) + 2] = (byte) r;
                    } else {
                    	byteData[row * (width * 3 + byteBlank) + (k * 3)] = (byte) 0;
		                byteData[row * (width * 3 + byteBlank) + (k * 3) + 1] = (byte) 0;
		                byteData[row * (width * 3 + byteBlank) + (k * 3) + 2] = (byte) 0;
                    }
					k++;
    			}
    			k = 0;
			}
			fos.write(byteData);
			
			fos.flush();
			fos.close();
        } catch (FileNotFoundException e) {
			e.printStackTrace();
	    } catch (IOException e) {
			e.printStackTrace();
	    }
 	}
	
	/**
	 * Compresses the current page to a PNG file. PNG ignores the quality argument, and any
	 * exception is swallowed.
	 */
	public void savePNG(String filePathName) {
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(new File(filePathName)));
		} catch (Exception e) {}
	}
	
	/**
	 * Writes the page as JPEG at quality 100; errors are swallowed.
	 */
	public void saveJPEG(String filePathName) {
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(filePathName)));
		} catch (Exception e) {}
	}
	
			/**
			 * Default mode asks the service and returns 0 on RemoteException. Wi-Fi mode goes
			 * through fetchStatus, which yields -128 on any failure.
			 */
			public int status() {
				int[] status = new int[1];
				int result = 0;
				if(interfaceMode == INTERFACE_DEFAULT) {
					try{ result = printerApi.printStatus(); } catch(RemoteException e) { e.toString(); result = 0; }
				}    else {

					fetchStatus(status);
					result = status[0];
					String errMsg = String.format("","%d", result);

				}


				return result;
			}

	/**
	 * Out-of-range values fall back to PRT_ALIGNNORMAL, so both 5 and -1 give 0.
	 */
	public void setAlign(int align){
		if(align < 0 || align > 3) {
			this.align = 0;
		} else {
			this.align = align;
		}
	}

	/**
	 * Returns the value cached by the last printGetTemperature call, or 0 before any call.
	 */
	public int getTemperature() {
		return temperature;
	}

	/**
	 * Sends an already packed buffer straight to the service under the shared lock; returns 0 on
	 * RemoteException.
	 */
	public int lineEx(byte[] baData){
		int rtn = 0;

		lock.lock();
		try{ rtn = printerApi.printLineEx(baData); } catch(RemoteException e) { e.toString(); rtn = 0; }
		lock.unlock();
		return rtn;
	}
	
	/**
	 * Checks, in order, for a connected static socket, type CONFIG_CUTPAPER, size 1, and value[0]
	 * equal to VALUE_CUTFULL or VALUE_CUTPARTIAL, and throws before any network traffic if a check
	 * fails. It then sends CMD_CONFIG followed by a one-byte data block on a worker thread and
	 * waits for all acknowledgements.
	 */
	public void setConfig(int type, byte[] value, int size) throws ExecutionException, InterruptedException, Exception {
			final byte[] config = new byte[8];

			if (socket == null){
				throw new Exception("didn't connect");
			} else if (!socket.isConnected()){
				throw new Exception("didn't connect");
			}
			if (type != CONFIG_CUTPAPER){
				throw new Exception("PRINTER_PARA_ERR");
			}

			if (size != 1){
				throw new Exception("PRINTER_PARA_ERR");
			}

			// cutMode is assigned here, before the send, so it keeps the new value even if the
			// transfer fails.
			switch (value[0]){
				case VALUE_CUTFULL:	{
					config[0] = 1;
					this.cutMode = VALUE_CUTFULL;
					break;
				}
				case VALUE_CUTPARTIAL: {
					config[0] = 2;
					this.cutMode = VALUE_CUTPARTIAL;
					break;
				}
				default: throw new Exception("PRINTER_PARA_ERR");
			}

			final ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
			final Future<Integer> setConfigTask = threadPoolExecutor.submit(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					return setConfigTask();
				}

				private Integer setConfigTask() throws IOException, Exception {
					try {
						CtPrint.this.sendCommand(CtPrint.getSocket(), CMD_CONFIG);

						// The config byte goes out in the two-step sendData exchange: first a
						// length header, then the byte itself.
						CtPrint.this.sendData(CtPrint.socket, 1, config, 0);

						return 0;
					} catch (IOException e) {
						e.printStackTrace();
						e.toString();
						throw e;
					}catch (Exception e) {
						e.printStackTrace();
						e.toString();
						throw e;
					}
				}
			});
			try {
				Integer result = setConfigTask.get();

				threadPoolExecutor.shutdown();
				String errMsg = String.format("","setConfig OK");
				if (type == CONFIG_CUTPAPER) {
					if (value[0] == VALUE_CUTFULL) {
						this.cutMode = VALUE_CUTFULL;
					} else if (value[0] == VALUE_CUTPARTIAL) {
						this.cutMode = VALUE_CUTPARTIAL;
					}
				}
			}  catch (Exception e) {
				e.printStackTrace();
				String errMsg = String.format("","setConfig Fail");
				throw e;
			}

	}
	
	/**
	 * Resets temperature to 0, lets the service fill values[0], and caches it. On RemoteException
	 * values[0] stays 0, so both the cache and the return value become 0.
	 */
	public int printGetTemperature() {
		int[] values = new int[1];
		int ret = 0;
		this.temperature = 0;


		try{ ret = printerApi.printGetTemperature(values); } catch (RemoteException e) { e.toString(); ret = 0; }
		this.temperature = values[0];
		return ret;

	}


	/**
	 * Holds the shared lock for the whole pack-and-send, so drawing from another thread waits
	 * until the page is out. Default mode hands monoBuffer to printLineEx in a single call. Wi-Fi
	 * mode sends it on a separate thread and joins that thread, so the call still blocks, and
	 * transfer errors are only printed, not thrown.
	 */
	public void printPage(){
		lock.lock();
		buildMonoArray();
		if (interfaceMode == INTERFACE_DEFAULT ){
			try{printerApi.printLineEx(monoBuffer);} catch(RemoteException e) { e.printStackTrace(); e.toString(); }
		}else{
			Thread thread = new Thread(new Runnable(){

						@Override
						public void run() {
							try {
								// the image is sent in blocks of 108000 bytes
								int total;
								// For a 200-row page byteCount is 10800, giving one block of 10800
								// bytes. A 4200-row page gives 226800 bytes, so total is 3 and
								// lastSize is 10800.
								if (getByteCount(CtPrint.this) % 108000 != 0) {
									total = byteCount / 108000 + 1;
								} else {
									total = byteCount / 108000;
								}
								int lastSize = byteCount % 108000 != 0 ? byteCount % 108000 : 108000;
								byte[] cut = new byte[1];
								String errMsg = String.format("Total:%d\n", total);
								// The longer 5000 ms read timeout covers printer acknowledgements
								// during the transfer. The normal 1000 ms is restored only if
								// every block succeeds.
								socket.setSoTimeout(5000);
								if (total > 1) {
									// no cut between blocks; the configured cut mode is restored before the last block
									sendCommand(socket, CMD_CONFIG);
									cut[0] = 0;
									sendData(socket, 1, cut, 0);
									cut[0] = cutMode;
								}
								int block;
								// After this loop, block equals total - 1, so the last block
								// starts at (total - 1) * 108000, which is 216000 in the 3-block
								// case.
								for (block = 0; block < total - 1; block++) {
									sendCommand(socket, CMD_PREPARE);
									sendData(socket, 108000, monoBuffer, block * 108000);
									sendCommand(socket, CMD_FINISH);
								}
								if (total > 1) {
									sendCommand(socket, CMD_CONFIG);
									sendData(socket, 1, cut, 0);
								}
								sendCommand(socket, CMD_PREPARE);
								sendData(socket, lastSize, monoBuffer, block * 108000);
								sendCommand(socket, CMD_FINISH);
								socket.setSoTimeout(1000);
							} catch (IOException e) {
								e.printStackTrace();
								e.toString();
							} catch (Exception e) {
								e.printStackTrace();
								e.toString();
							}
						}

					});
					thread.start();
					try {
						thread.join();
					} catch (InterruptedException e) {
						String errMsg = String.format("","connect fail(InterruptedException)");
						e.printStackTrace();
					} catch (Exception e) {
						String errMsg = String.format("","connect fail(Exception)");
						e.printStackTrace();
					}
		}
		lock.unlock();
	}
	

	/**
	 * Static accessors for the connection shared by every instance.
	 */
	public static Socket getSocket() {
		return socket;
	}

	public static Socket setSocket(Socket socket) {
		CtPrint.socket = socket;
		return socket;
	}

	/**
	 * Static forwarders that the worker callables use to reach the instance's connection and
	 * transfer methods.
	 */
	public static void invokeConnect(CtPrint CTOS_Printer) throws IOException {
		CTOS_Printer.connectCradle();
	}


	public static void invokeSendData(CtPrint CTOS_Printer, Socket socket, int size, byte[] buffer, int offset) throws IOException, Exception {
		CTOS_Printer.sendData(socket, size, buffer, offset);
	}

	public static void invokeSendCommand(CtPrint CTOS_Printer, Socket socket, byte[] command) throws IOException, Exception {
		CTOS_Printer.sendCommand(socket, command);
	}

	public static byte[] getPrepareCommand() {
		return CMD_PREPARE;
	}

	public static byte[] getFinishCommand() {
		return CMD_FINISH;
	}

	public static int getInterfaceMode(CtPrint CTOS_Printer) {
		return CTOS_Printer.interfaceMode;
	}

	public static int setInterfaceMode(CtPrint CTOS_Printer, int iMode) {
		CTOS_Printer.interfaceMode = iMode;
		return iMode;
	}

	public static byte[] getConfigCommand() {
		return CMD_CONFIG;
	}

	public static byte[] getStatusCommand() {
		return CMD_STATUS;
	}

	public static void queryStatus(CtPrint CTOS_Printer, Socket socket,  int[] status) throws IOException, JSONException {
		CTOS_Printer.getStatus(socket, status);
	}

	public static int getByteCount(CtPrint CTOS_Printer) {
		return CTOS_Printer.byteCount;
	}

	public static byte getCutMode(CtPrint CTOS_Printer) {
		return CTOS_Printer.cutMode;
	}

	public static byte[] getMonoBuffer(CtPrint CTOS_Printer) {
		return CTOS_Printer.monoBuffer;
	}


	/**
	 * Combines the two command bytes little-endian: {0x04, 0x00} gives 4, and {0x01, 0x02} gives
	 * 0x0201 = 513. It writes a JSON object with Mode 1 and that Cmd value as raw bytes without a
	 * length prefix, then waits for one reply. A reply whose status differs from the expected
	 * value throws an Exception.
	 */
	public final void sendCommand (Socket socket, byte[] cmd) throws IOException,Exception {

		String sndJSStr = "";

		int CMD = (cmd[0] & 0xff) + ((cmd[1] & 0xff) << 8);

		DataOutputStream output = new DataOutputStream(socket.getOutputStream()) ;
		DataInputStream in = new DataInputStream(socket.getInputStream());
		JSONObject jsonStr = new JSONObject();

		JSONObject content = new JSONObject();

		String errMsg = String.format("","SendCommand", CMD );

		jsonStr.put("Mode", 0x01);
		jsonStr.put("Cmd", CMD);

		sndJSStr = jsonStr.toString();
		// The JSON holds only ASCII, so its character count equals its byte count.
		output.write(sndJSStr.getBytes(), 0, sndJSStr.length());
		JSONObject jsonObject = readResponse(socket);

		errMsg = String.format("","status:%s", jsonObject.getString("status"));

		if (jsonObject.getString("status").equals("")) {
		}
		else {
			throw new Exception("Printer REV fail");
		}

	}

	/**
	 * Reads one reply framed as a 4-byte little-endian length followed by that many bytes of UTF-8
	 * JSON; bytes 1A 00 00 00 announce 26 bytes. A length with the top bit set comes out negative
	 * and is rejected. A read timeout surfaces as an IOException, and an early end of stream stops
	 * reading and parses whatever arrived.
	 */
	public final JSONObject readResponse(Socket socket) throws IOException, JSONException {
		int iBufSize;
		int iRet = 0;
		byte[] byteLen = new byte[4];
		byte[] byteResponse;
		String sRes;

		DataInputStream in  = new DataInputStream(socket.getInputStream());

		// 4-byte little-endian length prefix, then the JSON text
		iRet = in.read(byteLen, 0, 4);
		String errMsg = String.format("","datasize(%02x,%02x,%02x)",byteLen[0], byteLen[1], byteLen[2]);

		// Bytes 10 27 00 00 give 0x2710 = 10000. Masking each shifted byte removes its sign
		// extension.
		iBufSize = (byteLen[0] &0x000000FF ) +
				((byteLen[1] <<8) &0x0000FF00) +
				((byteLen[2] <<16) &0x00FF0000) +
				((byteLen[3] <<24) &0xFF000000);
		errMsg = String.format("","iBufSize(%d)", iBufSize);

		if (iBufSize < 0) {
			throw new IOException("invalid response length");
		}

		// the buffer grows with the bytes actually received, not with the announced length
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Reads in chunks of at most 4096 bytes, smaller for short replies. A 26-byte reply gets a
		// 26-byte chunk, and a 10000-byte reply is read at most 4096 bytes at a time.
		byte[] chunk = new byte[Math.min(Math.max(iBufSize, 1), 4096)];
		int remaining = iBufSize;
		while (remaining > 0) {
			iRet = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (iRet < 0) {
				break;
			}
			received.write(chunk, 0, iRet);
			remaining -= iRet;
		}
		byteResponse = received.toByteArray();
		errMsg = String.format("","byteResponse:%s(%d)", new String(byteResponse, "UTF-8"), iBufSize);

		sRes = new String(byteResponse, "UTF-8");


		return new JSONObject(sRes);
	}

	/**
	 * Two acknowledged steps: a JSON header with Mode 2 and Len n, then n raw bytes of baData
	 * starting at iStart. Each step waits for a reply and throws an Exception if its status is not
	 * the expected value. iStart + iBuffsize must stay within baData.
	 */
	public final void sendData (Socket socket, int iBuffsize, byte[] baData, int iStart) throws IOException,Exception {
		String sndJSStr = "";

		DataOutputStream output = new DataOutputStream(socket.getOutputStream()) ;
		DataInputStream in = new DataInputStream(socket.getInputStream());
		JSONObject jsonStr = new JSONObject();
		JSONObject content = new JSONObject();
		jsonStr.put("Mode", 0x02);
		jsonStr.put("Len", iBuffsize);


		sndJSStr = jsonStr.toString();
		output.write(sndJSStr.getBytes(), 0, sndJSStr.length());
		JSONObject jsonObject = readResponse(socket);

		String errMsg = String.format("","status:%s", jsonObject.getString("status"));
		if (jsonObject.getString("status").equals("")) {
		}
		else{
			throw new Exception("Printer REV fail");
		}

		errMsg = String.format("","bData[%x]--%d(%d)", baData[0], iBuffsize, iStart);

		output.write(baData, iStart, iBuffsize);

		jsonObject = readResponse(socket);

		String ss = jsonObject.getString("status");
		errMsg = String.format("","status:%s", ss);

		if (jsonObject.getString("status").equals("")) {
		}
		else{
			throw new Exception("Printer REV fail");
		}


	}
	/**
	 * Sends command 5 and maps the reply's status text: SUCCESS to 0, PLATEN_RELEASE to 0x14,
	 * NO_PAPER to 0x03, OVER_TEMP to 0x02, and anything else to -128. An IOException or
	 * JSONException, including one from a reply without a status field, stores -128 before it is
	 * rethrown.
	 */
	public final void getStatus (Socket socket, int[] iStatus) throws IOException,JSONException {
		DataOutputStream output = null;
		DataInputStream in = null;
		try {
			output = new DataOutputStream(socket.getOutputStream()) ;
			in = new DataInputStream(socket.getInputStream());
			JSONObject jsonStr = new JSONObject();
			JSONObject content = new JSONObject();

			jsonStr.put("Mode", 0x01);
			jsonStr.put("Cmd", 0x05);

			String sndJSStr = jsonStr.toString();

			output.write(sndJSStr.getBytes(), 0, sndJSStr.length());

			JSONObject jsonObject = readResponse(socket);

			if (jsonObject.getString("status").equals("SUCCESS")) {
				iStatus[0] = 0;
				String errMsg = String.format("","status:%s", jsonObject.getString("status"));

			} else if (jsonObject.getString("status").equals("PLATEN_RELEASE")) {
				iStatus[0] = 0x14;
				String errMsg = String.format("","status:%s", jsonObject.getString("status"));
			} else if (jsonObject.getString("status").equals("NO_PAPER")) {
				iStatus[0] = 0x03;
				String errMsg = String.format("","status:%s", jsonObject.getString("status"));
			} else if (jsonObject.getString("status").equals("OVER_TEMP")) {
				iStatus[0] = 0x02;
				String errMsg = String.format("","status:%s", jsonObject.getString("status"));
			} else {
				iStatus[0] = -128;
				String errMsg = String.format("","status:%s", jsonObject.getString("status"));
			}

		} catch(IOException e) {
			iStatus[0] = -128;
			throw e;
		}catch (JSONException e) {
			iStatus[0] = -128;
			throw e;
		}
	}


}
