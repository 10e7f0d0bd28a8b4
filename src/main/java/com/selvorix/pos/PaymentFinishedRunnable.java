/*
 * Finishes a payment. On success with tendered set or receipt false, it cleans up at once and
 * closes the screen through CloseAfterTenderCallback. Otherwise on success it logs the receipt and
 * then either closes the screen (ReleaseAndCloseCallback) or resets it (ResetTicketCallback) after
 * showLastTendered displays the rounded total, tip and change. On failure it only refreshes the
 * view. All paths except the first then remove the busy dialog, release the payment permit and
 * reset the auto-close timer.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;

public class PaymentFinishedRunnable implements Runnable {
    /**
     * Supplies the sales screen and the tendered and receipt flags that choose the path.
     */
    final SalesFastPaymentListener listener;
    /**
     * When false, the view is only redrawn before the shared cleanup.
     */
    final boolean ok;

    public PaymentFinishedRunnable(SalesFastPaymentListener listener, boolean ok) {
        this.listener = listener;
        this.ok = ok;
    }

    @Override
    public void run() {
        // The timer is reset both on entry and again after the permit is released.
        listener.sales.resetAutoCloseVentaTimer();
        if (ok) {
            if (listener.tendered || !listener.receipt) {
                try {
                    synchronized (pSales.lockObject) {
                        inoutBusy.destroy(listener.sales.busyDialog);
                        listener.sales.busyDialog = null;
                    }
                } catch (Exception ignored) {

                }
                // The permit is released here because the return below skips the cleanup at the
                // end of run.
                listener.sales.paymentPermit.release();
                listener.sales.resetAutoCloseVentaTimer();
                // With no ticket, nothing is displayed and this path does not close the screen.
                if (listener.sales.ticket != null) {
                    String caja = listener.sales.ticket.GetCabecera().getCaja();
                    int codigo = TicketNumbers.getTicketNumber(listener.sales.ticket);
                    String invoice = cTicket.ObtenerInvoice(listener.sales.ticket);
                    double total = cTicket.CalcularTotal(listener.sales.ticket);
                    double cambio = cTicket.CalcularCambio(listener.sales.ticket);
                    double propina = cTicket.GetPropina(listener.sales.ticket.GetCabecera());
                    // Total, change and tip are each rounded to the currency's decimal count
                    // before display, as in the other two branches.
                    total = pBasics.roundd(total,
                            cCore.INSTANCE.getCurrencyDecimals());
                    cambio = pBasics.roundd(cambio,
                            cCore.INSTANCE.getCurrencyDecimals());
                    propina = pBasics.roundd(propina,
                            cCore.INSTANCE.getCurrencyDecimals());
                    listener.sales.showLastTendered(caja, codigo, total, propina, cambio, true, cCommon.LAST_VALUE_COBRADO, invoice, new CloseAfterTenderCallback(PaymentFinishedRunnable.this));
                }
                return;
            } else {
                // The log text is "Terminal=", then what appendCashBox adds for the ticket with
                // the "; Receipt=" label, then the ticket number.
                StringBuilder logText = new StringBuilder("Terminal=");
                TicketCashBoxUtils.appendCashBox(listener.sales.ticket, logText, "; Receipt=");
                pLogger.AddSimpleEntry(
                        pLogger.EntryKind.Receipts, "Ticket cobrado",
                        logText.append(listener.sales.ticket.GetCabecera().getNumticket()).
                                toString());

                String metodoCobroDirecto = fpConfigData.getConfig("CLNT", "MODELO");
                String autoRecoverTable = cCommon.getForzarMesasWithAutoRecover();
                // The scale model turns table auto-recover off, and further down it always stays
                // in sales.
                if (fpConfigData.isScaleModelEnabled()) autoRecoverTable = "N";
                String defaultZone = fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO");
                // The screen stays only when auto-recover is not "S", no default zone is set and
                // MODELO is not "1". For example, auto-recover "S" gives false, so the screen
                // closes through ReleaseAndCloseCallback.
                boolean stayInSales = !pBasics.isEquals(autoRecoverTable, "S") && !pBasics.isNotNullAndEmpty(defaultZone) && !pBasics.isEquals("1", metodoCobroDirecto);
                if (fpConfigData.isScaleModelEnabled()) stayInSales = true;

                if (!stayInSales) {
                    if (listener.sales.ticket != null) {
                        String caja = listener.sales.ticket.GetCabecera().getCaja();
                        int codigo = TicketNumbers.getTicketNumber(listener.sales.ticket);
                        String invoice = cTicket.ObtenerInvoice(listener.sales.ticket);
                        double total = cTicket.CalcularTotal(listener.sales.ticket);
                        double cambio = cTicket.CalcularCambio(listener.sales.ticket);
                        double propina = cTicket.GetPropina(listener.sales.ticket.GetCabecera());
                        total = pBasics.roundd(total,
                                cCore.INSTANCE.getCurrencyDecimals());
                        cambio = pBasics.roundd(cambio,
                                cCore.INSTANCE.getCurrencyDecimals());
                        propina = pBasics.roundd(propina,
                                cCore.INSTANCE.getCurrencyDecimals());
                        listener.sales.showLastTendered(caja, codigo, total, propina, cambio, true, cCommon.LAST_VALUE_COBRADO, invoice,
                                new ReleaseAndCloseCallback(PaymentFinishedRunnable.this));
                    }
                } else {
                    if (listener.sales.ticket != null) {
                        String caja = listener.sales.ticket.GetCabecera().getCaja();
                        int codigo = TicketNumbers.getTicketNumber(listener.sales.ticket);
                        String invoice = cTicket.ObtenerInvoice(listener.sales.ticket);
                        double total = cTicket.CalcularTotal(listener.sales.ticket);
                        double cambio = cTicket.CalcularCambio(listener.sales.ticket);
                        double propina = cTicket.GetPropina(listener.sales.ticket.GetCabecera());
                        total = pBasics.roundd(total,
                                cCore.INSTANCE.getCurrencyDecimals());
                        cambio = pBasics.roundd(cambio,
                                cCore.INSTANCE.getCurrencyDecimals());
                        propina = pBasics.roundd(propina,
                                cCore.INSTANCE.getCurrencyDecimals());
                        // The label is followed by the total and tip added together. For example,
                        // a total of 20 with a tip of 2 shows 22 in cMain's number format.
                        cCommon.LAST_VALUE_COBRADO =
                                cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) +
                                        " " + cMain.getNFormat().format((total + propina));

                        listener.sales.showLastTendered(caja, codigo, total,
                                propina,
                                cambio, true, cCommon.LAST_VALUE_COBRADO, invoice, new ResetTicketCallback(PaymentFinishedRunnable.this));
                    }
                }
            }
        } else {
            // A failed payment keeps the ticket; only the view is redrawn.
            if (listener.sales.ticketView != null) {
                listener.sales.ticketView.RefreshContent();
            }
        }

        // The dialog is destroyed and cleared under pSales.lockObject. Errors are swallowed so the
        // permit is still released.
        try {
            synchronized (pSales.lockObject) {
                inoutBusy.destroy(listener.sales.busyDialog);
                listener.sales.busyDialog = null;
            }
        } catch (Exception ignored1) {

        }
        listener.sales.paymentPermit.release();
        listener.sales.resetAutoCloseVentaTimer();
    }
}
