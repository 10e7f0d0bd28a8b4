/*
 * Runs a process-wide print queue. addJob appends QueueItems to the static queue and starts one
 * background thread. Every 500 ms that thread picks the first Pending item whose channel is Free,
 * marks the channel Busy and the item Processing, and dispatches it by printer kind to network,
 * LPR, Bluetooth, internal, serial or no output. Channels are keyed by connection kind and
 * address, so jobs to one printer run one at a time. Dispatch paths free the channel when done and
 * set the item Finished, or back to Pending so it is retried. When nothing is ready, the thread
 * removes items that have been Finished for 15 seconds and closes idle network sockets; worker
 * callbacks change state while holding the queue monitor.
 */
package com.selvorix.base.components.devices;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum.DeviceConnectionKindEnum;
import com.selvorix.base.common.pEnum.PrinterModelEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.bluetooth.BluetoothConnection;
import com.selvorix.base.components.bluetooth.BluetoothPort;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.printerlib.CustomPrinterEngine.PrinterDefinition;
import com.selvorix.base.components.printerlib.CustomPrinterEngine.PrinterKind;
import com.selvorix.devices.api.drawerDevice;
import com.selvorix.devices.api.notificationDevice;
import com.selvorix.devices.api.printerDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class fpPrintQueueManager {
    public static String TAG = "QMANAGER";
    /**
     * Application-supplied factory for per-item callbacks and the fiscal drawer opener; while it
     * is null, QManagerNewInstance returns null and openFiscalPrinterDrawer does nothing.
     */
    public static IQManagerCallback callback;
    /**
     * Next id handed out by addJob, starting at 0 and growing by one per job, so insertion order
     * in queue matches id order.
     */
    public static int itemCounter = 0;
    /**
     * Milliseconds a network channel may keep its socket unused. With 6000, a socket last used
     * 5999 ms ago is reused; at 6000 ms it is closed and a new connection is opened.
     */
    public static int socketIdleTimeout = 6000;
    /**
     * Busy stops the queue thread from starting any other job on that channel until a dispatch
     * path sets it back to Free.
     */
    public static enum PrintChannelState { Busy, Free }
    /**
     * One instance per distinct kind and address pair, created only by findOrCreateChannel. For
     * network channels, socket and lastUsed keep a connection open between jobs.
     */
    public static class PrintChannel {
        public DeviceConnectionKindEnum kind;
        public String address;
        public PrintChannelState state;
        public Socket socket;
        /**
         * Null means no successful network send yet, or the last send failed; the idle sweep
         * stamps a null value with the current time instead of closing the socket.
         */
        public Date lastUsed = null;
    }
    /**
     * Kitchen makes applyChannelState pulse the notification device each time the channel state is
     * set.
     */
    public static enum QueueItemDocumentKind {
        Unknown,
        Ticket,
        Kitchen
    }
    /**
     * Pending waits for a Free channel, Processing is set at dispatch, and Finished starts the
     * 15-second removal countdown. Network and Bluetooth failures go back to Pending.
     */
    public static enum QueueItemState { Pending, Processing, Finished }

    /**
     * Per-item hooks. onGetManualSend decides, for serial devices, whether onReadyToSend is posted
     * to the main thread instead of the queue thread calling SendText. onQueued fires after addJob
     * has enqueued the item.
     */
    public interface QueueItemCallback {
        boolean onGetManualSend(QueueItem item);
        void onReadyToSend(QueueItem item);
        void onQueued();
        void onRunError(QueueItem item, Exception e);
    }

    public static class QueueItem {
        public int mId;
        public QueueItemDocumentKind mDocumentKind = QueueItemDocumentKind.Unknown;
        public QueueItemCallback callback;
        public byte[] mBufferToPrint;
        public PrinterDefinition mPrinterInfo;
        public fpBaseDevice mDevice;
        /**
         * Stamped on every transition to Finished; the queue thread deletes the item once this
         * time is at least 15 s old.
         */
        public Date mItemFinishedTime = null;
        public QueueItemState state = QueueItemState.Pending;

        public static QueueItemCallback getCallback(QueueItem item) { return item.callback; }
        public static void setCallback(QueueItem item, QueueItemCallback value) { item.callback = value; }
        public QueueItemState getItemState() { return state; }
        /**
         * Setting Finished again restamps the time, which restarts the 15-second removal
         * countdown.
         */
        public void setItemState(QueueItemState value) {
            if (value == QueueItemState.Finished)
                mItemFinishedTime = new Date();
            state = value;
        }
        public void setQueueItemCallback(QueueItemCallback value) { callback = value; }
    }

    public interface IQManagerCallback {
        QueueItemCallback getNewInstance();
        void openFiscalPrinterDrawer();
    }

    /**
     * Holds every job until it has been Finished for 15 s. Its monitor is the lock taken around
     * item and channel state changes made from callbacks and worker threads.
     */
    public static ArrayList<QueueItem> queue = new ArrayList<>();
    public static Thread queueThread = null;
    public static ArrayList<PrintChannel> channels = new ArrayList<>();

    // ====================== Lifecycle y utils ======================
    public static void Finalize() {
        // The interrupt makes the queue thread leave its loop at the next check or sleep. Clearing
        // the reference lets a later Initialize or addJob start a fresh thread.
        if (queueThread != null) {
            queueThread.interrupt();
            queueThread = null;
        }
    }

    public static void Initialize() {
        // Starts a thread only when none is recorded, so repeated calls do not create a second
        // queue thread.
        if (queueThread == null) {
            queueThread = new Thread(new cQueuePrintManagerBackground());
            queueThread.setPriority(Thread.NORM_PRIORITY);
            queueThread.start();
            psCommon.INSTANCE.isExtendedLog();
        }
    }

    /**
     * Returns a new per-item callback from the registered factory, or null when no factory is
     * registered.
     */
    public static QueueItemCallback QManagerNewInstance() {
        if (callback != null)
            return callback.getNewInstance();
        return null;
    }

    public static void SetQManagerCallbackInstancer(IQManagerCallback value) {
        callback = value;
    }

    public static int getSocketIdleTimeout() { return socketIdleTimeout; }

    // ====================== Cola / API ======================
    public static QueueItem addJob(byte[] bufferToPrint, PrinterDefinition printerInfo, fpBaseDevice device, QueueItemDocumentKind documentKind, QueueItemCallback callback) {
        // Builds a Pending item with the next id and appends it under the queue lock. It then
        // makes sure the queue thread is running before calling onQueued; the returned item lets
        // the caller watch its state.
        QueueItem item = new QueueItem();
        item.mBufferToPrint = bufferToPrint;
        item.mPrinterInfo = printerInfo;
        item.mDevice = device;
        item.mDocumentKind = documentKind;
        item.setQueueItemCallback(callback);
        item.mId = itemCounter;
        itemCounter += 1;
        synchronized (queue) {
            queue.add(item);
            if (psCommon.INSTANCE.isExtendedLog()) {
                queue.size();
                logHeap();
            }
        }
        if (queueThread == null)
            Initialize();
        else if (queueThread.getState() == Thread.State.TERMINATED) {
            queueThread = null;
            Initialize();
        }

        if (callback != null) {
            callback.onQueued();
        }
        return item;
    }

    public static String getTag() { return TAG; }
    /**
     * Returns the live channel list itself, not a copy.
     */
    public static ArrayList getChannels() { return channels; }

    /**
     * Finds the channel with the same kind and an address equal by pBasics.isEquals, or creates
     * and registers a Free one. Lookup and insert happen under one channels lock, so concurrent
     * callers get the same object for one pair. Never returns null.
     */
    public static PrintChannel findOrCreateChannel(DeviceConnectionKindEnum kind, String address) {
        PrintChannel channel = null;
        synchronized (channels) {
            for (PrintChannel c : channels) {
                if (c.kind == kind && pBasics.isEquals(c.address, address)) {
                    channel = c;
                    break;
                }
            }
            if (channel == null) {
                channel = new PrintChannel();
                channel.kind = kind;
                channel.address = address;
                channel.state = PrintChannelState.Free;
                channels.add(channel);
            }
        }
        return channel;
    }

    /**
     * Maps the printer kind to a connection kind. Serial uses the attached device's own connection
     * kind, or Serial when there is no device. Network and Bluetooth map directly, while Internal,
     * Casio and any other kind map to Internal. Two Network jobs to the same address therefore
     * share one channel and wait for each other. A null item gives null.
     */
    public static PrintChannel resolveChannel(QueueItem item) {
        if (item != null) {
            DeviceConnectionKindEnum kind;
            switch (item.mPrinterInfo.printerKind) {
                case Serial:
                    if (item.mDevice == null)
                        kind = DeviceConnectionKindEnum.Serial;
                    else
                        kind = item.mDevice.getConnectionKind();
                    break;
                case Network:
                    kind = DeviceConnectionKindEnum.Network;
                    break;
                case Bluetooth:
                    kind = DeviceConnectionKindEnum.Bluetooth;
                    break;
                case Internal:
                case Casio:
                    kind = DeviceConnectionKindEnum.Internal;
                    break;
                default:
                    kind = DeviceConnectionKindEnum.Internal;
            }
            return findOrCreateChannel(kind, item.mPrinterInfo.printerAddress);
        }
        return null;
    }

    public static PrintChannelState getChannelStateOf(QueueItem item) {
        return resolveChannelState(item);
    }
    public static void setChannelStateOf(QueueItem item, PrintChannelState value) {
        applyChannelState(item, value);
    }

    public static PrintChannelState getChannelState(DeviceConnectionKindEnum kind, String address) {
        PrintChannel channel = findOrCreateChannel(kind, address);
        return channel.state;
    }

    public static PrintChannel getChannelOf(QueueItem item) {
        return resolveChannel(item);
    }

    /**
     * A null item yields Busy, so it is never reported as ready.
     */
    public static PrintChannelState resolveChannelState(QueueItem item) {
        PrintChannel channel = resolveChannel(item);
        if (channel != null)
            return channel.state;
        return PrintChannelState.Busy;
    }

    public static void setChannelState(DeviceConnectionKindEnum kind, String address, PrintChannelState value) {
        PrintChannel channel = findOrCreateChannel(kind, address);
        channel.state = value;
    }

    /**
     * Sets the state of the item's channel. For Kitchen documents it also runs the notification
     * device for 4000 ms on every call, whether the new state is Busy or Free, so a Kitchen job
     * triggers it at dispatch and again when freed.
     */
    public static void applyChannelState(QueueItem item, PrintChannelState state) {
        PrintChannel channel = resolveChannel(item);
        if (channel != null)
            channel.state = state;
        if (item.mDocumentKind == QueueItemDocumentKind.Kitchen)
            new notificationDevice().activateAndDeactivate(pCompliant.getDeviceIdentifier(), 4000L);
    }

    public static void openFiscalPrinterDrawer() {
        if (callback != null)
            callback.openFiscalPrinterDrawer();
    }

    public static void logHeap() {
        // Native heap figures are divided by 1048576 to give MiB as doubles.
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / ((double) 1048576);
        Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
        // Formats values with exactly two decimals, for example 3.5 as 3.50.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        psCommon.INSTANCE.isExtendedLog();
        if (psCommon.INSTANCE.isExtendedLog()) {
            df.format(allocated);
            df.format(available);
            df.format(free);
        }
        if (psCommon.INSTANCE.isExtendedLog()) {
            // Runtime figures are divided as longs before conversion, so 3,670,016 bytes gives 3
            // and formats as 3.00.
            df.format(new Double(Runtime.getRuntime().totalMemory() / (1024 * 1024)));
            df.format(new Double(Runtime.getRuntime().maxMemory() / (1024 * 1024)));
            df.format(new Double(Runtime.getRuntime().freeMemory() / (1024 * 1024)));
        }
    }

    // ====================== Hilo de cola ======================
    public static class cQueuePrintManagerBackground implements Runnable {
        /**
         * Mutable box that lets the anonymous listeners share one item reference. The Bluetooth
         * MustClose callback swaps in the next item, and later callbacks then act on that item.
         */
        public class ItemHolder {
            public QueueItem item;
        }

        /**
         * Dispatches one item that is already Busy and Processing. A fiscal fpDevicePrinter is
         * forced down the Serial path whatever kind is configured. Network and LPR jobs run on
         * their own threads, and Bluetooth and Serial jobs complete through callbacks. Internal,
         * Casio and None complete synchronously on the queue thread.
         */
        public final void processItem(QueueItem item) {
            final ItemHolder holder = new ItemHolder();
            holder.item = item;

            PrinterKind kind = holder.item.mPrinterInfo.printerKind;
            if (holder.item.mDevice instanceof fpDevicePrinter) {
                if (((fpDevicePrinter)holder.item.mDevice).IsFiscal()) {
                    kind = PrinterKind.Serial;
                }
            }

            if (psCommon.INSTANCE.isExtendedLog()) {
                getTag();
            }

            switch (kind) {
                case Network:
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        getTag();
                        int length = holder.item.mBufferToPrint.length;
                    }
                    // isLpr selects the LPR protocol worker instead of a raw socket write.
                    if (!holder.item.mPrinterInfo.isLpr)
                        new Thread(new NetworkPrintThread(holder.item)).start();
                    else
                        new Thread(new NetworkPrintLprThread(holder.item)).start();
                    break;

                case Bluetooth:

                    if (psCommon.INSTANCE.isExtendedLog()) {
                        getTag();
                    }
                    // Starts a Bluetooth write of the buffer to the printer address. The device
                    // code and the Bluetooth 2.1 flag come from the device when there is one, and
                    // default to null and TRUE otherwise. The channel stays Busy until the socket
                    // closes or the write fails.
                    BluetoothPort.Setup(holder.item.mDevice != null ? holder.item.mDevice.deviceModel.getDeviceCode() : null,holder.item.mPrinterInfo.printerAddress,holder.item.mBufferToPrint,BluetoothPort.BlueMode.write,new BluetoothConnection.OnBluetoothReceiveInfo() {
                        @Override
                        public void ReceivedInfo(byte[] bytes, int type) {}
                        // Closing the socket ends the Bluetooth session. It frees the channel and
                        // finishes whichever item the holder points to, which after MustClose
                        // swaps may be the last item sent.
                        @Override
                        public void SocketClosed() {
                            if (psCommon.INSTANCE.isExtendedLog()) {
                                getTag();
                            }
                            synchronized (queue) {
                                applyChannelState(holder.item, PrintChannelState.Free);
                            }
                            synchronized (queue) {
                                holder.item.setItemState(QueueItemState.Finished);
                            }
                        }
                        @Override
                        public void StreamsSet(InputStream mInStream, OutputStream mOutStream) {}
                        // On failure the item goes back to Pending before the channel is freed, so
                        // a later pass of the queue thread picks it up again.
                        @Override
                        public void Failed() {
                            synchronized (queue) {
                                holder.item.setItemState(QueueItemState.Pending);
                            }
                            synchronized (queue) {
                                applyChannelState(holder.item, PrintChannelState.Free);
                            }
                        }

                        // Lets one open Bluetooth session drain its channel. It finishes the
                        // current item and looks for the first Pending item whose channel is the
                        // same object; if found, that item is marked Processing and its bytes are
                        // returned to BluetoothPort. Returning null means there is nothing more to
                        // send.
                        @Override
                        public byte[] MustClose() {
                            synchronized (queue) {
                                // marca el item actual como terminado
                                holder.item.setItemState(QueueItemState.Finished);
                                // busca siguiente item pendiente del MISMO canal
                                QueueItem nextItem = null;
                                for (QueueItem qitem : queue) {
                                    if (qitem.getItemState() == QueueItemState.Pending &&
                                            resolveChannel(holder.item).equals(resolveChannel(qitem))) {
                                        nextItem = qitem;
                                        break;
                                    }
                                }
                                if (nextItem != null) {
                                    nextItem.setItemState(QueueItemState.Processing);
                                    holder.item = nextItem; // importante: el listener cambiará el item
                                    return nextItem.mBufferToPrint;
                                } else {
                                    return null; // no hay más
                                }
                            }
                        }
                    },holder.item.mDevice != null ? holder.item.mDevice.getIsBluetooth21AndUp() : Boolean.TRUE,null);
                    break;

                case Casio:
                case Internal:
                    if (psCommon.INSTANCE.isExtendedLog()) {
                        getTag();
                        int length = holder.item.mBufferToPrint.length;
                    }

                    // AEVI printers print through the AEVI internal target, and other printers
                    // through this device's identifier; both use the paper width from
                    // SizeInInches.
                    if (holder.item.mDevice instanceof fpDevicePrinter) {
                        if (((fpDevicePrinter)holder.item.mDevice).getProtocolBase() == PrinterModelEnum.AEVI) {
                            new printerDevice().print(pCompliant.InternalDeviceEnum.AEVI,fpDevicePrinter.SizeInInches((fpDevicePrinter)holder.item.mDevice),holder.item.mBufferToPrint);
                        } else {
                            new printerDevice().print(pCompliant.getDeviceIdentifier(),fpDevicePrinter.SizeInInches((fpDevicePrinter)holder.item.mDevice),holder.item.mBufferToPrint);
                        }
                    }
                    if (holder.item.mDevice instanceof fpDeviceDrawer) {
                        // Drawer device code DRA00021 opens through the fiscal drawer call; other
                        // drawers use the drawerDevice API with the application context.
                        if (pBasics.isEquals("DRA00021", holder.item.mDevice.deviceModel.getDeviceCode())) {
                            psCommon.INSTANCE.openCashDrawerFiscal();
                        } else {
                            new drawerDevice(pCompliant.getDeviceIdentifier()).openDrawer(cComponentsCommon.INSTANCE.getContext());
                        }
                    }
                    // Internal output has already been issued synchronously, so the channel is
                    // freed and the item finished right here on the queue thread.
                    synchronized (queue) {
                        applyChannelState(holder.item, PrintChannelState.Free);
                    }
                    synchronized (queue) {
                        holder.item.setItemState(QueueItemState.Finished);
                    }
                    break;
                case Serial:
                    // Both serial variants install a close listener that finishes the item and
                    // frees the channel 2000 ms after the device reports it has closed. Without a
                    // device, the job completes immediately.
                    if (holder.item.mDevice != null) {
                        boolean barItemManualSend = false;
                        if (holder.item.callback != null)
                            barItemManualSend = holder.item.callback.onGetManualSend(item);
                        if (barItemManualSend) {
                            // The listener setup and onReadyToSend are posted to the main looper,
                            // so they run on the main thread rather than the queue thread.
                            Handler mainHandler = new Handler(cComponentsCommon.INSTANCE.getContext().getMainLooper());
                            mainHandler.post(() -> {
                                holder.item.mDevice.setOnClosedEventListener(new fpBaseDevice.OnClosedEventListener() {
                                    @Override
                                    public boolean mustClose() {
                                        synchronized (queue) {
                                            holder.item.setItemState(QueueItemState.Finished);
                                        }
                                        return true;
                                    }

                                    @Override
                                    public void onClosed() {
                                        synchronized (queue) {
                                            // The 2000 ms timer keeps the channel Busy for a while
                                            // after close, while the item is marked Finished at
                                            // once.
                                            Timer timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    setChannelStateOf(holder.item, PrintChannelState.Free);
                                                }
                                            }, 2000);
                                        }
                                        synchronized (queue) {
                                            holder.item.setItemState(QueueItemState.Finished);
                                        }
                                    }
                                    });
                                    holder.item.callback.onReadyToSend(holder.item);
                                });

                                if (psCommon.INSTANCE.isExtendedLog()) {
                                    getTag();
                                    int length = holder.item.mBufferToPrint.length;
                                }
                            } else {
                                // The listener is installed before SendText, so it is in place by
                                // the time the device closes.
                                holder.item.mDevice.setOnClosedEventListener(new fpBaseDevice.OnClosedEventListener() {
                                    @Override
                                    public boolean mustClose() {
                                        synchronized (queue) {
                                            holder.item.setItemState(QueueItemState.Finished);
                                        }
                                        return true;
                                    }

                                    @Override
                                    public void onClosed() {
                                        synchronized (queue) {
                                            Timer timer = new Timer();
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    setChannelStateOf(holder.item, PrintChannelState.Free);
                                                }
                                            }, 2000);
                                        }
                                        synchronized (queue) {
                                            holder.item.setItemState(QueueItemState.Finished);
                                        }
                                    }
                                });

                                if (psCommon.INSTANCE.isExtendedLog()) {
                                    getTag();
                                    int length = holder.item.mBufferToPrint.length;
                                }
                                holder.item.mDevice.SendText(holder.item.mBufferToPrint);
                            }
                    } else {
                        // The Serial branch without a device frees its channel and finishes the
                        // job at once.
                        synchronized (queue) {
                            applyChannelState(holder.item, PrintChannelState.Free);
                        }
                        synchronized (queue) {
                            holder.item.setItemState(QueueItemState.Finished);
                        }
                    }
                    break;
                // No printer: nothing is sent and the job simply completes.
                case None:
                    synchronized (queue) {
                        applyChannelState(holder.item, PrintChannelState.Free);
                    }
                    synchronized (queue) {
                        holder.item.setItemState(QueueItemState.Finished);
                    }
                    break;
            }
        }

        /**
         * Loop of the queue thread. Each pass either dispatches at most one item or, when none is
         * ready, runs cleanup; then it sleeps 500 ms.
         */
        @Override
        public void run() {
            // Gives this thread a Looper, which Android requires before a Handler can be created
            // on it without an explicit looper.
            Looper.prepare();
            while (!Thread.currentThread().isInterrupted()) {
                QueueItem elementToAnalyze = null;
                // The scan takes the first Pending item in queue order whose channel is Free,
                // which is the oldest ready job. Channels found Busy are recorded, so later items
                // on them are skipped. Example: with items 3 on Busy channel A and 4 on Free
                // channel B both Pending, 3 is skipped and 4 is chosen.
                synchronized (queue) {
                    if (queue.size() > 0) {
                        ArrayList<PrintChannel> notAvailableChannels = new ArrayList<>();
                        for (QueueItem item : queue) {
                            if (elementToAnalyze == null && item.getItemState() == QueueItemState.Pending) {
                                if (resolveChannelState(item) == PrintChannelState.Free) {
                                    if (!notAvailableChannels.contains(resolveChannel(item))) {
                                        if (elementToAnalyze == null || item.mId < elementToAnalyze.mId) {
                                            elementToAnalyze = item;
                                        }
                                    }
                                } else {
                                    if (!notAvailableChannels.contains(resolveChannel(item))) {
                                        notAvailableChannels.add(resolveChannel(item));
                                    }
                                }
                            }
                        }
                    }
                }
                if (elementToAnalyze != null) {
                    // Marking the channel Busy and the item Processing before dispatch keeps later
                    // passes from choosing this item or another item on the same channel.
                    applyChannelState(elementToAnalyze, PrintChannelState.Busy);
                    elementToAnalyze.setItemState(QueueItemState.Processing);
                    processItem(elementToAnalyze);
                } else {
                    // no hay nada para imprimir (o está todo el canal ocupado)
                    // comprueba si se deben borrar items
                    synchronized (queue) {
                        // Each round removes one Finished item whose finish time is at least 15 s
                        // old, then rescans until no such item is left. Removal happens after the
                        // for-each loop ends, so the list is not changed during iteration.
                        // Example: an item finished at t=0 is removed on the first idle pass at or
                        // after t=15000 ms.
                        boolean mustCheckQueueForDeletes = true;
                        while (mustCheckQueueForDeletes) {
                            mustCheckQueueForDeletes = false;
                            QueueItem toBeDeleted = null;
                            if (queue.size() > 0) {
                                for (QueueItem dItem : queue) {
                                    if (dItem.getItemState() == QueueItemState.Finished) {
                                        if (dItem.mItemFinishedTime != null) {
                                            if (new Date().getTime() - dItem.mItemFinishedTime.getTime() >= 15000) {
                                                mustCheckQueueForDeletes = true;
                                                toBeDeleted = dItem;
                                            }
                                        } else {
                                            // A Finished item without a time is stamped now, so it
                                            // is removed 15 s later.
                                            dItem.mItemFinishedTime = new Date();
                                        }
                                    }
                                }
                            }
                            if (mustCheckQueueForDeletes) {
                                // Clearing the buffer and callback releases the print data even if
                                // a caller still holds the returned item.
                                toBeDeleted.mBufferToPrint = null;
                                toBeDeleted.setQueueItemCallback(null);
                                queue.remove(toBeDeleted);
                                if (psCommon.INSTANCE.isExtendedLog()) {
                                    queue.size();
                                }
                                System.gc();
                            }
                        }
                    }
                    // Idle sweep over network channels. A Free channel last used at least
                    // socketIdleTimeout ago has its socket flushed and closed, while lastUsed is
                    // kept. A Free channel with no lastUsed is stamped now and checked again after
                    // another timeout.
                    for (PrintChannel t : channels) {
                        if (t.kind == DeviceConnectionKindEnum.Network && t.state == PrintChannelState.Free) {
                            if (t.lastUsed != null) {
                                if (Clock.currentTime() - t.lastUsed.getTime() >= fpPrintQueueManager.socketIdleTimeout) {
                                    if (t.socket != null) {
                                        try {
                                            t.socket.getOutputStream().flush();
                                            t.socket.getOutputStream().close();
                                        }
                                        catch (Exception ignored) {}
                                        try { t.socket.close(); }
                                        catch (Exception ignored) {}
                                        t.socket = null;
                                        if (psCommon.INSTANCE.isExtendedLog()) {
                                            getTag();
                                        }
                                    }
                                }
                            } else {
                                t.lastUsed = new Date();
                            }
                        }
                    }
                }
                // The 500 ms sleep paces polling. An interrupt during the sleep is re-asserted, so
                // the loop condition sees it and the thread exits.
                try { Thread.sleep(500); }
                catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
            }
        }
    }

    // ====================== Workers de Network ======================
    public static class NetworkPrintThread implements Runnable {
        public QueueItem item;
        public NetworkPrintThread(QueueItem value) { item = value; }

        /**
         * Sends the raw buffer over TCP. It reuses the channel socket if that was used less than
         * socketIdleTimeout ago; otherwise it closes the stale socket and connects anew with a 10
         * s timeout. On success the socket and the time are stored on the channel. On failure
         * lastUsed is cleared, the thread waits 5 s, and the item returns to Pending after the
         * channel is freed.
         */
        @Override
        public void run() {
            boolean barOk = false;
            PrintChannel channel = fpPrintQueueManager.getChannelOf(item);
            Socket socket = null;

            try {
                // === Reutilización por canal ===
                if (channel != null && channel.lastUsed != null) {
                    // Example with a 6000 ms timeout: last use 4000 ms ago means reuse and
                    // refresh, while 7000 ms ago means close and reconnect.
                    if (new Date().getTime() - channel.lastUsed.getTime() < fpPrintQueueManager.socketIdleTimeout) {
                        channel.lastUsed = new Date();
                        socket = channel.socket;
                        if (psCommon.INSTANCE.isExtendedLog()) {
                            getTag();
                        }
                    } else {
                        if (channel.socket != null) {
                            try {
                                channel.socket.getOutputStream().flush();
                                channel.socket.getOutputStream().close();
                            } catch (Exception ignored) {}
                            try { channel.socket.close(); } catch (Exception ignored) {}
                            channel.socket = null;
                            if (psCommon.INSTANCE.isExtendedLog()) {
                                getTag();
                            }
                        }
                    }
                }

                // === Abrir conexión si falta ===
                if (socket == null) {
                    InetSocketAddress addr = new InetSocketAddress(
                            InetAddress.getByName(item.mPrinterInfo.printerAddress),
                            item.mPrinterInfo.port);
                    socket = new Socket();
                    socket.connect(addr, 10000);
                }

                // === Timeout y envío ===
                socket.setSoTimeout(10000);
                OutputStream os = socket.getOutputStream();
                os.write(item.mBufferToPrint);
                os.flush();

                barOk = true;

            } catch (Exception e) {
                // invalida canal y reporta
                if (channel != null) channel.lastUsed = null;
                // Clearing lastUsed makes the next attempt open a new connection instead of
                // reusing channel.socket. The 5 s pause before the channel is freed means retries
                // on a failing printer come no faster than about once every 5 seconds.
                e.printStackTrace();
                try { Thread.sleep(5000); } catch (InterruptedException ex) { ex.printStackTrace(); }
            }

            // === Guardar socket en el canal ===
            if (barOk && channel != null) {
                try {
                    channel.lastUsed = new Date();     // refresca uso
                    channel.socket = socket;           // socket en el CANAL
                } catch (Exception exSk) {
                    exSk.printStackTrace();
                }
            }

            // === Liberar canal ===
            synchronized (queue) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    getTag();
                }
                applyChannelState(item, PrintChannelState.Free);
            }

            // === Marcar item con resultado ===
            synchronized (queue) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    getTag();
                }
                // Failure returns the item to Pending, so a later pass of the queue thread sends
                // it again.
                if (barOk)
                    item.setItemState(QueueItemState.Finished);
                else
                    item.setItemState(QueueItemState.Pending);
            }
        }
    }

    /**
     * Submits the buffer as one LPR job. It sends a receive-job command naming the queue, a
     * control file with host, user, job and document names ended by a zero byte, then a data-file
     * command with the buffer length, then the data. It opens a new connection for each job and
     * closes it afterwards.
     */
    public static class NetworkPrintLprThread implements Runnable {
        public QueueItem item;
        public NetworkPrintLprThread(QueueItem value) { item = value; }

        /**
         * Writes the message to the error log only when extended logging is on, leaving the input
         * stream untouched.
         */
        public final void logReply(InputStream is, String message) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("", message);
        }

        @Override
        public void run() {
            Socket socket = null;
            String hostName = item.mPrinterInfo.printerAddress;
            String queueName = item.mPrinterInfo.queueName;

            try {
                socket = new Socket(InetAddress.getByName(item.mPrinterInfo.printerAddress), item.mPrinterInfo.port);
                socket.setSoTimeout(30000);
                OutputStream os = socket.getOutputStream();
                InputStream is = socket.getInputStream();

                String r = "\002" + queueName + "\n";
                os.write(r.getBytes());
                os.flush();
                logReply(is, "lpr Failed to open printer");

                r = "H" + hostName + "\n";
                r += "PSelvoRix\n";
                r += "odfA1" + hostName + "\n";
                r += "UdfA1" + hostName + "\n";
                r += "NGeneric Document\n";

                String controlFile = r;
                // The control-file command carries the control file's length in characters and its
                // name built from the host, for example the count 60 for a 60-character control
                // file.
                r = "\002" + controlFile.length() + " " + "cfA1" + hostName + "\n";
                os.write(r.getBytes());
                logReply(is, "lpr Failed to send control header");

                byte[] b = controlFile.getBytes();
                os.write(b);
                // The zero byte that ends the control file is sent by overwriting the first byte
                // of the already-written array and sending just that byte.
                b[0] = 0;
                os.write(b, 0, 1);
                os.flush();
                logReply(is, "jLpr Failed to send control file");

                // The data-file command gives the buffer's byte length, for example 1024 for a 1
                // KiB job, and the raw bytes follow.
                r = "\003" + item.mBufferToPrint.length + " " + "dfA1" + hostName + "\n";
                os.write(r.getBytes());
                os.flush();
                logReply(is, "jLpr Failed to send print file command");

                os.write(item.mBufferToPrint, 0, item.mBufferToPrint.length);
                os.flush();
                logReply(is, "jLpr Failed to send print file");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (socket != null) socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The nested finally frees the channel and marks the item Finished even when
                    // connecting, sending or closing threw, so an LPR job is never retried.
                    synchronized (queue) { applyChannelState(item, PrintChannelState.Free); }
                    synchronized (queue) { item.setItemState(QueueItemState.Finished); }
                }
            }
        }
    }

    public interface QueueItemListener {
        void onFinished(QueueItem item);
        void onRunError(QueueItem item, Exception e);
    }
}
