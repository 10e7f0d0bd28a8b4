package com.selvorix.pos.commons.persistence;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.pos.commons.structs.ZData;

/**
 * The X report: the sales not closed by a Z yet (see cZReport.ZKIND.X). The last one built is kept
 * and handed out again until something it shows changes (a ticket, a cash movement, a clocking).
 */
public class cXReport {

    public interface ICurrentXReport {
        void completed(ZData data);
    }

    private static ZData currentX = null;
    private static final Object lock = new Object();

    /**
     * The current X report; with recreate it is built again from the tickets. The callback runs on
     * the main thread.
     */
    public static void GetCurrentXReport(boolean recreate, final ICurrentXReport callback) {
        // The kept report is read under the lock. With recreate it is ignored, so a new report is
        // always built.
        ZData kept;
        synchronized (lock) {
            kept = recreate ? null : currentX;
        }
        if (kept != null) {
            final ZData data = kept;
            // This is posted even when a report is kept, so the callback always runs on the main
            // thread and never inside this call.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.completed(data);
            });
            return;
        }
        pDateRange all = new pDateRange();
        all.AllDates = true;
        // The report covers all dates, with products and details. GenerateZ hands the result over
        // on the main thread, where it becomes the kept report before the callback sees it.
        cZReport.GenerateZ(cZReport.ZKIND.X, true, true, all, 0.0, false, data -> {
            synchronized (lock) {
                currentX = data;
            }
            if (callback != null) callback.completed(data);
        });
    }

    /**
     * The X report as it is printed: always built again.
     */
    public static void GetCurrentXReportForPrint(ICurrentXReport callback) {
        GetCurrentXReport(true, callback);
    }

    /**
     * Cash movements changed: the kept report no longer shows them, so the next one is built again.
     */
    public static void RecreateMovimientosCaja() {
        synchronized (lock) {
            currentX = null;
        }
    }

    /**
     * Clockings in and out changed: the next report is built again.
     */
    public static void RecreateWinWout() {
        synchronized (lock) {
            currentX = null;
        }
    }

    /**
     * Adds a ticket just charged to the X report it arrived with and keeps the result as the
     * current one: its amount to the total and to its till's range, its payments to their payment
     * methods. With keep false the report is only completed, not kept.
     */
    public static void completeTicketXReport(sdTicket ticket, boolean print, ZData data, boolean keep) {
        // Without a report there is nothing to add to, and nothing is kept.
        if (data == null) return;
        if (ticket != null && ticket.GetCabecera() != null) {
            sdTicketHeader header = ticket.GetCabecera();
            // A ticket without an amount adds 0 but still counts as a ticket.
            double amount = header.getImporte() == null ? 0.0 : header.getImporte();
            data.total += amount;
            ZData.ZRangosData range = null;
            if (data.Rangos != null) {
                // Ranges are built by till and series, so several may share the till; the last one
                // that matches gets the ticket.
                for (ZData.ZRangosData r : data.Rangos) {
                    if (pBasics.isEquals(r.caja, header.getCaja())) range = r;
                }
            }
            if (range == null) {
                // The till's first ticket opens a range with no series, starting here and, below,
                // ending at this number.
                range = data.new ZRangosData("T", null, header.getCaja());
                range.denumero = String.valueOf(header.getNumticket());
                data.AddRangos(range);
            }
            // Each ticket added becomes the last number of its range.
            range.anumero = String.valueOf(header.getNumticket());
            range.numtickets += 1;
            data.numTickets += 1;
            range.imptickets += amount;
            if (ticket.GetPagosTicket() != null) {
                for (sdTicketPayment payment : ticket.GetPagosTicket()) {
                    // Only payments in state A count; null entries are skipped.
                    if (payment == null || !pBasics.isEquals(payment.getEstado(), "A")) continue;
                    ZData.ZEntData entry = null;
                    for (ZData.ZEntData e : data.Medios) {
                        if (pBasics.isEquals(e.codigo, payment.getMedioPago())) entry = e;
                    }
                    if (entry == null) {
                        entry = data.new ZEntData();
                        entry.codigo = payment.getMedioPago();
                        entry.medio_pago = payment.getMedioPago();
                        data.AddMedios(entry);
                    }
                    double paid = payment.getImporte() == null ? 0.0 : payment.getImporte();
                    entry.unidades += 1;
                    entry.importe += paid;
                    data.totalPayments += paid;
                }
            }
        }
        // With keep false the kept report stays as it was, even though data has changed.
        if (keep) {
            synchronized (lock) {
                currentX = data;
            }
        }
    }
}
