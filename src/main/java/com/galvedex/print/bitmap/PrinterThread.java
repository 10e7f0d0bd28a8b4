/*
 * Runs print work on its own thread, switching each pass between a normal queue and a transaction
 * mode chosen by IminPrintUtils.commitTransPrint. In normal mode pollQueue peeks the head of
 * IminPrintUtils.printQueueListNor and hands it to processCommand. processCommand switches on the
 * chunk's command code to rasterize bitmaps, barcodes and text columns, or pass raw payloads, and
 * send them through PrinterManager, or only to change a PrinterManager setting. In transaction
 * mode printTransBuffer drops map entries whose id is not listed, then printTrans2 merges the
 * first transaction's chunk bytes, sends them, checks the reply or printer status, and either
 * calls onPrintSuccess to move on or waits 2 s and retries. State is shared through static
 * IminPrintUtils collections, and results reach the head of callbackList through dispatchCallback
 * on the UI handler.
 */
package com.galvedex.print.bitmap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import com.galvedex.print.barcode.BitmapEncoder;
import com.galvedex.print.callback.BytesResultCallback;
import com.galvedex.print.command.PrintChunk;
import com.galvedex.print.raster.BitmapRaster;
import com.galvedex.print.status.PrinterStatusListener;
import com.galvedex.print.status.PrinterStatusThread;
import com.galvedex.print.status.UiHandler;
import com.galvedex.print.usb.UsbPrinter;
import com.galvedex.printerlib.IminPrintUtils;
import com.galvedex.printerlib.util.BmpUtils;
import com.galvedex.printerlib.util.BytesUtil;
import com.galvedex.printerlib.util.LogUtils;
import com.galvedex.printerlib.util.Utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * NewApi and LongLogTag lint checks are suppressed for the class; TAG is 28 characters, longer
 * than the 23-character tag limit that LongLogTag checks.
 */
@SuppressLint({"NewApi", "LongLogTag"})
public class PrinterThread implements Runnable {
    // Log tag used by processCommand and the bitmap conversion helpers.
    public static final String TAG = "IminPrintUtils_PrinterThread";

    // Keeps the polling loop in run alive; once it turns false the loop exits and run falls
    // through to Looper.loop.
    public boolean running = true;

    // Static and volatile so every thread sees it; printTrans2 sets it true when it starts a
    // transaction, and it is cleared when no transaction ids remain. printTransBuffer starts new
    // work only while it is false.
    public volatile static boolean isPrinting = false;
    // Merged bytes of the transaction being built, reset to empty before each build and after a
    // successful SPI or flagged reply.
    public volatile static byte[] transBytes;
    // Bytes produced by the last processCommand call; reset at the start of each call and returned
    // at its end.
    public byte[] pendingBytes = new byte[0];

    // Allows only one normal-queue chunk in flight; set before processCommand and cleared at the
    // end of processCommand and in onPrintSuccess.
    public boolean busy = false;

    // Last bitmap handled by processCommand, overwritten by each image, barcode or text command.
    public Bitmap bitmap;

    public PrinterThread() {
    }

    @Override
    public void run() {
        // Gives this thread a Looper, but Looper.loop is reached only after running turns false,
        // so its message queue is not serviced while polling.
        Looper.prepare();
        // Each pass checks the mode flag again, so a transaction committed while the normal queue
        // is being drained takes over on the next pass.
        while (running) {
            try {
                if (IminPrintUtils.commitTransPrint) {//事务打印
                    printTransBuffer();
                } else {
                    pollQueue();
                }
            } catch (Exception e) {
                // Exceptions are only printed, so one failing pass does not end the thread.
                e.printStackTrace();
            }
            // Short pause between passes keeps the loop from spinning.
            SystemClock.sleep(10);
        }
        Looper.loop();
    }

    // Handles at most one normal-queue chunk per call and does nothing while busy is set; an empty
    // queue costs a 50 ms plus 2 ms wait.
    public final void pollQueue() {
        try {
            // Checked again here because the transaction flag may change between run's check and
            // this call.
            if (!IminPrintUtils.commitTransPrint) {
                if (!busy) {
                    if (IminPrintUtils.printQueueListNor != null && IminPrintUtils.printQueueListNor.size() > 0) {
                        // peek leaves the chunk in the queue; processCommand removes it after
                        // handling it.
                        PrintChunk chunk = IminPrintUtils.printQueueListNor.peek();
                        if (chunk != null) {
                            busy = true;
                            processCommand(chunk);
                        }
                    } else {
                        // Longer idle wait when there is nothing to print.
                        SystemClock.sleep(50);
                    }
                    SystemClock.sleep(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Prints the first transaction in IminPrintUtils.transIdList. It waits 1 s, then registers a
    // one-shot status listener; only status 0 triggers the byte build and send. Any failure waits
    // 2 s and calls this method again, so retries nest inside the callbacks.
    public final void printTrans2() {
        try {
            LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 事务打印 isPrinting ==>    " + isPrinting + "  " + IminPrintUtils.transIdList.size() + "   " + IminPrintUtils.callbackList.size());
            // With no transaction ids left, isPrinting is cleared so printTransBuffer can start
            // again.
            if (IminPrintUtils.transIdList != null && IminPrintUtils.transIdList.size() > 0) {
                isPrinting = true;
                LogUtils.d("IminPrintUtils_Buffer", "开始转换byte数据 ==>    " + IminPrintUtils.transPrintMap.size());
                // Only the head id is looked up, so list order decides print order.
                final List<PrintChunk> chunks = IminPrintUtils.transPrintMap.get(IminPrintUtils.transIdList.get(0));
                if (chunks != null && chunks.size() > 0) {
                    // Fixed 1 s pause before the printer status is queried.
                    SystemClock.sleep(1000);
                    // The listener removes itself on the first status it receives, so each
                    // registration reacts once.
                    PrinterStatusThread.addCallback(new PrinterStatusListener() {
                        @Override
                        public void printerStatus(int errorCode) {
                            PrinterStatusThread.removeCallback(this);
                            LogUtils.d("IminPrintUtils_Buffer", "当前打印机状态 开始转换byte数据 ==>    " + errorCode);
                            // A nonzero status skips the build entirely and falls to the 2 s wait
                            // and retry.
                            if (errorCode == 0) {
                                // Cleared before merging so bytes from an earlier attempt are not
                                // sent twice.
                                transBytes = new byte[0];
                                for (int i = 0; i < chunks.size(); i++) {
                                    final PrintChunk chunk = chunks.get(i);
                                    pendingBytes = new byte[0];
                                    // processCommand also sends each chunk's bytes through
                                    // PrinterManager and clears busy; setting commands return an
                                    // empty array and only change PrinterManager state.
                                    final byte[] bytes = processCommand(chunk);
                                    if (bytes != null && bytes.length > 0) {
                                        // Appends in chunk order; for example chunks yielding 100
                                        // and 50 bytes leave 150 bytes.
                                        transBytes = BytesUtil.byteMerger(transBytes, bytes);
                                    }
                                }
                                LogUtils.d("IminPrintUtils_Buffer", "ransPrintBytes.length ==>    " + transBytes.length);
                                // A transaction whose chunks produced no bytes is reported as
                                // successful without sending anything.
                                if (transBytes.length > 0) {
                                    // The merged data is framed as start-ticket bytes, then the
                                    // transaction bytes, then PrinterManager's empty payload.
                                    transBytes = BytesUtil.combineArrays(IminPrintUtils.startPrintTicket(),
                                            transBytes, PrinterManager.getInstance().getEmptyPayload());
                                    // Chooses between a flagged task that returns reply bytes and
                                    // a plain send followed by a status-thread check.
                                    if (Utils.getInstance().isTran()) {
                                        // Sent with a 3-byte zero array and the flag set to true;
                                        // the reply bytes decide the outcome below.
                                        PrinterManager.getInstance().enqueueFlaggedTask(new byte[3], transBytes, true, new BytesResultCallback() {
                                            @Override
                                            public void printResult(boolean isSuccess, byte[] returnBytes) {
                                                LogUtils.d("IminPrintUtils_Buffer", "hhhhhhh888888------>返回值事务打印返回结果  " + isSuccess + "    " + Arrays.toString(returnBytes));
                                                // A failed send reports -1 and retries after 2 s.
                                                if (isSuccess) {
                                                    if (PrinterManager.getInstance().isSpiDevice()) {//SPI打印机状态
                                                        int statusIndex = BytesUtil.bytesContains(returnBytes, (byte) 114);
                                                        int offIndex = BytesUtil.bytesContains(returnBytes, (byte) 22);
                                                        int readyIndex = BytesUtil.bytesContains(returnBytes, (byte) 18);
                                                        // Only the last reply byte decides the outcome on
                                                        // this path. 18 or 48 is treated as normal, 52 or 26
                                                        // as overheating, and anything else or an empty reply
                                                        // as cover open or out of paper. statusIndex, offIndex
                                                        // and readyIndex are computed here but not read.
                                                        if (returnBytes.length > 0 && (returnBytes[returnBytes.length - 1] == 18 || returnBytes[returnBytes.length - 1] == 48)) {
                                                            // State 0 marks the printer as normal, and
                                                            // transBytes is cleared before the success handling
                                                            // moves to the next transaction.
                                                            PrinterManager.setPrintState(0);//正常状态
                                                            transBytes = new byte[0];
                                                            onPrintSuccess();
                                                        } else if (returnBytes.length > 0 && (returnBytes[returnBytes.length - 1] == 52 || returnBytes[returnBytes.length - 1] == 26)) {//过热
                                                            // State 5 is recorded for overheating. The retry
                                                            // runs before the error is dispatched, so the
                                                            // callback is posted only after the retry call
                                                            // returns.
                                                            PrinterManager.setPrintState(5);
                                                            SystemClock.sleep(2000);
                                                            printTrans2();
                                                            dispatchCallback(1, "Printer overheating");
                                                        } else {//开盖 或 缺纸状态
                                                            // State 3 is recorded for cover open or out of
                                                            // paper, followed by the same wait, retry and report
                                                            // as for overheating.
                                                            PrinterManager.setPrintState(3);
                                                            SystemClock.sleep(2000);
                                                            printTrans2();
                                                            dispatchCallback(2, "The printer is out of paper or the cover is opened");
                                                        }
                                                    } else {
                                                        // Positions of bytes 114, -111 and 22 in the reply,
                                                        // or -1 when absent, drive the checks below.
                                                        int statusIndex = BytesUtil.bytesContains(returnBytes, (byte) 114);
                                                        int temperatureIndex = BytesUtil.bytesContains(returnBytes, (byte) -111);
                                                        int offIndex = BytesUtil.bytesContains(returnBytes, (byte) 22);
                                                        // This branch is taken when the reply has no byte after
                                                        // the status position, or when byte 114 is absent, the
                                                        // reply does not start with 'a', byte -111 is at
                                                        // index 0, and byte 22 is not at index 0.
                                                        if (statusIndex + 1 >= returnBytes.length
                                                                || (statusIndex == -1 && returnBytes[0] != 'a' && temperatureIndex == 0 && offIndex != 0)) {
                                                            dispatchCallback(3, "The printer is out of paper or the cover is opened or the other error");
                                                            SystemClock.sleep(2000);
                                                            printTrans2();
                                                        } else {
                                                            // statusIndex + 1 must lie inside the reply. If byte
                                                            // 114 is absent, statusIndex is -1 and this reads
                                                            // returnBytes[0]. The check above keeps the index in
                                                            // range.
                                                            byte state = returnBytes[statusIndex + 1];
                                                            // Example: reply {114, 52} gives statusIndex 0,
                                                            // temperatureIndex -1, offIndex -1 and state 52; the
                                                            // first byte is not 'a' and temperatureIndex is not
                                                            // 0, so overheating is reported. Reply {114, 48}
                                                            // gives state 48 and counts as success.
                                                            if (state != 48 && state != 0
                                                                    && (returnBytes[0] != 'a' || temperatureIndex != 0)
                                                                    && (offIndex == 0 || temperatureIndex != 0)) {
                                                                if (state == 52) {
                                                                    SystemClock.sleep(2000);
                                                                    printTrans2();
                                                                    dispatchCallback(1, "Printer overheating");
                                                                } else {
                                                                    SystemClock.sleep(2000);
                                                                    printTrans2();
                                                                    dispatchCallback(2, "The printer is out of paper or the cover is opened");
                                                                }
                                                            } else {
                                                                // Any state that fails the error test counts as
                                                                // printed.
                                                                transBytes = new byte[0];
                                                                onPrintSuccess();
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    // Code -1 is reported before the retry here, unlike
                                                    // the status branches above.
                                                    dispatchCallback(-1, "The printer is out of paper or the cover is opened or the other error");
                                                    SystemClock.sleep(2000);
                                                    printTrans2();
                                                }
                                            }
                                        });
                                    } else {
                                        //发送byte数据去打印
                                        PrinterManager.getInstance().enqueueBytes(transBytes, new BytesResultCallback() {
                                            @Override
                                            public void printResult(boolean isSuccess, byte[] returnBytes) {
                                                LogUtils.d("IminPrintUtils_Buffer", "hhhhhhh888888事务打印---获取当前打印机状态--------" + isSuccess);
                                                PrinterStatusThread.addCallback(new PrinterStatusListener() {
                                                    @Override
                                                    public void printerStatus(int errorCode) {
                                                        PrinterStatusThread.removeCallback(this);
                                                        LogUtils.d("IminPrintUtils_Buffer", "------>事务打印返回值 打印机状态 ==》USB      " + errorCode);
                                                        if (errorCode == 0) {
                                                            onPrintSuccess();
                                                        } else {
                                                            dispatchCallback(3, "The printer is out of paper or the cover is opened or the other error");
                                                            SystemClock.sleep(2000);
                                                            printTrans2();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                } else {
                                    // Nothing to send still counts as success, so the transaction
                                    // is removed.
                                    onPrintSuccess();
                                }
                            } else {
                                SystemClock.sleep(2000);
                                printTrans2();
                            }
                        }
                    });
                } else {
                    // A missing or empty chunk list for the head id is treated as printed and
                    // removed.
                    onPrintSuccess();
                }
            } else {
                isPrinting = false;
            }
            // Short pause before returning to the caller.
            SystemClock.sleep(50);
        } catch (Exception e) {
            // Errors are only logged; isPrinting keeps whatever value it had, so printTransBuffer
            // stays idle if it was set.
            LogUtils.d("IminPrintUtils_Buffer", "printTrans ==>    " + e.getMessage());
        }
    }

    /**
     * 事务打印成功后
     */
    public final void onPrintSuccess() {
        // Reports code 0 to the head callback, drops the head transaction from both the map and
        // the id list, then either ends the transaction run or starts the next one.
        dispatchCallback(0, "Print successful");
        if (IminPrintUtils.transPrintMap.size() > 0) {
            // The map entry is removed first because its key is read from the head of transIdList,
            // which the next step removes.
            IminPrintUtils.transPrintMap.remove(IminPrintUtils.transIdList.get(0));
        }
        if (IminPrintUtils.transIdList.size() > 0) {
            IminPrintUtils.transIdList.remove(IminPrintUtils.transIdList.get(0));
        }
        LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 事务打印完成  开始打印缓存的内容==> " +
                IminPrintUtils.commitTransPrint + " ," +
                "transPrintMap.size()===>  " + IminPrintUtils.transPrintMap.size() + "   exitTransPrint ==>" + IminPrintUtils.exitTransPrint);
        // Only when the transaction flag is still set and no mapped transactions remain are the
        // flags reset; otherwise printTrans2 runs again, which clears isPrinting itself if the id
        // list is empty.
        if (IminPrintUtils.commitTransPrint && IminPrintUtils.transPrintMap.size() == 0) {
            isPrinting = false;
            busy = false;
            IminPrintUtils.transIdList.clear();
            //退出事务打印模式，且当前没有任务需要打印，重置为初始状态
            if (IminPrintUtils.exitTransPrint) {
                // Leaving transaction mode hands the run loop back to pollQueue on its next pass.
                IminPrintUtils.commitTransPrint = false;
                IminPrintUtils.exitTransPrintGetByte = false;
            }
            LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 事务打印完成  开始打印缓存的内容==> " + IminPrintUtils.commitTransPrint + " ," +
                    "transPrintMap.size()===>  " + IminPrintUtils.transPrintMap.size() +
                    "   exitTransPrint ==>" + IminPrintUtils.exitTransPrint + "  ,exitTransPrintGetByte==> " + IminPrintUtils.exitTransPrintGetByte);
        } else {
            //可能存在多个任务没有打印
            printTrans2();
        }
    }

    // Converts one chunk by its command code, sends the result unless the code only changes a
    // setting or runs a query, and returns the bytes. The chunk is always removed from the normal
    // queue and busy is cleared afterwards, even when the conversion throws, because the exception
    // is caught inside.
    public final byte[] processCommand(PrintChunk chunk) {
        try {
            pendingBytes = new byte[0];
            if (IminPrintUtils.isOpenLog == 1) {
                LogUtils.d(TAG, "position:111   " + chunk.toString());
            }

            // Codes are bare integers; codes with no case fall to default, which sends nothing.
            switch (chunk.getCommand()) {
                /**
                 * 图片打印
                 */
                case 21:
                case 23:
                // Codes 21, 23 and 254 compress the bitmap with 200, encode it with BitmapEncoder,
                // scale it to the printer width and rasterize it with alignment 0.
                case 254: {
                    bitmap = chunk.getBitmap();
                    bitmap = BmpUtils.compressImage(bitmap, 200);
                    bitmap = BitmapEncoder.encode(bitmap);
                    pendingBytes = scaledBitmapBytes(bitmap, 0);
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                // Code 26 sends BMP-format bytes of the bitmap, without compression or encoding.
                case 26: {
                    pendingBytes = bitmapToBmpBytes(chunk.getBitmap());
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                case 1: {
                    // Code 1 sends PrinterManager's clear command.
                    pendingBytes = PrinterManager.getInstance().getClearCommand();
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                case 27:
                // Codes 27 and 28 follow the 21 path but skip compression.
                case 28: {
                    bitmap = chunk.getBitmap();
                    bitmap = BitmapEncoder.encode(bitmap);
                    pendingBytes = scaledBitmapBytes(bitmap, 0);
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                // Code 33 uses the 118 raster variant without scaling and sends through sendBytes
                // instead of sendRawData.
                case 33: {
                    bitmap = chunk.getBitmap();
                    bitmap = BitmapEncoder.encode(bitmap);
                    pendingBytes = bitmapToBytes(bitmap);
                    PrinterManager.getInstance().sendBytes(pendingBytes);
                }
                break;
                // Code 35 compresses and rasterizes with the offset taken from the chunk's int
                // value; code 34 below does the same with offset 0.
                case 35: {
                    bitmap = chunk.getBitmap();
                    bitmap = BmpUtils.compressImage(bitmap, 200);
                    pendingBytes = bitmapToBytesOffset(bitmap, chunk.getInt());
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                case 34: {
                    bitmap = chunk.getBitmap();
                    bitmap = BmpUtils.compressImage(bitmap, 200);
                    pendingBytes = bitmapToBytesOffset(bitmap, 0);
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                case 15: {
                    // Code 15 renders the column texts, widths, alignments and styles into one
                    // bitmap before rasterizing.
                    bitmap = PrinterManager.getInstance().createColumnBitmap(chunk.getTexts(),
                            chunk.getWidths(), chunk.getAligns(), chunk.getStyles());
                    LogUtils.d(TAG, "------> printColumnsText 3      " + (bitmap == null));
                    pendingBytes = bitmapToRawBytes(bitmap);
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                /**
                 * 以下为打印样式
                 */
                case 4: {
                    // This code and the others down to 14 only change PrinterManager settings,
                    // leaving pendingBytes empty, so they add no bytes to a transaction but affect
                    // later bitmaps.
                    PrinterManager.getInstance().setAlignment(chunk.getInt4());
                }
                break;
                case 5: {
                    PrinterManager.getInstance().setTextSize(chunk.getInt());
                }
                break;
                case 6: {
                    PrinterManager.getInstance().setTypeface(chunk.getTypeface());
                }
                break;
                case 8: {
                    PrinterManager.getInstance().setLineSpacing(chunk.getFloat());
                }
                break;
                case 11: {
                    PrinterManager.getInstance().setLineSpacingClamped(chunk.getFloat());
                }
                break;
                case 7: {
                    PrinterManager.getInstance().setFontWeight(chunk.getInt());
                }
                break;
                case 9: {
                    PrinterManager.getInstance().setBold(chunk.getFlag());
                }
                break;

                case 12: {
                    PrinterManager.getInstance().setBitmapWidth(chunk.getInt());
                }
                break;
                case 13: {
                    PrinterManager.getInstance().setWidthMode(chunk.getInt());
                }
                break;
                case 10: {
                    PrinterManager.getInstance().setUnderline(chunk.getFlag());
                }
                break;
                case 14: {
                    PrinterManager.getInstance().setTextWidth(chunk.getInt());
                }
                break;
                case 18: {
                    // Code 18 sends the concatenated texts from PrinterManager as raw data.
                    pendingBytes = PrinterManager.getInstance().concatBytes(chunk.getTexts());
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                    break;
                }
                case 3: {
                    // Code 3 sends the chunk's payload unchanged.
                    pendingBytes = chunk.getPayload();
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                case 36: {
                    bitmap = chunk.getBitmap();
                    bitmap = BmpUtils.compressImage(bitmap, 200);
                    bitmap = BitmapEncoder.encode(bitmap);
                    // Code 36 is the 21 path with the alignment position taken from the chunk's
                    // int value.
                    pendingBytes = scaledBitmapBytes(bitmap, chunk.getInt());
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                case 31: {
                    // Codes 31, 30, 29 and 32 build barcode or QR bitmaps from the chunk's text
                    // and int parameters, then rasterize them at the printer width.
                    bitmap = PrinterManager.getInstance().createBarCodeBitmap(chunk.getText(), chunk.getInt2(), chunk.getInt3(),
                            chunk.getInt4(), chunk.getInt5());
                    pendingBytes = bitmapToRawBytes(bitmap);
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                case 30: {
                    bitmap = PrinterManager.getInstance().createBarCodeScaled(chunk.getText(), chunk.getInt2(), chunk.getInt3(), chunk.getInt4());
                    pendingBytes = bitmapToRawBytes(bitmap);
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                case 29: {
                    bitmap = PrinterManager.getInstance().createBarCode39Bitmap(chunk.getText(), chunk.getInt2(), chunk.getInt3());
                    pendingBytes = bitmapToRawBytes(bitmap);
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                case 32: {
                    bitmap = PrinterManager.getInstance().createQrBitmap(chunk.getText(), chunk.getInt2(), chunk.getInt3(), chunk.getInt5());
                    pendingBytes = bitmapToRawBytes(bitmap);
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                }
                break;
                case 82: {
                    // Code 82 sends the payload as a flagged task with a 19-byte zero array and
                    // the flag false; the reply text is stored in IminPrintUtils.serialNumber and
                    // passed to the chunk's callback on the UI handler.
                    PrinterManager.getInstance().enqueueFlaggedTask(new byte[19], chunk.getPayload(), false, new BytesResultCallback() {
                        @Override
                        public void printResult(boolean isSuccess, byte[] returnBytes) {
                            String result = "";
                            if (returnBytes != null && returnBytes.length > 0) {
                                // In unicode mode the reply is decoded with the platform default
                                // charset, otherwise with the chunk's charset; a null or empty
                                // reply gives "".
                                result = UsbPrinter.isUnicodeMode()
                                        ? new String(returnBytes)
                                        : BytesUtil.readBufferBytesAnalysis(chunk.getCharset(), returnBytes);
                            }
                            final String serial = result;
                            UiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    IminPrintUtils.serialNumber = serial;
                                    // The callback receives 0 on success and -1 otherwise, along
                                    // with the decoded text.
                                    chunk.getCallback().printResult(isSuccess, isSuccess ? 0 : -1, serial);
                                }
                            });
                        }
                    });
                }
                break;
                case 80:
                case 81: {
                    // Codes 80 and 81 work like 82 but use a 5-byte array and the flag true, and
                    // do not store the result.
                    PrinterManager.getInstance().enqueueFlaggedTask(new byte[5], chunk.getPayload(), true, new BytesResultCallback() {
                        @Override
                        public void printResult(boolean isSuccess, byte[] returnBytes) {
                            String result = "";
                            if (returnBytes != null && returnBytes.length > 0) {
                                result = UsbPrinter.isUnicodeMode()
                                        ? new String(returnBytes)
                                        : BytesUtil.readBufferBytesAnalysis(chunk.getCharset(), returnBytes);
                            }
                            final String info = result;
                            UiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    chunk.getCallback().printResult(isSuccess, isSuccess ? 0 : -1, info);
                                }
                            });
                        }
                    });
                }
                break;
                case 17: {
                    // Codes 17 and 16 render the text with the chunk's int mode through the
                    // current and legacy builders before rasterizing.
                    bitmap = PrinterManager.getInstance().createBitmapForMode(chunk.getText(), chunk.getInt());
                    pendingBytes = bitmapToRawBytes(bitmap);
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                    break;
                }

                case 16: {
                    bitmap = PrinterManager.getInstance().createBitmapForModeLegacy(chunk.getText(), chunk.getInt());
                    pendingBytes = bitmapToRawBytes(bitmap);
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                    break;
                }
                case 22:
                case 24: {

                    // Codes 22 and 24 process each bitmap like code 21 and send all of them in one
                    // write; for example two bitmaps yielding 1000 and 800 bytes send 1800 bytes.
                    for (int i = 0; i < chunk.getBitmaps().size(); i++) {
                        byte[] bb = scaledBitmapBytes(BitmapEncoder.encode(
                                BmpUtils.compressImage((Bitmap) chunk.getBitmaps().get(i), 200)), 0);
                        pendingBytes = BytesUtil.byteMerger(pendingBytes, bb);
                    }
                    PrinterManager.getInstance().sendRawData(pendingBytes);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // Only printed, so the removal and busy reset below still run.
            e.printStackTrace();
        }
        // Removes the chunk that pollQueue peeked, so a failing chunk is not retried.
        IminPrintUtils.printQueueListNor.remove(chunk);
        busy = false;
        return pendingBytes;
    }

    // Rasterizes at the configured printer width with no prior scaling, used for generated text
    // and barcode bitmaps.
    public static byte[] bitmapToRawBytes(Bitmap bitmap) {
        LogUtils.d(TAG, "------>返回值 getBitmapByte2 3      " + bitmap.getWidth());
        return BitmapRaster.rasterizeBytes(bitmap, PrinterManager.getBitmapWidth(), 98, true);
    }

    // Scales down only bitmaps wider than the printer width, to that width rounded up to a
    // multiple of 8, keeping the aspect ratio with integer division. Example: width 380 gives 384,
    // and a 768x200 bitmap becomes 384x100. Narrower bitmaps pass through unchanged.
    public static byte[] scaledBitmapBytes(Bitmap bitmap, int alignPos) {
        int newWidth = PrinterManager.getBitmapWidth();
        LogUtils.d(TAG, "------>返回值 getBitmapByte newWidth " + newWidth + "     " + bitmap.getWidth());
        if (bitmap.getWidth() > newWidth) {
            int alignedWidth = (newWidth + 7) / 8 * 8;
            int newHeight = bitmap.getHeight() * alignedWidth / bitmap.getWidth();
            LogUtils.d(TAG, "------>返回值 getBitmapByte newWidth 2  " + newWidth + "     " + bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, alignedWidth, newHeight, true);
        }
        LogUtils.d(TAG, "------>返回值 getBitmapByte newWidth 3 " + newWidth + "     " + bitmap.getWidth());
        return BitmapRaster.rasterizeAligned(bitmap, PrinterManager.getBitmapWidth(), 98, true, alignPos);
    }

    // Rasterizes without scaling, passing alignPos as the offset.
    public static byte[] bitmapToBytesOffset(Bitmap bitmap, int alignPos) {
        LogUtils.d(TAG, "------>返回值 getBitmapByte2 3      " + bitmap.getWidth());
        return BitmapRaster.rasterizeWithOffset(bitmap, PrinterManager.getBitmapWidth(), 98, true, alignPos);
    }

    // Uses the 118 raster variant at the configured width, with no scaling or offset.
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        LogUtils.d(TAG, "------>返回值 getBitmapByte2 3      " + bitmap.getWidth());
        return BitmapRaster.rasterize(bitmap, PrinterManager.getBitmapWidth(), 118);
    }

    // Applies the same downscaling as scaledBitmapBytes, then returns the bitmap as BMP-format
    // bytes; a width of 576 stays 576, so a 1152x300 bitmap becomes 576x150.
    public static byte[] bitmapToBmpBytes(Bitmap bitmap) {
        LogUtils.d(TAG, "------>返回值 getBitmapByte1 3      " + bitmap.getWidth());
        int newWidth = PrinterManager.getBitmapWidth();
        if (bitmap.getWidth() > newWidth) {
            int alignedWidth = (newWidth + 7) / 8 * 8;
            int newHeight = bitmap.getHeight() * alignedWidth / bitmap.getWidth();
            LogUtils.d(TAG, "------>返回值 getBitmapByte newWidth 2  " + newWidth + "     " + bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, alignedWidth, newHeight, true);
        }
        return BmpUtils.getBMPByte(bitmap);
    }

    /**
     * 事务开始打印
     */
    public void printTransBuffer() {
        // Starts a transaction only while none is printing and transaction mode is on. With both
        // the map and the id list non-empty it prunes the map and calls printTrans2. Otherwise it
        // waits 100 ms and may leave transaction mode.
        if (IminPrintUtils.isOpenLog == 1) {
            LogUtils.d(TAG, "printTrans() == 事务开始打印==> " + IminPrintUtils.transIdList.size() + "  isPrinting ==  " + isPrinting
                    + "      " + IminPrintUtils.commitTransPrint + "     " + IminPrintUtils.transPrintMap.size() + "    " + IminPrintUtils.callbackList.size());
        }
        try {
            if (!isPrinting) {
                if (IminPrintUtils.commitTransPrint) {//事务打印
                    if (IminPrintUtils.transPrintMap != null && IminPrintUtils.transPrintMap.size() > 0
                            && IminPrintUtils.transIdList != null && IminPrintUtils.transIdList.size() > 0) {
                        /**
                         * 如果Map中的transId不在transIdList中就将Map中的transId删除掉
                         */
                        Iterator iterator = IminPrintUtils.transPrintMap.keySet().iterator();
                        // Removal goes through the iterator rather than the map, so the loop can
                        // keep walking the same key set while entries are dropped.
                        while (iterator.hasNext()) {
                            String transId2 = (String) iterator.next();
                            if (!IminPrintUtils.transIdList.contains(transId2)) {
                                iterator.remove();
                            }
                        }
                        // isPrinting is set inside printTrans2, so later passes skip this block
                        // until that run finishes.
                        printTrans2();
                    } else {
                        SystemClock.sleep(100);
                        //退出事务打印模式，且当前没有任务需要打印，重置为初始状态
                        if (IminPrintUtils.exitTransPrint && IminPrintUtils.transPrintMap.size() == 0) {
                            IminPrintUtils.exitTransPrintGetByte = false;
                            IminPrintUtils.commitTransPrint = false;
                        }
                    }
                    // Short pause before returning to the run loop.
                    SystemClock.sleep(10);
                }
            }
        } catch (Exception e) {
            LogUtils.d("IminPrintUtils_Buffer", " printTransBuffer ==>    " + e.getMessage());
        }
    }

    // Reports to the head of IminPrintUtils.callbackList only. The call is posted to the UI
    // handler, and the head is removed only for code 0. Error codes leave it in place, so one
    // callback can receive several errors from retries before a final 0. A null head is removed at
    // once with no report.
    public final void dispatchCallback(final int errorCode, final String errorMsg) {
        LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 111 callbackList.size()==> " + IminPrintUtils.callbackList.size());
        if (IminPrintUtils.callbackList != null && IminPrintUtils.callbackList.size() > 0) {
            LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 111 ==> " + IminPrintUtils.callbackList.size() + "   " + (IminPrintUtils.callbackList.get(0) != null));
            if (IminPrintUtils.callbackList.get(0) != null) {
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 222 33==> " + " " + errorCode + "  ," +
                                "callbackList.size()  " + IminPrintUtils.callbackList.size());
                        // Checked again inside the runnable because the list may change between
                        // posting and running.
                        if (IminPrintUtils.callbackList.size() > 0 && IminPrintUtils.callbackList.get(0) != null) {
                            IminPrintUtils.callbackList.get(0).printResult(errorCode);
                        }
                        // Only success removes the head, so the next transaction's callback moves
                        // to the front.
                        if (errorCode == 0 && IminPrintUtils.callbackList.size() > 0) {
                            LogUtils.d("IminPrintUtils_Buffer", "printTrans() == 移除 ==> ");
                            IminPrintUtils.callbackList.remove(0);
                        }
                        // Read when the runnable runs, not when it was posted; with transaction
                        // mode on and no mapped transactions left, all remaining callbacks are
                        // discarded.
                        if (IminPrintUtils.commitTransPrint && IminPrintUtils.transPrintMap.size() == 0) {
                            IminPrintUtils.callbackList.clear();
                        }
                    }
                });
            } else {
                // A null entry is dropped so the next callback moves to the head.
                IminPrintUtils.callbackList.remove(0);
            }
        }
    }
}
