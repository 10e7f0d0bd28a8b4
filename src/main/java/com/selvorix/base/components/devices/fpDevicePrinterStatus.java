/*
 * Checks whether a printer is ready and reports one Status value to a listener, with results
 * reaching listeners on the Android main thread. getPrinterStatus picks a check by connection
 * kind. Bluetooth is reported Ok without a query. The serial, USB, internal and network runners
 * each open their link on a background thread, send the driver's status query, and poll for a
 * reply for up to a few seconds; they send the paper query only when the first reply parses as Ok.
 * getPrinterStatusAndQuestion wraps that check in a busy overlay and question dialogs that let the
 * user retry, accept or continue without printing, sharing a static overlay guarded by lock.
 */
package com.selvorix.base.components.devices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.base.components.printerlib.CustomPrinterEngine;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.devices.printers.cDriverGeneric;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;

/**
 * Holds only static members and nested types. Separate calls share nothing except the static
 * busyDialog and lock.
 */
public class fpDevicePrinterStatus {

    /**
     * Runs the two-step status and paper exchange through the printer's own port objects. It
     * blocks while polling and sleeping, so checkSerialPrinter starts it on a new Thread rather
     * than calling run on the caller's thread.
     */
    public static class SerialPrintThread implements Runnable {
        public fpDevicePrinter printer;
        public PrinterStatusListener listener;
        public int timeout = 5000;
        /**
         * Milliseconds each poll loop waits for the first reply byte. With a 50 ms sleep between
         * checks, 3000 gives roughly 60 checks before the reply counts as missing.
         */
        public long waitTime = 3000;
        public String address;
        /**
         * Last parsed reply: first the status result, then the paper result if that step is
         * reached. It stays Ok when nothing was parsed, for example on a timeout or an exception,
         * so Offline outcomes are delivered without being stored here.
         */
        public fpDevicePrinterStatus.Status lastStatus = fpDevicePrinterStatus.Status.Ok;

        /**
         * Parses the printer's resolved port string into a PrinterDefinition only to take its
         * address. A null printer is accepted here and turned into NoDevice by run.
         */
        public SerialPrintThread(fpDevicePrinter printer, PrinterStatusListener listener) {
            this.printer = printer;
            this.listener = listener;
            if (this.printer != null) {
                CustomPrinterEngine.PrinterDefinition thePrinterDefinition = new CustomPrinterEngine.PrinterDefinition();
                thePrinterDefinition.compoundStruct(this.printer.getResolvedPort());
                address = thePrinterDefinition.printerAddress;
            }
        }

        /**
         * Opens the port, asks for status and, if that is Ok, asks for paper state, delivering the
         * outcome through deliverStatusOnMain. The port is then closed and disposed whatever
         * happened.
         */
        public void run() {
            // A null printer has nothing to open, so NoDevice is reported and the cleanup block
            // below is skipped.
            if (this.printer == null) {
                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.NoDevice, listener);
                return;
            }
            try {
                // CreatePort comes before OpenPort. A port that still reports not opened
                // afterwards falls through to the Offline branch at the end of this if chain.
                this.printer.CreatePort();
                this.printer.OpenPort();
                if (this.printer.getPortOpened()) {
                    if (this.printer.getOutputStream() != null) {
                        if (this.printer.getInputStream() != null) {
                            // The query bytes come from the driver chosen by the printer's
                            // protocol. The flush sends them before the wait clock below starts,
                            // so the wait measures the printer's reply time.
                            byte[] buffer = fpDevicePrinterStatus.fetchStatusSequence(this.printer);
                            this.printer.getOutputStream().write(buffer, 0, buffer.length);
                            this.printer.getOutputStream().flush();
                            Date theTimeoutInit = new Date();
                            // Polls every 50 ms until a byte is available or waitTime has passed.
                            // For example, a reply arriving after 120 ms is seen at the check
                            // after the third sleep, about 150 ms in. Because the bound uses <=,
                            // the last check can fall just past 3000 ms.
                            while ((this.printer.getInputStream().available() == 0) && ((new Date().getTime() - theTimeoutInit.getTime()) <= waitTime)) {
                                Thread.sleep(50);
                            }
                            // Still nothing after the wait means the printer did not answer, and
                            // that is reported as Offline.
                            if (this.printer.getInputStream().available() == 0)
                                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                            else {
                                // The buffer is sized to the bytes available at this moment, so it
                                // holds at least one byte. That matters because
                                // parseStatusResponse reads buffer[0].
                                byte[] buffer2 = new byte[this.printer.getInputStream().available()];
                                this.printer.getInputStream().read(buffer2);
                                fpDevicePrinterStatus.Status theStatus = fpDevicePrinterStatus.parseStatusResponse(this.printer, buffer2);
                                this.lastStatus = theStatus;
                                // Only a printer whose status reply parses as Ok is asked for
                                // paper state. Any other status is delivered as it is, and the
                                // paper query is skipped.
                                if (theStatus == fpDevicePrinterStatus.Status.Ok) {
                                    byte[] buffer3 = fpDevicePrinterStatus.fetchPaperSequence(this.printer);
                                    this.printer.getOutputStream().write(buffer3, 0, buffer3.length);
                                    this.printer.getOutputStream().flush();
                                    Date theTimeoutInit2 = new Date();
                                    // The clock restarts for the second query, so each query gets
                                    // its own waitTime. When both replies are slow, the run can
                                    // take about twice waitTime.
                                    while ((this.printer.getInputStream().available() == 0) && ((new Date().getTime() - theTimeoutInit2.getTime()) <= waitTime))
                                        Thread.sleep(50);
                                    if (this.printer.getInputStream().available() == 0)
                                        fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                                    else {
                                        byte[] buffer4 = new byte[this.printer.getInputStream().available()];
                                        this.printer.getInputStream().read(buffer4);
                                        // The paper result, Ok, PoorPaper or NoPaper, replaces the
                                        // Ok from the status step and is the value delivered.
                                        theStatus = fpDevicePrinterStatus.parsePaperResponse(this.printer, buffer4);
                                        this.lastStatus = theStatus;
                                        fpDevicePrinterStatus.deliverStatusOnMain(theStatus, listener);
                                    }
                                } else {
                                    fpDevicePrinterStatus.deliverStatusOnMain(theStatus, listener);
                                }
                            }
                        } else
                            fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                    } else
                        fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                } else
                    fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
            } catch (Exception ex) {
                // Any exception from opening, writing, reading or an interrupted sleep ends in
                // Offline. Execution then continues into the cleanup block below.
                ex.printStackTrace();
                ex.getMessage();
                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
            }
            // Runs after both a normal finish and a caught exception, so the port is released on
            // every non-null path. ClosePort comes before DisposePort.
            try {
                if (this.printer != null) {
                    this.printer.ClosePort();
                    this.printer.DisposePort();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Performs the same two-step exchange as SerialPrintThread over the port objects of a printer
     * that checkUsbPrinter hands it, on its own thread.
     */
    public static class USBPrintThread implements Runnable {
        public fpDevicePrinter printer;
        public PrinterStatusListener listener;
        public int timeout = 5000;
        /**
         * Bound in milliseconds for each of the two reply waits, checked every 50 ms.
         */
        public long waitTime = 3000;
        public String address;
        /**
         * Holds the last parsed status or paper result. It stays Ok when no reply was parsed.
         */
        public fpDevicePrinterStatus.Status lastStatus = fpDevicePrinterStatus.Status.Ok;

        /**
         * Takes the address from the parsed port definition when a printer is given. A null
         * printer is reported as NoDevice by run.
         */
        public USBPrintThread(fpDevicePrinter printer, PrinterStatusListener listener) {
            this.printer = printer;
            this.listener = listener;
            if (this.printer != null) {
                CustomPrinterEngine.PrinterDefinition thePrinterDefinition = new CustomPrinterEngine.PrinterDefinition();
                thePrinterDefinition.compoundStruct(this.printer.getResolvedPort());
                address = thePrinterDefinition.printerAddress;
            }
        }

        @Override
        public void run() {
            // No printer means NoDevice and no port work at all.
            if (this.printer == null) {
                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.NoDevice, listener);
                return;
            }
            try {
                this.printer.CreatePort();
                this.printer.OpenPort();
                // Each of the three guards, port opened, output stream and input stream, leads to
                // its own Offline delivery when it fails.
                if (this.printer.getPortOpened()) {
                    if (this.printer.getOutputStream() != null) {
                        if (this.printer.getInputStream() != null) {
                            byte[] buffer = fpDevicePrinterStatus.fetchStatusSequence(this.printer);
                            this.printer.getOutputStream().write(buffer, 0, buffer.length);
                            this.printer.getOutputStream().flush();
                            Date theTimeoutInit = new Date();
                            // Waits in 50 ms steps for the first byte of the status reply, giving
                            // up after waitTime.
                            while ((this.printer.getInputStream().available() == 0) && ((new Date().getTime() - theTimeoutInit.getTime()) <= waitTime))
                                Thread.sleep(50);
                            if (this.printer.getInputStream().available() == 0)
                                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                            else {
                                // Sized from a nonzero available count, so the parser always gets
                                // at least one byte.
                                byte[] buffer2 = new byte[this.printer.getInputStream().available()];
                                this.printer.getInputStream().read(buffer2);
                                fpDevicePrinterStatus.Status theStatus = fpDevicePrinterStatus.parseStatusResponse(this.printer, buffer2);
                                this.lastStatus = theStatus;
                                // The paper query is sent only after an Ok status. Otherwise the
                                // status reply itself is the result.
                                if (theStatus == fpDevicePrinterStatus.Status.Ok) {
                                    byte[] buffer3 = fpDevicePrinterStatus.fetchPaperSequence(this.printer);
                                    this.printer.getOutputStream().write(buffer3, 0, buffer3.length);
                                    this.printer.getOutputStream().flush();
                                    Date theTimeoutInit2 = new Date();
                                    // Fresh timer for the paper reply, independent of how long the
                                    // status reply took.
                                    while ((this.printer.getInputStream().available() == 0) && ((new Date().getTime() - theTimeoutInit2.getTime()) <= waitTime))
                                        Thread.sleep(50);
                                    if (this.printer.getInputStream().available() == 0)
                                        fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                                    else {
                                        byte[] buffer4 = new byte[this.printer.getInputStream().available()];
                                        this.printer.getInputStream().read(buffer4);
                                        // Converts the driver's paper code into Ok, PoorPaper or
                                        // NoPaper and records it in lastStatus before delivery.
                                        theStatus = fpDevicePrinterStatus.parsePaperResponse(this.printer, buffer4);
                                        this.lastStatus = theStatus;
                                        fpDevicePrinterStatus.deliverStatusOnMain(theStatus, listener);
                                    }
                                } else {
                                    fpDevicePrinterStatus.deliverStatusOnMain(theStatus, listener);
                                }
                            }
                        } else
                            fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                    } else
                        fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                } else
                    fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
            } catch (Exception ex) {
                // Failures anywhere in the exchange map to Offline. The port is still closed and
                // disposed by the following block.
                ex.printStackTrace();
                ex.getMessage();
                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
            }
            try {
                if (this.printer != null) {
                    this.printer.ClosePort();
                    this.printer.DisposePort();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks the device's built-in printer through the printerDevice API, keyed by pCompliant's
     * device identifier. The printer argument is used only for its protocol, which selects the
     * query bytes and parsers.
     */
    public static class InternalPrintThread implements Runnable {
        public fpDevicePrinter printer;
        public PrinterStatusListener listener;
        public int timeout = 5000;
        public long waitTime = 3000;
        public String address;
        public fpDevicePrinterStatus.Status lastStatus = fpDevicePrinterStatus.Status.Ok;
        /**
         * Opaque device handle from printerDevice.create. It is non-null only after create
         * succeeded, and the close step after the try block uses it to decide whether to close.
         */
        public Object handle;

        /**
         * Streams obtained from the device API for the handle. Either one may be null, which is
         * reported as Offline.
         */
        public InputStream input;
        public OutputStream output;

        /**
         * No port parsing here, unlike the other runners. Everything is resolved in run through
         * the device identifier.
         */
        public InternalPrintThread(fpDevicePrinter printer, PrinterStatusListener listener) {
            this.printer = printer;
            this.listener = listener;
            this.handle = null;
            this.input = null;
            this.output = null;
        }

        @Override
        public void run() {
            if (this.printer == null) {
                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.NoDevice, listener);
                return;
            }
            try {
                // Devices that report their own status skip the byte exchange entirely. The answer
                // then arrives through the callback below, possibly after run has already
                // returned.
                if (new printerDevice().isSelfStatusControlled(pCompliant.getDeviceIdentifier())) {
                    new printerDevice().getSelfStatus(pCompliant.getDeviceIdentifier(), new printerDevice.iInternalPrinterStatusCallback() {
                        @Override
                        public void readedStatus(printerDevice.InternalPrinterStatusEnum status) {
                            // Maps device states onto Status: Normal becomes Ok, OutOfPaper
                            // becomes NoPaper, and both an open cover and any other error become
                            // Offline.
                            switch (status) {
                                case Normal:
                                    fpDevicePrinterStatus.deliverStatusOnMain(Status.Ok, listener);
                                    break;
                                case OutOfPaper:
                                    fpDevicePrinterStatus.deliverStatusOnMain(Status.NoPaper, listener);
                                    break;
                                case OpenCover:
                                    fpDevicePrinterStatus.deliverStatusOnMain(Status.Offline, listener);
                                    break;
                                case OtherError:
                                    fpDevicePrinterStatus.deliverStatusOnMain(Status.Offline, listener);
                                    break;
                            }
                        }

                    });
                } else {
                    // The handle is kept in a field so the close step after the try block can
                    // release it, also after an exception.
                    this.handle = new printerDevice().create(pCompliant.getDeviceIdentifier());
                    // A null handle means the device could not be created, which is reported as
                    // Offline without opening anything.
                    if (this.handle != null) {
                        // open must follow create and precede the stream lookups, all of which use
                        // the same identifier and handle.
                        new printerDevice().open(pCompliant.getDeviceIdentifier(), this.handle);

                        input = new printerDevice().getInputStream(pCompliant.getDeviceIdentifier(), this.handle);
                        output = new printerDevice().getOutputStream(pCompliant.getDeviceIdentifier(), this.handle);

                        // The input stream is checked first, then the output stream. Each missing
                        // stream gives its own Offline delivery.
                        if (input != null) {
                            if (output != null) {
                                // Query bytes still come from the driver matching this printer's
                                // protocol, even though the transport is the device API.
                                byte[] buffer = fpDevicePrinterStatus.fetchStatusSequence(this.printer);
                                output.write(buffer, 0, buffer.length);
                                output.flush();

                                Date theTimeoutInit = new Date();
                                // Polls available every 50 ms until a reply appears or waitTime
                                // milliseconds have passed.
                                while ((input.available() == 0) && ((new Date().getTime() - theTimeoutInit.getTime()) <= waitTime))
                                    Thread.sleep(50);
                                if (input.available() == 0)
                                    fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                                else {
                                    // Reads only what has arrived so far into an array of that
                                    // size, which is never empty here.
                                    byte[] buffer2 = new byte[input.available()];
                                    input.read(buffer2);

                                    fpDevicePrinterStatus.Status theStatus = fpDevicePrinterStatus.parseStatusResponse(this.printer, buffer2);
                                    this.lastStatus = theStatus;
                                    // As with the other transports, the paper query follows only
                                    // an Ok status reply.
                                    if (theStatus == fpDevicePrinterStatus.Status.Ok) {
                                        byte[] buffer3 = fpDevicePrinterStatus.fetchPaperSequence(this.printer);
                                        output.write(buffer3, 0, buffer3.length);
                                        output.flush();

                                        Date theTimeoutInit2 = new Date();
                                        // Separate wait window for the paper reply, so the worst
                                        // case is about two waitTime periods.
                                        while ((input.available() == 0) && ((new Date().getTime() - theTimeoutInit2.getTime()) <= waitTime))
                                            Thread.sleep(50);
                                        if (input.available() == 0)
                                            fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                                        else {
                                            byte[] buffer4 = new byte[input.available()];
                                            input.read(buffer4);
                                            // The paper result becomes both lastStatus and the
                                            // delivered value.
                                            theStatus = fpDevicePrinterStatus.parsePaperResponse(this.printer, buffer4);
                                            this.lastStatus = theStatus;
                                            fpDevicePrinterStatus.deliverStatusOnMain(theStatus, listener);
                                        }
                                    } else {
                                        fpDevicePrinterStatus.deliverStatusOnMain(theStatus, listener);
                                    }
                                }
                            } else
                                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                        } else
                            fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                    } else
                        fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                }
            } catch (Exception ex) {
                // Any failure, including from create or open, is delivered as Offline without
                // printing the stack trace. Closing still follows.
                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
            }
            try {
                // Only a handle that create actually returned is closed. In self-status mode the
                // handle stays null, so nothing is closed.
                if (this.handle != null)
                    new printerDevice().close(pCompliant.getDeviceIdentifier(), handle);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * One busy overlay shared by all getPrinterStatusAndQuestion calls and touched only inside
     * synchronized(lock). While it is showing, a second call does not open another one.
     */
    public static inoutBusy busyDialog;
    /**
     * Monitor that guards busyDialog. It is exposed through getLock so other code can synchronize
     * on the same object.
     */
    public static Object lock = new Object();

    // Possible states of a printer
    public enum Status {
        /**
         * Ready to print. Also the result for Bluetooth, for a definition whose kind the check
         * functions do not query, and when the user chooses to continue.
         */
        Ok,
        /**
         * Driver paper code -2, or the internal device reporting OutOfPaper.
         */
        NoPaper,
        /**
         * Driver paper code -1.
         */
        PoorPaper,
        /**
         * No reply within the wait, a port or stream that could not be obtained, a failed status
         * check, an exception, or an internal open-cover or other error.
         */
        Offline,
        /**
         * Delivered when a runner or getPrinterStatus receives a null printer.
         */
        NoDevice,
        ContinueNoPrint;
    }

    /**
     * Receives the check result. Every delivery path in this class invokes onResult on the main
     * thread, so listeners may update UI directly.
     */
    public interface PrinterStatusListener {
        void onResult(fpDevicePrinterStatus.Status status);
    }

    /**
     * Returns the same object used to guard busyDialog.
     */
    public static Object getLock() {
        return lock;
    }

    public static void logMessage(String msg) {
    }

    public static void logDebug(String msg) {
    }

    /**
     * Shows the continue-without-printing question directly. Unlike notifyStatusWithDialog, it
     * does not check the region and asks even for Ok.
     */
    public static void promptContinueWithoutPrinting(fpDevicePrinterStatus.Status status, fpDevicePrinterStatus.PrinterStatusListener listener, Context currentContext) {
        showContinueQuestion(status, listener, currentContext);
    }

    /**
     * Public name for fetchPaperSequence. The driver is looked up by the printer's protocol on
     * each call.
     */
    public static byte[] getPaperSequence(fpDevicePrinter printer) {
        return fetchPaperSequence(printer);
    }

    /**
     * Public name for fetchStatusSequence.
     */
    public static byte[] getStatusSequence(fpDevicePrinter printer) {
        return fetchStatusSequence(printer);
    }

    /**
     * Public name for parsePaperResponse. The buffer must hold at least one byte.
     */
    public static fpDevicePrinterStatus.Status interpretPaperResponse(fpDevicePrinter printer, byte[] buffer) {
        return parsePaperResponse(printer, buffer);
    }

    /**
     * Public name for parseStatusResponse, with the same non-empty buffer requirement.
     */
    public static fpDevicePrinterStatus.Status interpretStatusResponse(fpDevicePrinter printer, byte[] buffer) {
        return parseStatusResponse(printer, buffer);
    }

    /**
     * Starts the check suited to the printer's connection kind and returns at once. The result
     * arrives later through the listener, on the main thread. The currentContext argument is not
     * used here.
     */
    public static void getPrinterStatus(final fpDevicePrinter printer,
                                        final PrinterStatusListener listener, Context currentContext) {
        if (printer == null) {
            deliverStatusOnMain(fpDevicePrinterStatus.Status.NoDevice, listener);
            return;
        }
        // The network, serial, internal and USB checks each parse the resolved port and may spawn
        // a thread. Bluetooth answers Ok immediately.
        switch (printer.getConnectionKind()) {
            // Bluetooth printers are not queried at all and are reported Ok.
            case Bluetooth:
                deliverStatusOnMain(fpDevicePrinterStatus.Status.Ok, listener);
                break;
            case Network:
                checkNetworkPrinter(printer, listener);
                break;
            case Serial:
                checkSerialPrinter(printer, listener);
                break;
            case Internal:
                checkInternalPrinter(printer, listener);
                break;
            case USB:
                checkUsbPrinter(printer, listener);
                break;
        }
    }

    /**
     * Runs getPrinterStatus behind a busy overlay and turns a non-Ok result into a question
     * dialog. A yes answer either retries the whole check or accepts the printer, depending on the
     * status. A no answer passes the status to notifyStatusWithDialog, which may ask once more
     * whether to continue without printing.
     */
    public static void getPrinterStatusAndQuestion(final fpDevicePrinter printer,
                                                   final PrinterStatusListener listener, Context currentContext) {
        // With no printer the call succeeds as Ok. notifyStatusWithDialog passes Ok straight to
        // the listener without any dialog.
        if (printer == null) {
            Context theContext = psCommon.INSTANCE.getContext();
            notifyStatusWithDialog(fpDevicePrinterStatus.Status.Ok, listener, theContext);
            return;
        }


        // A printer whose getPortStatus is false is not queried and is treated as Ok.
        if (!printer.getPortStatus()) {
            Context theContext = psCommon.INSTANCE.getContext();
            notifyStatusWithDialog(fpDevicePrinterStatus.Status.Ok, listener, theContext);
            return;
        }

        // Shows the overlay only if none is up. Because the check is made under lock, a concurrent
        // or repeated call does not stack a second overlay.
        synchronized (lock) {
            if (busyDialog == null)
                busyDialog = inoutBusy.showTransparent(psCommon.INSTANCE.getContext());
        }
        // Dialogs and callbacks use the context from psCommon rather than the currentContext
        // argument.
        Context theContext = psCommon.INSTANCE.getContext();
        getPrinterStatus(printer, new PrinterStatusListener() {
            @Override
            public void onResult(final fpDevicePrinterStatus.Status status) {
                // The overlay is removed before any dialog opens, and busyDialog is cleared so the
                // next call or a retry can show a new one.
                synchronized (lock) {
                    inoutBusy.destroy(busyDialog);
                    busyDialog = null;
                }
                Context theContext = psCommon.INSTANCE.getContext();

                // Ok is passed on. Offline, NoPaper and NoDevice ask whether to retry, and
                // PoorPaper asks whether to accept the paper as it is.
                switch (status) {
                    case Ok:
                        // Both branches end in notifyStatusWithDialog with Ok, which only calls
                        // the listener. When this runs off the main thread, the call is posted
                        // there first.
                        if (Looper.myLooper() == Looper.getMainLooper())
                            notifyStatus(fpDevicePrinterStatus.Status.Ok, listener, theContext);
                        else new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Context theContext = psCommon.INSTANCE.getContext();
                                notifyStatusWithDialog(fpDevicePrinterStatus.Status.Ok, listener, theContext);
                            }
                        });
                        return;
                    // Asks about an offline printer. Yes calls getPrinterStatusAndQuestion again
                    // with the same printer and listener, which shows a new overlay and can lead
                    // to this dialog again.
                    case Offline:
                        final inoutMessageBox msg = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("PRINTER_OFFLINE"), theContext);
                        msg.setKind(pEnum.MessageKind.Question);
                        msg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object dialog, final Boolean dialogResult) {
                                // The answer is handled on the main thread. When the dialog
                                // reports from another thread, the handling is posted to the main
                                // Handler; otherwise it runs in place.
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context theContext = psCommon.INSTANCE.getContext();
                                            // Yes retries the full check. No hands Offline to
                                            // notifyStatusWithDialog, which outside region "18"
                                            // shows the continue question.
                                            if (dialogResult)
                                                getPrinterStatusAndQuestion(printer, listener, theContext);
                                            else notifyStatusWithDialog(status, listener, theContext);
                                        }
                                    });
                                } else {
                                    Context theContext = psCommon.INSTANCE.getContext();
                                    if (dialogResult)
                                        getPrinterStatusAndQuestion(printer, listener, theContext);
                                    else notifyStatusWithDialog(status, listener, theContext);
                                }
                            }
                        });
                        msg.RunNoModal();
                        break;
                    // Low paper is not retried. A yes answer here accepts the printer as Ok.
                    case PoorPaper:
                        final inoutMessageBox msg2 = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("PRINTER_POORPAPER"), theContext);
                        msg2.setKind(pEnum.MessageKind.Question);
                        msg2.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object dialog, final Boolean dialogResult) {
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context theContext = psCommon.INSTANCE.getContext();
                                            // Yes turns PoorPaper into Ok for the listener. No
                                            // passes PoorPaper on, which may still raise the
                                            // continue question.
                                            if (dialogResult)
                                                notifyStatusWithDialog(fpDevicePrinterStatus.Status.Ok, listener, theContext);
                                            else notifyStatusWithDialog(status, listener, theContext);
                                        }
                                    });
                                } else {
                                    Context theContext = psCommon.INSTANCE.getContext();
                                    if (dialogResult)
                                        notifyStatusWithDialog(fpDevicePrinterStatus.Status.Ok, listener, theContext);
                                    else notifyStatusWithDialog(status, listener, theContext);
                                }
                            }
                        });
                        msg2.RunNoModal();
                        break;
                    // Out of paper: yes rechecks, presumably after the user has reloaded paper,
                    // and no passes NoPaper on.
                    case NoPaper:
                        final inoutMessageBox msg3 = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("PRINTER_NOPAPER"), theContext);
                        msg3.setKind(pEnum.MessageKind.Question);
                        msg3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object dialog, final Boolean dialogResult) {
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context theContext = psCommon.INSTANCE.getContext();
                                            // Yes reruns the whole check from the start. No
                                            // delivers NoPaper through notifyStatusWithDialog.
                                            if (dialogResult)
                                                getPrinterStatusAndQuestion(printer, listener, theContext);
                                            else notifyStatusWithDialog(status, listener, theContext);
                                        }
                                    });
                                } else {
                                    Context theContext = psCommon.INSTANCE.getContext();
                                    if (dialogResult)
                                        getPrinterStatusAndQuestion(printer, listener, theContext);
                                    else notifyStatusWithDialog(status, listener, theContext);
                                }
                            }
                        });
                        msg3.RunNoModal();
                        break;
                    // Printer not found: yes retries the check, and no passes NoDevice on.
                    case NoDevice:
                        final inoutMessageBox msg4 = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                cComponentsCommon.INSTANCE.getMasterLanguageString("PRINTER_NOT_FOUND"), theContext);
                        msg4.setKind(pEnum.MessageKind.Question);
                        msg4.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                            @Override
                            public void onResult(Object dialog, final Boolean dialogResult) {
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context theContext = psCommon.INSTANCE.getContext();
                                            // Yes restarts the check. No forwards NoDevice, which
                                            // may prompt to continue without printing.
                                            if (dialogResult)
                                                getPrinterStatusAndQuestion(printer, listener, theContext);
                                            else notifyStatusWithDialog(status, listener, theContext);
                                        }
                                    });
                                } else {
                                    Context theContext = psCommon.INSTANCE.getContext();
                                    if (dialogResult)
                                        getPrinterStatusAndQuestion(printer, listener, theContext);
                                    else notifyStatusWithDialog(status, listener, theContext);
                                }
                            }

                        });
                        msg4.RunNoModal();
                        break;
                }
            }
        }, theContext);
    }

    // Simple method to handle "show dialog" if needed.
    public static void notifyStatus(final fpDevicePrinterStatus.Status status,
                                    final fpDevicePrinterStatus.PrinterStatusListener listener,
                                    Context currentContext) {
        // Delegates unchanged to notifyStatusWithDialog, so the region rule and continue question
        // apply here too.
        notifyStatusWithDialog(status, listener, currentContext);
    }

    // Centralized delivery
    public static void deliverStatus(final fpDevicePrinterStatus.Status status,
                                     final fpDevicePrinterStatus.PrinterStatusListener listener) {
        // Same as deliverStatusOnMain, kept as a second public name.
        deliverStatusOnMain(status, listener);
    }

    /**
     * Calls the listener in place when already on the main looper. From any other thread it posts
     * the call to the main Handler, so the listener runs later and never on the caller's thread. A
     * null listener is ignored on both paths.
     */
    public static void deliverStatusOnMain(final fpDevicePrinterStatus.Status status, final fpDevicePrinterStatus.PrinterStatusListener listener) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (listener != null) listener.onResult(status);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onResult(status);
                }
            });
        }
    }

    /**
     * Final step before the listener. In region "18" the status is passed on as it is. Elsewhere,
     * Ok is passed on and any other status first shows the continue-without-printing question.
     */
    public static void notifyStatusWithDialog(final fpDevicePrinterStatus.Status status,
                                              final fpDevicePrinterStatus.PrinterStatusListener listener,
                                              Context currentContext) {


        // The region code is compared as a string. Only the exact value "18" takes the branch that
        // delivers without asking.
        String globalCfgCountry = psCommon.INSTANCE.getCurrentRegion();
        if (pBasics.isEquals("18",globalCfgCountry)) {
            if (Looper.myLooper()!=Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener!=null) listener.onResult(status);
                    }
                });
            } else {
                if (listener!=null) listener.onResult(status);
            }
        } else {
            // In other regions, a non-Ok status never reaches the listener directly. It goes
            // through showContinueQuestion, and the dialog is shown on the main thread.
            if (status!=fpDevicePrinterStatus.Status.Ok) {
                if (Looper.myLooper()==Looper.getMainLooper()) {
                    showContinueQuestion(status,listener,currentContext);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showContinueQuestion(status,listener,currentContext);
                        }
                    });
                }
            } else {
                // Ok needs no question. It is delivered on the main thread, either in place or
                // through a posted Runnable.
                if (Looper.myLooper()!=Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener!=null) listener.onResult(status);
                        }
                    });
                } else {
                    if (listener!=null) listener.onResult(status);
                }
            }
        }
    }

    /**
     * Asks whether to continue without printing. The listener is called only from the dialog's
     * result callback, after the user answers.
     */
    public static void showContinueQuestion(final fpDevicePrinterStatus.Status status, final fpDevicePrinterStatus.PrinterStatusListener listener, Context currentContext) {
        final inoutMessageBox msg = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("PRINTER_CONTINUEWITHOUTPRINTING"), currentContext);
        msg.setKind(pEnum.MessageKind.Question);
        msg.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
            @Override
            public void onResult(Object dialog, Boolean dialogResult) {
                // Yes turns any status into Ok so the caller proceeds. No passes the original
                // status on.
                if (dialogResult==true) deliverStatusOnMain(fpDevicePrinterStatus.Status.Ok, listener);
                else deliverStatusOnMain(status,listener);
            }
        });
        msg.RunNoModal();
    }

    /**
     * Starts InternalPrintThread only when the parsed port definition's kind is Internal. Any
     * other kind is reported Ok without a query.
     */
    public static void checkInternalPrinter(fpDevicePrinter printer, fpDevicePrinterStatus.PrinterStatusListener listener) {
        CustomPrinterEngine.PrinterDefinition thePrinterDefinition = new CustomPrinterEngine.PrinterDefinition();
        thePrinterDefinition.compoundStruct(printer.getResolvedPort());
        if (thePrinterDefinition.printerKind == CustomPrinterEngine.PrinterKind.Internal)
            new Thread(new fpDevicePrinterStatus.InternalPrintThread(printer, listener)).start();
        else deliverStatusOnMain(fpDevicePrinterStatus.Status.Ok, listener);
    }

    /**
     * Starts NetworkPrintThread only when the parsed kind is Network. Otherwise Ok is delivered
     * immediately.
     */
    public static void checkNetworkPrinter(fpDevicePrinter printer, fpDevicePrinterStatus.PrinterStatusListener listener) {
        CustomPrinterEngine.PrinterDefinition thePrinterDefinition = new CustomPrinterEngine.PrinterDefinition();
        thePrinterDefinition.compoundStruct(printer.getResolvedPort());
        if (thePrinterDefinition.printerKind == CustomPrinterEngine.PrinterKind.Network)
            new Thread(new fpDevicePrinterStatus.NetworkPrintThread(printer, listener)).start();
        else deliverStatusOnMain(fpDevicePrinterStatus.Status.Ok, listener);
    }

    /**
     * A Serial definition gets a SerialPrintThread. Any other kind is answered Ok without touching
     * the port.
     */
    public static void checkSerialPrinter(fpDevicePrinter printer, fpDevicePrinterStatus.PrinterStatusListener listener) {
        CustomPrinterEngine.PrinterDefinition thePrinterDefinition = new CustomPrinterEngine.PrinterDefinition();
        thePrinterDefinition.compoundStruct(printer.getResolvedPort());
        if (thePrinterDefinition.printerKind == CustomPrinterEngine.PrinterKind.Serial)
            new Thread(new fpDevicePrinterStatus.SerialPrintThread(printer, listener)).start();
        else deliverStatusOnMain(fpDevicePrinterStatus.Status.Ok, listener);
    }

    /**
     * Starts USBPrintThread when the parsed port definition's kind is Serial. Any other kind is
     * reported Ok immediately.
     */
    public static void checkUsbPrinter(fpDevicePrinter printer, fpDevicePrinterStatus.PrinterStatusListener listener) {
        CustomPrinterEngine.PrinterDefinition thePrinterDefinition = new CustomPrinterEngine.PrinterDefinition();
        thePrinterDefinition.compoundStruct(printer.getResolvedPort());
        if (thePrinterDefinition.printerKind == CustomPrinterEngine.PrinterKind.Serial)
            new Thread(new fpDevicePrinterStatus.USBPrintThread(printer, listener)).start();
        else deliverStatusOnMain(fpDevicePrinterStatus.Status.Ok, listener);
    }

    /**
     * The driver is chosen by the printer's protocol. The returned bytes are written as they are
     * by every runner.
     */
    public static byte[] fetchPaperSequence(fpDevicePrinter printer) {
        return cDriverGeneric.getDriver(printer.getProtocol()).getPaperByteSequence();
    }

    /**
     * Same driver lookup as for the paper query. This sequence is always sent first, and the paper
     * query follows only if its reply parses as Ok.
     */
    public static byte[] fetchStatusSequence(fpDevicePrinter printer) {
        return cDriverGeneric.getDriver(printer.getProtocol()).getStatusByteSequence();
    }

    /**
     * Lets the driver turn the raw paper reply into a code: -1 becomes PoorPaper, -2 becomes
     * NoPaper, and any other value becomes Ok. For example, a code of 0 or 1 is reported as Ok.
     * The buffer must be non-empty because buffer[0] is read first.
     */
    public static fpDevicePrinterStatus.Status parsePaperResponse(fpDevicePrinter printer, byte[] buffer) {
        String str = String.format("%02X ", buffer[0]);
        int res = cDriverGeneric.getDriver(printer.getProtocol()).processPaperResponse(buffer);
        if (res==-1) return fpDevicePrinterStatus.Status.PoorPaper;
        else if (res==-2) return fpDevicePrinterStatus.Status.NoPaper;
        else return fpDevicePrinterStatus.Status.Ok;
    }

    /**
     * The driver returns true for a ready printer, mapped to Ok; false is mapped to Offline. A
     * non-empty buffer is required, since buffer[0] is read before the driver call.
     */
    public static fpDevicePrinterStatus.Status parseStatusResponse(fpDevicePrinter printer, byte[] buffer) {
        String str = String.format("%02X ", buffer[0]);
        if (cDriverGeneric.getDriver(printer.getProtocol()).processStatusResponse(buffer))
            return Status.Ok;
        else return Status.Offline;
    }

    /**
     * Performs the status and paper exchange over a fresh TCP socket to the address and port taken
     * from the printer's port definition. It runs on the thread started by checkNetworkPrinter.
     */
    public static class NetworkPrintThread implements Runnable {
        public fpDevicePrinter printer;
        public fpDevicePrinterStatus.PrinterStatusListener listener;
        /**
         * Used both as the connect timeout and as the socket read timeout, in milliseconds.
         */
        public int connectTimeout = 3000;
        /**
         * Bounds each of the two 50 ms polling loops that wait for reply bytes.
         */
        public long readTimeout = 3000;
        public String address;
        /**
         * TCP port parsed from the resolved port string together with the address.
         */
        public int port;
        public fpDevicePrinterStatus.Status lastStatus = fpDevicePrinterStatus.Status.Ok;

        /**
         * Both address and port are left unset for a null printer. That case never reaches the
         * socket because run reports NoDevice first.
         */
        public NetworkPrintThread(fpDevicePrinter printer, fpDevicePrinterStatus.PrinterStatusListener listener) {
            this.printer = printer;
            this.listener = listener;
            if (this.printer != null) {
                CustomPrinterEngine.PrinterDefinition thePrinterDefinition = new CustomPrinterEngine.PrinterDefinition();
                thePrinterDefinition.compoundStruct(this.printer.getResolvedPort());
                port = thePrinterDefinition.port;
                address = thePrinterDefinition.printerAddress;
            }
        }

        @Override
        public void run() {
            if (this.printer == null) {
                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.NoDevice, listener);
                return;
            }
            // Declared outside the try so the close block below can reach it even when connect
            // failed.
            Socket theSocket = null;
            try {
                // An address that cannot be resolved leaves the socket address unresolved, and
                // connect then throws. That exception is reported as Offline by the catch below.
                InetSocketAddress theSocketAddress = new InetSocketAddress(address, port);
                theSocket = new Socket();
                theSocket.connect(theSocketAddress, connectTimeout);
                // Any blocking read on this socket fails after connectTimeout instead of waiting
                // indefinitely.
                theSocket.setSoTimeout(connectTimeout);
                if (theSocket.getOutputStream() != null) {
                    if (theSocket.getInputStream() != null) {
                        // Status query first. It is flushed so the printer receives it before the
                        // reply wait begins.
                        byte[] buffer = fpDevicePrinterStatus.fetchStatusSequence(this.printer);
                        theSocket.getOutputStream().write(buffer, 0, buffer.length);
                        theSocket.getOutputStream().flush();
                        Date theTimeoutInit = new Date();
                        // Polls the socket every 50 ms until bytes arrive or readTimeout expires.
                        while ((theSocket.getInputStream().available() == 0) && ((new Date().getTime() - theTimeoutInit.getTime()) <= readTimeout))
                            Thread.sleep(50);
                        if (theSocket.getInputStream().available() == 0)
                            fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                        else {
                            // Reads only what is available at this moment. The array is non-empty,
                            // as the parser needs.
                            byte[] buffer2 = new byte[theSocket.getInputStream().available()];
                            theSocket.getInputStream().read(buffer2);
                            fpDevicePrinterStatus.Status theStatus = fpDevicePrinterStatus.parseStatusResponse(this.printer, buffer2);
                            this.lastStatus = theStatus;
                            // The paper state is asked for only after an Ok status. Any other
                            // parsed status is delivered straight away.
                            if (theStatus == fpDevicePrinterStatus.Status.Ok) {
                                byte[] buffer3 = fpDevicePrinterStatus.fetchPaperSequence(this.printer);
                                theSocket.getOutputStream().write(buffer3, 0, buffer3.length);
                                theSocket.getOutputStream().flush();
                                Date theTimeoutInit2 = new Date();
                                // New wait window for the paper reply, measured from after its
                                // query was flushed.
                                while ((theSocket.getInputStream().available() == 0) && ((new Date().getTime() - theTimeoutInit2.getTime()) <= readTimeout))
                                    Thread.sleep(50);
                                if (theSocket.getInputStream().available() == 0)
                                    fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                                else {
                                    byte[] buffer4 = new byte[theSocket.getInputStream().available()];
                                    theSocket.getInputStream().read(buffer4);
                                    // The paper code decides between Ok, PoorPaper and NoPaper,
                                    // and the result is stored in lastStatus and delivered.
                                    theStatus = fpDevicePrinterStatus.parsePaperResponse(this.printer, buffer4);
                                    this.lastStatus = theStatus;
                                    fpDevicePrinterStatus.deliverStatusOnMain(theStatus, listener);
                                }
                            } else {
                                fpDevicePrinterStatus.deliverStatusOnMain(theStatus, listener);
                            }
                        }
                    } else
                        fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
                } else
                    fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
            } catch (Exception ex) {
                // Connect failures such as refused, unreachable or timed out all map to Offline.
                fpDevicePrinterStatus.deliverStatusOnMain(fpDevicePrinterStatus.Status.Offline, listener);
            }
            // The socket is closed on every path, also after a failed write or read.
            try {
                // A socket that was created but never connected is closed here as well. Errors
                // during close are only printed.
                if (theSocket != null) theSocket.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
