/*
 * Runs on the main thread after a fiscal send ends with a status other than OK or WARNING. It
 * blanks several ticket header fields, shows the user the translated FALLO_ENVIO_FISCAL message
 * and sets the screen's closing flag back to false.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.TranslatedMessageBuilder;

public class FiscalSendFailureRunnable implements Runnable {
    public final FiscalizeListener fiscalizeListener;

    public FiscalSendFailureRunnable(final FiscalizeListener fiscalizeListener) {
        this.fiscalizeListener = fiscalizeListener;
    }

    @Override
    public void run() {
        // CajaFiscal, FechaCobro, UsuarioCobro and UsuarioCobro_Nombre are set to empty strings
        // and Numfiscal to null, all before the alert is shown.
        pKioskSales.getTicketObject(this.fiscalizeListener.sales).GetCabecera().setCajaFiscal("");
        this.fiscalizeListener.sales.ticket.GetCabecera().setNumfiscal(null);
        this.fiscalizeListener.sales.ticket.GetCabecera().setFechaCobro("");
        this.fiscalizeListener.sales.ticket.GetCabecera().setUsuarioCobro("");
        this.fiscalizeListener.sales.ticket.GetCabecera().setUsuarioCobro_Nombre("");
        pMessage.ShowMessage(this.fiscalizeListener.sales.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), TranslatedMessageBuilder.buildTranslatedMessage(cComponentsCommon.INSTANCE, "FALLO_ENVIO_FISCAL", new StringBuilder(), " Unit1"), pEnum.MessageKind.Alert);
        this.fiscalizeListener.sales.closing = false;
    }
}
