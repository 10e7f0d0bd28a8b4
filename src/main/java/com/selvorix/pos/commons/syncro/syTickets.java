/*
 * Each public ticket operation checks isLocal and takes one of two paths. On the terminal holding
 * the database, it calls the zTicket store from cTicket (the training or the real one) or a server
 * data handler (ReceiptOperations, ReceiptPrints, Receipts, ReceiptList, Vouchers) in-process.
 * Otherwise it builds a REST request and sends it through runRemote. Both paths turn their outcome
 * into the listener's shape, mostly a syResult via flagResult, deleteResult or the saved adapter.
 * Null listeners are skipped. Null training counts as false and travels as "S"/"N" through
 * trainingFlag. Compound operations chain calls: saveAndLock saves and then, on a client, locks;
 * deleteTicket may read an order id, delete, and then change the cloud order's status.
 */
package com.selvorix.pos.commons.syncro;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceipt;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptCanCreateNewSales;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptNextTicket;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptSaveTicket;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptSaveTicketAndUnlock;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptSaveTicketAndUnlockAndPrint;
import com.selvorix.pos.commons.syncro.structs.receipts.SaveTicketTerminal;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptSaveTicketInfoExtra;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptSaveTicketNoKitchen;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptUnLockTicket;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptAndLock;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptByTable;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptByTableAndLock;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptList;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptListByZoneTable;
import com.selvorix.pos.commons.persistence.TicketsPendingCollection;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptNextAmend;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptNextInvoice;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintIncrease;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintProforma;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintProformaSet;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintRegalo;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintTicket;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintVoucher;
import com.selvorix.pos.commons.syncro.structs.receipts.PrintVoucher;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptLockTicket;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptDeleteTicket;
import com.selvorix.cloud.commons.cCloudOrder;
import com.selvorix.cloud.commons.process.GetPendingOrders;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptKitchenPrint;
import com.selvorix.pos.commons.syncro.structs.receipts.KitchenPrint;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.server.data.ReceiptList;
import com.selvorix.pos.server.data.ReceiptOperations;
import com.selvorix.pos.server.data.ReceiptPrints;
import com.selvorix.pos.server.data.Receipts;
import com.selvorix.pos.server.data.Vouchers;
import com.selvorix.pos.commons.syncro.restful.vouchers.RestfulServerGetVoucher;
import com.selvorix.pos.commons.syncro.restful.vouchers.RestfulServerSetVoucherUsed;
import com.selvorix.pos.commons.syncro.structs.receipts.SaveTicket;
import com.selvorix.pos.commons.syncro.structs.receipts.SaveTicketInfoExtra;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.base.common.pBasics;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticket operations of a terminal: on the terminal that holds the database (local connection)
 * they run on the tickets of cTicket directly; on a client terminal (android/windows connection)
 * they go to the embedded server's REST routes. Results come back through the listeners.
 */
public class syTickets {

    /** Outcome of a ticket operation. */
    public enum syResult {
        /**
         * The helpers here produce syOK when the save callback reports true, flagResult sees a
         * true SimpleResult flag, or deleteResult sees a successful delete.
         */
        syOK,
        /**
         * Comes from a local save that reported false, or from a refused delete whose answer text
         * is not USRBLOCK.
         */
        syERROR,
        sySERVERERROR,
        /**
         * Given for an empty answer, an answer of the wrong type, or a SimpleResult whose flag is
         * false.
         */
        syIOERROR,
        syLOCKJOURNEY,
        syMAXRECEIPTS,
        /**
         * Only deleteResult produces this, when a refused delete answers with the text USRBLOCK.
         */
        syUSRBLOCK
    }

    /** Whether new sales may be entered: the journey is open, closed, or the monthly ticket limit is reached. */
    public enum JourneyIsOpen {
        Open,
        Closed,
        /**
         * Checked before Open and Closed locally, so a count above the limit wins even while the
         * journey is open.
         */
        MaxReceipts
    }

    /** Extra information of a ticket as the server receives it. */
    public static class cINFOEXTRA {
        /**
         * Wrapping the list in an object makes Gson write it as a named TicketInfoExtra field
         * rather than a bare JSON array.
         */
        public ArrayList<sdTicketInfoExtra> TicketInfoExtra = new ArrayList<>();
    }

    /**
     * Most listeners share the completed(syResult) shape; each public method adapts the private
     * ISaveResult or IRemoteResult into its own listener with a lambda.
     */
    public interface ISaveTicket { void completed(syResult result); }
    public interface ISaveTicketAndUnlock { void completed(syResult result); }
    public interface ISaveTicketAndUnlockAndPrint { void completed(syResult result); }
    public interface ISaveTicketAndLock { void completed(syResult result); }
    public interface ISaveTicketAndLockNoKitchen { void completed(syResult result); }
    public interface ISaveInfoExtra { void completed(syResult result); }
    public interface IDeleteTicket { void completed(syResult result); }
    public interface ILockTicket { void completed(syResult result); }
    public interface IUnLockTicket { void completed(syResult result); }
    public interface IPrintTicket { void completed(syResult result); }
    public interface IPrintTicketRegalo { void completed(syResult result); }
    public interface IProformaTicket { void completed(syResult result); }
    public interface IProformaPrinted { void completed(syResult result); }
    public interface IValeTicket { void completed(syResult result); }
    public interface IIncreasePrintCounter { void completed(syResult result); }
    /**
     * codigoCocina is null unless the result is syOK and the answer text parses to a number of 0
     * or more.
     */
    public interface IKitchenPrint { void completed(syResult result, Integer codigoCocina); }
    /**
     * result false with value null means the request itself failed; false with "IOERROR" means the
     * answer was empty or unusable.
     */
    public interface INextCallback { void completed(boolean result, String value); }
    public interface IGetTicket { void completed(sdTicket ticket); }
    /**
     * value is "OK" with a ticket, or a reason text with a null ticket, as deliverTicketAnswer
     * decides.
     */
    public interface IGetTicketAndLock { void completed(String value, sdTicket ticket); }
    public interface IGetTicketByTable { void completed(String value, sdTicket ticket); }
    public interface IGetTicketByTableAndLock { void completed(String value, sdTicket ticket); }
    /**
     * numTables is -1 when the answer text is missing or not a number.
     */
    public interface IGetTicketTableListByZoneTable { void completed(int numTables); }
    /**
     * tickets is null when a client could not get the list, and a zero-length array when there are
     * no open tickets.
     */
    public interface IGetTicketTableList { void completed(TicketPending[] tickets); }
    public interface IGetVale { void completed(Object value); }
    /**
     * Receives a Boolean on success or the String "IOERROR" on a failed remote call, not a
     * syResult.
     */
    public interface ISetUsedVoucher { void completed(Object value); }
    public interface IJourneyIsOpen { void completed(JourneyIsOpen journeyIsOpen); }

    /**
     * Read on every call rather than cached, so a change of connection kind takes effect on the
     * next operation.
     */
    private static boolean isLocal() {
        return cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local;
    }

    /**
     * Null or false give "N"; only an explicit true gives "S".
     */
    private static String trainingFlag(Boolean training) {
        return Boolean.TRUE.equals(training) ? "S" : "N";
    }

    private interface IRemoteResult {
        /**
         * value is the raw server answer, and is null whenever result is not syOK.
         */
        void completed(syResult result, Object value);
    }

    /**
     * Runs a REST request: a failed request gives sySERVERERROR, an empty answer syIOERROR, any
     * other answer syOK with the answer (each operation reads the answer itself).
     */
    private static void runRemote(cRestfulBase request, final IRemoteResult listener) {
        // The callback is attached before run is called, so the outcome of this request reaches
        // the listener.
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus status, Object result) {
                // status is checked before result, so a failed request reports sySERVERERROR even
                // if a result object came back.
                if (status != cRestfulBase.RequestResultStatus.Successful) {
                    listener.completed(syResult.sySERVERERROR, null);
                } else if (result == null) {
                    listener.completed(syResult.syIOERROR, null);
                } else {
                    listener.completed(syResult.syOK, result);
                }
            }
        });
        request.run();
    }

    /** The result of an operation the server answers with a SimpleResult flag: syIOERROR when the flag is false. */
    private static syResult flagResult(syResult result, Object value) {
        // A failure from runRemote passes through unchanged; only an syOK answer is inspected.
        // Example: a SimpleResult with result false gives syIOERROR, and an answer of another
        // type, such as an sdTicket, also gives syIOERROR.
        if (result != syResult.syOK) return result;
        return (value instanceof SimpleResult && ((SimpleResult) value).result) ? syResult.syOK : syResult.syIOERROR;
    }

    private static SaveTicket saveTicketData(Boolean training, sdTicket ticket, boolean printKitchen) {
        SaveTicket data = new SaveTicket();
        // The ticket travels as a JSON string made with the shared Gson setup, not as a nested
        // object.
        data.ticket = GsonFactory.createGson().toJson(ticket, sdTicket.class);
        data.printKitchen = printKitchen;
        data.training = trainingFlag(training);
        return data;
    }

    /**
     * Adapts the store's boolean save callback: true becomes syOK and false becomes syERROR,
     * whereas the remote path reports a refused save as syIOERROR.
     */
    private static cTicket.zTicket.ISaveTicketCallback saved(final ISaveResult listener) {
        return new cTicket.zTicket.ISaveTicketCallback() {
            @Override
            public void completed(boolean ok) {
                listener.completed(ok ? syResult.syOK : syResult.syERROR);
            }
        };
    }

    private interface ISaveResult {
        void completed(syResult result);
    }

    /** Saves the ticket, keeping its lock. */
    public static void saveTicket(Boolean training, sdTicket ticket, final ISaveTicket listener) {
        if (isLocal()) {
            // Going by saveTicketAndUnlock's call, the two false arguments are the unlock and
            // kitchen flags, so this save neither releases the lock nor sends to the kitchen.
            cTicket.getzTicket(Boolean.TRUE.equals(training)).SaveTicket(ticket, false, false, saved(result -> {
                if (listener != null) listener.completed(result);
            }));
        } else {
            // The request data also carries printKitchen false, matching the local call.
            runRemote(new RestfulServerReceiptSaveTicket(saveTicketData(training, ticket, false)), (result, value) -> {
                if (listener != null) listener.completed(flagResult(result, value));
            });
        }
    }

    /** Saves the ticket and releases this terminal's lock on it; printKitchen sends it to the kitchen too. */
    public static void saveTicketAndUnlock(Boolean training, sdTicket ticket, boolean printKitchen, final ISaveTicketAndUnlock listener) {
        if (isLocal()) {
            // true releases the lock and printKitchen is passed through as given.
            cTicket.getzTicket(Boolean.TRUE.equals(training)).SaveTicket(ticket, true, printKitchen, saved(result -> {
                if (listener != null) listener.completed(result);
            }));
        } else {
            // The payload is built as in saveTicket; only the request class differs.
            runRemote(new RestfulServerReceiptSaveTicketAndUnlock(saveTicketData(training, ticket, printKitchen)), (result, value) -> {
                if (listener != null) listener.completed(flagResult(result, value));
            });
        }
    }

    /** Stores extra information of a saved ticket. */
    public static void saveTicketExtra(Boolean training, String caja, Integer codigo, List<sdTicketInfoExtra> infoExtra, final ISaveInfoExtra listener) {
        if (isLocal()) {
            // The store is called without a result to check, so the local path always reports
            // syOK.
            cTicket.getzTicket(Boolean.TRUE.equals(training)).addTicketInfoExtra(caja, codigo, infoExtra);
            if (listener != null) listener.completed(syResult.syOK);
        } else {
            cINFOEXTRA info = new cINFOEXTRA();
            // A null list sends an empty TicketInfoExtra array instead of failing.
            if (infoExtra != null) info.TicketInfoExtra.addAll(infoExtra);
            SaveTicketInfoExtra data = new SaveTicketInfoExtra();
            // A null codigo becomes the text "null" through String.valueOf, here and in every
            // other method that converts codigo this way.
            data.code = String.valueOf(codigo);
            data.terminal = caja;
            data.training = trainingFlag(training);
            data.infoExtra = GsonFactory.createGson().toJson(info, cINFOEXTRA.class);
            runRemote(new RestfulServerReceiptSaveTicketInfoExtra(data), (result, value) -> {
                if (listener != null) listener.completed(flagResult(result, value));
            });
        }
    }

    /** The next ticket number of a terminal, as text. */
    public static void nextTicket(Boolean training, String caja, boolean remote, final INextCallback listener) {
        if (isLocal()) {
            // Locally, success is reported whatever number the store returns; the remote path also
            // requires non-empty text.
            int next = cTicket.getzTicket(Boolean.TRUE.equals(training)).NextTicket(caja, remote);
            if (listener != null) listener.completed(true, String.valueOf(next));
        } else {
            // remote is passed only to the local store; the REST request carries just training and
            // caja.
            runRemote(new RestfulServerGetReceiptNextTicket(Boolean.TRUE.equals(training), caja), (result, value) -> {
                if (listener == null) return;
                String text = value instanceof SimpleResult ? ((SimpleResult) value).resultText : null;
                // Example: an unreachable server gives (false, null), and a successful answer with
                // empty text gives (false, "IOERROR").
                if (result == syResult.syOK && pBasics.isNotNullAndEmpty(text)) listener.completed(true, text);
                else listener.completed(false, result == syResult.sySERVERERROR ? null : "IOERROR");
            });
        }
    }

    /** A saved ticket (null when there is none or the server cannot be reached). */
    public static void getTicket(Boolean training, String caja, Integer codigo, final IGetTicket listener) {
        if (isLocal()) {
            // The listener gets the return of GetTicketByCodigo as it is.
            sdTicket ticket = cTicket.getzTicket(Boolean.TRUE.equals(training)).GetTicketByCodigo(caja, codigo);
            if (listener != null) listener.completed(ticket);
        } else {
            runRemote(new RestfulServerGetReceipt(Boolean.TRUE.equals(training), caja, String.valueOf(codigo)), (result, value) -> {
                // Any failure or non-ticket answer becomes null, so the listener cannot tell a
                // missing ticket from a failed request.
                if (listener != null) listener.completed(value instanceof sdTicket ? (sdTicket) value : null);
            });
        }
    }

    /** Releases the lock of a terminal on a saved ticket. */
    public static void unlockTicket(Boolean training, String caja, Integer codigo, final IUnLockTicket listener) {
        if (isLocal()) {
            // UntakeTicket's outcome is not checked here, so the local path always reports syOK.
            cTicket.getzTicket(Boolean.TRUE.equals(training)).UntakeTicket(caja, codigo);
            if (listener != null) listener.completed(syResult.syOK);
        } else {
            runRemote(new RestfulServerReceiptUnLockTicket(trainingFlag(training), caja, String.valueOf(codigo)), (result, value) -> {
                if (listener != null) listener.completed(flagResult(result, value));
            });
        }
    }

    /**
     * Whether new sales may be entered: MaxReceipts when this month's tickets are above the
     * limit (-1: no limit), else Open or Closed as the journey allows (the server answers
     * "limit", "open" or "closed").
     */
    public static void getJourneyIsOpen(int maxTickets, final IJourneyIsOpen listener) {
        if (isLocal()) {
            JourneyIsOpen state;
            // The count comes from the real, non-training store, and only a limit of 0 or more is
            // applied. Example: with maxTickets 100, a count of 100 is still allowed and 101 gives
            // MaxReceipts.
            if (maxTickets > -1 && cTicket.getzTicket(false).GetNumTicketsThisMonth() > maxTickets) state = JourneyIsOpen.MaxReceipts;
            else state = cZReport.CanEnterNewSales(false, false) ? JourneyIsOpen.Open : JourneyIsOpen.Closed;
            if (listener != null) listener.completed(state);
        } else {
            // maxTickets is not sent; the server's answer alone decides the limit on a client.
            runRemote(new RestfulServerGetReceiptCanCreateNewSales(), (result, value) -> {
                if (listener == null) return;
                String text = value instanceof SimpleResult ? ((SimpleResult) value).resultText : null;
                // Any other text, including null after a failed request, is reported as Closed.
                if (pBasics.isEquals("open", text)) listener.completed(JourneyIsOpen.Open);
                else if (pBasics.isEquals("limit", text)) listener.completed(JourneyIsOpen.MaxReceipts);
                else listener.completed(JourneyIsOpen.Closed);
            });
        }
    }

    /**
     * An operation answered with a SimpleResult flag: on the terminal that holds the database the
     * server's own handler runs in-process, elsewhere the REST request goes to the server.
     */
    private static void flagOperation(SimpleResult local, cRestfulBase remote, final ISaveResult listener) {
        // A non-null local wins and remote is then ignored; callers choose which one to pass by
        // isLocal.
        if (local != null) {
            // A local false flag maps straight to syIOERROR; there is no server-error case on this
            // path.
            if (listener != null) listener.completed(local.result ? syResult.syOK : syResult.syIOERROR);
        } else {
            runRemote(remote, (result, value) -> {
                if (listener != null) listener.completed(flagResult(result, value));
            });
        }
    }

    /** Locks a saved ticket for this terminal's user. */
    public static void lockTicket(Boolean training, String caja, Integer codigo, String usuario, final ILockTicket listener) {
        String code = String.valueOf(codigo);
        // The in-process handler runs while the arguments are evaluated, before flagOperation is
        // entered.
        flagOperation(isLocal() ? ReceiptOperations.Companion.lockTicket(trainingFlag(training), caja, code, usuario) : null,
                isLocal() ? null : new RestfulServerReceiptLockTicket(trainingFlag(training), caja, code, usuario),
                result -> { if (listener != null) listener.completed(result); });
    }

    /** Prints a saved ticket on the server's printer; a reprint is flagged "Y", as ReceiptPrints reads it. */
    public static void printTicket(Boolean training, String caja, Integer codigo, Boolean reprint, final IPrintTicket listener) {
        String code = String.valueOf(codigo);
        // The local handler and the REST request both get this "Y"/"N" text, while training
        // reaches the REST request as a Boolean.
        String amend = Boolean.TRUE.equals(reprint) ? "Y" : "N";
        flagOperation(isLocal() ? ReceiptPrints.Companion.printTicket(trainingFlag(training), caja, code, amend) : null,
                isLocal() ? null : new RestfulServerPrintTicket(Boolean.TRUE.equals(training), caja, code, amend),
                result -> { if (listener != null) listener.completed(result); });
    }

    /**
     * Same local and remote split as printTicket, with no reprint flag.
     */
    public static void printTicketRegalo(Boolean training, String caja, Integer codigo, final IPrintTicketRegalo listener) {
        String code = String.valueOf(codigo);
        flagOperation(isLocal() ? ReceiptPrints.Companion.printTicketRegalo(trainingFlag(training), caja, code) : null,
                isLocal() ? null : new RestfulServerPrintRegalo(Boolean.TRUE.equals(training), caja, code),
                result -> { if (listener != null) listener.completed(result); });
    }

    /**
     * Same pattern as printTicketRegalo, calling the proforma handler or route.
     */
    public static void proformaTicket(Boolean training, String caja, Integer codigo, final IProformaTicket listener) {
        String code = String.valueOf(codigo);
        flagOperation(isLocal() ? ReceiptPrints.Companion.printProformaTicket(trainingFlag(training), caja, code) : null,
                isLocal() ? null : new RestfulServerPrintProforma(Boolean.TRUE.equals(training), caja, code),
                result -> { if (listener != null) listener.completed(result); });
    }

    public static void proformaPrinted(Boolean training, String caja, Integer codigo, Boolean printed, final IProformaPrinted listener) {
        String code = String.valueOf(codigo);
        // printed travels as "S"/"N", unlike the "Y"/"N" of printTicket's reprint flag.
        String flag = Boolean.TRUE.equals(printed) ? "S" : "N";
        flagOperation(isLocal() ? ReceiptPrints.Companion.setProformaPrinted(trainingFlag(training), caja, code, flag) : null,
                isLocal() ? null : new RestfulServerPrintProformaSet(Boolean.TRUE.equals(training), caja, code, flag),
                result -> { if (listener != null) listener.completed(result); });
    }

    /**
     * Same pattern, sending only the training flag, terminal and number.
     */
    public static void increasePrintCounter(Boolean training, String caja, Integer codigo, final IIncreasePrintCounter listener) {
        String code = String.valueOf(codigo);
        flagOperation(isLocal() ? ReceiptPrints.Companion.increasePrintCounter(trainingFlag(training), caja, code) : null,
                isLocal() ? null : new RestfulServerPrintIncrease(Boolean.TRUE.equals(training), caja, code),
                result -> { if (listener != null) listener.completed(result); });
    }

    /** A number the server answers as the text of a SimpleResult. */
    private static void numberOperation(SimpleResult local, cRestfulBase remote, final INextCallback listener) {
        // Local success only means the text is non-empty; the local result flag is not looked at.
        if (local != null) {
            if (listener != null) listener.completed(pBasics.isNotNullAndEmpty(local.resultText), local.resultText);
            return;
        }
        // The remote mapping matches nextTicket's: (false, null) when the request failed, and
        // (false, "IOERROR") for an empty or non-SimpleResult answer.
        runRemote(remote, (result, value) -> {
            if (listener == null) return;
            String text = value instanceof SimpleResult ? ((SimpleResult) value).resultText : null;
            if (result == syResult.syOK && pBasics.isNotNullAndEmpty(text)) listener.completed(true, text);
            else listener.completed(false, result == syResult.sySERVERERROR ? null : "IOERROR");
        });
    }

    /** Takes the next fiscal number of a series for a terminal. */
    public static void nextFiscal(Boolean training, String serie, String caja, final INextCallback listener) {
        // The server handler takes serie before caja, while the REST request takes caja before
        // serie.
        numberOperation(isLocal() ? Receipts.Companion.getNextFiscal(trainingFlag(training), serie, caja) : null,
                isLocal() ? null : new RestfulServerGetReceiptNextInvoice(Boolean.TRUE.equals(training), caja, serie), listener);
    }

    /** Takes the next credit note number of a series for a terminal. */
    public static void nextAmend(Boolean training, String serie, String caja, final INextCallback listener) {
        // The same argument order difference applies as in nextFiscal.
        numberOperation(isLocal() ? Receipts.Companion.getNextAmend(trainingFlag(training), serie, caja) : null,
                isLocal() ? null : new RestfulServerGetReceiptNextAmend(Boolean.TRUE.equals(training), caja, serie), listener);
    }

    /** How many open tickets a table has (0: the table is free). */
    public static void getTicketTableListByZoneTable(Boolean training, String zona, String puesto, final IGetTicketTableListByZoneTable listener) {
        if (isLocal()) {
            // Locally the count is read from the result text without checking the result flag.
            SimpleResult r = ReceiptList.Companion.getTicketTableListByZoneTable(trainingFlag(training), zona, puesto);
            // toInt gives -1 for missing or non-numeric text, so -1 marks an unusable answer and 0
            // a free table.
            if (listener != null) listener.completed((int) toInt(r.resultText));
        } else {
            runRemote(new RestfulServerGetReceiptListByZoneTable(Boolean.TRUE.equals(training), zona, puesto), (result, value) -> {
                if (listener == null) return;
                String text = value instanceof SimpleResult ? ((SimpleResult) value).resultText : null;
                listener.completed((int) toInt(text));
            });
        }
    }

    /**
     * Trims and parses as a long; null becomes the empty string, which fails to parse. Example: "
     * 3 " gives 3 and "abc" gives -1.
     */
    private static long toInt(String text) {
        try {
            return Long.parseLong(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private interface ITicketAnswer {
        void completed(String value, sdTicket ticket);
    }

    /**
     * A ticket the server answers, or a SimpleResult text telling why not (USRBLOCK, TERMBLOCK,
     * NOTEXIST); "IOERROR" when the answer could not be had.
     */
    private static void ticketOperation(Object local, cRestfulBase remote, final ITicketAnswer listener) {
        // A null remote selects the local path, and the local value is handled as if the server
        // had answered syOK.
        if (remote == null) {
            deliverTicketAnswer(local, syResult.syOK, listener);
            return;
        }
        runRemote(remote, (result, value) -> deliverTicketAnswer(value, result, listener));
    }

    private static void deliverTicketAnswer(Object value, syResult result, ITicketAnswer listener) {
        if (listener == null) return;
        // The order matters: a ticket wins, then a SimpleResult's text such as USRBLOCK, then a
        // fallback. Example: a local null or an unexpected answer type after syOK gives NOTEXIST;
        // a failed or empty request gives IOERROR.
        if (value instanceof sdTicket) listener.completed("OK", (sdTicket) value);
        else if (value instanceof SimpleResult) listener.completed(((SimpleResult) value).resultText, null);
        else listener.completed(result == syResult.syOK ? "NOTEXIST" : "IOERROR", null);
    }

    /** Gets a saved ticket and locks it for a terminal (checkUser "S": only its creator may take it). */
    public static void getTicketAndLock(Boolean training, String caja, Integer codigo, String terminal, String checkUser, String usuario, final IGetTicketAndLock listener) {
        String code = String.valueOf(codigo);
        // caja and codigo name the ticket; terminal, checkUser and usuario are passed on for the
        // lock.
        ticketOperation(isLocal() ? ReceiptOperations.Companion.getTicketAndLock(trainingFlag(training), caja, code, terminal, checkUser, usuario) : null,
                isLocal() ? null : new RestfulServerGetReceiptAndLock(Boolean.TRUE.equals(training), caja, code, terminal, checkUser, usuario),
                (value, ticket) -> { if (listener != null) listener.completed(value, ticket); });
    }

    /** The open ticket of a table. */
    public static void getTicketByTable(Boolean training, String zona, String puesto, final IGetTicketByTable listener) {
        // No lock is taken and no user check is sent.
        ticketOperation(isLocal() ? ReceiptOperations.Companion.getTicketByTable(trainingFlag(training), zona, puesto) : null,
                isLocal() ? null : new RestfulServerGetReceiptByTable(Boolean.TRUE.equals(training), zona, puesto),
                (value, ticket) -> { if (listener != null) listener.completed(value, ticket); });
    }

    /** The open ticket of a table, locked for a terminal. */
    public static void getTicketByTableAndLock(Boolean training, String zona, String puesto, String terminal, String checkUser, String usuario, final IGetTicketByTableAndLock listener) {
        // Combines the table lookup of getTicketByTable with the lock arguments of
        // getTicketAndLock.
        ticketOperation(isLocal() ? ReceiptOperations.Companion.getTicketByTableAndLock(trainingFlag(training), zona, puesto, terminal, checkUser, usuario) : null,
                isLocal() ? null : new RestfulServerGetReceiptByTableAndLock(Boolean.TRUE.equals(training), zona, puesto, terminal, checkUser, usuario),
                (value, ticket) -> { if (listener != null) listener.completed(value, ticket); });
    }

    /**
     * Saves the ticket locked for a user: on the terminal that holds the database the ticket is
     * saved with that owner; a client saves it and then asks the server for the lock.
     */
    public static void saveTicketAndLock(Boolean training, sdTicket ticket, String usuario, final ISaveTicketAndLock listener) {
        saveAndLock(training, ticket, usuario, true, result -> { if (listener != null) listener.completed(result); });
    }

    /** The same save and lock, without sending the ticket to the kitchen. */
    public static void saveTicketAndLockNoKitchen(Boolean training, sdTicket ticket, String usuario, final ISaveTicketAndLockNoKitchen listener) {
        saveAndLock(training, ticket, usuario, false, result -> { if (listener != null) listener.completed(result); });
    }

    private static void saveAndLock(final Boolean training, final sdTicket ticket, final String usuario, boolean kitchen, final ISaveResult listener) {
        if (isLocal()) {
            // The owner is set on the caller's ticket object itself, so the change stays on it
            // after the call.
            ticket.GetCabecera().setOwner(usuario);
            // false keeps the lock flag off, as in saveTicket; kitchen decides whether the save
            // sends it to the kitchen.
            cTicket.getzTicket(Boolean.TRUE.equals(training)).SaveTicket(ticket, false, kitchen, saved(listener));
            return;
        }
        SaveTicket data = saveTicketData(training, ticket, kitchen);
        // Both routes get the same payload, whose printKitchen already holds kitchen; the route
        // class differs by that choice.
        cRestfulBase save = kitchen ? new RestfulServerReceiptSaveTicket(data) : new RestfulServerReceiptSaveTicketNoKitchen(data);
        runRemote(save, (result, value) -> {
            syResult saved = flagResult(result, value);
            // The lock is asked for only after a successful save; a failed save is reported and no
            // lock request is made.
            if (saved != syResult.syOK) {
                if (listener != null) listener.completed(saved);
                return;
            }
            // The lock uses the terminal and number read from the ticket's header, and its result
            // becomes the operation's result.
            lockTicket(training, ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), usuario,
                    lockResult -> { if (listener != null) listener.completed(lockResult); });
        });
    }

    /** Takes the next fiscal number ahead of the document that will use it (the same request as nextFiscal). */
    public static void prefetchNextFiscal(Boolean training, String serie, String caja, final INextCallback listener) {
        nextFiscal(training, serie, caja, listener);
    }

    /** Takes the next credit note number ahead of the document that will use it (the same request as nextAmend). */
    public static void prefetchNextAmend(Boolean training, String serie, String caja, final INextCallback listener) {
        nextAmend(training, serie, caja, listener);
    }

    /**
     * A voucher (the payment that carries it) by terminal, document number and kind; the listener
     * gets the payment, or a SimpleResult telling why not ("IOERROR" when the server could not be
     * reached).
     */
    public static void getVale(Boolean training, Boolean legacy, String caja, Integer codigo, Integer tipo, final IGetVale listener) {
        // legacy travels as "S"/"N" on both paths.
        String legacyFlag = Boolean.TRUE.equals(legacy) ? "S" : "N";
        if (isLocal()) {
            // Locally, the handler's return goes to the listener as it is, whatever its type.
            Object value = Vouchers.Companion.getVoucher(trainingFlag(training), legacyFlag, caja, String.valueOf(codigo), String.valueOf(tipo));
            if (listener != null) listener.completed(value);
        } else {
            runRemote(new RestfulServerGetVoucher(Boolean.TRUE.equals(training), legacyFlag, caja, String.valueOf(codigo), String.valueOf(tipo)), (result, value) -> {
                // A failed or empty request is replaced by SimpleResult(false, "IOERROR"), so the
                // remote path never passes null.
                if (listener != null) listener.completed(result == syResult.syOK ? value : new SimpleResult(false, "IOERROR"));
            });
        }
    }

    /** Marks a voucher as used; the listener gets whether it was marked (Boolean), or "IOERROR" when the server could not be reached. */
    public static void setValeUsado(Boolean training, Boolean legacy, String caja, Integer codigo, Integer tipo, final ISetUsedVoucher listener) {
        String legacyFlag = Boolean.TRUE.equals(legacy) ? "S" : "N";
        if (isLocal()) {
            SimpleResult value = Vouchers.Companion.setVoucherUsed(trainingFlag(training), legacyFlag, caja, String.valueOf(codigo), String.valueOf(tipo));
            // Only the flag is passed on, boxed as a Boolean.
            if (listener != null) listener.completed(value.result);
        } else {
            runRemote(new RestfulServerSetVoucherUsed(Boolean.TRUE.equals(training), legacyFlag, caja, String.valueOf(codigo), String.valueOf(tipo)), (result, value) -> {
                if (listener == null) return;
                // A successful answer of any type other than SimpleResult is also reported as
                // "IOERROR".
                if (result == syResult.syOK && value instanceof SimpleResult) listener.completed(((SimpleResult) value).result);
                else listener.completed("IOERROR");
            });
        }
    }

    /** Prints the voucher a payment of the ticket created, on the printer of the terminal that holds the database. */
    public static void valeTicket(Boolean training, sdTicket ticket, sdTicketPayment pago, final IValeTicket listener) {
        // Both JSON strings are built before the branch, since both paths send them.
        String ticketJson = GsonFactory.createGson().toJson(ticket, sdTicket.class);
        String paymentJson = GsonFactory.createGson().toJson(pago, sdTicketPayment.class);
        if (isLocal()) {
            // The terminal is read from the ticket header, not taken as a parameter.
            SimpleResult r = ReceiptPrints.Companion.printValeTicket(trainingFlag(training), ticket.GetCabecera().getCaja(), ticketJson, paymentJson);
            if (listener != null) listener.completed(r.result ? syResult.syOK : syResult.syIOERROR);
        } else {
            PrintVoucher data = new PrintVoucher();
            data.training = trainingFlag(training);
            data.terminal = ticket.GetCabecera().getCaja();
            data.ticket = ticketJson;
            data.voucher = paymentJson;
            runRemote(new RestfulServerPrintVoucher(data), (result, value) -> {
                if (listener != null) listener.completed(flagResult(result, value));
            });
        }
    }

    /** The open tickets (null when the server could not be reached); a client builds them from the headers the server lists. */
    public static void getTicketTableList(Boolean training, final IGetTicketTableList listener) {
        if (isLocal()) {
            // Locally, the handler builds the TicketPending entries itself, with null as its
            // second argument.
            ArrayList<TicketPending> list = ReceiptList.Companion.getTicketTableList(trainingFlag(training), null);
            if (listener != null) listener.completed(list.toArray(new TicketPending[0]));
        } else {
            runRemote(new RestfulServerGetReceiptList(Boolean.TRUE.equals(training)), (result, value) -> {
                if (listener == null) return;
                // A failure, or an answer that is not a header array, gives null rather than an
                // empty array, so null means an error and zero length means no open tickets.
                if (result != syResult.syOK || !(value instanceof sdTicketHeader[])) {
                    listener.completed(null);
                    return;
                }
                sdTicketHeader[] headers = (sdTicketHeader[]) value;
                TicketPending[] tickets = new TicketPending[headers.length];
                for (int i = 0; i < headers.length; i++) {
                    // Each header goes into a new sdTicket that gets only that header, which
                    // parseTicket then turns into an entry.
                    sdTicket t = new sdTicket();
                    t.SetCabecera(headers[i]);
                    tickets[i] = TicketsPendingCollection.Companion.parseTicket(t, null);
                }
                listener.completed(tickets);
            });
        }
    }

    /**
     * Sends the ticket (or one line of it) to the kitchen on the terminal that holds the
     * database; the listener gets the ticket's kitchen code.
     */
    public static void kitchenPrint(sdTicket ticket, String orderCode, sdTicketLine line, boolean claimToKitchen, boolean passToKitchen, final IKitchenPrint listener) {
        String ticketJson = GsonFactory.createGson().toJson(ticket, sdTicket.class);
        // A null line is sent as an empty productPrint text; a given line is sent as JSON.
        String lineJson = line == null ? "" : GsonFactory.createGson().toJson(line, sdTicketLine.class);
        if (isLocal()) {
            SimpleResult r = ReceiptOperations.Companion.kitchenPrint(ticketJson, orderCode, lineJson, claimToKitchen, passToKitchen);
            // Locally, the result flag decides between syOK and syIOERROR, and the same
            // SimpleResult supplies the code.
            deliverKitchenCode(r.result ? syResult.syOK : syResult.syIOERROR, r, listener);
        } else {
            KitchenPrint data = new KitchenPrint();
            data.ticket = ticketJson;
            data.orderCode = orderCode;
            data.productPrint = lineJson;
            data.claimToKitchen = claimToKitchen;
            data.passToKitchen = passToKitchen;
            runRemote(new RestfulServerReceiptKitchenPrint(data), (result, value) -> deliverKitchenCode(flagResult(result, value), value, listener));
        }
    }

    /**
     * Example: syOK with text "12" gives code 12; missing text or "-1" gives null; any result
     * other than syOK gives null.
     */
    private static void deliverKitchenCode(syResult result, Object value, IKitchenPrint listener) {
        if (listener == null) return;
        Integer code = null;
        if (result == syResult.syOK && value instanceof SimpleResult) {
            long n = toInt(((SimpleResult) value).resultText);
            if (n >= 0) code = (int) n;
        }
        listener.completed(result, code);
    }

    /** Saves the ticket, releases its lock and prints it on the printer of the terminal that holds the database. */
    public static void saveTicketAndUnlockAndPrint(Boolean training, sdTicket ticket, final ISaveTicketAndUnlockAndPrint listener) {
        String ticketJson = GsonFactory.createGson().toJson(ticket, sdTicket.class);
        // The terminal comes from cTicket.Get_Caja rather than from the ticket header.
        String terminal = cTicket.Get_Caja();
        if (isLocal()) {
            ReceiptOperations.Companion.saveTicketAndUnlockAndPrint(trainingFlag(training), terminal, ticketJson, new ReceiptOperations.Companion.OnSaveTicketAndUnlockAndPrint() {
                @Override
                public void onSaveTicketAndUnlockAndPrint(SimpleResult result) {
                    // A null result from the handler counts as a failure.
                    if (listener != null) listener.completed(result != null && result.result ? syResult.syOK : syResult.syIOERROR);
                }
            });
        } else {
            SaveTicketTerminal data = new SaveTicketTerminal();
            data.ticket = ticketJson;
            data.terminal = terminal;
            data.training = trainingFlag(training);
            runRemote(new RestfulServerReceiptSaveTicketAndUnlockAndPrint(data), (result, value) -> {
                if (listener != null) listener.completed(flagResult(result, value));
            });
        }
    }

    /**
     * Deletes a ticket (marks it void, or removes it with fullDelete); onlyOwner "S" lets only its
     * creator delete it (syUSRBLOCK otherwise), printKitchen tells the kitchen. With
     * cancelExternalOrder, the external order the ticket came from is then cancelled by the store.
     */
    public static void deleteTicket(final Boolean training, final String caja, final Integer codigo, final String usuario, final String onlyOwner,
                                    final boolean printKitchen, final boolean fullDelete, final boolean cancelExternalOrder, final IDeleteTicket listener) {
        // Without cancelExternalOrder, no order id is looked up and no order status is changed.
        if (!cancelExternalOrder) {
            // The String cast makes the call resolve to the private overload that takes an order
            // id.
            deleteTicket(training, caja, codigo, usuario, onlyOwner, printKitchen, fullDelete, (String) null, listener);
        } else if (isLocal()) {
            // The order id is read from the stored ticket's extra information under "OrderId"
            // before the delete runs.
            String orderId = cTicket.getzTicket(Boolean.TRUE.equals(training)).GetTicketInfoExtraByCodigo(caja, codigo, "OrderId");
            deleteTicket(training, caja, codigo, usuario, onlyOwner, printKitchen, fullDelete, orderId, listener);
        } else {
            // A client fetches the whole ticket to read the same key; if the ticket cannot be had,
            // the delete still runs with no order id.
            getTicket(training, caja, codigo, ticket -> deleteTicket(training, caja, codigo, usuario, onlyOwner, printKitchen, fullDelete,
                    ticket == null ? null : ticket.GetInfoExtraTicketValue("OrderId"), listener));
        }
    }

    private static void deleteTicket(Boolean training, String caja, Integer codigo, String usuario, String onlyOwner,
                                     boolean printKitchen, boolean fullDelete, final String orderId, final IDeleteTicket listener) {
        final ISaveResult done = result -> {
            // The cloud order is changed only after a successful delete and only when an order id
            // exists; the listener then waits until changeOrderStatus calls back.
            if (result == syResult.syOK && pBasics.isNotNullAndEmpty(orderId)) {
                GetPendingOrders.changeOrderStatus(orderId, cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.cancelledByStore), () -> {
                    if (listener != null) listener.completed(result);
                });
            } else if (listener != null) listener.completed(result);
        };
        String code = String.valueOf(codigo);
        // Both flags travel as "S"/"N".
        String kitchen = printKitchen ? "S" : "N";
        String hard = fullDelete ? "S" : "N";
        if (isLocal()) {
            ReceiptOperations.Companion.deleteTicket(trainingFlag(training), caja, code, usuario, onlyOwner, kitchen, hard, new ReceiptOperations.Companion.OnDeleteTicket() {
                @Override
                public void onDeleteTicket(SimpleResult result) {
                    // The local handler's answer is mapped as if a request had succeeded, so a
                    // null result gives syIOERROR.
                    done.completed(deleteResult(syResult.syOK, result));
                }
            });
        } else {
            runRemote(new RestfulServerReceiptDeleteTicket(trainingFlag(training), caja, code, usuario, onlyOwner, kitchen, hard),
                    (result, value) -> done.completed(deleteResult(result, value)));
        }
    }

    /**
     * Example: SimpleResult(false, "USRBLOCK") gives syUSRBLOCK, SimpleResult(false) with any
     * other text gives syERROR, and a non-SimpleResult gives syIOERROR.
     */
    private static syResult deleteResult(syResult result, Object value) {
        if (result != syResult.syOK) return result;
        if (!(value instanceof SimpleResult)) return syResult.syIOERROR;
        SimpleResult r = (SimpleResult) value;
        if (r.result) return syResult.syOK;
        return pBasics.isEquals("USRBLOCK", r.resultText) ? syResult.syUSRBLOCK : syResult.syERROR;
    }
}
