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
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptSaveTicketInfoExtra;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptUnLockTicket;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptAndLock;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptByTable;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptByTableAndLock;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptListByZoneTable;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptNextAmend;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptNextInvoice;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintIncrease;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintProforma;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintProformaSet;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintRegalo;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerPrintTicket;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerReceiptLockTicket;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.server.data.ReceiptList;
import com.selvorix.pos.server.data.ReceiptOperations;
import com.selvorix.pos.server.data.ReceiptPrints;
import com.selvorix.pos.server.data.Receipts;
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
        syOK,
        syERROR,
        sySERVERERROR,
        syIOERROR,
        syLOCKJOURNEY,
        syMAXRECEIPTS,
        syUSRBLOCK
    }

    /** Whether new sales may be entered: the journey is open, closed, or the monthly ticket limit is reached. */
    public enum JourneyIsOpen {
        Open,
        Closed,
        MaxReceipts
    }

    /** Extra information of a ticket as the server receives it. */
    public static class cINFOEXTRA {
        public ArrayList<sdTicketInfoExtra> TicketInfoExtra = new ArrayList<>();
    }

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
    public interface IKitchenPrint { void completed(syResult result, Integer codigoCocina); }
    public interface INextCallback { void completed(boolean result, String value); }
    public interface IGetTicket { void completed(sdTicket ticket); }
    public interface IGetTicketAndLock { void completed(String value, sdTicket ticket); }
    public interface IGetTicketByTable { void completed(String value, sdTicket ticket); }
    public interface IGetTicketByTableAndLock { void completed(String value, sdTicket ticket); }
    public interface IGetTicketTableListByZoneTable { void completed(int numTables); }
    public interface IGetTicketTableList { void completed(TicketPending[] tickets); }
    public interface IGetVale { void completed(Object value); }
    public interface ISetUsedVoucher { void completed(Object value); }
    public interface IJourneyIsOpen { void completed(JourneyIsOpen journeyIsOpen); }

    private static boolean isLocal() {
        return cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local;
    }

    private static String trainingFlag(Boolean training) {
        return Boolean.TRUE.equals(training) ? "S" : "N";
    }

    private interface IRemoteResult {
        void completed(syResult result, Object value);
    }

    /**
     * Runs a REST request: a failed request gives sySERVERERROR, an empty answer syIOERROR, any
     * other answer syOK with the answer (each operation reads the answer itself).
     */
    private static void runRemote(cRestfulBase request, final IRemoteResult listener) {
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus status, Object result) {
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
        if (result != syResult.syOK) return result;
        return (value instanceof SimpleResult && ((SimpleResult) value).result) ? syResult.syOK : syResult.syIOERROR;
    }

    private static SaveTicket saveTicketData(Boolean training, sdTicket ticket, boolean printKitchen) {
        SaveTicket data = new SaveTicket();
        data.ticket = GsonFactory.createGson().toJson(ticket, sdTicket.class);
        data.printKitchen = printKitchen;
        data.training = trainingFlag(training);
        return data;
    }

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
            cTicket.getzTicket(Boolean.TRUE.equals(training)).SaveTicket(ticket, false, false, saved(result -> {
                if (listener != null) listener.completed(result);
            }));
        } else {
            runRemote(new RestfulServerReceiptSaveTicket(saveTicketData(training, ticket, false)), (result, value) -> {
                if (listener != null) listener.completed(flagResult(result, value));
            });
        }
    }

    /** Saves the ticket and releases this terminal's lock on it; printKitchen sends it to the kitchen too. */
    public static void saveTicketAndUnlock(Boolean training, sdTicket ticket, boolean printKitchen, final ISaveTicketAndUnlock listener) {
        if (isLocal()) {
            cTicket.getzTicket(Boolean.TRUE.equals(training)).SaveTicket(ticket, true, printKitchen, saved(result -> {
                if (listener != null) listener.completed(result);
            }));
        } else {
            runRemote(new RestfulServerReceiptSaveTicketAndUnlock(saveTicketData(training, ticket, printKitchen)), (result, value) -> {
                if (listener != null) listener.completed(flagResult(result, value));
            });
        }
    }

    /** Stores extra information of a saved ticket. */
    public static void saveTicketExtra(Boolean training, String caja, Integer codigo, List<sdTicketInfoExtra> infoExtra, final ISaveInfoExtra listener) {
        if (isLocal()) {
            cTicket.getzTicket(Boolean.TRUE.equals(training)).addTicketInfoExtra(caja, codigo, infoExtra);
            if (listener != null) listener.completed(syResult.syOK);
        } else {
            cINFOEXTRA info = new cINFOEXTRA();
            if (infoExtra != null) info.TicketInfoExtra.addAll(infoExtra);
            SaveTicketInfoExtra data = new SaveTicketInfoExtra();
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
            int next = cTicket.getzTicket(Boolean.TRUE.equals(training)).NextTicket(caja, remote);
            if (listener != null) listener.completed(true, String.valueOf(next));
        } else {
            runRemote(new RestfulServerGetReceiptNextTicket(Boolean.TRUE.equals(training), caja), (result, value) -> {
                if (listener == null) return;
                String text = value instanceof SimpleResult ? ((SimpleResult) value).resultText : null;
                if (result == syResult.syOK && pBasics.isNotNullAndEmpty(text)) listener.completed(true, text);
                else listener.completed(false, result == syResult.sySERVERERROR ? null : "IOERROR");
            });
        }
    }

    /** A saved ticket (null when there is none or the server cannot be reached). */
    public static void getTicket(Boolean training, String caja, Integer codigo, final IGetTicket listener) {
        if (isLocal()) {
            sdTicket ticket = cTicket.getzTicket(Boolean.TRUE.equals(training)).GetTicketByCodigo(caja, codigo);
            if (listener != null) listener.completed(ticket);
        } else {
            runRemote(new RestfulServerGetReceipt(Boolean.TRUE.equals(training), caja, String.valueOf(codigo)), (result, value) -> {
                if (listener != null) listener.completed(value instanceof sdTicket ? (sdTicket) value : null);
            });
        }
    }

    /** Releases the lock of a terminal on a saved ticket. */
    public static void unlockTicket(Boolean training, String caja, Integer codigo, final IUnLockTicket listener) {
        if (isLocal()) {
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
            if (maxTickets > -1 && cTicket.getzTicket(false).GetNumTicketsThisMonth() > maxTickets) state = JourneyIsOpen.MaxReceipts;
            else state = cZReport.CanEnterNewSales(false, false) ? JourneyIsOpen.Open : JourneyIsOpen.Closed;
            if (listener != null) listener.completed(state);
        } else {
            runRemote(new RestfulServerGetReceiptCanCreateNewSales(), (result, value) -> {
                if (listener == null) return;
                String text = value instanceof SimpleResult ? ((SimpleResult) value).resultText : null;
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
        if (local != null) {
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
        flagOperation(isLocal() ? ReceiptOperations.Companion.lockTicket(trainingFlag(training), caja, code, usuario) : null,
                isLocal() ? null : new RestfulServerReceiptLockTicket(trainingFlag(training), caja, code, usuario),
                result -> { if (listener != null) listener.completed(result); });
    }

    /** Prints a saved ticket (reprint: marked as a copy) on the server's printer. */
    public static void printTicket(Boolean training, String caja, Integer codigo, Boolean reprint, final IPrintTicket listener) {
        String code = String.valueOf(codigo);
        String amend = Boolean.TRUE.equals(reprint) ? "S" : "N";
        flagOperation(isLocal() ? ReceiptPrints.Companion.printTicket(trainingFlag(training), caja, code, amend) : null,
                isLocal() ? null : new RestfulServerPrintTicket(Boolean.TRUE.equals(training), caja, code, amend),
                result -> { if (listener != null) listener.completed(result); });
    }

    public static void printTicketRegalo(Boolean training, String caja, Integer codigo, final IPrintTicketRegalo listener) {
        String code = String.valueOf(codigo);
        flagOperation(isLocal() ? ReceiptPrints.Companion.printTicketRegalo(trainingFlag(training), caja, code) : null,
                isLocal() ? null : new RestfulServerPrintRegalo(Boolean.TRUE.equals(training), caja, code),
                result -> { if (listener != null) listener.completed(result); });
    }

    public static void proformaTicket(Boolean training, String caja, Integer codigo, final IProformaTicket listener) {
        String code = String.valueOf(codigo);
        flagOperation(isLocal() ? ReceiptPrints.Companion.printProformaTicket(trainingFlag(training), caja, code) : null,
                isLocal() ? null : new RestfulServerPrintProforma(Boolean.TRUE.equals(training), caja, code),
                result -> { if (listener != null) listener.completed(result); });
    }

    public static void proformaPrinted(Boolean training, String caja, Integer codigo, Boolean printed, final IProformaPrinted listener) {
        String code = String.valueOf(codigo);
        String flag = Boolean.TRUE.equals(printed) ? "S" : "N";
        flagOperation(isLocal() ? ReceiptPrints.Companion.setProformaPrinted(trainingFlag(training), caja, code, flag) : null,
                isLocal() ? null : new RestfulServerPrintProformaSet(Boolean.TRUE.equals(training), caja, code, flag),
                result -> { if (listener != null) listener.completed(result); });
    }

    public static void increasePrintCounter(Boolean training, String caja, Integer codigo, final IIncreasePrintCounter listener) {
        String code = String.valueOf(codigo);
        flagOperation(isLocal() ? ReceiptPrints.Companion.increasePrintCounter(trainingFlag(training), caja, code) : null,
                isLocal() ? null : new RestfulServerPrintIncrease(Boolean.TRUE.equals(training), caja, code),
                result -> { if (listener != null) listener.completed(result); });
    }

    /** A number the server answers as the text of a SimpleResult. */
    private static void numberOperation(SimpleResult local, cRestfulBase remote, final INextCallback listener) {
        if (local != null) {
            if (listener != null) listener.completed(pBasics.isNotNullAndEmpty(local.resultText), local.resultText);
            return;
        }
        runRemote(remote, (result, value) -> {
            if (listener == null) return;
            String text = value instanceof SimpleResult ? ((SimpleResult) value).resultText : null;
            if (result == syResult.syOK && pBasics.isNotNullAndEmpty(text)) listener.completed(true, text);
            else listener.completed(false, result == syResult.sySERVERERROR ? null : "IOERROR");
        });
    }

    /** Takes the next fiscal number of a series for a terminal. */
    public static void nextFiscal(Boolean training, String serie, String caja, final INextCallback listener) {
        numberOperation(isLocal() ? Receipts.Companion.getNextFiscal(trainingFlag(training), serie, caja) : null,
                isLocal() ? null : new RestfulServerGetReceiptNextInvoice(Boolean.TRUE.equals(training), caja, serie), listener);
    }

    /** Takes the next credit note number of a series for a terminal. */
    public static void nextAmend(Boolean training, String serie, String caja, final INextCallback listener) {
        numberOperation(isLocal() ? Receipts.Companion.getNextAmend(trainingFlag(training), serie, caja) : null,
                isLocal() ? null : new RestfulServerGetReceiptNextAmend(Boolean.TRUE.equals(training), caja, serie), listener);
    }

    /** How many open tickets a table has (0: the table is free). */
    public static void getTicketTableListByZoneTable(Boolean training, String zona, String puesto, final IGetTicketTableListByZoneTable listener) {
        if (isLocal()) {
            SimpleResult r = ReceiptList.Companion.getTicketTableListByZoneTable(trainingFlag(training), zona, puesto);
            if (listener != null) listener.completed((int) toInt(r.resultText));
        } else {
            runRemote(new RestfulServerGetReceiptListByZoneTable(Boolean.TRUE.equals(training), zona, puesto), (result, value) -> {
                if (listener == null) return;
                String text = value instanceof SimpleResult ? ((SimpleResult) value).resultText : null;
                listener.completed((int) toInt(text));
            });
        }
    }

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
        if (remote == null) {
            deliverTicketAnswer(local, syResult.syOK, listener);
            return;
        }
        runRemote(remote, (result, value) -> deliverTicketAnswer(value, result, listener));
    }

    private static void deliverTicketAnswer(Object value, syResult result, ITicketAnswer listener) {
        if (listener == null) return;
        if (value instanceof sdTicket) listener.completed("OK", (sdTicket) value);
        else if (value instanceof SimpleResult) listener.completed(((SimpleResult) value).resultText, null);
        else listener.completed(result == syResult.syOK ? "NOTEXIST" : "IOERROR", null);
    }

    /** Gets a saved ticket and locks it for a terminal (checkUser "S": only its creator may take it). */
    public static void getTicketAndLock(Boolean training, String caja, Integer codigo, String terminal, String checkUser, String usuario, final IGetTicketAndLock listener) {
        String code = String.valueOf(codigo);
        ticketOperation(isLocal() ? ReceiptOperations.Companion.getTicketAndLock(trainingFlag(training), caja, code, terminal, checkUser, usuario) : null,
                isLocal() ? null : new RestfulServerGetReceiptAndLock(Boolean.TRUE.equals(training), caja, code, terminal, checkUser, usuario),
                (value, ticket) -> { if (listener != null) listener.completed(value, ticket); });
    }

    /** The open ticket of a table. */
    public static void getTicketByTable(Boolean training, String zona, String puesto, final IGetTicketByTable listener) {
        ticketOperation(isLocal() ? ReceiptOperations.Companion.getTicketByTable(trainingFlag(training), zona, puesto) : null,
                isLocal() ? null : new RestfulServerGetReceiptByTable(Boolean.TRUE.equals(training), zona, puesto),
                (value, ticket) -> { if (listener != null) listener.completed(value, ticket); });
    }

    /** The open ticket of a table, locked for a terminal. */
    public static void getTicketByTableAndLock(Boolean training, String zona, String puesto, String terminal, String checkUser, String usuario, final IGetTicketByTableAndLock listener) {
        ticketOperation(isLocal() ? ReceiptOperations.Companion.getTicketByTableAndLock(trainingFlag(training), zona, puesto, terminal, checkUser, usuario) : null,
                isLocal() ? null : new RestfulServerGetReceiptByTableAndLock(Boolean.TRUE.equals(training), zona, puesto, terminal, checkUser, usuario),
                (value, ticket) -> { if (listener != null) listener.completed(value, ticket); });
    }
}
