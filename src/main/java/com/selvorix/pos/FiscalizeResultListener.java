/*
 * Handles the outcome of a fiscal transmission for the ticket held by its
 * FiscalizeOnPrinterReadyListener. OK and WARNING go on to printing and charging; every other
 * status shows an alert and clears the fiscal header fields. Each branch runs inline when the
 * current thread is already on the main looper. Otherwise it posts the matching Runnable,
 * FiscalStatusToastRunnable or FiscalFailureMessageRunnable, so the UI work always happens on the
 * main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalizeResultListener implements cPrintParser.OnFiscalizeListener {
    public final FiscalizeOnPrinterReadyListener printerListener;

    public FiscalizeResultListener(FiscalizeOnPrinterReadyListener printerListener) {
        this.printerListener = printerListener;
    }

    @Override
    public void onFinished(Transmission.Status code) {
        // WARNING continues exactly like OK, except that a toast is shown first.
        if (code == Transmission.Status.OK || code == Transmission.Status.WARNING) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (code == Transmission.Status.WARNING) {
                    inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                }
                pSales.invokePrintProformaAndCharge(printerListener.sales, printerListener.ticket);
            } else {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new FiscalStatusToastRunnable(this, code));
            }
        } else {
            // This branch takes ERROR, every other status and a null code, because none of these
            // matches the two comparisons above.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                pMessage.ShowMessage(
                        pSales.getContext(printerListener.sales),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"),
                        pEnum.MessageKind.Alert
                );
                // These fields are reset to the values that FiscalFailureMessageRunnable also
                // writes, so the inline path and the posted path leave the header the same.
                printerListener.ticket.GetCabecera().setCajaFiscal("");
                printerListener.ticket.GetCabecera().setNumfiscal(null);
                printerListener.ticket.GetCabecera().setFechaCobro("");
                printerListener.ticket.GetCabecera().setUsuarioCobro("");
                printerListener.ticket.GetCabecera().setUsuarioCobro_Nombre("");
            } else {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new FiscalFailureMessageRunnable(this));
            }
        }
    }
}
