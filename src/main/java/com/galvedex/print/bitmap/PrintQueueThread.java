/*
 * Runs a polling worker that takes tasks from PrinterManager.printQueue and sends each task's
 * bytes over the current connection type (USB, Bluetooth or SPI). The static idle flag gates the
 * loop: run looks at the queue head only while idle is true, and processTask sets it back to true
 * once a task is removed or fails. A non-direct task with a resend flag goes to
 * PrinterManager.spiQueue, and idle stays false, so no further task starts until idle is set true
 * again. Results are reported through the task's BytesResultCallback where one is set.
 */
package com.galvedex.print.bitmap;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.os.SystemClock;

import com.galvedex.print.task.PrintTask;
import com.galvedex.print.callback.BytesResultCallback;
import com.galvedex.print.usb.UsbPrinter;
import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.print.PrintUtils;
import com.galvedex.printerlib.util.LogUtils;

@SuppressLint("LongLogTag")
public class PrintQueueThread implements Runnable {

    public static final String TAG = "IminPrintUtils_PrintThread";
    /**
     * Checked once per loop pass; setting it false ends the while loop in run, and Looper.loop is
     * entered only after that.
     */
    public boolean running = true;
    // true while no task is being processed
    public static volatile boolean idle = true;
    public static volatile int retryLimit = 10;

    public byte[] lock = new byte[1];

    public PrintQueueThread() {
        LogUtils.d(TAG, "线程初始化 =====");
    }

    @Override
    public void run() {
        Looper.prepare();
        while (running) {
            try {
                // While not idle, a pass only sleeps, so after a hand-off to spiQueue the queue
                // stays blocked.
                if (idle) {
                    if (PrinterManager.printQueue == null || PrinterManager.printQueue.size() <= 0) {
                        idle = true;
                        SystemClock.sleep(10);
                    } else {
                        idle = false;
                        // peek leaves the task at the head; it is removed only after the write, so
                        // the exception path can still find it there.
                        PrintTask task = PrinterManager.printQueue.peek();
                        if (task != null) {
                            processTask(task);
                        } else {
                            idle = true;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, " print exception ...." + e.getMessage());
            }
            // Pause on every pass, on top of the 10 ms wait when the queue is empty, keeps the
            // poll from spinning.
            SystemClock.sleep(5);
        }
        Looper.loop();
    }

    public final void processTask(PrintTask task) {
        BytesResultCallback callback = task.getCallback();
        LogUtils.e(TAG, "printbyteUSB   ," + "===》" + task.getDescription());
        try {
            // A direct task is written once and then removed whatever the result; it is never
            // handed to spiQueue.
            if (task.isDirectPrint()) {
                int ret;
                if (IminPrintUtils.PrintConnectType.USB.getValue() == PrinterManager.connectType) {
                    ret = UsbPrinter.getInstance().write(task.getData(), task.getData().length);
                    if (callback != null) {
                        // write returns a count: any positive value, such as 1, reports success,
                        // while 0 or a negative value reports failure.
                        callback.printResult(ret > 0, null);
                    }
                    LogUtils.e(TAG, "  ,USB写入结果==》 " + ret);
                } else if (IminPrintUtils.PrintConnectType.BLUETOOTH.getValue() == PrinterManager.connectType) {
                    if (PrinterManager.getBluetoothPrinter() != null) {
                        PrinterManager.getBluetoothPrinter().writeAndLog(task.getData());
                    }
                } else if (IminPrintUtils.PrintConnectType.SPI.getValue() == PrinterManager.connectType) {
                    PrintUtils.getInstance().printSPISelfByte(task.getData());
                    if (callback != null) {
                        callback.printResult(true, null);
                    }
                }
                // Removes this exact task object, not just whatever is at the head.
                PrinterManager.printQueue.remove(task);
                idle = true;
            } else {
                boolean success;
                if (IminPrintUtils.PrintConnectType.USB.getValue() == PrinterManager.connectType) {
                    int ret = UsbPrinter.getInstance().write(task.getData(), task.getData().length);
                    LogUtils.i(TAG, "usb传入的参数===》:" + "    ret==>" + ret);
                    success = ret > 0;
                    if (success) {
                        if (task.getResendFlag() != null) {
                            // hand the task over to the follow-up queue; idle stays false
                            PrinterManager.spiQueue.offer(task);
                            PrinterManager.printQueue.remove();
                        } else {
                            PrinterManager.printQueue.remove();
                            idle = true;
                        }
                    } else {
                        // A failed USB write reports false and drops the task without retrying.
                        if (task.getCallback() != null) {
                            task.getCallback().printResult(false, null);
                        }
                        PrinterManager.printQueue.remove();
                        idle = true;
                    }
                } else if (IminPrintUtils.PrintConnectType.SPI.getValue() == PrinterManager.connectType) {
                    PrintUtils.getInstance().printSPISelfByte(task.getData());
                    if (task.getResendFlag() != null) {
                        // hand the task over to the follow-up queue; idle stays false
                        PrinterManager.spiQueue.offer(task);
                        PrinterManager.printQueue.remove();
                    } else {
                        PrinterManager.printQueue.remove();
                        idle = true;
                    }

                } else {
                    // Unknown connect type: the task is dropped without calling the callback.
                    PrinterManager.printQueue.remove(task);
                    idle = true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "printbyteUSB   ," + "===》" + e.getMessage());
            // remove returns false if the task is no longer queued, so false is reported only when
            // this catch took the task off.
            boolean removed = PrinterManager.printQueue.remove(task);
            idle = true;
            if (removed && callback != null) {
                callback.printResult(false, null);
            }
        }
    }

}
