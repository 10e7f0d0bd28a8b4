package com.selvorix.pos.components;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.base.components.forms.PrinterTemplateUtils;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.base.components.printerlib.CustomPrinterEngine;
import com.selvorix.base.components.printerlib.TemplateManager;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.structs.NewVoucherData;
import com.selvorix.pos.commons.structs.ZData;
import com.selvorix.pos.fiscalization.Fiscal;
import com.selvorix.pos.fiscalization.Transmission;
import com.selvorix.pos.fiscalization.common.Command;
import com.selvorix.pos.fiscalization.fiscalBox.FiscalBox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Routes every print of tickets, vouchers and X/Z reports either to the fiscal device (through the
 * fiscal box of the configured fiscal printer) or to the ordinary printer templates, and carries the
 * fiscal device queries (status, PIN, log, identification, header and footer).
 */
public class cPrintParser {

    /**
     * Kind of the document sent to the fiscal device; each one is a fiscal event code.
     */
    public enum FiscalKindEnum {
        /**
         * The code goes into the box's additional data as "eventCode" only when the box's
         * structure already has that key. ProformaRefund is still sent as an ordinary ticket, just
         * with its own code.
         */
        ProformaSale("PS"),
        ProformaRefund("PR"),
        NormalRefund("NR");

        private final String eventCode;

        FiscalKindEnum(String eventCode) {
            this.eventCode = eventCode;
        }

        public String getEventCode() {
            return eventCode;
        }
    }

    public interface OnFiscalizeStatus {
        void onStatus(Transmission.Status status);
    }

    public interface OnFiscalizeListener {
        void onFinished(Transmission.Status status);
    }

    public interface OnFiscalInformation {
        void onStatus(Transmission.Status status, ArrayList<sdTicketInfoExtra> parameters);
    }

    // ------------------------------------------------------------------ fiscal device helpers

    /**
     * ISO 3166 country of the installation's region, the country the fiscal boxes are made for.
     */
    public static String getIsoRegion() {
        return cCommon.GetRegionCountry();
    }

    public static boolean IsImpresoraFiscal(fpDevicePrinter printer) {
        return (printer != null) && printer.IsFiscal();
    }

    private static Context getContext() {
        return psCommon.INSTANCE.getContext();
    }

    private static fpDevicePrinter loadFiscalPrinter() {
        fpDevicePrinter printer = dDevices.loadDevicePrinterOrTicketPrinter();
        // Null for a non-fiscal printer too, so every caller takes null as "print the normal way".
        return IsImpresoraFiscal(printer) ? printer : null;
    }

    private static Fiscal createFiscal(fpDevicePrinter printer) {
        return new Fiscal(getContext(), getIsoRegion(), printer.GetFiscal_PRT(), printer.GetFiscal_PRV());
    }

    /**
     * Queues the commands on the fiscal printer; the queue hands the opened device to the callback,
     * which runs the transmission on the main looper.
     */
    private static void sendFiscalCommands(fpDevicePrinter printer, fpPrintQueueManager.QueueItemCallback callback) {
        // The buffer is empty because the commands travel through the Transmission built in the
        // callback, not through the engine's own output. The queue is used to reach the device.
        CustomPrinterEngine engine = new CustomPrinterEngine(printer.getResolvedPort(), pBasics.BaudFromEnum(printer.getPortSpeed()), printer);
        engine.Print(new byte[0], callback);
    }

    /**
     * Receives each processed command and the final status of a transmission.
     */
    private interface FiscalCommandsListener {
        void onCommandProcessed(Command command);

        void onFinish(Transmission.Status status);
    }

    /**
     * Queue callback that runs a list of fiscal commands on the device of the queue item, always on
     * the main looper, and closes the port when the transmission ends.
     */
    private static class FiscalCommandsCallback implements fpPrintQueueManager.QueueItemCallback {
        private final Fiscal fiscal;
        private final ArrayList<Command> commands;
        private final FiscalCommandsListener listener;

        FiscalCommandsCallback(Fiscal fiscal, ArrayList<Command> commands, FiscalCommandsListener listener) {
            this.fiscal = fiscal;
            this.commands = commands;
            this.listener = listener;
        }

        @Override
        public void onQueued() {
        }

        @Override
        public boolean onGetManualSend(fpPrintQueueManager.QueueItem queueItem) {
            return true;
        }

        @Override
        public void onReadyToSend(final fpPrintQueueManager.QueueItem queueItem) {
            // The Transmission always runs on the main looper. A call from another thread is
            // posted there rather than run in place.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                transmit(queueItem);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        transmit(queueItem);
                    }
                });
            }
        }

        private void transmit(final fpPrintQueueManager.QueueItem queueItem) {
            // The streams read here may come from a port that is not open yet. onOpenDevice
            // creates and opens the port and then hands the transmission its current streams.
            Transmission tx = new Transmission(fiscal, queueItem.mDevice.getInputStream(), queueItem.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                @Override
                public void onOpenDevice(Transmission transmission) {
                    queueItem.mDevice.CreatePort();
                    queueItem.mDevice.OpenPort();
                    transmission.setInputStream(queueItem.mDevice.getInputStream());
                    transmission.setOutputStream(queueItem.mDevice.getOutputStream());
                }

                @Override
                public boolean onWaitForCTS(Transmission transmission) {
                    return queueItem.mDevice.waitForCTS();
                }

                @Override
                public void onCommandProcessed(Transmission transmission, Command command) {
                    listener.onCommandProcessed(command);
                }

                @Override
                public void onFinish(Transmission transmission, Transmission.Status status) {
                    // The port is closed before the listener hears the result. PrintTicket and
                    // PrintZ start a second transmission from the status listener, and that one
                    // must find the port free.
                    queueItem.mDevice.ClosePort();
                    listener.onFinish(status);
                }
            });
            tx.commandToProcess(commands);
            tx.run();
        }

        @Override
        public void onRunError(fpPrintQueueManager.QueueItem queueItem, Exception e) {
            // A queue failure ends the same way a failed transmission does: the listener gets
            // ERROR.
            listener.onFinish(Transmission.Status.ERROR);
        }
    }

    /**
     * Sends the commands to the configured fiscal printer and reports the status. Without a fiscal
     * printer, or when its fiscal box does not support the operation (null commands), the status is
     * ERROR.
     */
    private static void runFiscalCommands(FiscalCommandBuilder builder, FiscalCommandsListener listener) {
        // Each early exit reports ERROR right away, on the calling thread, without touching the
        // queue.
        fpDevicePrinter printer = loadFiscalPrinter();
        if (printer == null) {
            listener.onFinish(Transmission.Status.ERROR);
            return;
        }
        Fiscal fiscal = createFiscal(printer);
        if (fiscal.getFiscalBox() == null) {
            listener.onFinish(Transmission.Status.ERROR);
            return;
        }
        // A null list means the box has no command for this operation.
        ArrayList<Command> commands = builder.build(fiscal.getFiscalBox());
        if (commands == null) {
            listener.onFinish(Transmission.Status.ERROR);
            return;
        }
        sendFiscalCommands(printer, new FiscalCommandsCallback(fiscal, commands, listener));
    }

    private interface FiscalCommandBuilder {
        ArrayList<Command> build(FiscalBox box);
    }

    /**
     * Status of the fiscal device. A driver based box answers itself; otherwise the status command
     * is sent. A box without a status command is taken as ready, as FiscalBox.getPrinterStatus does.
     */
    public static void IsFiscalDeviceOnline(final OnFiscalizeStatus listener) {
        fpDevicePrinter printer = loadFiscalPrinter();
        if (printer == null) {                      // no fiscal device: none to be offline (a refund goes on)
            if (listener != null) listener.onStatus(Transmission.Status.OK);
            return;
        }
        Fiscal fiscal = createFiscal(printer);
        FiscalBox box = fiscal.getFiscalBox();
        if (box == null) {
            if (listener != null) listener.onStatus(Transmission.Status.ERROR);
            return;
        }
        // A driver based box reports its status directly, without the queue or a transmission.
        if (box.getIsDriverBased()) {
            Transmission.Status status = box.getPrinterStatus(getContext(), printer);
            if (listener != null) listener.onStatus(status);
            return;
        }
        // Only boxes that are not driver based and have a status command reach the device here.
        // Its answer comes back asynchronously on the main looper.
        ArrayList<Command> commands = box.cmdStatus();
        if (commands == null) {
            if (listener != null) listener.onStatus(box.getPrinterStatus(getContext(), printer));
            return;
        }
        sendFiscalCommands(printer, new FiscalCommandsCallback(fiscal, commands, new FiscalCommandsListener() {
            @Override
            public void onCommandProcessed(Command command) {
            }

            @Override
            public void onFinish(Transmission.Status status) {
                if (listener != null) listener.onStatus(status);
            }
        }));
    }

    /**
     * Sends the ticket to the fiscal device as a document of the given kind. The values the device
     * answers (signature, counters) are kept on the ticket as info extras.
     */
    public static void FiscalizeTicket(final sdTicket ticket, final FiscalKindEnum kind, final OnFiscalizeListener listener) throws IOException {
        runFiscalCommands(new FiscalCommandBuilder() {
            @Override
            public ArrayList<Command> build(FiscalBox box) {
                // Only keys the box already declares are filled in below; nothing new is added to
                // its structure.
                Hashtable additionalData = box.getAddicionalDataStructure();
                if (additionalData == null) additionalData = new Hashtable();
                if (additionalData.containsKey("eventCode"))
                    additionalData.put("eventCode", kind.getEventCode());
                // Left as the box set it when CAJA/FSC_FDMPRODUCTION is not configured.
                if (additionalData.containsKey("productionNumber")) {
                    String productionNumber = fpConfigData.getConfig("CAJA", "FSC_FDMPRODUCTION");
                    if (productionNumber != null) additionalData.put("productionNumber", productionNumber);
                }
                ArrayList<Command> commands = null;
                // A box without a credit note command returns null, and the refund then goes out
                // through cmdTicket.
                if (kind == FiscalKindEnum.NormalRefund)
                    commands = box.cmdCreditNote(ticket, additionalData, Calendar.getInstance());
                if (commands == null)
                    commands = box.cmdTicket(ticket, additionalData);
                return commands;
            }
        }, new FiscalCommandsListener() {
            @Override
            public void onCommandProcessed(Command command) {
                // Every pair with a non-empty name is stored on the ticket, whichever command
                // returned it.
                if (command.getResult() == null) return;
                for (Pair<String, String> value : command.getResult()) {
                    if (value != null && pBasics.isNotNullAndEmpty(value.first))
                        ticket.SetInfoExtraTicket(value.first, value.second);
                }
            }

            @Override
            public void onFinish(Transmission.Status status) {
                if (listener != null) listener.onFinished(status);
            }
        });
    }

    public static void SendFiscalDevicePin(final int pin, final OnFiscalizeStatus listener) {
        runFiscalCommands(new FiscalCommandBuilder() {
            @Override
            public ArrayList<Command> build(FiscalBox box) {
                return box.cmdSendPin(pin);
            }
        }, statusListener(listener));
    }

    /**
     * Asks the fiscal device to dump its log (port 3) in the given mode.
     */
    public static void SendFiscalDeviceLog(final int mode, final OnFiscalizeStatus listener) {
        runFiscalCommands(new FiscalCommandBuilder() {
            @Override
            public ArrayList<Command> build(FiscalBox box) {
                return box.cmdDumpPort3(mode);
            }
        }, statusListener(listener));
    }

    private static FiscalCommandsListener statusListener(final OnFiscalizeStatus listener) {
        return new FiscalCommandsListener() {
            @Override
            public void onCommandProcessed(Command command) {
            }

            @Override
            public void onFinish(Transmission.Status status) {
                if (listener != null) listener.onStatus(status);
            }
        };
    }

    /**
     * Identification of the fiscal device: every value it answers comes back as an info extra whose
     * class is the value's name.
     */
    public static void GetFiscalDeviceInformation(final OnFiscalInformation listener) {
        // Collects the answers of every command in the list. It is handed over even when the
        // status is not OK, so it may hold only part of them.
        final ArrayList<sdTicketInfoExtra> parameters = new ArrayList<>();
        runFiscalCommands(new FiscalCommandBuilder() {
            @Override
            public ArrayList<Command> build(FiscalBox box) {
                return box.cmdIdentification();
            }
        }, new FiscalCommandsListener() {
            @Override
            public void onCommandProcessed(Command command) {
                if (command.getResult() == null) return;
                for (Pair<String, String> value : command.getResult()) {
                    // Unlike FiscalizeTicket, a pair with an empty or null name is still added.
                    if (value == null) continue;
                    sdTicketInfoExtra extra = new sdTicketInfoExtra();
                    extra.setClase(value.first);
                    extra.setValor(value.second);
                    parameters.add(extra);
                }
            }

            @Override
            public void onFinish(Transmission.Status status) {
                if (listener != null) listener.onStatus(status, parameters);
            }
        });
    }

    /**
     * Sends the fiscal header and footer lines (CAJA/FSC_TAX_HEADER and FSC_TAX_FOOTER, one line
     * each) to the fiscal device.
     */
    public static void sendHeaderFooter() {
        // Both settings are read when this is called, before the device is reached. A missing
        // setting gives an empty list.
        final ArrayList<String> header = splitLines(fpConfigData.getConfig("CAJA", "FSC_TAX_HEADER"));
        final ArrayList<String> footer = splitLines(fpConfigData.getConfig("CAJA", "FSC_TAX_FOOTER"));
        runFiscalCommands(new FiscalCommandBuilder() {
            @Override
            public ArrayList<Command> build(FiscalBox box) {
                ArrayList<Command> headerCommands = box.cmdHeader(header);
                ArrayList<Command> footerCommands = box.cmdFooter(footer);
                // Null only when the box has neither command. If only one exists, the other part
                // is simply not sent.
                if (headerCommands == null && footerCommands == null) return null;
                ArrayList<Command> commands = new ArrayList<>();
                if (headerCommands != null) commands.addAll(headerCommands);
                if (footerCommands != null) commands.addAll(footerCommands);
                return commands;
            }
        }, new FiscalCommandsListener() {
            @Override
            public void onCommandProcessed(Command command) {
            }

            @Override
            public void onFinish(final Transmission.Status status) {
                // OK and WARNING pass silently. Any other status shows a non-modal alert on the
                // main looper, with no retry.
                if (status == Transmission.Status.OK || status == Transmission.Status.WARNING) return;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        inoutMessageBox msg = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"), getContext());
                        msg.setKind(pEnum.MessageKind.Alert);
                        msg.RunNoModal();
                    }
                });
            }
        });
    }

    private static ArrayList<String> splitLines(String text) {
        ArrayList<String> lines = new ArrayList<>();
        if (text == null) return lines;
        // Splits on LF or CRLF. String.split drops trailing empty strings, so "A\r\nB\n" gives [A,
        // B], while "" gives one empty line.
        for (String line : text.split("\\r?\\n")) lines.add(line);
        return lines;
    }

    // ------------------------------------------------------------------ tickets and vouchers

    public static void PrintTicket(cTicket.zTicket ticket, sdTicket ticketRecord, int copies, Boolean reprint) throws IOException {
        PrintTicket(ticket, ticketRecord, copies, reprint, false, false);
    }

    public static void PrintTicket(cTicket.zTicket ticket, sdTicket ticketRecord, int copies, Boolean reprint, boolean forceOpen) throws IOException {
        PrintTicket(ticket, ticketRecord, copies, reprint, forceOpen, false);
    }

    public static void PrintTicket(cTicket.zTicket ticket, sdTicket ticketRecord, int copies, Boolean reprint, boolean forceOpen, boolean omitExtras) throws IOException {
        // -1 means "use the printer's own language".
        PrintTicket(ticket, ticketRecord, copies, reprint, forceOpen, omitExtras, -1);
    }

    /**
     * A ticket on a fiscal printer goes to the fiscal device as a fiscal document (a reprint asks
     * the device for its copy); unless omitExtras is set, the device's sequential counter and serial
     * number are read as well and saved on the ticket. Any other printer prints the ticket template
     * through the ticket's own printing, in printLanguage (-1: the printer's language).
     */
    public static void PrintTicket(final cTicket.zTicket ticket, final sdTicket ticketRecord, final int copies, final Boolean reprint, final boolean forceOpen, final boolean omitExtras, int printLanguage) throws IOException {
        // No fiscal printer: the ticket prints through its own template. copies is used only on
        // this path.
        final fpDevicePrinter printer = loadFiscalPrinter();
        if (printer == null) {
            if (printLanguage == -1)
                ticket.PrintTicket(ticketRecord, copies, reprint, forceOpen);
            else
                ticket.PrintTicket(ticketRecord, copies, reprint, forceOpen, printLanguage);
            return;
        }

        final Fiscal fiscal = createFiscal(printer);
        final FiscalBox box = fiscal.getFiscalBox();
        if (box == null) {
            onPrintTicketFailed(ticket, ticketRecord, copies, reprint, forceOpen, omitExtras);
            return;
        }

        // A driver based box prints by itself, with no online check first. Failure is reported
        // only through the callback.
        if (box.getIsDriverBased()) {
            FiscalBox.IPrintFiscalDocumentCallback callback = new FiscalBox.IPrintFiscalDocumentCallback() {
                @Override
                public void onPrintFiscalDocument(boolean success) {
                    if (!success)
                        onPrintTicketFailed(ticket, ticketRecord, copies, reprint, forceOpen, omitExtras);
                }
            };
            if (Boolean.TRUE.equals(reprint))
                box.reprintFiscalDocument(getContext(), printer, ticketRecord, null, 0, false, false, false, callback);
            else
                box.printFiscalDocument(getContext(), printer, ticketRecord, null, 0, false, true, false, callback);
            return;
        }

        final ArrayList<Command> commands = new ArrayList<>();
        ArrayList<Command> document;
        // A reprint asks the device for its copy of the last document. The ticket's amounts are
        // not looked at.
        if (Boolean.TRUE.equals(reprint)) {
            document = box.cmdGetReprint();
        } else {
            Hashtable additionalData = box.getAddicionalDataStructure();
            if (additionalData == null) additionalData = new Hashtable();
            // A negative total goes out as a credit note, and a null total as a sale. The box's
            // additional data is passed as it comes, with no event code or production number
            // added. A null from cmdCreditNote is not retried as a ticket; it ends in
            // onPrintTicketFailed.
            if ((ticketRecord.GetCabecera().getImporte() != null) && (ticketRecord.GetCabecera().getImporte() < 0))
                document = box.cmdCreditNote(ticketRecord, additionalData, Calendar.getInstance());
            else
                document = box.cmdTicket(ticketRecord, additionalData);
        }
        if (document == null) {
            onPrintTicketFailed(ticket, ticketRecord, copies, reprint, forceOpen, omitExtras);
            return;
        }
        commands.addAll(document);
        // The counter and serial queries follow the document, so their answers arrive after it has
        // been printed. A box without either query just skips it.
        if (!omitExtras) {
            ArrayList<Command> counter = box.cmdGetSequentialCounter();
            if (counter != null) commands.addAll(counter);
            ArrayList<Command> serial = box.cmdGetSerialNumber();
            if (serial != null) commands.addAll(serial);
        }

        // Two transmissions in sequence: the status query first, then the document only on OK or
        // WARNING. Any other status shows the offline dialog on the main looper.
        IsFiscalDeviceOnline(new OnFiscalizeStatus() {
            @Override
            public void onStatus(Transmission.Status status) {
                if ((status == Transmission.Status.OK) || (status == Transmission.Status.WARNING)) {
                    sendFiscalCommands(printer, new TicketInfoPrintCallback(fiscal, omitExtras, new ArrayList(), ticket, ticketRecord, copies, reprint, forceOpen, commands));
                } else {
                    new Handler(Looper.getMainLooper()).post(new TicketPrinterOfflineDialog(ticket, ticketRecord, copies, reprint, forceOpen));
                }
            }
        });
    }

    /**
     * A fiscal ticket the device did not take: the user is asked whether to send it again.
     */
    public static void onPrintTicketFailed(final cTicket.zTicket ticket, final sdTicket ticketRecord, final int copies, final Boolean reprint, final boolean forceOpen, final boolean omitExtras) {
        // Posted to the main looper because this is also reached from transmission and box
        // callbacks.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                inoutMessageBox msg = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_PRINTING_FISCAL_DOCUMENT"), getContext());
                msg.setKind(pEnum.MessageKind.Question);
                msg.setOnDialogResult(new TicketPrintConfirmListener(ticket, ticketRecord, copies, reprint, forceOpen, omitExtras));
                msg.RunNoModal();
            }
        });
    }

    /**
     * The card payment voucher of the ticket, printed by the ticket's own voucher printing with the
     * payment's own amount.
     */
    public static void PrintVoucher(cTicket.zTicket ticket, sdTicket ticketRecord, cTicket.PaymentStructCommon payment, Boolean reprint, cTicket.voucherKindEnum kind, boolean forceOpen, boolean tipsEntered, boolean tipsEnabled) throws IOException {
        ticket.PrintVoucher(ticketRecord, payment, reprint, kind, forceOpen, tipsEntered, tipsEnabled, null);
    }

    /**
     * Prints a payment terminal voucher on the ticket printer with the given template file
     * (VoucherPrint.xml when none is given).
     */
    public static void printVoucher(NewVoucherData voucherData, String template) {
        // Only the ticket printer is used, never the fiscal device.
        fpDevicePrinter printer = dDevices.loadDevicePrinter();
        if (printer == null || voucherData == null) return;
        // Off is the empty string here. setLogoFlags writes "No" instead and also sets the MUSTNOT
        // flags.
        if (printer.getPrintHeader()) {
            voucherData.MUSTPRINTLOGOTIPOCABECERA = "Yes";
        } else {
            voucherData.MUSTPRINTLOGOTIPOCABECERA = "";
        }
        if (printer.getPrintFooter()) {
            voucherData.MUSTPRINTLOGOTIPOPIE = "Yes";
        } else {
            voucherData.MUSTPRINTLOGOTIPOPIE = "";
        }
        // A missing template asset only logs a stack trace; the caller is not told and nothing
        // prints.
        try {
            printTemplate(printer, pBasics.isNotNullAndEmpty(template) ? template : "VoucherPrint.xml", false, voucherData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ X and Z reports

    /**
     * Loads the template file for the printer and region, and queues the data printed through it.
     */
    private static void printTemplate(fpDevicePrinter printer, String templateFile, boolean only60mm, Object data) throws IOException {
        TemplateManager manager = new TemplateManager();
        // The template's language follows the printer language setting. The "ES" and
        // "PruebaReceipt" passed below select the template section, not this language.
        manager.PrintLanguage = cCore.INSTANCE.getLanguageIdPrinter();
        PrinterTemplateUtils.initTemplate(printer, getContext().getAssets(), manager);
        manager.DevicePRT = printer;
        // Only the Z templates use the 60 mm path; X and voucher templates use the printer's
        // normal path.
        String path = only60mm
                ? fpDevicePrinter.constructPathOnly60mm(printer, templateFile, cTicket.getRegionPrefixForPrinting())
                : fpDevicePrinter.constructPath(printer, templateFile, cTicket.getRegionPrefixForPrinting());
        manager.LoadTemplate(getContext().getAssets().open(path), "ES", "PruebaReceipt");
        CustomPrinterEngine engine = new CustomPrinterEngine(printer.getResolvedPort(), pBasics.BaudFromEnum(printer.getPortSpeed()), printer);
        engine.setDataToPrint(data);
        // rendered here, not on a thread of its own, so the Z and then its employee copy are queued in that order
        engine.Print(engine.GetProcessedBuffer(manager, "ES", "PruebaReceipt"), fpPrintQueueManager.QManagerNewInstance());
    }

    /**
     * Both the positive and the negative flag are set, as "Yes" or "No", so a template can test
     * either one.
     */
    private static void setLogoFlags(fpDevicePrinter printer, ZData data) {
        if (printer.getPrintHeader()) {
            data.MUSTPRINTLOGOTIPOCABECERA = "Yes";
            data.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
        } else {
            data.MUSTPRINTLOGOTIPOCABECERA = "No";
            data.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
        }
        if (printer.getPrintFooter()) {
            data.MUSTPRINTLOGOTIPOPIE = "Yes";
            data.MUSTNOTPRINTLOGOTIPOPIE = "No";
        } else {
            data.MUSTPRINTLOGOTIPOPIE = "No";
            data.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
        }
    }

    /**
     * On a fiscal printer the device prints its Z (the Z of that date when calendar is given), once
     * the device answers; an offline device lets the user retry. Any other printer prints the closed
     * Z templates, the employee part unless CAJA/PRINTZEMPLOYEES is "N".
     */
    public static void PrintZ(final ZData data, final Calendar calendar) {
        final fpDevicePrinter fiscalPrinter = loadFiscalPrinter();
        if (fiscalPrinter != null) {
            final Fiscal fiscal = createFiscal(fiscalPrinter);
            final FiscalBox box = fiscal.getFiscalBox();
            if (box == null) {
                onPrintZFailed(data, calendar);
                return;
            }
            // The driver based box prints the Z itself. There is no online check, and no retry
            // dialog on failure.
            if (box.getIsDriverBased()) {
                box.printZReport(getContext(), fiscalPrinter, calendar);
                return;
            }
            // A given calendar asks for the Z of that date, otherwise the current one. A box
            // without the matching command ends in the retry dialog.
            final ArrayList<Command> commands = (calendar != null) ? box.cmdZReportDate(calendar) : box.cmdZReport();
            if (commands == null) {
                onPrintZFailed(data, calendar);
                return;
            }
            IsFiscalDeviceOnline(new OnFiscalizeStatus() {
                @Override
                public void onStatus(Transmission.Status status) {
                    if ((status == Transmission.Status.OK) || (status == Transmission.Status.WARNING))
                        sendFiscalCommands(fiscalPrinter, new FiscalQueueCallback(fiscal, data, calendar, commands));
                    else
                        new Handler(Looper.getMainLooper()).post(new ZPrinterOfflineDialog(data, calendar));
                }
            });
            return;
        }

        fpDevicePrinter printer = dDevices.loadDevicePrinter();
        // Null data prints nothing on this path. Only the fiscal paths accept null data, as CloseZ
        // passes.
        if (printer == null || data == null) return;
        setLogoFlags(printer, data);
        try {
            printTemplate(printer, "ZCLOSED.xml", true, data);
            // The employee copy is skipped only when the setting equals "N". A missing setting
            // prints it. The closed Z is always queued first.
            if (!pBasics.isEquals("N", fpConfigData.getConfig("CAJA", "PRINTZEMPLOYEES")))
                printTemplate(printer, "ZCLOSEDemployee.xml", true, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A Z the fiscal device did not take: the user is asked whether to send it again.
     */
    public static void onPrintZFailed(final ZData data, final Calendar calendar) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                inoutMessageBox msg = new inoutMessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"), getContext());
                msg.setKind(pEnum.MessageKind.Question);
                msg.setOnDialogResult(new ZPrintConfirmListener(data, calendar));
                msg.RunNoModal();
            }
        });
    }

    /**
     * Closes the fiscal day on the fiscal device. Returns false when there is no fiscal printer, so
     * the caller reports the closing itself.
     */
    public static boolean CloseZ() {
        // True means the close was handed to the device or its driver, not that it succeeded. The
        // result of the transmission is not returned.
        final fpDevicePrinter printer = loadFiscalPrinter();
        if (printer == null) return false;
        Fiscal fiscal = createFiscal(printer);
        FiscalBox box = fiscal.getFiscalBox();
        if (box == null) return false;
        if (box.getIsDriverBased()) {
            box.closeZReport(getContext(), printer);
            return true;
        }
        // A box without a Z command returns false, the same as having no fiscal printer.
        ArrayList<Command> commands = box.cmdZReport();
        if (commands == null) return false;
        sendFiscalCommands(printer, new FiscalQueueCallback(fiscal, null, null, commands));
        return true;
    }

    /**
     * On a fiscal printer the device prints its X report; any other printer prints the X template
     * and then its employee copy.
     */
    public static void PrintX(ZData data) {
        final fpDevicePrinter fiscalPrinter = loadFiscalPrinter();
        if (fiscalPrinter != null) {
            Fiscal fiscal = createFiscal(fiscalPrinter);
            FiscalBox box = fiscal.getFiscalBox();
            // On a fiscal printer whose box is missing, or has no X command, nothing prints and no
            // message is shown.
            if (box == null) return;
            if (box.getIsDriverBased()) {
                box.printXReport(getContext(), fiscalPrinter);
                return;
            }
            ArrayList<Command> commands = box.cmdXReport();
            if (commands == null) return;
            // statusListener(null) discards the final status, so a failed X is not reported.
            sendFiscalCommands(fiscalPrinter, new FiscalCommandsCallback(fiscal, commands, statusListener(null)));
            return;
        }
        fpDevicePrinter printer = dDevices.loadDevicePrinter();
        if (printer == null || data == null) return;
        setLogoFlags(printer, data);
        try {
            printTemplate(printer, "X.xml", false, data);
            printTemplate(printer, "Xemployee.xml", false, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints the employee X template with only the given employee's sales.
     */
    public static void PrintXOnlyEmployee(ZData data, String employee) {
        fpDevicePrinter printer = dDevices.loadDevicePrinterOrTicketPrinter();
        if (printer == null || data == null) return;
        // With no seller list the template prints data unchanged.
        if (data.Vendedores != null) {
            ArrayList<ZData.ZVenData> own = new ArrayList<>();
            for (ZData.ZVenData seller : data.Vendedores) {
                if (pBasics.isEquals(seller.codigovendedor, employee)) own.add(seller);
            }
            // The list is replaced on the caller's ZData itself, so the other sellers are gone
            // from data after this call.
            data.Vendedores = own;
        }
        setLogoFlags(printer, data);
        try {
            printTemplate(printer, "Xemployee.xml", false, data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
