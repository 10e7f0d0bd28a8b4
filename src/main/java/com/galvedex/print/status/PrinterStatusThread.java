/*
 * Polls the printer and publishes a numeric status code from a background loop. On special models
 * run() reads status directly through DeviceStatusReader. On other devices it enqueues a 4-byte
 * query through queryPrinterStatus when no print work is pending, and that query's callback
 * decodes the reply. Replies collected by UsbReadThread also arrive through statusCallback, which
 * the constructor registers on swift-or-SPI devices. Decoded codes go to setCallBack, which
 * notifies the single static callback, optionally every registered listener, and writes the value
 * to the static status and to PrintUtils, IminPrintUtils and PrinterManager.
 */
package com.galvedex.print.status;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.os.SystemClock;

import com.galvedex.print.bitmap.PrinterManager;
import com.galvedex.print.callback.BytesResultCallback;
import com.galvedex.print.usb.UsbPrinter;
import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.print.PrintUtils;
import com.galvedex.printerlib.util.BytesUtil;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.printerlib.util.Utils;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * @Description:打印机状态处理类
 */
@SuppressLint("LongLogTag")
public class PrinterStatusThread implements Runnable, StatusCallback {

    public static final String TAG = "IminPrintUtils_PrinterStatusThread";
    /**
     * Loop flag for run(); clearing it ends polling after the current pass and its sleep.
     */
    public boolean isCheckStatus = true;
    /**
     * Single listener notified on every setCallBack call, whatever its flag says.
     */
    public static PrinterStatusListener callback;
    /**
     * Registered listeners keyed by increasing long keys, so iteration follows registration order.
     * They are only notified when setCallBack gets a true flag. A non-empty map also counts as
     * pending work, which suppresses the idle polls in run().
     */
    public static volatile ConcurrentSkipListMap<Long, PrinterStatusListener> hashMap = new ConcurrentSkipListMap<>();
    public volatile static long key = 0;
    /**
     * Lets run() issue one looped query while listeners wait. It is cleared when that query is
     * issued and set again when a looped setCallBack delivers, so a new looped query is not sent
     * every second.
     */
    public static boolean isFirst = true;
    /**
     * Last published status code; -1 until something is decoded.
     */
    public static volatile int status = -1;
    /**
     * Last raw reading from DeviceStatusReader. The values -1 and 99 are treated as no usable
     * reading.
     */
    public static volatile int stauusJM = -1;
    /**
     * Single-byte reply pattern; replies matching it through BytesUtil.bytesEquals1 are counted as
     * no feedback in statusCallback.
     */
    public byte[] returnBytes = new byte[]{(byte) 0xff,};
    public static volatile long lastKey = 0;
    public static boolean isLoopGetData = true;
    /**
     * Run of consecutive replies matching returnBytes; any other reply resets it to 0.
     */
    public int anInt = 0;


    /**
     * Only swift-or-SPI devices register this instance with UsbReadThread, so only they feed raw
     * replies into statusCallback.
     */
    public PrinterStatusThread() {
        if (PrinterManager.getInstance().isSwiftOrSpi()) {
            UsbReadThread.setStatusListener(this);
        }
    }

    /**
     * Replaces rather than adds; passing null stops single-listener notification.
     */
    public static void setCallback(PrinterStatusListener callback) {
        PrinterStatusThread.callback = callback;
    }

    /**
     * Bumping key when it equals lastKey keeps a new entry from landing on the previous one.
     * Trace: first call, key 0 and lastKey 0, so key becomes 1 and the listener is stored at 1,
     * then lastKey is 1 and key is 2. The next call stores at 2. A listener added twice gets two
     * entries and is notified twice.
     */
    public static void addCallback(PrinterStatusListener listener) {
        if (key == lastKey)
            key++;
        hashMap.put(key, listener);
        lastKey = key;
        key++;
    }

    /**
     * Only when more than six listeners are waiting, posts a reset of the three external status
     * holders to -1 onto UiHandler. The static status field and the listener map are left as they
     * are.
     */
    public final void resetStatus() {
        try {
            if (hashMap != null && hashMap.size() > 6) {
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PrintUtils.setPrintStatus(-1);
                        PrinterManager.setConnectState(-1);
                        IminPrintUtils.setPrinterStatus(-1);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "查询打印机状态或者 查询打印结果指令 StatusThread getPrinterStatus " + " " + " IOException " + e.getMessage());
        }
    }

    @Override
    public void run() {
        // Prepares a Looper so Looper-based code can run on this thread. The Looper.loop() at the
        // end is reached only after the polling loop exits.
        Looper.prepare();
        while (isCheckStatus) {
            try {
                LogUtils.d(TAG, "IminPrintUtils------> PrinterStatusThread  " + UsbPrinter.getInstance().portState + "   "
                        + status + "    是否存在打印数据=》 " + (IminPrintUtils.printQueueListNor.size() == 0 && !IminPrintUtils.commitTransPrint && hashMap.size() == 0
                        && PrinterManager.printQueue.size() == 0));
                // By operator precedence this reads as (queryEnabled off and the model matches one
                // of the listed names) or (neither a special model nor swift-or-SPI). On those
                // devices the thread stops polling for good.
                if (!DeviceStatusReader.queryEnabled &&
                        (Utils.getModel().equals("D1") || Utils.getModel().equals("D1-Pro") || Utils.getModel().contains("Max") || Utils.getModel().contains("MAX")) ||
                        !PrinterManager.getInstance().isSpecialModel() && !PrinterManager.getInstance().isSwiftOrSpi()) {
                    break;
                }
                // Special models read status straight from the device, and the model id picks
                // which reader is used.
                if (PrinterManager.getInstance().isSpecialModel()) {
                    if (Utils.getModelId().contains("P4")){
                        stauusJM = DeviceStatusReader.parseStatus(DeviceStatusReader.readP4Status());
                    }else {
                        stauusJM = DeviceStatusReader.parseStatus(DeviceStatusReader.readStatus());
                    }

                    // -1 or 99 means no usable reading. The code then falls back to a byte query,
                    // but only when no print queue entries, no transaction commit and no waiting
                    // listeners exist, so the query does not interleave with print traffic.
                    if (stauusJM == -1 || stauusJM == 99) {
                        if (IminPrintUtils.printQueueListNor.size() == 0 && !IminPrintUtils.commitTransPrint && hashMap.size() == 0
                                && PrinterManager.printQueue.size() == 0) {
                            queryPrinterStatus(true);
                        }
                    } else {
                        status = stauusJM;
                    }
                    // The flag is false, so only the single callback hears this. After an unusable
                    // reading the previous status is republished, and the query's answer follows
                    // later through its own callback.
                    setCallBack(false, status);
                } else {
                    // Idle polls are skipped while a transaction read is in progress. They pass
                    // isLoop false, so waiting listeners are not notified by them.
                    if (!IminPrintUtils.exitTransPrintGetByte) {
                        if (IminPrintUtils.printQueueListNor.size() == 0 && !IminPrintUtils.commitTransPrint && hashMap.size() == 0 &&
                                PrinterManager.printQueue.size() == 0) {
                            queryPrinterStatus(false);
                        }
                    }
                }

                // Waiting listeners get one looped query; isFirst stays false until its reply
                // reaches setCallBack.
                if (hashMap != null && hashMap.size() > 0 && isFirst) {
                    isFirst = false;
                    queryPrinterStatus(true);
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "IminPrintUtils------> PrinterStatusThread e " + e.getMessage());
            }
            // Uses the same condition as the exit check: a 2 s pause between passes when it holds,
            // 1 s otherwise.
            if (!DeviceStatusReader.queryEnabled &&
                    (Utils.getModel().equals("D1") || Utils.getModel().equals("D1-Pro") || Utils.getModel().contains("Max") || Utils.getModel().contains("MAX")) ||
                    !PrinterManager.getInstance().isSpecialModel() && !PrinterManager.getInstance().isSwiftOrSpi()) {
                SystemClock.sleep(2000);
            } else {
                SystemClock.sleep(1000);
            }
        }
        Looper.loop();
    }

    @Override
    public void statusCallback(boolean isSuccess, byte[] b, byte[] readBuffer) {
        try {
            LogUtils.d(TAG, "StatusThread 查询打印机状态或者 查询打印结果指令 getPrinterStatus --> \n接收到的指令==》 " + Arrays.toString(b));
            if (isSuccess) {
                if (b != null && b.length > 0) {
                    int num = b.length;
                    // Only a reply that is not the no-feedback pattern breaks the count, so anInt
                    // counts consecutive matches.
                    if (!BytesUtil.bytesEquals1(b, returnBytes)) {
                        anInt = 0;
                    }
                    int index = BytesUtil.bytesToIndex(b, (byte) 0x72);
                    // index + 1 must lie inside the reply; a reply ending in 0x72 takes the
                    // branch below.
                    if (index != -1 && b.length >= 2 && b.length > index + 1) {
                        // Worked example: reply {0x10, 0x72, 0x34} finds 0x72 at index 1, b[2] is
                        // 0x34, so status becomes 5. The raw following byte is also stored through
                        // setPrintState.
                        if (b[index + 1] == 0x30) {
                            status = 0;
                        } else if (b[index + 1] == 0x34) {
                            status = 5;
                        } else {
                            status = 7;
                        }
                        PrinterManager.setPrintState(b[index + 1]);
                    } else {
                        if (BytesUtil.bytesEquals1(b, returnBytes)) {
                            LogUtils.d(TAG, " StatusThread getPrinterStatus values = " + b[0] + " anInt:次数" + anInt);

                            // The 51st consecutive match pushes anInt past 50. That publishes -1
                            // and restarts the SPI printer initialisation, and the count starts
                            // again from 0.
                            anInt = anInt + 1;
                            if (anInt > 50) {
                                setCallBack(false, -1);
                                anInt = 0;
                                status = -1;
                                PrinterManager.setPrintState(-1);
                                //无反馈超过50次，重新初始化打印机
                                PrinterManager.getInstance().initSpiPrinter();
                            }
                        } else {
                            // SPI devices translate the last reply byte through mapStatusCode; for
                            // example a last byte of 18 gives 0. Other devices classify the last
                            // byte only when neither 0x12 nor 0x31 occurs anywhere in the reply,
                            // otherwise they classify 0.
                            if (PrinterManager.getInstance().isSpiDevice()) {
                                status = mapStatusCode(b[num - 1]);
                            } else {
                                int index12 = BytesUtil.bytesToIndex(b, (byte) 0x12);
                                int index31 = BytesUtil.bytesToIndex(b, (byte) 0x31);
                                byte value = 0;
                                if (index12 == -1 && index31 == -1) {
                                    value = b[num - 1];
                                }
                                status = PrinterManager.getInstance().classifyByte(value);
                            }
                        }
                    }
                    // These two holders receive the code before 104 is normalised, so they can
                    // hold 104 while setCallBack below publishes 0.
                    PrintUtils.setPrintStatus(status);
                    IminPrintUtils.setPrinterStatus(status);
                    LogUtils.d(TAG, "监听器是否是null statusstatusstatusstatus==> " + " " + status + "    " + (callback == null ? false : true));
                    if (status == 104) {
                        status = 0;
                    }
                }
            }
            // Runs even for a failed or empty reply, republishing the previous status. The flag is
            // false, so only the single callback is notified here.
            setCallBack(false, status);
            LogUtils.d(TAG, " StatusThread getPrinterStatus values = " + b[0] + " printerStatus:" + status);
        } catch (Exception e) {
            LogUtils.d(TAG, "onDataReceived " + e.getMessage());
        }
    }

    /**
     * On special models, refreshes the static status from a direct device read without filtering
     * -1 or 99, unlike run(). Other devices get the cached value, and no listener is notified
     * either way.
     */
    public static int getPrinterStatus() {
        LogUtils.d(TAG, "api 调用 打印机状态  getPrinterStatus fd = " + status);
        if (PrinterManager.getInstance().isSpecialModel()) {
            if (Utils.getModelId().contains("P4")){
                status = DeviceStatusReader.parseStatus(DeviceStatusReader.readP4Status());
            }else {
                status = DeviceStatusReader.parseStatus(DeviceStatusReader.readStatus());
            }
        }
        return status;
    }

    public static void setPrinterStatus(int status) {
        // Locks on the class object, while the other writers in this file assign the volatile
        // field directly.
        synchronized (PrinterStatusThread.class) {
            PrinterStatusThread.status = status;
        }
    }

    /**
     * Enqueues a zero-filled 4-byte command, terminated by getEndBytes, as a flagged task. The
     * reply is decoded in the callback like statusCallback, minus the no-feedback count and
     * setPrintState; isLoop decides whether listeners hear the result.
     */
    public final void queryPrinterStatus(boolean isLoop) {
        PrinterManager.getInstance().enqueueFlaggedTask(new byte[4],
                PrinterManager.getInstance().getEndBytes(), true,
                new BytesResultCallback() {
                    @Override
                    public void printResult(boolean isSuccess, byte[] returnData1) {
                        LogUtils.d(TAG, "返回值 0 " + isSuccess + "    " + Arrays.toString(returnData1));
                        // A null or empty reply leaves status unchanged but still publishes it
                        // below.
                        if (returnData1 != null && returnData1.length > 0) {
                            int index = BytesUtil.bytesToIndex(returnData1, (byte) 0x72);
                            if (index != -1 && returnData1.length >= 2 && returnData1.length > index + 1) {
                                if (returnData1[index + 1] == 0x30) {
                                    status = 0;
                                } else if (returnData1[index + 1] == 0x34) {
                                    status = 5;
                                } else {
                                    status = 7;
                                }
                            } else {
                                if (PrinterManager.getInstance().isSpiDevice()) {
                                    status = mapStatusCode(returnData1[returnData1.length - 1]);
                                } else {
                                    int index12 = BytesUtil.bytesToIndex(returnData1, (byte) 0x12);
                                    int index31 = BytesUtil.bytesToIndex(returnData1, (byte) 0x31);
                                    byte value = 0;
                                    if (index12 == -1 && index31 == -1) {
                                        value = returnData1[returnData1.length - 1];
                                    }
                                    status = PrinterManager.getInstance().classifyByte(value);
                                    // On special models a valid direct reading overrides the
                                    // byte-derived code only when they differ and the reading is
                                    // non-zero. Example: bytes give 5 and the reader gives 7, so
                                    // status becomes 7; if the reader gives 0, 5 stays. An invalid
                                    // reading is replaced by the byte-derived code.
                                    if (PrinterManager.getInstance().isSpecialModel()) {
                                        if (Utils.getModelId().contains("P4")){
                                            stauusJM = DeviceStatusReader.parseStatus(DeviceStatusReader.readP4Status());
                                        }else {
                                            stauusJM = DeviceStatusReader.parseStatus(DeviceStatusReader.readStatus());
                                        }

                                        if (stauusJM == -1 || stauusJM == 99) {
                                            stauusJM = status;
                                        } else {
                                            if (status != stauusJM) {
                                                if (stauusJM != 0) {
                                                    status = stauusJM;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        LogUtils.d(TAG, "返回值 " + isSuccess + "    " + Arrays.toString(returnData1) + "    " + status);
                        setCallBack(isLoop, status);
                    }
                });
    }

    /**
     * The single callback always hears value, and listeners hear it only when callBackOrListener
     * is true. A true flag also re-arms isFirst for the next looped query. An exception from any
     * listener ends the whole step, so later listeners and the status writes below are skipped.
     */
    public final void setCallBack(boolean callBackOrListener, int value) {
        try {
            if (callback != null) {
                callback.printerStatus(value);
            }
            LogUtils.d(TAG, "setCallBack==> " + value);
            if (callBackOrListener) {
                isFirst = true;
                if (hashMap != null && hashMap.size() > 0) {
                    Set<Long> longs = hashMap.keySet();

                    if (longs != null && longs.size() > 0) {
                        // Iterates the live key set of the concurrent map, so listeners added or
                        // removed meanwhile do not break the loop.
                        for (Long keyHash : longs) {
                            PrinterStatusListener listener = hashMap.get(keyHash);
                            if (listener != null) {
                                listener.printerStatus(value);
                            }
                        }
                    }
                }
            }

            // Writes the same value to all four status stores so they agree after each call.
            setPrinterStatus(value);
            IminPrintUtils.setPrinterStatus(value);
            PrintUtils.setPrintStatus(value);
            PrinterManager.setConnectState(value);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Matches by identity and removes only the lowest-keyed entry, so a listener added twice must
     * be removed twice. A null argument or an empty map is a no-op.
     */
    public static void removeCallback(PrinterStatusListener listener) {
        try {
            if (hashMap != null && hashMap.size() > 0) {
                if (listener != null) {
                    Set<Long> longs = hashMap.keySet();
                    if (longs != null && longs.size() > 0) {
                        for (Long keyHash : longs) {
                            PrinterStatusListener listener2 = hashMap.get(keyHash);
                            if (listener2 != null) {
                                if (listener2 == listener) {
                                    if (listener2.equals(listener)) {
                                        hashMap.remove(keyHash);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Translates an SPI status byte into the library's codes: 0 gives -1, 22 and 50 give 99, 18
     * gives 0, 26 gives 5, and 1, 3, 7, 8 and any unlisted value pass through. Callers pass a
     * signed byte, so 0xff arrives as -1 and comes back as -1.
     */
    public static int mapStatusCode(int originalCode) {
        LogUtils.d(TAG, "返回值 0 1 " + originalCode);
        switch (originalCode) {
            case 0:
                return -1;
            case 1:
                return 1;
            case 3:
                return 3;
            case 22:
            case 50:
                return 99;
            case 18:
                return 0;
            case 7:
                return 7;
            case 8:
                return 8;
            case 26:
                return 5;
            default:
                return originalCode;
        }
    }
}
