/*
 * Background reader that pulls reply bytes from the USB printer, or from SerialPort2 on SPI
 * devices, and accumulates them in one buffer across passes. While PrinterManager.spiQueue holds a
 * task, the buffer is handed to the head task's callback once the reply is judged complete for
 * that task's expected size, or when a retry countdown runs out. The task is then removed and
 * PrintQueueThread.idle is set. Completed replies of some sizes, and unsolicited bytes ending in a
 * listed value, are also forwarded to the static StatusCallback, which PrinterStatusThread
 * registers. A separate countdown forces isPrinting back to true when queued print jobs sit idle.
 */
package com.galvedex.print.status;

import android.os.Looper;
import android.os.SystemClock;

import com.galvedex.print.bitmap.PrintQueueThread;
import com.galvedex.print.bitmap.PrinterManager;
import com.galvedex.print.serial.SerialPort2;
import com.galvedex.print.task.PrintTask;
import com.galvedex.print.usb.UsbPrinter;
import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.util.BytesUtil;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.printerlib.util.Utils;

import java.util.Arrays;


/**
 * @Description:读取返回线程
 */
public class UsbReadThread implements Runnable {
    public static final String TAG = "IminPrintUtils_USBReadThread";

    /**
     * Retry budget, in passes, for an awaited reply; anInt is restored to it after every
     * completion.
     */
    public static int count = 50;
    /**
     * Countdown of consecutive stalled passes; below 0 it forces isPrinting to true and restarts
     * at 8.
     */
    public static volatile int resetPrint = 8;

    public boolean isCheckStatus = true;
    public boolean isPrinting = true;
    /**
     * Size of the fresh chunk array passed to each read.
     */
    public int len = 128;
    /**
     * Passes left before the head task is answered with whatever has arrived. Starting from 50,
     * the 49th consecutive incomplete pass brings it to 1 and triggers delivery.
     */
    public int anInt = count;
    public byte[] selectStatus = new byte[]{0x10, 0X12};
    /**
     * Counts passes with no task queued; every fifth such pass checks the buffer tail for an
     * unsolicited status.
     */
    public int AnInt = 5;
    public static StatusCallback statusCallback;

    public static void setStatusListener(StatusCallback callback) {
        statusCallback = callback;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Accumulates bytes across passes until a task consumes them or a reset clears it.
        byte[] bufferJM = new byte[0];
        byte[] readBufferJM;
        while (isCheckStatus) {
            try {
                SystemClock.sleep(50);
                /*
                    兼做防卡死处理
                 */
                if (PrinterManager.spiQueue.size() == 0) {

                    LogUtils.e(TAG, "  ,printQueueList.size()==》 " + PrinterManager.printQueue.size() + "  ,isPrinting=>  " + isPrinting + " ,resetPrint=>" + resetPrint);
                    if (PrinterManager.printQueue.size() > 0 && !isPrinting && !IminPrintUtils.exitTransPrintGetByte ) {
                        resetPrint--;
                        SystemClock.sleep(500);
                        if (resetPrint < 0) {
                            isPrinting = true;
                            resetPrint = 8;
                        }
                    } else {
                        resetPrint = 8;
                    }
                }

                readBufferJM = new byte[len];
                //D1
                if (!DeviceStatusReader.queryEnabled &&
                        (Utils.getModel().equals("D1") || Utils.getModel().equals("D1-Pro") || Utils.getModel().equals("D1 Pro") || Utils.getModel().contains("Max") || Utils.getModel().contains("MAX")) ||
                        !PrinterManager.getInstance().isSpecialModel() && !PrinterManager.getInstance().isSwiftOrSpi()) {
                    LogUtils.d(TAG, "传入的参数===》1:  hhhhhhh888888 ,write 事务打印==>  " + Arrays.toString(bufferJM) + "     " + PrinterManager.spiQueue.size());
                    if (PrinterManager.spiQueue.size() > 0) {
                        int status = UsbPrinter.getInstance().read(readBufferJM);
                        if (bufferJM.length == 0) {
                            // A negative read leaves a one-byte zero buffer, and a zero-length
                            // read leaves it empty. Later positive reads are appended.
                            bufferJM = Arrays.copyOf(readBufferJM, status < 0 ? 1 : status);
                        } else {
                            if (status > 0) {
                                byte[] tmpBuffer = Arrays.copyOf(readBufferJM, status);
                                bufferJM = BytesUtil.byteNotNull(bufferJM);
                                bufferJM = BytesUtil.byteMerger(bufferJM, tmpBuffer);
                            }
                        }

                        // A failed read publishes -1 directly, without going through
                        // PrinterStatusThread.setCallBack.
                        if (status < 0) {
                            PrinterStatusThread.status = -1;
                            IminPrintUtils.setPrinterStatus(-1);
                        }
                        PrintTask task1 = PrinterManager.spiQueue.peek();
                        if (task1 != null) {
                            // The head task is answered as a success whatever arrived, then
                            // removed; a null head is simply dropped.
                            task1.getCallback().printResult(true, bufferJM);
                            PrinterManager.spiQueue.remove();
                            if (statusCallback != null) {
                                statusCallback.statusCallback(true, bufferJM, null);
                            }

                            readBufferJM = new byte[len];
                            bufferJM = new byte[0];
                            anInt = count;
                            PrintQueueThread.idle = true;
                        } else {
                            PrinterManager.spiQueue.remove();
                        }
                        SystemClock.sleep(50);
                        continue;
                    } else {
                        // With nothing awaited, the thread waits 1 s and discards any bytes
                        // collected so far.
                        SystemClock.sleep(1000);
                        bufferJM = new byte[0];
                        continue;
                    }
                } else {
                    int status;
                    // Non-SPI devices read from the USB printer, and SPI devices from SerialPort2.
                    if (!PrinterManager.getInstance().isSpiDevice()) {
                        status = UsbPrinter.getInstance().read(readBufferJM);
                    } else {
                        status = SerialPort2.getInstance().read(readBufferJM);
                    }
                    if (bufferJM.length == 0) {
                        bufferJM = Arrays.copyOf(readBufferJM, status < 0 ? 1 : status);
                    } else {
                        if (status > 0) {
                            byte[] tmpBuffer = Arrays.copyOf(readBufferJM, status);
                            bufferJM = BytesUtil.byteNotNull(bufferJM);
                            bufferJM = BytesUtil.byteMerger(bufferJM, tmpBuffer);
                        }
                    }
                    LogUtils.d(TAG, "传入的参数===》1:  hhhhhhh888888 ,write 事务打印==>  " + Arrays.toString(bufferJM) + "     " + anInt + "   " + PrinterManager.spiQueue.size());
                    if (PrinterManager.spiQueue != null && PrinterManager.spiQueue.size() > 0) {
                        // An awaited reply restarts the unsolicited-check countdown, so
                        // unsolicited bytes are only inspected after five consecutive passes with
                        // no task.
                        AnInt = 5;
                        PrintTask task = PrinterManager.spiQueue.peek();
                        if (task != null) {
                            bufferJM = BytesUtil.byteNotNull(bufferJM);
                            LogUtils.d(TAG, "printReadList.size() hhhhhhh888888---== " + PrinterManager.spiQueue.size() + "  ，portBean.getReadBuffer().length==>" + task.getReadBuffer().length + " ，USB返回的数据  " + Arrays.toString(bufferJM) + "   ,readBufferJM.length==>  " + bufferJM.length + "   ,readCallbackJM==>  " + anInt);
                            // Tasks expecting 3 bytes complete as soon as 0x72 appears anywhere in
                            // the buffer. On timeout they get a false result, and statusCallback
                            // is not called.
                            if (task.getReadBuffer().length == 3) {
                                int index = BytesUtil.bytesToIndex(bufferJM, (byte) 0x72);
                                if (index != -1) {
                                    task.getCallback().printResult(true, bufferJM);
                                    PrinterManager.spiQueue.remove();
                                    if (statusCallback != null) {
                                        statusCallback.statusCallback(true, bufferJM, null);
                                    }

                                    readBufferJM = new byte[len];
                                    bufferJM = new byte[0];
                                    anInt = count;
                                    PrintQueueThread.idle = true;
                                } else {
                                    anInt--;

                                    if (anInt <= 1) {
                                        task.getCallback().printResult(false, bufferJM);
                                        PrinterManager.spiQueue.remove();

                                        readBufferJM = new byte[len];
                                        bufferJM = new byte[0];
                                        anInt = count;
                                        PrintQueueThread.idle = true;
                                    }
                                }
                            } else if (task.getReadBuffer().length == 4) {
                                ///4个字节的读取
                                if (PrinterManager.getInstance().getModelName().contains("Swift")) {
                                    task.getCallback().printResult(true, bufferJM);
                                    PrinterManager.spiQueue.remove();
                                    if (statusCallback != null) {
                                        statusCallback.statusCallback(true, bufferJM, null);
                                    }

                                    readBufferJM = new byte[len];
                                    bufferJM = new byte[0];
                                    anInt = count;
                                    PrintQueueThread.idle = true;
                                } else {
                                    // Elsewhere, an empty buffer or a leading zero byte counts as
                                    // no reply yet. On timeout the buffer is still delivered as a
                                    // success and forwarded. On SPI devices, a -1 from this pass's
                                    // read also publishes status -1.
                                    if (bufferJM.length == 0 || bufferJM[0] == 0) {
                                        anInt--;

                                        if (anInt <= 1) {
                                            task.getCallback().printResult(true, bufferJM);
                                            PrinterManager.spiQueue.remove();
                                            if (statusCallback != null) {
                                                statusCallback.statusCallback(true, bufferJM, null);
                                            }

                                            readBufferJM = new byte[len];
                                            bufferJM = new byte[0];
                                            anInt = count;
                                            PrintQueueThread.idle = true;
                                            if (PrinterManager.getInstance().isSpiDevice()) {
                                                if (status == -1) {
                                                    PrinterStatusThread.status = -1;
                                                    IminPrintUtils.setPrinterStatus(-1);
                                                }
                                            }
                                        }
                                    } else {
                                        task.getCallback().printResult(true, bufferJM);
                                        PrinterManager.spiQueue.remove();
                                        if (statusCallback != null) {
                                            statusCallback.statusCallback(true, bufferJM, null);
                                        }

                                        readBufferJM = new byte[len];
                                        bufferJM = new byte[0];
                                        anInt = count;
                                        PrintQueueThread.idle = true;
                                    }
                                }
                            } else if (task.getReadBuffer().length == 19) {
                                // Tasks expecting 19 bytes complete once at least 12 have
                                // accumulated, or at timeout with whatever is there. This size is
                                // never forwarded to statusCallback.
                                if (bufferJM.length < 12) {
                                    anInt--;

                                    if (anInt <= 1) {
                                        task.getCallback().printResult(true, bufferJM);
                                        PrinterManager.spiQueue.remove();

                                        readBufferJM = new byte[len];
                                        bufferJM = new byte[0];
                                        anInt = count;
                                        PrintQueueThread.idle = true;
                                    }
                                } else {
                                    task.getCallback().printResult(true, bufferJM);
                                    PrinterManager.spiQueue.remove();

                                    readBufferJM = new byte[len];
                                    bufferJM = new byte[0];
                                    anInt = count;
                                    PrintQueueThread.idle = true;
                                }
                            } else if (task.getReadBuffer().length == 5) {
                                // Tasks expecting 5 bytes complete once at least 2 have
                                // accumulated. Tasks with any other expected size are neither
                                // answered nor removed here, so their bytes keep accumulating.
                                if (bufferJM.length < 2) {
                                    anInt--;

                                    if (anInt <= 1) {
                                        task.getCallback().printResult(true, bufferJM);
                                        PrinterManager.spiQueue.remove();

                                        readBufferJM = new byte[len];
                                        bufferJM = new byte[0];
                                        anInt = count;
                                        PrintQueueThread.idle = true;
                                    }
                                } else {
                                    task.getCallback().printResult(true, bufferJM);
                                    PrinterManager.spiQueue.remove();

                                    readBufferJM = new byte[len];
                                    bufferJM = new byte[0];
                                    anInt = count;
                                    PrintQueueThread.idle = true;
                                }
                            }
                        } else {
                            PrinterManager.spiQueue.remove();
                        }
                    } else {

                        // AnInt reaches 0 only on the fifth consecutive pass with no task, and it
                        // is then restored to 5.
                        AnInt--;
                        if (AnInt == 0) {
                            AnInt = 5;
                            if (statusCallback != null) {
                                bufferJM = BytesUtil.byteNotNull(bufferJM);
                                LogUtils.d(TAG, "传入的参数===》1: 读取==>  " + bufferJM[bufferJM.length - 1]);
                                // The buffer is forwarded only when its last byte is one of the
                                // listed values. It is cleared unless it contains 0x72. Example:
                                // {0x10, 0x12} ends in 0x12, so it is forwarded and, lacking 0x72,
                                // cleared.
                                if (bufferJM[bufferJM.length - 1] == 0x16 || bufferJM[bufferJM.length - 1] == 0x1a
                                        || bufferJM[bufferJM.length - 1] == 0x12 || bufferJM[bufferJM.length - 1] == 0x31
                                        || bufferJM[bufferJM.length - 1] == 0x32 || bufferJM[bufferJM.length - 1] == 0x34
                                        || bufferJM[bufferJM.length - 1] == 0x30 || bufferJM[bufferJM.length - 1] == 0x52
                                        || bufferJM[bufferJM.length - 1] == 0x20 || bufferJM[bufferJM.length - 1] == 0x40
                                        || bufferJM[bufferJM.length - 1] == 0x56 || bufferJM[bufferJM.length - 1] == 0x08
                                        || bufferJM[bufferJM.length - 1] == 0x28) {
                                    statusCallback.statusCallback(true, bufferJM, null);
                                    if (BytesUtil.bytesToIndex(bufferJM, (byte) 0x72) == -1) {
                                        bufferJM = new byte[0];
                                    }
                                }
                            }
                        }

                    }

                    // Polls fast (10 ms) while jobs are queued and slow (100 ms) when idle. When
                    // idle with no reply awaited, fragments under 2 bytes are dropped.
                    int times = 0;
                    if (PrinterManager.printQueue.size() > 0) {
                        times = 10;
                    } else {
                        times = 100;
                        if (bufferJM.length < 2 && PrinterManager.spiQueue.size() == 0) {
                            bufferJM = new byte[0];
                        }
                    }
                    SystemClock.sleep(times);
                }
            } catch (Exception e) {
                LogUtils.d(TAG, "传入的参数===》:,e.getMessage()==>  " + e.getMessage());
            }

            // Extra pause per pass: 10 ms for SPI devices or a model named exactly as tested, 50
            // ms otherwise. Example: an idle non-SPI pass takes about 50 + 100 + 50 = 200 ms of
            // sleep, and an SPI pass with jobs queued about 50 + 10 + 10 = 70 ms.
            if (PrinterManager.getInstance().isSpiDevice() || PrinterManager.getInstance().getModelName().equals("Swift")) {
                SystemClock.sleep(10);
            } else {
                SystemClock.sleep(50);
            }
        }

        // Reached only after isCheckStatus is cleared and the loop ends.
        Looper.loop();
    }
}
