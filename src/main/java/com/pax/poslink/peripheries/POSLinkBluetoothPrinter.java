/*
 * Drives a Bluetooth receipt printer as an app-wide singleton. setMacAddress builds the Bluetooth
 * channel. Each print request is checked on the caller's thread and then queued on one worker
 * thread. That thread connects if needed, renders text to a bitmap when given text, resets the
 * printer, sends the bitmap, feeds paper and optionally cuts. The printer object reaches the
 * channel only through the listener from createCommListener, which reads the static comm, so
 * replacing comm redirects later printer I/O. Errors reach the PrintListener as ProcessResult
 * codes looked up in errorMessages.
 */
package com.pax.poslink.peripheries;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.gl.extprinter.impl.GLExtPrinter;
import com.pax.gl.extprinter.inf.ICommListener;
import com.pax.gl.extprinter.inf.IExtPrinter;
import com.pax.poslink.ReportLogger;
import com.pax.poslink.peripheries.POSLinkPrinter.PrintListener;
import com.pax.poslink.print.PrintDataConverter;
import com.pax.poslink.print.PrintDataException;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class POSLinkBluetoothPrinter {
    private static POSLinkBluetoothPrinter instance;
    private Context context;
    /**
     * Static like extPrinter, so the single instance and the static getters all share one channel
     * and one printer object.
     */
    private static IComm comm;
    private String macAddress;
    /**
     * One worker thread runs queued jobs in submission order, so a print never overlaps another
     * print or a setGray call.
     */
    private ExecutorService printExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("POSLinkPrintThread");
            return t;
        }
    });

    private static IExtPrinter extPrinter;
    /**
     * Width handed to the ESC/POS printer, to the text-to-bitmap conversion and to bitmap
     * alignment.
     */
    private static final int maxWidth = 383;
    /**
     * Null until setTypeFace is called; passed to text rendering for every later text print.
     */
    private Typeface typeface;

    private POSLinkBluetoothPrinter(Context context) {
        this.context = context;

        // macAddress is still unset at this point; setMacAddress replaces this channel once an
        // address is given.
        comm = PaxGLComm.getInstance(context.getApplicationContext()).createBt(macAddress);
        // extPrinter is created only when the GLExtPrinter class can be loaded; otherwise it stays
        // null and printBitmap and setGray report the missing library.
        Object glExtPrinter = loadGLExtPrinterClass();
        if (glExtPrinter != null) {
            extPrinter = GLExtPrinter.createEscPosPrinter(createCommListener(), maxWidth);
        }
    }

    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore their
     * context argument.
     */
    public static synchronized POSLinkBluetoothPrinter getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkBluetoothPrinter(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Empty addresses and the current address are ignored, so repeated calls keep the existing
     * connection. A new address first disconnects the old channel and then builds a fresh,
     * unconnected one. Returns this for chaining.
     */
    public POSLinkBluetoothPrinter setMacAddress(String macAddress) {
        if (!TextUtils.isEmpty(macAddress) && !macAddress.equals(this.macAddress)) {
            disconnectPrinter();
            this.macAddress = macAddress;
            comm = PaxGLComm.getInstance(context.getApplicationContext()).createBt(macAddress);
        }
        return this;
    }

    /**
     * Queued on the print thread so the gray level is applied in order with pending prints;
     * failures are only logged because there is no listener.
     */
    public void setGray(final int gray) {
        LogStaticWrapper.getLog().v("Grey:" + gray);
        printExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isConn = connect(null);
                    if (isConn) {
                        if (getExtPrinter() != null) {
                            getExtPrinter().setGrayLevel(gray);
                        } else {
                            LogStaticWrapper.getLog().e(
                                    "setGray fail: Please add the GLExtPrinter library.");
                        }
                    } else {
                        LogStaticWrapper.getLog().e("setGray fail: Bluetooth connection failed");
                    }
                } catch (CommException e) {
                    e.printStackTrace();
                    LogStaticWrapper.getLog().exceptionLog(e);
                } catch (PrintException e) {
                    e.printStackTrace();
                    LogStaticWrapper.getLog().exceptionLog(e);
                }
            }
        });
    }

    public void setTypeFace(Typeface typeface) {
        this.typeface = typeface;
    }

    public void print(String text, PrintListener listener) {
        // cutMode -1 means no cut, since printBitmap only cuts for 0 or 1.
        print(text, -1, listener);
    }

    public void print(final String text, final int cutMode, final PrintListener listener) {
        // These checks run on the caller's thread and report through the listener at once. A job
        // is queued only when text, channel, a valid address and an enabled adapter are all
        // present.
        if (TextUtils.isEmpty(text)) {
            listener.onError(new ProcessResult("209912",
                    "Illegal Argument: Print string is empty"));
            return;
        }

        if (comm == null) {
            listener.onError(new ProcessResult("209912",
                    ": Please set mac address!"));
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            listener.onError(new ProcessResult("209912",
                    macAddress + " is not a valid Bluetooth address"));
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            listener.onError(new ProcessResult("201001",
                    "Bluetooth is not available!"));
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            listener.onError(new ProcessResult("201001",
                    "Please turn on Bluetooth!"));
            return;
        }
        printExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // connect has already reported the failure to the listener, so the job just ends.
                if (!connect(listener)) {
                    return;
                }

                LogStaticWrapper.getLog().v("formatPrintStr len:" + text.length()
                        + "; cutMode:" + cutMode + " MacAddress:" + macAddress);
                try {
                    // Parses the text into print data and draws it into one bitmap at maxWidth
                    // with the chosen typeface; parse or barcode errors become code 209918.
                    Bitmap bitmap = PrintDataConverter.convertPrintDataToBitmap(getExtPrinter(),
                            PrintDataConverter.parse(text), maxWidth, typeface);
                    printBitmap(bitmap, cutMode, listener);
                } catch (PrintDataException | PrintDataConverter.BarcodeParser.BarcodeFormatException e) {
                    LogStaticWrapper.getLog().exceptionLog(e);
                    listener.onError(new ProcessResult("209918"));
                }
            }
        });

    }

    public void print(Bitmap bitmap, PrintListener listener) {
        print(bitmap, -1, listener, 0);
    }

    public void print(Bitmap bitmap, PrintListener listener, int align) {
        print(bitmap, -1, listener, align);
    }

    public void print(Bitmap bitmap, int cutMode, PrintListener listener, int align) {
        if (bitmap == null) {
            listener.onError(new ProcessResult("209912",
                    "Illegal Argument: Print bitmap is null"));
            return;
        }
        // align 1 centres and 2 right-aligns within maxWidth. Any other value, such as the 0 used
        // by the shorter overloads, leaves the bitmap as given.
        switch (align) {
            case 1:
                bitmap = POSLinkPrinter.alignBitmapCenter(bitmap, maxWidth);
                break;

            case 2:
                bitmap = POSLinkPrinter.alignBitmapRight(bitmap, maxWidth);
                break;

            default:
        }
        print(bitmap, cutMode, listener);
    }

    public void print(final Bitmap bitmap, final int cutMode, final PrintListener listener) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Same precondition order as the text overload; the bitmap is sent without conversion.
        if (bitmap == null) {
            listener.onError(new ProcessResult("209912",
                    "Illegal Argument: Print bitmap is null"));
            return;
        }
        if (comm == null) {
            listener.onError(new ProcessResult("209912",
                    ": Please set mac address!"));
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            listener.onError(new ProcessResult("209912",
                    macAddress + " is not a valid Bluetooth address"));
            return;
        }
        if (bluetoothAdapter == null) {
            listener.onError(new ProcessResult("201001",
                    "Bluetooth is not available!"));
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            listener.onError(new ProcessResult("201001",
                    "Please turn on Bluetooth!"));
            return;
        }

        printExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!connect(listener)) {
                    return;
                }
                printBitmap(bitmap, cutMode, listener);
            }
        });
    }

    /**
     * 切纸
     */
    public int cutPaper(int cutMode) {
        // Runs on the calling thread and connects first if needed. Returns 0 after a cut and -1
        // when connecting fails or the printer throws. Inside a print job it runs on the print
        // thread through printBitmap.
        LogStaticWrapper.getLog().v("cutPaper:" + cutMode);
        try {
            boolean isConn = connect(null);
            if (isConn) {
                extPrinter.cutPaper(cutMode);
                LogStaticWrapper.getLog().e("cut paper success:");
                return 0;
            } else {
                LogStaticWrapper.getLog().e("cut paper fail:");
                return -1;
            }
        } catch (CommException e) {
            e.printStackTrace();
        } catch (PrintException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * feed paper
     */
    public void feedPaper(int value) {
        // Like cutPaper, it runs on the caller's thread and only logs or prints errors.
        // printBitmapLine calls it with 175 after every bitmap, so a failure here does not change
        // that print's result.
        LogStaticWrapper.getLog().v("feedPaper:" + value);
        try {
            boolean isConn = connect(null);
            if (isConn) {
                extPrinter.feedPaper(value);
                LogStaticWrapper.getLog().v("feed paper success");
            } else {
                LogStaticWrapper.getLog().e("feed paper fail:");
            }

        } catch (CommException e) {
            e.printStackTrace();
        } catch (PrintException e) {
            e.printStackTrace();
        }
    }

    public static IComm getComm() {
        return comm;
    }


    public static IExtPrinter getExtPrinter() {
        return extPrinter;
    }

    private Object loadGLExtPrinterClass() {
        // Probes with the thread's context class loader; callers only test the returned Class
        // object for null.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        try {
            return classLoader.loadClass("com.pax.gl.extprinter.impl.GLExtPrinter");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns IComm-side negative codes into the positive communication codes held in errorMessages.
     * For example, onSend throws CommException(-2), which becomes 2 and then result 201002.
     * Unknown codes become -1, which maps to 199999.
     */
    private int mapCommError(int commErr) {
        switch (commErr) { // IComm to IExtPrinter's
            case -2:
                return 2;
            case -3:
                return 3;
            case -1:
                return 1;
            default:
                return -1;
        }
    }

    private ICommListener createCommListener() {
        return new ICommListener() {
            // Reads a single byte per call via recv(1), whatever length is requested, and returns
            // an empty array when there is no channel. Receive failures are rethrown as
            // CommException(-3), which mapCommError turns into 3.
            public byte[] onRecv(int length) throws CommException {
                if (getComm() != null) {
                    try {
                        return getComm().recv(1);
                    } catch (com.pax.gl.commhelper.exception.CommException e) {
                        e.printStackTrace();
                        throw new CommException(-3);
                    }
                } else {
                    return new byte[0];
                }
            }

            public void onReset() {
                getComm().reset();
            }

            // With no channel the data is dropped without error; send failures become
            // CommException(-2).
            public void onSend(byte[] data) throws CommException {
                if (getComm() != null) {
                    try {
                        getComm().send(data);
                    } catch (com.pax.gl.commhelper.exception.CommException e) {
                        e.printStackTrace();
                        throw new CommException(-2);
                    }
                }
            }
        };
    }

    /**
     * Errors are ignored so a failed reset never stops the print attempt; the print call that
     * follows reports its own errors.
     */
    private void resetPrinter() {
        try {
            extPrinter.reset();
        } catch (CommException e) {
        } catch (PrintException e) {
        }
    }

    /**
     * Runs after connect. The result code goes through toErrorMessage, and only the success value
     * 000000 leads to the optional cut and onSuccess.
     */
    private void printBitmap(Bitmap bitmap, int cutMode, PrintListener listener) {
        if (extPrinter == null) {
            listener.onError(new ProcessResult("201001",
                    "Please add the GLExtPrinter library"));
            return;
        }

        LogStaticWrapper.getLog().v("Start Print: w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight()
                + "; CutMode:" + cutMode + " MacAddress:" + macAddress);
        resetPrinter();

        int ret = printBitmapLine(bitmap);
        String errMsg = toErrorMessage(ret);
        if ("000000".equals(errMsg)) {
            LogStaticWrapper.getLog().v("Print Success...");
            // Only cut modes 0 and 1 cut; the default -1 and any other value skip the cut. The cut
            // result does not affect onSuccess.
            if (cutMode == 0 || cutMode == 1) {
                cutPaper(cutMode);
            }
            listener.onSuccess();
        } else {
            listener.onError(new ProcessResult(errMsg));
        }
    }

    private int printBitmapLine(Bitmap line) {
        // 0 means success. A CommException code is remapped first, while a PrintException code is
        // kept as is; for example, -5 later gives 209904.
        int errCode = 0;

        try {
            extPrinter.print(new BitmapLine(line, EAlign.LEFT));
            feedPaper(175);
        } catch (CommException e) {
            errCode = mapCommError(e.getErrCode());
        } catch (PrintException e) {
            errCode = e.getErrCode();
        }
        return errCode;
    }

    public void disconnectPrinter() {
        try {
            // Only a connected channel is touched, and any pending receive is cancelled before
            // disconnecting. Errors are only logged.
            if (comm != null && IComm.EConnectStatus.CONNECTED.equals(comm.getConnectStatus())) {
                LogStaticWrapper.getLog().v("Disconnect BlueToothPrinter...");
                comm.cancelRecv();
                comm.disconnect();
            }
        } catch (com.pax.gl.commhelper.exception.CommException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    private boolean connect(PrintListener listener) {
        // An already connected channel is reused as is. Otherwise the channel is reset and given a
        // 10 000 ms connect timeout before connecting. listener may be null for callers that have
        // none.
        if (!IComm.EConnectStatus.CONNECTED.equals(comm.getConnectStatus())) {
            try {
                LogStaticWrapper.getLog().v("Connect BlueToothPrinter...");
                comm.reset();
                comm.setConnectTimeout(10 * 1000);
                comm.connect();
                LogStaticWrapper.getLog().v("Connect Success...");
            } catch (com.pax.gl.commhelper.exception.CommException e) {
                if (listener != null) {
                    listener.onError(new ProcessResult("201001"));
                }
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Codes missing from errorMessages yield the text Printer Error instead of a numeric code; for
     * example, -8 gives Printer Error and is logged. Every non-success result is also logged.
     */
    private String toErrorMessage(int i) {
        String r;
        if (errorMessages.containsKey(i)) {
            r = errorMessages.get(i);
        } else {
            r = "Printer Error";
            ReportLogger.logConcatenated("Print Error:", i, LogStaticWrapper.getLog());
        }

        if (!"000000".equals(r)) {
            // Report print error
            LogStaticWrapper.getLog().e("Print Error:" + r);
        }

        return r;
    }

    /**
     * Maps printer result codes, including the remapped communication codes 1 to 3, to
     * ProcessResult codes; only 0 maps to the success value 000000.
     */
    private static final Map<Integer, String> errorMessages =
            new HashMap<Integer, String>(11) {
                {
                    put(0, "000000");
                    put(-2, "209912");
                    put(-6, "209905");
                    put(-4, "209909");
                    put(-5, "209904");
                    put(-10, "209903");
                    put(-11, "209910");
                    put(-7, "209907");
                    put(-9, "209908");
                    put(-3, "209911");
                    put(-1, "199999");
                    put(1, "201001");
                    put(2, "201002");
                    put(3, "201003");
                }
            };


    /**
     * These static accessors let other code read this instance's state and reach the private
     * connect and printBitmap. They skip the argument and Bluetooth checks of the public print
     * methods and do not use the print thread.
     */
    public static String getMacAddress(POSLinkBluetoothPrinter printer) {
        return printer.macAddress;
    }

    public static Context getContext(POSLinkBluetoothPrinter printer) {
        return printer.context;
    }

    public static Typeface getTypeface(POSLinkBluetoothPrinter printer) {
        return printer.typeface;
    }

    public static boolean ensureConnected(POSLinkBluetoothPrinter printer, PrintListener listener) {
        return printer.connect(listener);
    }

    public static void printBitmap(POSLinkBluetoothPrinter printer, Bitmap bitmap, int cutMode, PrintListener listener) {
        printer.printBitmap(bitmap, cutMode, listener);

    }

}
