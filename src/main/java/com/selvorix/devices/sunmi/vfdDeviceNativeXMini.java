/*
 * Drives a two-row customer display through the PrinterX SDK's LcdApi. Commands are wrapped in
 * QueueItem objects and appended to commandQueue under its lock, and flushCommands replays them in
 * order whenever lcdApi is non-null. open queues an init immediately, then asks PrinterSdk for the
 * default printer. onDefPrinter stores the printer and its LcdApi and reports the outcome through
 * IOpenCallback, and opened then mirrors that result. Control codes become Command values, text
 * goes to showDigital and bitmaps to showBitmap. Graphic text is drawn on a worker thread into a
 * 128x40 bitmap and queued like any other item.
 */
package com.selvorix.devices.sunmi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.LcdApi;
import com.sunmi.printerx.enums.Command;

import java.util.ArrayList;
import java.util.List;

public class vfdDeviceNativeXMini {

    public PrinterSdk.Printer printer;
    public LcdApi lcdApi;
    /**
     * Set only from the callback inside open. Queue methods flush straight away only while it is
     * true.
     */
    public boolean opened = false;
    /**
     * Also serves as the lock for every access. Items wait here until a flush runs with lcdApi
     * set.
     */
    public ArrayList<QueueItem> commandQueue = new ArrayList<QueueItem>();

    public vfdDeviceNativeXMini() {
    }

    // Pending LCD operation, sent once the LCD API is available
    public static class QueueItem {
        /**
         * Holds a single command object. flushCommands dispatches on its runtime type and skips
         * anything that is not a control, text or bitmap command.
         */
        public Object value;

        public static class ControlCommand {
            public int code;

            /**
             * flushCommands maps these codes to Command.INIT, WAKE and CLEAR. Any other code is
             * queued but sends nothing.
             */
            public static final int CODE_INIT = 1;
            public static final int CODE_WAKE = 2;
            public static final int CODE_CLEAR = 4;
        }

        public static class RawTextCommand {
            public String rawText;
        }

        public static class TextCommand {
            public String text;
        }

        public static class BitmapCommand {
            public Bitmap bitmap;
        }
    }

    /**
     * Receives true when an LcdApi was obtained, and false when the SDK threw while getting the
     * printer or its LcdApi.
     */
    public interface IOpenCallback {
        void onOpened(boolean opened);
    }

    /**
     * On success the wrapper queues another init, then copies the result into opened and passes it
     * on to the caller's callback, which may be null. opened is assigned only after that
     * queueInit, so its flush check still sees the earlier state. Queued items therefore go out on
     * the next queue call made while opened is true.
     */
    public void open(final IOpenCallback openCallback) {
        bindPrinter(new IOpenCallback() {
            @Override
            public void onOpened(boolean opened) {
                if (opened) {
                    queueInit();
                }
                vfdDeviceNativeXMini.this.opened = opened;
                if (openCallback != null) {
                    openCallback.onOpened(opened);
                }
            }
        });
        queueInit();
    }

    public boolean close() {
        isOpened();
        return true;
    }

    /**
     * getPrinter may throw SdkException straight away, which is reported as false. Otherwise the
     * outcome arrives in onDefPrinter. The main context held by psCommon.INSTANCE must be
     * available.
     */
    public final void bindPrinter(final IOpenCallback openCallback) {
        try {
            PrinterSdk.getInstance().getPrinter(psCommon.INSTANCE.getContextMain(), new PrinterSdk.PrinterListen() {
                @Override
                public void onDefPrinter(PrinterSdk.Printer printer) {
                    // The printer is stored before its LcdApi is requested. If lcdApi() throws,
                    // printer stays set but lcdApi is null, and flushCommands sends nothing.
                    vfdDeviceNativeXMini.this.printer = printer;
                    try {
                        lcdApi = printer.lcdApi();
                        if (openCallback != null) openCallback.onOpened(true);
                    } catch (SdkException e) {
                        lcdApi = null;
                        if (openCallback != null) openCallback.onOpened(false);
                    }
                }

                @Override
                public void onPrinters(List<PrinterSdk.Printer> printers) {
                    // Not needed
                }
            });
        } catch (SdkException e) {
            e.printStackTrace();
            if (openCallback != null) openCallback.onOpened(false);
        }
    }

    /**
     * Items are sent in insertion order, and an SdkException on one item is swallowed so the rest
     * still go out. The queue is cleared only when lcdApi exists; otherwise everything stays for a
     * later flush. Holding the lock for the whole pass keeps concurrent adds from breaking the
     * for-each.
     */
    public final void flushCommands() {
        synchronized (commandQueue) {
            if (lcdApi != null) {
                for (QueueItem item : commandQueue) {
                    if (item.value instanceof QueueItem.ControlCommand) {
                        try {
                            // Example: code 4 matches CODE_CLEAR and sends Command.CLEAR. Code 3
                            // matches no case, so nothing is sent and the item is discarded when
                            // the queue is cleared.
                            switch (((QueueItem.ControlCommand) item.value).code) {
                                case QueueItem.ControlCommand.CODE_INIT:
                                    lcdApi.config(Command.INIT);
                                    break;
                                case QueueItem.ControlCommand.CODE_WAKE:
                                    lcdApi.config(Command.WAKE);
                                    break;
                                case QueueItem.ControlCommand.CODE_CLEAR:
                                    lcdApi.config(Command.CLEAR);
                                    break;
                            }
                        } catch (SdkException ignored) {
                        }
                    }
                    if (item.value instanceof QueueItem.TextCommand) {
                        try {
                            // The newline-joined string built by the two-line sendCommand is
                            // passed to showDigital unchanged.
                            lcdApi.showDigital(((QueueItem.TextCommand) item.value).text);
                        } catch (SdkException ignored) {
                        }
                    }
                    if (item.value instanceof QueueItem.BitmapCommand) {
                        try {
                            lcdApi.showBitmap(((QueueItem.BitmapCommand) item.value).bitmap);
                        } catch (SdkException ignored) {
                        }
                    }
                }
                // Items that failed with SdkException are removed as well, so nothing is retried.
                commandQueue.clear();
            }
        }
    }

    /**
     * Shared pattern: build the item under the lock, release it, then flush only if opened.
     * flushCommands re-checks lcdApi inside the lock.
     */
    public final boolean queueInit() {
        synchronized (commandQueue) {
            QueueItem.ControlCommand command = new QueueItem.ControlCommand();
            command.code = QueueItem.ControlCommand.CODE_INIT;
            QueueItem item = new QueueItem();
            item.value = command;
            commandQueue.add(item);
        }
        if (isOpened()) flushCommands();
        return true;
    }

    public final boolean queueWake() {
        synchronized (commandQueue) {
            QueueItem.ControlCommand command = new QueueItem.ControlCommand();
            command.code = QueueItem.ControlCommand.CODE_WAKE;
            QueueItem item = new QueueItem();
            item.value = command;
            commandQueue.add(item);
        }
        if (isOpened()) flushCommands();
        return true;
    }

    public boolean sendClear() {
        synchronized (commandQueue) {
            QueueItem.ControlCommand command = new QueueItem.ControlCommand();
            command.code = QueueItem.ControlCommand.CODE_CLEAR;
            QueueItem item = new QueueItem();
            item.value = command;
            commandQueue.add(item);
        }
        if (isOpened()) flushCommands();
        return true;
    }

    /**
     * Polls opened every 100 ms for at most 20 rounds, about two seconds, blocking the calling
     * thread. Returns true at once if already open.
     */
    public boolean WaitForService() {
        int idx = 0;

        if (isOpened()) return true;

        while ((!isOpened()) && idx < 20) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            idx++;
        }
        if (isOpened())
            return true;
        else
            return false;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Returns -1 when pBasics.isNotNullAndEmpty rejects the region string. Otherwise a non-numeric
     * value makes parseInt throw NumberFormatException.
     */
    public static int getCurrentRegion() {
        if(pBasics.isNotNullAndEmpty(psCommon.INSTANCE.getCURRENT_REGION()))
            return Integer.parseInt(psCommon.INSTANCE.getCURRENT_REGION());
        else
            return -1;
    }

    public static int getRows() {
        return 2;
    }

    /**
     * Every path returns 18, so the column count does not depend on the language kind.
     */
    public static int getCharsForRegion() {
        pEnum.enumLanguageKind currentRegionKind;

        currentRegionKind =  pBasics.getLanguageKindFromRegion(getCurrentRegion());

        switch (currentRegionKind) {
            case Chinese:
            case Japanese:
                return 18;
        }
        return 18;
    }

    public static int getCols() {
        return getCharsForRegion();
    }

    public boolean isGraphicModeEnabled() {
        return true;
    }

    /**
     * The position is ignored and true is always returned.
     */
    public boolean sendSetPosition(int col, int row) {
        return true;
    }

    /**
     * The bytes are decoded with the platform default charset and queued as one text item.
     */
    public boolean sendCommand(final byte[] command) {
        synchronized (commandQueue) {
            QueueItem.TextCommand cmd = new QueueItem.TextCommand();
            cmd.text = new String(command);
            QueueItem item = new QueueItem();
            item.value = cmd;
            commandQueue.add(item);
        }
        if (isOpened()) flushCommands();
        return true;
    }

    public boolean sendCommand(byte[] firstLine, byte[] secondLine) {
        synchronized (commandQueue) {
            QueueItem.TextCommand cmd = new QueueItem.TextCommand();
            // Example: "TOTAL" and "5.00" become "TOTAL\n5.00".
            cmd.text = new String(firstLine) + "\n" + new String(secondLine);
            QueueItem item = new QueueItem();
            item.value = cmd;
            commandQueue.add(item);
        }
        if (isOpened()) flushCommands();
        return true;
    }

    /**
     * Returns true right after starting the thread, before the bitmap exists. Calls issued close
     * together race, and their bitmaps may be queued out of order.
     */
    public boolean sendGraphicCommand(final String firstLine, final String secondLine) {
        Thread t = new Thread() {
            public void run() {
                try {
                    Paint paint = new Paint();
                    paint.setTypeface(Typeface.MONOSPACE);
                    paint.setTextSize(12);
                    paint.setColor(Color.BLACK);
                    // The canvas is 128x40 and painted white. 12-pixel monospace text on baselines
                    // y=15 and y=32 gives one line per half of the bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(128, 40, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawText(firstLine, 0, 15, paint);
                    canvas.drawText(secondLine, 0, 32, paint);
                    synchronized (commandQueue) {
                        QueueItem.BitmapCommand cmd = new QueueItem.BitmapCommand();
                        cmd.bitmap = bitmap;
                        QueueItem item = new QueueItem();
                        item.value = cmd;
                        commandQueue.add(item);
                    }
                    if (isOpened()) flushCommands();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
        return true;
    }

    /**
     * Delegates to the CLEAR control command.
     */
    public boolean sendGraphicClear() {
        sendClear();
        return true;
    }
}
