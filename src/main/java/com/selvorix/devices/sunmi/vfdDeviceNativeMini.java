/*
 * Drives a two-row customer display through the printer service binder. Each command is wrapped in
 * a QueueItem and appended to commandQueue under its lock, and flushCommands replays the queue in
 * order once printerCallback has stored the connected SunmiPrinterService. open starts and binds
 * the service and queues an init, so anything queued before the connection arrives is held rather
 * than lost. Text arrives as raw bytes joined by a newline, while graphic text is drawn on a
 * worker thread into a 128x40 bitmap and queued the same way. After onDisconnected clears the
 * service, new commands stay queued until a reconnect flushes them.
 */
package com.selvorix.devices.sunmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.RemoteException;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.ArrayList;

public class vfdDeviceNativeMini {
    public SunmiPrinterService printerService;
    /**
     * Set only by printerCallback. Each queue method flushes immediately only while this is true.
     */
    public boolean opened = false;
    /**
     * Also serves as the lock for all queue access. It is drained in insertion order and cleared
     * only when a service is present.
     */
    public ArrayList<QueueItem> commandQueue = new ArrayList<QueueItem>();

    public vfdDeviceNativeMini() {
    }

    // Pending LCD operation, sent once the printer service is connected
    public static class QueueItem {
        /**
         * Holds one of the three nested command types. flushCommands dispatches on its runtime
         * type and skips anything else.
         */
        public Object value;

        public static class ControlCommand {
            public int code;

            /**
             * These codes are passed as they are to sendLCDCommand.
             */
            public static final int CODE_INIT = 1;
            public static final int CODE_WAKE = 2;
            public static final int CODE_CLEAR = 4;
        }

        public static class TextCommand {
            public String text;
        }

        public static class BitmapCommand {
            public Bitmap bitmap;
        }
    }

    public InnerPrinterCallback printerCallback = new InnerPrinterCallback() {
        @Override
        public void onConnected(SunmiPrinterService service) {
            printerService = service;
            opened = true;
            flushCommands();
        }

        @Override
        public void onDisconnected() {
            // With the reference cleared, flushCommands sends nothing, so commands build up in the
            // queue until onConnected runs again.
            printerService = null;
            opened = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Binding is asynchronous, so the init is only queued here and is sent later from onConnected.
     * Returns true whether or not the service ever connects.
     */
    public boolean open() {
        bindPrinterService();
        queueInit();
        return true;
    }

    public boolean close() {
        isOpened();
        return true;
    }

    /**
     * Starts the service, then binds with BIND_AUTO_CREATE, and the result arrives on
     * printerCallback. The context held by psCommon.INSTANCE must already be set.
     */
    public final void bindPrinterService() {
        Context ctx;
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        ctx = psCommon.INSTANCE.getContext();
        ctx.startService(intent);
        ctx.bindService(intent, printerCallback, Context.BIND_AUTO_CREATE);
    }

    /**
     * Items go out in queue order, and a RemoteException on one item is swallowed so the loop
     * moves on to the next. Holding the lock for the whole pass keeps other threads from adding
     * items mid-iteration, which would make the for-each throw ConcurrentModificationException.
     */
    public final void flushCommands() {
        synchronized (commandQueue) {
            if (printerService != null) {
                for (QueueItem item : commandQueue) {
                    if (item.value instanceof QueueItem.ControlCommand) {
                        try {
                            printerService.sendLCDCommand(((QueueItem.ControlCommand) item.value).code);
                        } catch (RemoteException ignored) {
                        }
                    }
                    if (item.value instanceof QueueItem.TextCommand) {
                        try {
                            printerService.sendLCDString(((QueueItem.TextCommand) item.value).text, null);
                        } catch (RemoteException ignored) {
                        }
                    }
                    if (item.value instanceof QueueItem.BitmapCommand) {
                        try {
                            printerService.sendLCDBitmap(((QueueItem.BitmapCommand) item.value).bitmap, null);
                        } catch (RemoteException ignored) {
                        }
                    }
                }
                // The queue is cleared only after the full pass, so items that failed with
                // RemoteException are dropped, not retried.
                commandQueue.clear();
            }
        }
    }

    /**
     * Shared pattern: build the item under the lock, release it, then flush if connected. The
     * isOpened check runs outside the lock, and flushCommands re-checks printerService inside it.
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
     * Polls every 100 ms for at most 20 rounds, so the calling thread blocks about two seconds at
     * most before false is returned. Returns true at once if already connected.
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
     * Every path returns 18, so the column count is 18 for any language kind.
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
     * The bytes are decoded with the platform default charset and queued as a text item for
     * sendLCDString.
     */
    public boolean sendCommand(byte[] command) {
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
            // Example: "TOTAL" and "5.00" become "TOTAL\n5.00", one string shown on two rows.
            cmd.text = new String(firstLine) + "\n" + new String(secondLine);
            QueueItem item = new QueueItem();
            item.value = cmd;
            commandQueue.add(item);
        }
        if (isOpened()) flushCommands();
        return true;
    }

    /**
     * Returns true as soon as the thread starts, before the bitmap is queued. Calls made in quick
     * succession therefore race, and their bitmaps can enter the queue in a different order.
     */
    public boolean sendGraphicCommand(final String firstLine, final String secondLine) {
        Thread t = new Thread() {
            public void run() {
                try {
                    Paint paint = new Paint();
                    paint.setTypeface(Typeface.MONOSPACE);
                    paint.setTextSize(12);
                    paint.setColor(Color.BLACK);
                    // The canvas is 128x40 and painted white. Baselines at y=15 and y=32 with
                    // 12-pixel monospace text put the two lines in the upper and lower halves.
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
     * Reuses the control clear path, so graphic and text modes clear the display the same way.
     */
    public boolean sendGraphicClear() {
        sendClear();
        return true;
    }
}
