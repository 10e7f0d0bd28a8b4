/*
 * Main-thread counterpart of the failure branch in FiscalizeResultListener. It shows the
 * fiscal-send failure alert and then clears the fiscal fields that FiscalizeOnPrinterReadyListener
 * wrote into the ticket header before fiscalizing.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class FiscalFailureMessageRunnable implements Runnable {
    public final FiscalizeResultListener resultListener;

    public FiscalFailureMessageRunnable(FiscalizeResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
                pSales.getContext(resultListener.printerListener.sales),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"),
                pEnum.MessageKind.Alert
        );
        // Clearing these fields undoes the stamp made before the transmission, so the ticket keeps
        // no fiscal data from a failed send; the fiscal number becomes null and the other fields
        // become empty strings.
        resultListener.printerListener.ticket.GetCabecera().setCajaFiscal("");
        resultListener.printerListener.ticket.GetCabecera().setNumfiscal(null);
        resultListener.printerListener.ticket.GetCabecera().setFechaCobro("");
        resultListener.printerListener.ticket.GetCabecera().setUsuarioCobro("");
        resultListener.printerListener.ticket.GetCabecera().setUsuarioCobro_Nombre("");
    }
}
