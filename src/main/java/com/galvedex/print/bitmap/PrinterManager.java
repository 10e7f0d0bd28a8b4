/*
 * Renders text, columns and barcodes into bitmaps, turns bitmaps into printer raster bytes, and
 * sends bytes or commands to a thermal printer. The route is chosen by the static connectType:
 * Utils.addPrintList, the serial port, a Bluetooth stream, or PrintUtils' SPI calls. One instance
 * from getInstance keeps text style in a shared TextPaint, which the setters update and the bitmap
 * builders read. Connection state, the widths and the print queue are static. initPrinter or
 * initPrinterConnection must run first to pick the route and start the worker threads, which
 * resetConnection stops again. The enqueue methods only queue a PrintTask, while the print*
 * methods write at once.
 */
package com.galvedex.print.bitmap;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.annotation.RequiresApi;

import com.galvedex.print.callback.BytesResultCallback;
import com.galvedex.print.model.Chunk;
import com.galvedex.print.model.PrintChunk;
import com.galvedex.print.model.PrintTask;
import com.galvedex.print.serial.SerialPortUtil;
import com.galvedex.print.serial.SpiHelper;
import com.galvedex.print.serial.SpiPrinterConfig;
import com.galvedex.print.status.PrinterStatusThread;
import com.galvedex.print.status.UsbReadThread;
import com.galvedex.print.usb.UsbPrinter;
import com.galvedex.printerlib.Callback;
import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.QRCodeInfo;
import com.galvedex.printerlib.print.PrintUtils;
import com.galvedex.printerlib.util.BarcodeEncoder;
import com.galvedex.printerlib.util.BluetoothUtil;
import com.galvedex.printerlib.util.BmpUtils;
import com.galvedex.printerlib.util.BytesUtil;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.printerlib.util.ThreadPoolManager;
import com.galvedex.printerlib.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;


public class PrinterManager {

    public static final String TAG = "IminPrintUtilsTH";
    /**
     * Static, so every instance shares it. It is the layout width for text bitmaps, set to 384 or
     * 576 by setWidthMode and resetParams.
     */
    public static int textWidth = 384;
    /**
     * Static maximum bitmap width; wider images are scaled down to it before printing.
     */
    public static int bitmapWidth = 576;
    public static UsbPrinter usbPrinter;
    public static PrinterManager lastInstance;
    //蓝牙连接方式的打印输出
    public static StreamPrinter bluetoothPrinter;
    /**
     * Route selector that most send methods branch on. It stays -1 until initPrinter,
     * initPrinterConnection or connectBluetooth sets it, so until then none of the routes match
     * and nothing is sent.
     */
    public static int connectType = -1;
    public static Context context;
    /**
     * Volatile and also read and written under the class lock by getConnectState and
     * setConnectState; initPrinterConnection only starts SPI setup while it is -1.
     */
    public static volatile int connectState = -1;
    public static PrinterManager instance;
    //打印队列
    public static volatile Queue<PrintTask> printQueue = new LinkedBlockingDeque<>();
    //SPI打印队列
    public static volatile Queue<PrintTask> spiQueue = new LinkedBlockingDeque<>();
    /**
     * Stored by setRetryCount; nothing in this class reads it.
     */
    public static int retryCount = 0;
    public static boolean resetFlag = false;
    /**
     * Static value returned by getPrintState and checkPrintResult, written only through setState.
     */
    public static volatile int printState = 0;

    /**
     * Scratch result of createColumnBitmapBytes, reset on each call.
     */
    public byte[] concatenatedBytes;
    /**
     * Accumulator that printBitmapsForResult fills with chunk bytes and flushes once it passes
     * 3072 bytes.
     */
    public byte[] mergedBytes;
    public List<PrintChunk> chunkList;
    public TextPaint textPaint;
    /**
     * Scale factor stored by setTextScale; non-positive input is stored as 1.
     */
    public float textScale;
    /**
     * When 1, setUnderline and createBoldTextBitmap turn underlining on regardless of the
     * underline flag.
     */
    public int styleMode;
    /**
     * Percentage offset turned into textScale as (scalePercent + 100) / 100, so 0 gives 1.0 and 50
     * gives 1.5.
     */
    public int scalePercent;
    public PrinterStatusThread printerStatusThread;
    public BluetoothSocket mSocket;
    public volatile boolean spiInitialized;
    public PrintQueueThread printQueueThread;
    public PrinterThread printerThread;
    public UsbReadThread usbReadThread;
    public BluetoothDevice bluetoothDevice;
    public Bitmap lastBitmap;
    /**
     * Effective paint size, derived from fontSize plus the sizeLevel step inside setTextSize.
     */
    public int textSize = 28;
    /**
     * Base size before the sizeLevel step; it can differ from textSize.
     */
    public int fontSize = 28;
    public boolean underline = false;
    public boolean bold = false;
    // 文字大小 0,1,2
    public int sizeLevel = 0;
    // 行间距
    public float lineSpacing = 1.0F;
    /**
     * Filled from Utils.getModel in initPrinter. getModelName falls back to Utils.getModel while
     * it is empty.
     */
    public String modelName = "";  // 初始终端型号，也是参数重置的型号
    public Typeface typeface = Typeface.DEFAULT;
    public int typefaceStyle = 0;
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    /**
     * Per-column alignments rebuilt by every drawColumns call; index i must match column i.
     */
    public List<Layout.Alignment> alignments = new ArrayList<>();
    public List<Chunk> chunks = new ArrayList<>();
    public boolean spiStatus = false;
    public boolean enabled = true;
    /**
     * Return code of the last USB write in printBitmapsForResult. It keeps its old value when the
     * other routes are used.
     */
    public int lastResult = -1;

    /**
     * Each construction overwrites the static context shared by all instances.
     */
    public PrinterManager(Context context) {
        PrinterManager.context = context;
    }

    public static int getBitmapWidth() {
        return bitmapWidth;
    }

    public static StreamPrinter getBluetoothPrinter() {
        return bluetoothPrinter;
    }

    /**
     * 获取单例
     */
    public static PrinterManager getInstance() {
        // Double-checked lazy creation: the outer check skips the lock once the instance exists,
        // and the inner check stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (PrinterManager.class) {
                if (instance == null) {
                    instance = new PrinterManager(Utils.getInstance().getContext());
                }
            }
        }

        return instance;
    }

    public static int getPrintState() {
        return printState;
    }

    public static UsbPrinter getUsbPrinter() {
        // Refreshes the static usbPrinter from UsbPrinter.getInstance on every call, so later code
        // that reads the field sees the same object.
        usbPrinter = UsbPrinter.getInstance();
        return usbPrinter;
    }

    /**
     * 初始化操作，打印帧的准备打印
     */
    public static void initializePrinter() {
        LogUtils.d(TAG, "initializePrinter connectType=" + connectType);
        // ESC @ (27, 64), the standard ESC/POS initialise command.
        byte[] data = toBytes(27, 64);

        if (IminPrintUtils.PrintConnectType.USB.getValue() == connectType) {
            Utils.addPrintList(data);
            // Swift models get two extra empty entries queued after the initialise command.
            if (Build.MODEL.contains("Swift")) {
                Utils.addPrintList(new byte[]{});
                Utils.addPrintList(new byte[]{});
            }
        } else if (IminPrintUtils.PrintConnectType.BLUETOOTH.getValue() == connectType) {
            bluetoothPrinter.writeAndLog(data);
        } else if (IminPrintUtils.PrintConnectType.SPI.getValue() == connectType) {
            // The SPI route sends the initialise command, then two empty writes, then the
            // initialise command again, in that order.
            PrintUtils.getInstance().printSPISelfBytePrint(data);
            PrintUtils.getInstance().printSPISelfBytePrint(new byte[]{});
            PrintUtils.getInstance().printSPISelfBytePrint(new byte[]{});
            PrintUtils.getInstance().printSPISelfBytePrint(data);
        }
    }

    public static void sendSpiEmptyCommand() {
        PrintUtils.getInstance().printSPISelfBytePrint(new byte[]{});
    }

    /**
     * check byte parameter
     */
    public static void checkByteRange(int value) throws IllegalArgumentException {
        // Accepts exactly 0 to 255; for example, 256 or -1 throws IllegalArgumentException with
        // the value in the message.
        if (value < 0 || value > 0xFF) {
            throw new IllegalArgumentException("Parameter invalid " + value);
        }
    }

    public static void setRetryCount(int retryCount) {
        PrinterManager.retryCount = retryCount;
    }

    public static void setConnectState(int state) {
        // The lock pairs with getConnectState, so a reader never sees a state that is half set.
        synchronized (PrinterManager.class) {
            PrinterManager.connectState = state;
        }
    }

    public void clearSpi() {
        SpiHelper.clear();
    }

    public void sendStatusCmd() {
        // The same five command bytes go out on every route. USB hands them to
        // Utils.sendCommonCmd, while Bluetooth and SPI build the array first.
        if (IminPrintUtils.PrintConnectType.USB.getValue() == connectType) {
            Utils.sendCommonCmd(usbPrinter, 0x10, 0x14, 0x02, 0x01, 0x08);
        } else if (IminPrintUtils.PrintConnectType.BLUETOOTH.getValue() == connectType) {
            byte[] data = toBytes(0x10, 0x14, 0x02, 0x01, 0x08);
            bluetoothPrinter.writeAndLog(data);
        } else if (IminPrintUtils.PrintConnectType.SPI.getValue() == connectType) {
            byte[] data = toBytes(0x10, 0x14, 0x02, 0x01, 0x08);
            PrintUtils.getInstance().printSPISelfByte(data);
        }
    }

    public void resetConnection() {

        // The queued tasks and status callbacks are dropped first, so no pending job or listener
        // outlives the connection.
        if (printQueue != null && printQueue.size() > 0) {
            printQueue.clear();
        }
        if (PrinterStatusThread.callbacks != null && PrinterStatusThread.callbacks.size() > 0) {
            PrinterStatusThread.callbacks.clear();
        }
        if (usbPrinter != null) {
            // The printer is only disconnected and released when it reports a connection, but the
            // reference is cleared in either case.
            if (usbPrinter.isConnected()) {
                usbPrinter.disconnect();
                usbPrinter.release();
            }
            usbPrinter = null;
        }
        // This thread and usbReadThread are only dereferenced here, without a running flag.
        // Clearing the fields lets initPrinter's null checks start fresh threads.
        if (printerThread != null) {
            printerThread = null;
        }

        if (printerStatusThread != null) {
            // Setting running to false before dropping the reference is what asks the status loop
            // to end.
            printerStatusThread.running = false;
            printerStatusThread = null;
        }
        // For SPI the serial read thread is stopped, because initPrinter and initSpiPrinter
        // restart it on the next setup.
        if (connectType == IminPrintUtils.PrintConnectType.SPI.getValue()) {
            SerialPortUtil.getInstance().stopReadThread();
        }
        // 停止打印线程
        if (printQueueThread != null) {
            // The queue thread is stopped through its running flag, as the status thread is.
            printQueueThread.running = false;
            printQueueThread = null;
        }
        if (usbReadThread != null) {
            usbReadThread = null;
        }
    }

    public void release() {
        // resetConnection already clears usbPrinter and printQueueThread, so the checks that
        // follow find them null.
        resetConnection();
        if (usbPrinter != null) {
            if (usbPrinter.isConnected()) {
                usbPrinter.disconnect();
            }
            usbPrinter = null;
        }
        if (printQueueThread != null) {
            printQueueThread = null;
        }
    }

    public void sendEmptyCommand() {
        int type = connectType;
        // The method only acts when connectType is 3; the body then sends an empty array through
        // PrintUtils.printSPISelfByte.
        if (3 == type) {
            byte[] data = new byte[]{};
            if (type == 0) {
                Utils.addPrintList(data);
            } else if (1 == type && SerialPortUtil.getInstance() != null && SerialPortUtil.getInstance().isOpen() && SpiPrinterConfig.ready) {
                SerialPortUtil.getInstance().writeData(data);
            } else if (2 == connectType && bluetoothPrinter != null) {
                bluetoothPrinter.writeAndLog(data);
            } else if (3 == connectType) {
                PrintUtils.getInstance().printSPISelfByte(data);
            }
        }
    }

    public final void initWidthByModel() {
        // Picks width mode 1 (384 dots) when the model string matches the listed checks, which
        // include Swift models, and mode 0 (576 dots) otherwise.
        String sModel = Utils.getModel();
        LogUtils.e("sModel", "sModel == >" + sModel);
        if (sModel.contains("") || sModel.equals("") || Utils.getModel().equals("") || sModel.contains("Swift") || sModel.contains("")) {
            setWidthMode(1);
        } else {
            setWidthMode(0);
        }
    }

    public final int getMax(int[] values) {
        // Starting at 0 means an empty or all-negative array returns 0. For example, {12, 40, 40}
        // returns 40.
        int max = 0;
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            if (max <= value) {
                max = value;
            }
        }
        return max;
    }

    public final Bitmap createTextBitmap(String text, boolean isBold) {
        Bitmap bitmap;
        if (isBold) {
            bitmap = createBoldTextBitmap(text);
        } else {
            bitmap = createPlainTextBitmap(text);
        }
        // The result is kept in lastBitmap so getLastBitmap can return the most recent rendering.
        lastBitmap = bitmap;
        return bitmap;
    }

    /**
     * 按列宽比例把多列文字画到同一张图片上
     */
    public final Bitmap drawColumns(String[] texts, int[] weights, int[] aligns, int width, int[] sizes, int count) {
        // Each aligns value must be 0, 1 or 2 so that alignments.get(i) lines up with column i.
        alignments.clear();
        for (int i = 0; i < aligns.length; i++) {
            int align = aligns[i];
            if (align == 0) {
                alignments.add(Layout.Alignment.ALIGN_NORMAL);
            } else if (align == 1) {
                alignments.add(Layout.Alignment.ALIGN_CENTER);
            } else if (align == 2) {
                alignments.add(Layout.Alignment.ALIGN_OPPOSITE);
            }
        }
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        int[] heights = new int[count];
        // Column i gets weights[i] * width / totalWeight pixels. For example, weights {1, 2, 1} at
        // width 384 sum to 4, giving columns of 96, 192 and 96.
        int totalWeight = getSum(weights);
        for (int i = 0; i < weights.length; i++) {
            if (sizes != null && sizes.length == weights.length) {
                // setTextSize changes the instance fontSize and textSize, so after this call the
                // paint keeps the last column's size.
                setTextSize(sizes[i]);
            } else {
                setTextSize(28);
            }
            // The first pass only measures each column's laid-out height, so the bitmap can be
            // made as tall as the tallest column.
            heights[i] = new StaticLayout(texts[i], textPaint, weights[i] * width / totalWeight, alignments.get(i), lineSpacing, 0.0F, false).getHeight();
        }
        // The bitmap height is the tallest column, found by getMax; shorter columns leave white
        // space below.
        Bitmap bitmap = Bitmap.createBitmap(width, getMax(heights), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // The white background is painted before any column draws, since the canvas begins
        // transparent.
        canvas.drawColor(Color.WHITE);
        for (int col = 0; col < count; col++) {
            if (sizes != null && sizes.length == count) {
                setTextSize(sizes[col]);
            } else {
                setTextSize(28);
            }
            new StaticLayout(texts[col], textPaint, weights[col] * width / totalWeight, alignments.get(col), lineSpacing, 0.0F, false).draw(canvas);
            // Each column draws at the current origin, and the canvas then shifts right by that
            // column's width, so columns sit side by side without overlap.
            canvas.translate(weights[col] * width / totalWeight, 0.0F);
        }
        return bitmap;
    }

    /**
     * bitmap printer，convert bmp=>byte[]
     */
    public final byte[] getRASRD(int[] input, int width, int height) {

        // The result is an element-by-element copy of toRasterBytes' output. The empty check
        // returns null before any copy is made.
        byte[] data = toRasterBytes(input, width, height);
        byte[] invData = new byte[data.length];

        if (data.length == 0) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            invData[i] = data[i];
        }
        return invData;
    }

    public final int getSum(int[] values) {
        int sum = 0;
        // Plain sum with no overflow check; drawColumns divides by it, so all-zero weights would
        // divide by zero.
        for (int i = 0; i < values.length; i++) {
            sum += values[i];
        }
        return sum;
    }

    public final void printBitmapsInternal(List<Bitmap> bitmaps) {
        LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()===  " + bitmaps.size());
        for (Bitmap bitmap : bitmaps) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            int maxWidth = bitmapWidth;
            // Only images wider than bitmapWidth are scaled, keeping the aspect ratio. For
            // example, 800x400 with a 576 limit becomes 576x288, while narrower images pass
            // unchanged.
            if (width > maxWidth) {
                int newWidth = width > maxWidth ? maxWidth : width;
                if (width > maxWidth) {
                    height = height * maxWidth / width;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, height, true);
            }
            // BmpUtils.cutBitmap splits the image into pieces, and each piece is converted and
            // sent separately along the connectType route.
            for (Bitmap piece : BmpUtils.cutBitmap(120, bitmap)) {
                byte[] data = BmpUtils.printDiskImagefile(BmpUtils.getPixelsByBitmap(piece), piece.getWidth(), piece.getHeight());
                // Route 0 queues through Utils.addPrintList. Route 1 writes to the serial port
                // only when it is open and SpiPrinterConfig.ready. Route 2 needs a Bluetooth
                // printer, and route 3 uses PrintUtils' SPI call. Any other value sends nothing.
                if (connectType == 0) {
                    Utils.addPrintList(data);
                } else if (1 == connectType && SerialPortUtil.getInstance() != null && SerialPortUtil.getInstance().isOpen() && SpiPrinterConfig.ready) {
                    SerialPortUtil.getInstance().writeData(data);
                } else if (2 == connectType && bluetoothPrinter != null) {
                    bluetoothPrinter.writeAndLog(data);
                } else if (3 == connectType) {
                    PrintUtils.getInstance().printSPISelfByte(data);
                }
            }
        }
    }

    /**
     * BMP=>byte[]
     */
    public final byte[] toRasterBytes(int[] input, int width, int height) {
        // Each row is packed at one bit per pixel, rounded up to whole bytes. For example, width
        // 10 gives lineBytes 2 and lastPix 2.
        int lineBytes = width / 8;
        int lastPix = width % 8;

        if (lastPix > 0) {
            lineBytes += 1;
        }

        // Eight header bytes come before the rows. For width 10 and height 300 the array holds 300
        // * 2 + 8 = 608 bytes.
        int totalBytes = (height * lineBytes) + 8;
        byte[] output = new byte[totalBytes];

        // Construct the header
        output[0] = 0x1D;  //GS
        // GS v 0 is the ESC/POS raster bit-image command; the zero byte after it selects the
        // normal density mode.
        output[1] = 0x76;  //v
        output[2] = 0x30;  //0
        output[3] = 0x00;

        // Width in bytes and height in rows are each split into low and high bytes. Height 300
        // becomes 44 and 1, since 300 = 1 * 256 + 44.
        output[4] = (byte) (lineBytes);  // xL
        output[5] = (byte) (lineBytes >> 8);  // xH

        output[6] = (byte) height;
        output[7] = (byte) (height >> 8);

        // Start placing data
        int posi = 0;
        int posi2 = 8;

        // The input must hold at least width * height pixels in row-major order, since posi
        // advances through every pixel of every row.
        for (int h = 0; h < height; h++) {
            for (int j = 0; j < (lineBytes - 1); j++) {
                int b = 0;

                // A pixel prints as a set bit when its ARGB int is below -1, so opaque white (-1)
                // and values with the sign bit clear stay blank. The first pixel of each group
                // goes to bit 7.
                if (input[posi++] < -1) {
                    b += 128;
                }
                if (input[posi++] < -1) {
                    b += 64;
                }
                if (input[posi++] < -1) {
                    b += 32;
                }
                if (input[posi++] < -1) {
                    b += 16;
                }
                if (input[posi++] < -1) {
                    b += 8;
                }
                if (input[posi++] < -1) {
                    b += 4;
                }
                if (input[posi++] < -1) {
                    b += 2;
                }
                if (input[posi++] < -1) {
                    b += 1;
                }
                output[posi2++] = (byte) b;
            }

            // 每行最后一个字节
            int b = 0;
            // When the width is a multiple of 8, the last byte of a row is a full byte, filled
            // from bit 7 down to bit 0.
            if (lastPix == 0) {
                for (int l = 8; l > lastPix; l--) {
                    if (input[posi++] < -1) {
                        b += 1 << l - 1;
                    }
                }
            } else {
                // Otherwise only lastPix pixels remain and fill the high bits; width 10 puts its
                // last 2 pixels in bits 7 and 6, and bits 5 to 0 stay 0.
                for (int l = 0; l < lastPix; l++) {
                    if (input[posi++] < -1) {
                        b += 1 << 7 - l;
                    }
                }
            }
            output[posi2++] = (byte) b;
        }
        return output;
    }

    /**
     * 封装byte 转16进制
     */
    public final String encodeHexStr(byte[] bytes) {

        // byte to Hex
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF treats the byte as unsigned, and single digits get a leading zero.
            // For example, {0x1B, 0x0A} becomes "1B0A".
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = "0".concat(hex);
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString().toUpperCase().trim();
    }

    public final void printBitmapsAlignedInternal(List<Bitmap> bitmaps, int alignmentMode) {
        for (Bitmap bitmap : bitmaps) {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            int maxWidth = bitmapWidth;
            // Scales and sends in the same way as printBitmapsInternal: down to bitmapWidth when
            // wider, then piece by piece along the connectType route.
            if (width > maxWidth) {
                int newWidth = width > maxWidth ? maxWidth : width;
                if (width > maxWidth) {
                    height = height * maxWidth / width;
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, height, true);
            }
            for (Bitmap piece : BmpUtils.cutBitmap(120, bitmap)) {
                byte[] data = BmpUtils.printDiskImagefile(BmpUtils.getPixelsByBitmap(piece), piece.getWidth(), piece.getHeight());
                if (connectType == 0) {
                    Utils.addPrintList(data);
                } else if (1 == connectType && SerialPortUtil.getInstance() != null && SerialPortUtil.getInstance().isOpen() && SpiPrinterConfig.ready) {
                    SerialPortUtil.getInstance().writeData(data);
                } else if (2 == connectType && bluetoothPrinter != null) {
                    bluetoothPrinter.writeAndLog(data);
                } else if (3 == connectType) {
                    PrintUtils.getInstance().printSPISelfByte(data);
                }
            }
        }
    }

    public final Bitmap createBoldTextBitmap(String text) {
        if (textPaint == null) {
            textPaint = new TextPaint();
        }

        // The paint is first set from the stored fields, then the setters below rewrite size, bold
        // and underline. For underline, styleMode == 1 overrides the underline field.
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setUnderlineText(underline);
        textPaint.setFakeBoldText(bold);

        setTextSize(fontSize);
        setBold(bold);
        setUnderline(styleMode == 1);
        // textScale is stored here but is not applied to the paint in this method.
        setTextScale((scalePercent + 100) / 100f);
        // This builder draws white text on a black background, the reverse of
        // createPlainTextBitmap.
        textPaint.setColor(Color.WHITE);

        // The layout wraps the text at textWidth, so the bitmap is textWidth wide and as tall as
        // the wrapped lines, with spacing multiplier lineSpacing plus one extra pixel per line.
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, alignment, lineSpacing, 1, false);


        Bitmap bitmap = Bitmap.createBitmap(textWidth, staticLayout.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        staticLayout.draw(canvas);

        return bitmap;
    }

    public final Bitmap createPlainTextBitmap(String text) {
        LogUtils.d(TAG, "getTextBitmap spi    验证程序的初始   printBitmapText、、开始制作文字图片、、、、、" + (textPaint == null));

        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // Every style field is copied into the shared paint before layout, so earlier setter calls
        // on this instance carry over.
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setUnderlineText(underline);
        textPaint.setFakeBoldText(bold);
        textPaint.setColor(Color.BLACK);
        StaticLayout staticLayout = new StaticLayout(text, textPaint, textWidth, alignment, lineSpacing, 1, false);
        Bitmap bitmap = Bitmap.createBitmap(textWidth, staticLayout.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        staticLayout.draw(canvas);
        return bitmap;
    }

    /**
     * 把打印机返回的状态字节转换为状态码
     */
    public int getStatusCode(byte status) {
        // Checks run in order and the first match wins. Exactly 18 gives 0, then bit 2 gives 3,
        // bit 5 gives 7 and bit 6 gives 5. For example, 0x24 has bit 2 set and returns 3. Anything
        // unmatched returns 0.
        if (status == 18) {
            return 0;
        }
        if ((status & 4) == 4) {
            return 3;
        }
        if ((status & 0x20) == 32) {
            return 7;
        }
        if ((status & 0x40) == 64) {
            return 5;
        }
        int value = status & 0xFF;
        if (value == 32) {
            return 6;
        }
        if (value == 12) {
            return 8;
        }
        return 0;
    }

    /**
     * 清除打印指令
     */
    public byte[] getClearPrint() {
        LogUtils.e(TAG, "getClearPrint  ");
        // ESC @, the same initialise command that initializePrinter and sendResetCommand send.
        return new byte[]{0x1B, 0x40};
    }

    /**
     * 设置字体加粗
     *
     * @param value is bold or not
     * @return this
     */
    public PrinterManager setBold(boolean value) {
        this.bold = value;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // The field and the paint are updated together, so later renderings use the new weight.
        textPaint.setFakeBoldText(value);
        return this;
    }

    public String getModelName() {
        // A stored model name wins; otherwise the live model string is returned.
        if (modelName != null && modelName.length() > 0) {
            return modelName;
        }
        return Utils.getModel();
    }

    /**
     * 设置文字大小
     *
     * @param fontSize 文字大小(基本字号)
     * @return this
     */
    public PrinterManager setTextSize(int fontSize) {
        // 设置文字大小
        this.fontSize = fontSize;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // sizeLevel adds a fixed step. With fontSize 28, level 0 gives 28, level 1 gives 38 and
        // level 2 gives 48. Any other level leaves textSize at its previous value.
        if (sizeLevel == 0) {
            this.textSize = this.fontSize;  // 普通
        } else if (sizeLevel == 1) {
            this.textSize = this.fontSize + 10;  // 大
        } else if (sizeLevel == 2) {
            this.textSize = this.fontSize + 20;  // 超大
        }
        textPaint.setTextSize(textSize);

        return this;
    }

    /**
     * 文字样式（粗细）
     *
     * @param fontWeightStyle （0：默认设置，1：加粗字体。 ）
     * @return this
     */
    public PrinterManager setFontWeight(int fontWeightStyle) {
        this.typefaceStyle = fontWeightStyle;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }

        // 字体样式，例如粗体、斜体等
        Typeface boldTypeface = Typeface.create(typeface, typefaceStyle);
        textPaint.setTypeface(boldTypeface);

        return this;
    }

    public PrinterManager setTextWidth(int width) {
        // Writes the static field, so the change applies to every instance until resetParams or
        // setWidthMode runs.
        textWidth = width;
        return this;
    }

    public int getDefaultMode() {
        return 1;
    }

    /**
     * 设备机器名称
     *
     * @return String
     */
    public String getPrinterName() {
        // getUsbPrinter refreshes the static usbPrinter before the name is read.
        return getUsbPrinter().getPrinterName();
    }

    /**
     * Check connection state
     */
    public int getConnectState() {
        synchronized (PrinterManager.class) {
            return connectState;
        }
    }

    public byte[] getEmptyPayload() {
        return new byte[]{};
    }

    public byte[] getNoopBytes() {
        return new byte[]{};
    }

    public void initPrinter() {
        // The model name is captured before resetParams, which reads it to choose the widths.
        spiStatus = false;
        resetFlag = false;
        modelName = Utils.getModel();
        // resetConnection nulls the thread fields, so the null checks below start fresh worker
        // threads on each call.
        resetConnection();

        resetParams();
        // The model decides the route: an SPI model opens the serial port, restarts its reader and
        // sets type 3; any other model initialises the USB printer and sets type 0.
        if (isSpiDevice()) {
            // 打开 SPI 串口
            SerialPortUtil.getInstance().openPort();
            SerialPortUtil.getInstance().stopReadThread();
            SerialPortUtil.getInstance().startReadThread();
            connectType = 3;
        } else {
            usbPrinter = UsbPrinter.getInstance();
            usbPrinter.init();
            connectType = 0;
        }
        if (usbReadThread == null) {
            usbReadThread = new UsbReadThread();
            ThreadPoolManager.getInstance().execute(usbReadThread, "ReadThread");
        }
        //发送打印机初始化指令
        initializePrinter();

        if (printerThread == null) {
            printerThread = new PrinterThread();
            ThreadPoolManager.getInstance().execute(printerThread, "PrinterThread");
        }
        if (printQueueThread == null) {
            printQueueThread = new PrintQueueThread();
            ThreadPoolManager.getInstance().execute(printQueueThread, "PrintThread");
        }
        if (printerStatusThread == null) {
            printerStatusThread = new PrinterStatusThread();
            ThreadPoolManager.getInstance().execute(printerStatusThread, "PrinterStatusThread");
        }
    }

    // 重置参数
    public void resetParams() {
        LogUtils.d(TAG, "");
        textSize = 28;
        fontSize = 28;
        underline = false;
        bold = false;
        textScale = 0;
        sizeLevel = 0;
        styleMode = 0;
        scalePercent = 0;
        lineSpacing = 1;
        LogUtils.e("Build.MODEL", " Build.MODEL==   " + Build.MODEL);
        // The same model checks as initWidthByModel choose 384 or 576 for both widths.
        if (modelName.contains("") || modelName.equals("") || Utils.getModel().equals("") || modelName.contains("Swift") || modelName.contains("")) {
            textWidth = 384;
            bitmapWidth = 384;
        } else {
            textWidth = 576;
            bitmapWidth = 576;
        }
        typeface = Typeface.DEFAULT;
        typefaceStyle = Typeface.NORMAL;
        alignment = Layout.Alignment.ALIGN_NORMAL;
        alignments.clear();

        // scalePercent was just reset to 0, so this gives 1.0.
        textScale = (scalePercent + 100) / 100f;

        // These setter calls copy the reset values into the shared paint; assigning the fields
        // alone would leave the paint holding old styles.
        setTextSize(fontSize);
        setBold(bold);
        setUnderline(underline);
        setTextScale(textScale);
    }

    public void initSpiPrinter() {
        LogUtils.d(TAG, "  initSpiPrinter:");

        spiStatus = false;
        // 打开 SPI 串口
        SerialPortUtil.getInstance().openPort();
        // The read thread is stopped before it starts, so repeated calls leave one reader running.
        SerialPortUtil.getInstance().stopReadThread();
        SerialPortUtil.getInstance().startReadThread();
        // 初始化打印机
        sendResetCommand();
    }

    public void sendResetCommand() {
        LogUtils.e(TAG, "printerByte  ");
        byte[] data = new byte[]{0x1B, 0x40};
        // The reset command goes straight to the active route and is not queued; route types with
        // no matching branch send nothing.
        if (IminPrintUtils.PrintConnectType.USB.getValue() == connectType) {
            Utils.addPrintList(data);
        } else if (IminPrintUtils.PrintConnectType.BLUETOOTH.getValue() == connectType) {
            bluetoothPrinter.writeAndLog(data);
        } else if (IminPrintUtils.PrintConnectType.SPI.getValue() == connectType) {
            PrintUtils.getInstance().printSPISelfBytePrint(data);
        }
    }

    /**
     * 是否加粗字体
     *
     * @return boolean
     */
    public boolean isBold() {
        return bold;
    }

    /**
     * 是否设置加下划线
     *
     * @return boolean
     */
    public boolean isUnderline() {
        return underline;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 是否为SPI设备或Swift设备
     *
     * @return
     */
    public boolean isSwiftOrSpi() {
        // Goes through the singleton rather than this instance, so the answer follows the
        // singleton's stored model name.
        return getInstance().isSpiDevice() || getInstance().getModelName().equals("Swift");
    }

    /**
     * 当前型号是否在SPI打印设备列表中
     */
    public boolean isSpiDevice() {
        // True only when Utils.spiDevicesList holds the exact model name.
        if (Utils.spiDevicesList().contains(getModelName())) {
            return true;
        }
        return false;
    }

    public boolean isSpecialModel() {
        // True when the singleton's model name equals one of the listed names, such as "Falcon" or
        // "M2-Max", or when Utils.getModelId passes the contains check.
        return getInstance().getModelName().equals("Falcon") || getInstance().getModelName().equals("") || getInstance().getModelName().equals("") || getInstance().getModelName().equals("") || getInstance().getModelName().equals("M2-Max") || getInstance().getModelName().equals("") || getInstance().getModelName().equals("") || getInstance().getModelName().equals("") || Utils.getModelId().contains("");
    }

    public boolean isFalconModel() {
        return getInstance().getModelName().equals("Falcon") || getInstance().getModelName().equals("") || getInstance().getModelName().equals("") || getInstance().getModelName().equals("") || Utils.getModelId().contains("");
    }

    public static void setState(int value) {
        printState = value;
    }

    public PrinterManager setEnabled(boolean value) {
        // Nothing happens unless the value actually changes. For SPI or USB the route is set up
        // again, its status callbacks are cleared first, and the widths are reapplied.
        if (enabled != value) {
            enabled = value;
            if (connectType == IminPrintUtils.PrintConnectType.SPI.getValue()) {
                PrinterStatusThread.callbacks.clear();
                initSpiPrinter();
                initWidthByModel();
                return this;
            }
            if (connectType == IminPrintUtils.PrintConnectType.USB.getValue()) {
                usbPrinter = UsbPrinter.getInstance();
                PrinterStatusThread.callbacks.clear();
                usbPrinter.init();
                initWidthByModel();
            }
        }
        return this;
    }

    /**
     * 打印电源属性是否开启
     */
    public boolean isPowerOn() {
        // True only when the system property reads exactly "1".
        return Utils.getSystemProperties("persist.sys.imin.printPower").equals("1");
    }

    /**
     * 上次文字转换成的图片
     *
     * @return
     */
    public Bitmap getLastBitmap() {
        return lastBitmap;
    }

    public void sendBytes(byte[] data) {
        // While IminPrintUtils.exitTransPrintGetByte is set, the data is dropped rather than
        // queued.
        if (!IminPrintUtils.exitTransPrintGetByte) {
            enqueueTask(data, null);
        }
    }

    public PrinterManager setWidthMode(int mode) {
        // Mode 0 selects 576 for both widths; any other mode selects 384.
        if (mode == 0) {
            textWidth = 576;
            bitmapWidth = 576;
        } else {
            textWidth = 384;
            bitmapWidth = 384;
        }
        LogUtils.e("IminPrintUtils", "textWidth==   " + textWidth + "  bitmapWidth==》 " + bitmapWidth);

        return this;
    }

    /**
     * 获取型号
     */
    public String getPrinterModel() {
        return getUsbPrinter().getPrinterModel();
    }

    public void enqueueTask(byte[] data, BytesResultCallback callback) {
        PrintTask task = new PrintTask();
        // The task is flagged as a raw command with raw data; enqueueBytes builds the same task
        // without the raw-data flag.
        task.setRawCommand(true);
        task.setByteData(false);
        task.setRawData(true);
        task.setBytesData(data);
        task.setCallback(callback);
        // offer on the unbounded LinkedBlockingDeque always succeeds and never blocks the caller.
        printQueue.offer(task);
    }

    public PrinterManager setBitmapWidth(int width) {
        bitmapWidth = width;
        return this;
    }

    public boolean printQrCode(String text) {
        // Empty text returns false at once. Otherwise the count of ';' characters becomes the
        // index for buildQrCode; for example, "a;b;c" gives 2.
        if (!"".equalsIgnoreCase(text)) {
            byte[] data = buildQrCode(countOccurrences(text, ";"), text);
            if (data != null) {
                if (connectType == 0) {
                    Utils.addPrintList(data);
                } else if (1 == connectType && SerialPortUtil.getInstance() != null && SerialPortUtil.getInstance().isOpen() && SpiPrinterConfig.ready) {
                    SerialPortUtil.getInstance().writeCommand(data);
                } else if (2 == connectType && bluetoothPrinter != null) {
                    bluetoothPrinter.writeAndLog(data);
                } else if (3 == connectType) {
                    PrintUtils.getInstance().printSPISelfByte(data);
                }
                // Returns true once data was built, even if connectType matched no route and
                // nothing was sent.
                return true;
            }
        }
        return false;
    }

    /**
     * get status command(polling)
     */
    public byte[] getStatusRequest() {
        return new byte[]{0x10, 0x12};
    }

    public byte[] getEndBytes() {
        return new byte[]{};
    }

    /**
     * 固件版本号
     *
     * @return String
     */
    public String getFirmwareVersion() {
        return getUsbPrinter().getFirmwareVersion();
    }

    public Bitmap createBitmapForModeLegacy(String text, int mode) {
        // Null, empty or literal "null" text yields null. Mode 0 drops one trailing newline first,
        // and both modes render black text on white.
        if (text != null && text.length() != 0 && !text.equals("") && !text.equals("null")) {
            if (mode == 0) {
                return createTrimmedBitmap(text);
            }
            return createTextBitmap(text, false);
        }
        return null;
    }

    public void initPrinterConnection(IminPrintUtils.PrintConnectType type) {
        LogUtils.i(TAG, " SDK initPrinter:111  " + type + "     " + getConnectState());
        bluetoothDevice = null;
        connectType = type.getValue();
        // An SPI model takes the SPI path whatever type was requested, but only while the connect
        // state is still -1.
        if (isSpiDevice()) {
            if (getConnectState() == -1) {
                PrinterStatusThread.callbacks.clear();
                initSpiPrinter();
                initWidthByModel();
            }
        } else if (type == IminPrintUtils.PrintConnectType.USB) {
            usbPrinter = UsbPrinter.getInstance();
            // USB setup runs only when the shared UsbPrinter is not yet initialised. It then
            // queues ESC @ through sendRawData.
            if (!UsbPrinter.getInstance().initialized) {
                PrinterStatusThread.callbacks.clear();
                usbPrinter.init();
                initWidthByModel();
                getInstance().sendRawData(getClearPrint());
            }
        }
        // Each worker thread starts only when its field is null, so repeated calls do not start
        // duplicates.
        if (usbReadThread == null) {
            usbReadThread = new UsbReadThread();
            ThreadPoolManager.getInstance().execute(usbReadThread, "USBReadThread");
        }
        if (printerThread == null) {
            printerThread = new PrinterThread();
            ThreadPoolManager.getInstance().execute(printerThread, "PrinterThread");
        }
        if (printQueueThread == null) {
            printQueueThread = new PrintQueueThread();
            ThreadPoolManager.getInstance().execute(printQueueThread, "PrintThread");
        }
        if (printerStatusThread == null) {
            printerStatusThread = new PrinterStatusThread();
            ThreadPoolManager.getInstance().execute(printerStatusThread, "PrinterStatusThread");
        }
    }

    public Bitmap createTrimmedBitmap(String text) {
        if (text == null || text.length() == 0 || text.equals("") || text.equals("null")) {
            return null;
        }
        // Only a single trailing newline is removed. "abc\n" becomes "abc", while "\n" alone is
        // kept because its length is 1.
        if (text.contains("\n") && text.endsWith("\n") && text.length() > 1) {
            text = text.substring(0, text.length() - 1);
        }
        return createTextBitmap(text, false);
    }

    //二进制内容转换
    public static byte[] toBytes(int... bytes) {
        byte[] bs = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Each int is truncated to its low 8 bits; 27 becomes 0x1B and 256 becomes 0.
            bs[i] = (byte) bytes[i];
        }

        return bs;
    }

    public int getLineSpacing() {
        // Truncates toward zero, so a spacing of 1.5 reads back as 1.
        return (int) lineSpacing;
    }

    public PrinterManager setAlignment(int mode) {
        LogUtils.d("test_1_22", "setAlignment   " + mode);
        // Values other than 0, 1 or 2 leave the current alignment unchanged.
        if (mode == 0) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (mode == 1) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (mode == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return this;
    }

    public PrinterManager setUnderline(boolean value) {
        this.underline = value;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        // With styleMode 1 the paint is always underlined, even when value is false; the field
        // still stores value.
        if (styleMode == 1) {
            textPaint.setUnderlineText(true);
            return this;
        }
        textPaint.setUnderlineText(value);
        return this;
    }

    /**
     * 设置行间距
     *
     * @param size line spacing value
     */
    public PrinterManager setTextLineSpacing(float size) {
        // Zero or negative spacing is stored as 1, the StaticLayout multiplier for normal spacing.
        lineSpacing = size < 0 || size == 0 ? 1 : size;
        return this;
    }

    public int printBitmapsForResult(List<Bitmap> bitmaps, int alignmentMode) {
        LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()===  图片图片图片" + bitmaps.size() + "  ,alignmentMode==> " + alignmentMode + ", connectType= " + connectType);
        mergedBytes = new byte[0];
        chunkList = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            // The largeBitmap flag is set per image, so after the loop it reflects only the last
            // bitmap's height against 6000.
            if (bitmap.getHeight() > 6000) {
                UsbPrinter.largeBitmap = true;
            } else {
                UsbPrinter.largeBitmap = false;
            }
            int width = bitmap.getWidth();
            int maxWidth = bitmapWidth;
            // The width is rounded up to a multiple of 8 to match whole raster bytes; 384 stays
            // 384 and 380 becomes 384. The image is only scaled when wider than bitmapWidth, for
            // example 1000x500 to 576x288.
            int alignedWidth = (maxWidth + 7) / 8 * 8;
            int scaledHeight = bitmap.getHeight() * alignedWidth / bitmap.getWidth();
            if (width > maxWidth) {
                bitmap = Bitmap.createScaledBitmap(bitmap, alignedWidth, scaledHeight, true);
            }
            ArrayList<Bitmap> pieces = BmpUtils.cutBitmap(160, bitmap);
            LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 4444444  cutBitmap.size=> " + pieces.size());
            for (Bitmap piece : pieces) {
                byte[] data = BmpUtils.printDiskImagefile(BmpUtils.getPixelsByBitmap(piece), piece.getWidth(), piece.getHeight());
                int type = connectType;
                // Routes 1 and 2 write each piece straight away and route 3 sends it through
                // PrintUtils. Route 0 collects the piece as a chunk on Android 8.0 (API 26) and
                // later, and writes it directly to USB below that.
                if (type != 0 && 3 != type) {
                    if (1 == type && SerialPortUtil.getInstance() != null && SerialPortUtil.getInstance().isOpen() && SpiPrinterConfig.ready) {
                        SerialPortUtil.getInstance().writeData(data);
                        continue;
                    }
                    if (2 == connectType && bluetoothPrinter != null) {
                        bluetoothPrinter.writeAndLog(data);
                    }
                    continue;
                }
                if (3 == type) {
                    PrintUtils.getInstance().printSPISelfBytePrint(data);
                    continue;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PrintChunk chunk = new PrintChunk();
                    chunk.setPrintData(data);
                    chunkList.add(chunk);
                    continue;
                }
                if (connectType == 0) {
                    lastResult = getUsbPrinter().writeBytes(data, data.length);
                    continue;
                }
                PrintUtils.getInstance().printSPISelfBytePrint(data);
            }
        }
        if (chunkList.size() > 0) {
            int type = connectType;
            if (type == 0 || 3 == type) {
                LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 4444444 " + chunkList.size());
                // 合并数据块，超过3072字节时先发送
                for (int i = 0; i < chunkList.size(); i++) {
                    // Before a chunk is appended, the buffer is flushed when there are more than 3
                    // chunks and it already exceeds 3072 bytes. A single write therefore carries
                    // at most one chunk past that limit.
                    if (chunkList.size() > 3 && mergedBytes.length > 3072) {
                        if (connectType == 0) {
                            lastResult = getUsbPrinter().writeBytes(mergedBytes, mergedBytes.length);
                        } else {
                            PrintUtils.getInstance().printSPISelfBytePrint(mergedBytes);
                        }
                        mergedBytes = new byte[0];
                    }
                    mergedBytes = BytesUtil.mergeBytes(mergedBytes, chunkList.get(i).getPrintData());
                }
                LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 4444444  connectType== " + connectType + "  " + mergedBytes.length);
                // The remainder left after the loop always goes out, so no chunk is lost.
                if (connectType == 0) {
                    lastResult = getUsbPrinter().writeBytes(mergedBytes, mergedBytes.length);
                } else {
                    PrintUtils.getInstance().printSPISelfBytePrint(mergedBytes);
                }
            }
        }
        LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 6666666  connectType== ");
        // Only USB writes update lastResult. Other routes return the previous value, -1 by
        // default.
        return lastResult;
    }

    public void connectBluetooth(IminPrintUtils.PrintConnectType connectType, BluetoothDevice bluetoothDevice) {
        try {
            if (connectType == IminPrintUtils.PrintConnectType.BLUETOOTH) {
                PrinterManager.connectType = IminPrintUtils.PrintConnectType.BLUETOOTH.getValue();
                PrinterStatusThread.callbacks.clear();

                // Any USB connection is disconnected and the status and USB read threads are
                // stopped before Bluetooth takes over.
                if (usbPrinter != null) {
                    usbPrinter.disconnect();
                }
                PrinterStatusThread.printerStatus = -1;
                IminPrintUtils.setPrinterStatus(-1);
                if (printerStatusThread != null) {
                    printerStatusThread.running = false;
                    printerStatusThread = null;
                }
                if (usbReadThread != null) {
                    usbReadThread.running = false;
                    usbReadThread = null;
                }

                // 激活打印线程
                if (printerThread == null) {
                    printerThread = new PrinterThread();
                    ThreadPoolManager.getInstance().execute(printerThread, "PrinterThread");
                }
                if (printQueueThread == null) {
                    printQueueThread = new PrintQueueThread();
                    ThreadPoolManager.getInstance().execute(printQueueThread, "PrintThread");
                }
                LogUtils.d(TAG, "  initSpiPrinter:    " + (bluetoothDevice != null) + "   " + bluetoothDevice.getAddress() + "    " + (this.bluetoothDevice == null));
                // 判断是否为同一设备
                if (this.bluetoothDevice != null && this.bluetoothDevice.getAddress().toLowerCase().equals(bluetoothDevice.getAddress().toLowerCase())) {
                    LogUtils.d(TAG, "  initSpiPrinter: 111   " + (mSocket != null));
                    if (mSocket == null || !mSocket.isConnected()) {
                        LogUtils.d(TAG, "  initSpiPrinter: 1112   " + (mSocket != null) + "  ,mSocket.isConnected() " + (mSocket != null && mSocket.isConnected()));
                        if (mSocket != null) {
                            mSocket.close();
                        }
                        // The new socket's output stream becomes the static Bluetooth route that
                        // every writeAndLog call uses. The printer is then re-initialised through
                        // the queue.
                        mSocket = BluetoothUtil.connectDevice(bluetoothDevice);
                        bluetoothPrinter = new StreamPrinter(mSocket.getOutputStream(), "");
                        // 重置打印机属性参数
                        initWidthByModel();

                        PrinterManager.getInstance().sendRawData(getClearPrint());
                    }
                } else {
                    // 保存设备
                    if (this.bluetoothDevice == null) {
                        this.bluetoothDevice = bluetoothDevice;
                    }
                    LogUtils.d(TAG, "  initSpiPrinter:333    " + (true));

                    // 如果已经连接，则先关闭
                    if (mSocket != null && mSocket.isConnected()) {
                        mSocket.close();
                    }

                    mSocket = BluetoothUtil.connectDevice(bluetoothDevice);
                    bluetoothPrinter = new StreamPrinter(mSocket.getOutputStream(), "");

                    // 重置打印机属性参数
                    initWidthByModel();

                    PrinterManager.getInstance().sendRawData(getClearPrint());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int sendRawPacket(byte[] header, byte[] payload) {
        return getUsbPrinter().sendPacket(header, payload);
    }

    public void resetSpi() {
        SpiHelper.reset();
    }

    public void sendRawData(byte[] data) {
        LogUtils.e(TAG, "  sendRAWData,==》 " + (data == null));
        // Same gate as sendBytes, but the task goes through enqueueBytes without the raw-data
        // flag.
        if (!IminPrintUtils.exitTransPrintGetByte) {
            enqueueBytes(data, null);
        }
    }

    public Bitmap createBarCode(String content, int width, int height, int format) {
        Utils.getModel();
        // A width of 0 means the current textWidth. The format index is mapped through
        // BarcodeEncoder.barCodeFormat, and a null result is returned as is.
        Bitmap bitmap = Utils.createBarCodeToBitmap(content, width == 0 ? textWidth : width, height, BarcodeEncoder.barCodeFormat.get(format));
        return bitmap != null ? BmpUtils.getBlackWhiteBitmap(bitmap) : bitmap;
    }

    public void enqueueBytes(byte[] data, BytesResultCallback callback) {
        PrintTask task = new PrintTask();
        task.setRawCommand(true);
        task.setByteData(false);
        task.setBytesData(data);
        task.setCallback(callback);
        printQueue.offer(task);
    }

    public void enqueueCutTask(byte[] cutCommand, byte[] data, boolean cutFlag, BytesResultCallback callback) {
        PrintTask task = new PrintTask();
        // Unlike the raw tasks, this one carries data plus a separate cut command and a flag that
        // says whether to cut.
        task.setRawCommand(false);
        task.setByteData(true);
        task.setBytesData(data);
        task.setCutCommand(cutCommand);
        task.setCutFlag(cutFlag);
        task.setCallback(callback);
        printQueue.offer(task);
    }

    public Bitmap createBitmapForMode(String text, int mode) {
        if (text != null && text.length() != 0 && !text.equals("") && !text.equals("null")) {
            // Mode 0 trims one trailing newline before rendering; other modes render the text
            // unchanged. Both use the white-on-black bold builder.
            if (mode == 0) {
                return createBitmapFromText(text);
            }
            return createTextBitmap(text, true);
        }
        return null;
    }

    public byte[] createColumnBitmapBytes(String[] text) {
        // Null or empty input returns an empty array. Otherwise each string's bytes are appended
        // in order, encoded with the platform default charset.
        byte[] empty = concatenatedBytes = new byte[0];
        if (text != null && text.length > 0) {
            concatenatedBytes = BytesUtil.mergeBytes(empty, new byte[]{});

            // 逐个合并传入的文字
            for (int j = 0; j < text.length; j++) {
                byte[] bytes = text[j].getBytes();
                concatenatedBytes = BytesUtil.mergeBytes(concatenatedBytes, bytes);

                concatenatedBytes = BytesUtil.mergeBytes(concatenatedBytes, new byte[]{});
            }
            LogUtils.e(TAG, "接收到要打印的文字 ooooo   " + BytesUtil.getHexStringFromBytes(concatenatedBytes));
            concatenatedBytes = BytesUtil.mergeBytes(concatenatedBytes, new byte[]{});
        }

        return concatenatedBytes;
    }

    public Bitmap createBitmapFromText(String text) {
        if (text != null && text.length() != 0 && !text.equals("") && !text.equals("null")) {
            // The trim needs the text to end in a newline; length 1 keeps a lone "\n". For
            // example, "total\n" renders as "total".
            if (text.contains("\n") && text.endsWith("\n")) {
                if (text.length() > 1) {
                    text = text.substring(0, text.length() - 1);
                }
                LogUtils.e(TAG, "printText2222  " + text);
            }
            return createTextBitmap(text, true);
        }
        return null;
    }

    public PrinterManager setTextScale(float scale) {
        // 设置字体显示比例
        if (scale < 0 || scale == 0) {
            scale = 1;
        }
        this.textScale = scale;
        LogUtils.d(TAG, "textLineSpacing:" + scale);
        return this;
    }

    public PrinterManager setTypeface(Typeface typeface) {
        // A null typeface falls back to Typeface.DEFAULT, so the paint is never given null.
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
        if (textPaint == null) {
            textPaint = new TextPaint();
        }
        textPaint.setTypeface(this.typeface);
        return this;
    }

    @RequiresApi(api = 23)
    public Bitmap createColumnsBitmap(String[] texts, int[] weights, int[] aligns, int[] sizes) {
        // All four arrays must be the same length; otherwise it logs and returns null without
        // drawing. The columns span the current textWidth.
        if (texts.length == weights.length && weights.length == aligns.length && aligns.length == sizes.length) {
            return drawColumns(texts, weights, aligns, textWidth, sizes, texts.length);
        }
        LogUtils.i(TAG, "incorrect parameter length");
        return null;
    }

    /**
     * 打印机身存储的NV图片
     *
     * @param index Index of the logo image
     */
    public void printFromNv(int index) {
        // Mode 0x30 (48) is passed, which buildPrintNvBytes keeps as is.
        byte[] data = buildPrintNvBytes(index, 0x30);
        if (connectType == 0) {
            Utils.addPrintList(data);
        } else if (1 == connectType && SerialPortUtil.getInstance() != null && SerialPortUtil.getInstance().isOpen() && SpiPrinterConfig.ready) {
            SerialPortUtil.getInstance().writeCommand(data);
        } else if (2 == connectType && bluetoothPrinter != null) {
            bluetoothPrinter.writeAndLog(data);
        } else if (3 == connectType) {
            PrintUtils.getInstance().printSPISelfByte(data);
        }
    }

    /**
     * NV图片打印命令，模式限制在48-51之间
     */
    public static byte[] buildPrintNvBytes(int index, int mode) {
        byte indexByte = (byte) index;
        // The mode is clamped to 48..51, so 60 becomes 51 and 10 becomes 48. The index is cast to
        // a byte, so 256 wraps to 0. The bytes form the ESC/POS FS p command.
        byte modeByte = (byte) (mode > 51 ? 51 : mode >= 48 ? mode : 48);
        return new byte[]{0x1C, 0x70, indexByte, modeByte};
    }

    public static byte[] buildQrCode(int index, String qrCodeText) {
        LogUtils.i("", "var1==> " + qrCodeText + "   ,var0==> " + index);
        byte[] toNvBmp = new QRCodeInfo().SetNvbmp(index, qrCodeText);
        return toNvBmp == null ? null : toNvBmp;
    }

    public int countOccurrences(String text, String substring) {
        int count = 0;
        for (int i = 0; i < text.length(); i += 1) {
            // Each single character is compared with the pattern, so only a one-character pattern
            // can ever match; "a;;b" with ";" counts 2.
            if (text.substring(i, i + 1).equals(substring)) {
                count++;
            }
        }
        return count;
    }

    public void printBitmapAligned(Bitmap bitmap, int alignmentMode) {
        // Wraps the single bitmap in a one-element list so one method handles both single and list
        // printing.
        printBitmapsAlignedInternal(Collections.singletonList(bitmap), alignmentMode);
    }

    public void printBitmapsAligned(List<Bitmap> bitmaps, int alignmentMode) {
        printBitmapsAlignedInternal(bitmaps, alignmentMode);
    }

    public void printBitmap(Bitmap bitmap) {
        printBitmapsInternal(Collections.singletonList(bitmap));
    }

    public void printBitmaps(List<Bitmap> bitmaps) {
        printBitmapsInternal(bitmaps);
    }

    public Bitmap createBarCode39Bitmap(String content, int width, int height) {
        // A width of 0 means textWidth; a null barcode passes through without conversion.
        if (width == 0) {
            width = textWidth;
        }
        LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 77373r6r6r6  connectType==     " + width + "   " + height);
        Bitmap bitmap = Utils.createBarCode39Bitmap(content, width, height);
        return bitmap != null ? BmpUtils.getBlackWhiteBitmap(bitmap) : bitmap;
    }

    public Bitmap createLimitedBarCode39Bitmap(String content, int width, int height, int mode) {
        // Widths below 0 or above 576 fall back to textWidth, while 0 itself is passed through.
        if (width < 0 || width > 576) {
            width = textWidth;
        }
        LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 77373r6r6r6  connectType==     " + width + "   " + height);
        Bitmap bitmap = Utils.createBarCode39Bitmap(content, width, height);
        if (bitmap != null) {
            LogUtils.e(TAG, "接收到要打印的文字 bitmaps.size()=== 77373r6r6r6  connectType==     " + width + "   " + height);
            bitmap = BmpUtils.getBlackWhiteBitmap(bitmap);
        }
        return bitmap;
    }

    public Bitmap createBarCodeBitmap(String content, int width, int height, int mode, int format) {
        Utils.getModel();
        // Same construction as createBarCode: width 0 becomes textWidth and the format index is
        // mapped through BarcodeEncoder.barCodeFormat.
        Bitmap bitmap = Utils.createBarCodeToBitmap(content, width == 0 ? textWidth : width, height, BarcodeEncoder.barCodeFormat.get(format));
        return bitmap != null ? BmpUtils.getBlackWhiteBitmap(bitmap) : bitmap;
    }

    /**
     * check printer status
     */
    public int checkPrintResult(Callback callback) {
        byte[] data = new byte[]{};
        LogUtils.d(TAG, "checkPrintResult connectType= " + connectType);
        // Route 0 sends nothing; the other routes send an empty array. In every case the stored
        // printState is returned rather than a fresh reading.
        if (connectType != 0) {
            if (1 == connectType && SerialPortUtil.getInstance() != null && SerialPortUtil.getInstance().isOpen() && SpiPrinterConfig.ready) {
                SerialPortUtil.getInstance().writeData(data);
            } else if (2 == connectType && bluetoothPrinter != null) {
                bluetoothPrinter.writeAndLog(data);
            } else if (3 == connectType) {
                PrintUtils.getInstance().printSPISelfBytePrint(data);
            }
        }
        return getPrintState();
    }
}
