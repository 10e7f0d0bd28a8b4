/*
 * Receives the outcome of fiscalizing a kiosk ticket. OK and WARNING both count as success and
 * continue the sale through pKioskSales.accessProcessTicket; WARNING also shows a long warning
 * toast. Any other outcome shows an alert and resets the five header fields that
 * FiscalPrinterStatusListener stamped. Work that touches the UI runs on the main looper, and
 * callbacks that arrive on another thread are re-posted there.
 */
package com.selvorix.pos.kiosk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalizeResultListener implements cPrintParser.OnFiscalizeListener {
    /**
     * Gives access to the sale and ticket stored by the listener that started fiscalization.
     */
    final FiscalPrinterStatusListener statusListener;
    public FiscalizeResultListener(final FiscalPrinterStatusListener pStatusListener) {
        statusListener=pStatusListener;
    }

    @Override
    public void onFinished(final Transmission.Status pStatus) {
        boolean success;
        // Any status other than OK or WARNING, null included, is treated as failure.
        if (pStatus == Transmission.Status.OK) {
            success = true;
        }else if (pStatus == Transmission.Status.WARNING) {
            success = true;
        }else
            success = false;

        boolean isMainThread;
        // UI calls (toasts, dialogs, accessProcessTicket) must run on the main thread, so off-thread
        // callbacks are re-posted to the main looper.
        isMainThread = (Looper.myLooper() == Looper.getMainLooper());

        if (success){
            if (isMainThread) {
                if (pStatus == Transmission.Status.WARNING) {
                    cComponentsCommon components = cComponentsCommon.INSTANCE;
                    inoutToast.ShowWarningLongToast(components.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                }
                pKioskSales.accessProcessTicket(statusListener.sales, statusListener.ticket);
            } else {
                // pStatus is passed along with this listener so the posted work still knows the
                // outcome once it runs on the main looper.
                new Handler(Looper.getMainLooper()).post(new FiscalWarningRunnable(this, pStatus));
            }
        } else {
            if (isMainThread) {
                Context context = pKioskSales.getActivityContext(statusListener.sales);
                cComponentsCommon components = cComponentsCommon.INSTANCE;
                // Clearing undoes the stamps made before fiscalization, so a failed ticket keeps
                // no fiscal register, number, payment date or payment user; the number becomes
                // null and the rest become empty strings.
                pMessage.ShowMessage(context,components.getMasterLanguageString("Información al usuario"),components.getMasterLanguageString("FALLO_ENVIO_FISCAL"),pEnum.MessageKind.Alert);
                statusListener.ticket.GetCabecera().setCajaFiscal("");
                statusListener.ticket.GetCabecera().setNumfiscal(null);
                statusListener.ticket.GetCabecera().setFechaCobro("");
                statusListener.ticket.GetCabecera().setUsuarioCobro("");
                statusListener.ticket.GetCabecera().setUsuarioCobro_Nombre("");
            } else {
                Handler handler;
                handler = new Handler(Looper.getMainLooper());
                final sdTicket myTicket = statusListener.ticket;
                // Off the main thread the failure branch is deferred to showFiscalFailure, which
                // repeats the same alert and reset on the main looper.
                handler.post(() -> showFiscalFailure(myTicket));
            }
        }
    }
    /**
     * Matches the main-thread failure branch of onFinished: it alerts on the sales activity
     * context, then blanks the fiscal and payment fields of pTicket.
     */
    private void showFiscalFailure(sdTicket pTicket) {
        Context context = pKioskSales.getActivityContext(statusListener.sales);
        cComponentsCommon components = cComponentsCommon.INSTANCE;
        pMessage.ShowMessage(context,components.getMasterLanguageString("Información al usuario"),components.getMasterLanguageString("FALLO_ENVIO_FISCAL"),pEnum.MessageKind.Alert);
        pTicket.GetCabecera().setCajaFiscal("");
        pTicket.GetCabecera().setNumfiscal(null);
        pTicket.GetCabecera().setFechaCobro("");
        pTicket.GetCabecera().setUsuarioCobro("");
        pTicket.GetCabecera().setUsuarioCobro_Nombre("");
    }
}
