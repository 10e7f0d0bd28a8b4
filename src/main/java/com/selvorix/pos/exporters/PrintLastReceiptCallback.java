/*
 * Asks the payment service for a copy of the last receipt once the connection is up, and hands it
 * a PrintLastReceiptServiceCallback that reports the print outcome. If the call throws or the
 * connection fails, the caller's callback gets the gateway-not-found message with code -1 and a
 * false result.
 */
package com.selvorix.pos.exporters;

import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.ingenicoComponents.IngenicoCallbacks;
import com.alnolix.emea.iberia.ingenicopaymentservice.IIngenicoPaymentService;

public class PrintLastReceiptCallback implements IngenicoCallbacks.IIngenicoCallback {

    /**
     * Kept public so the service callback can reach the same exporter and response callback when
     * the print result arrives.
     */
    public final cExporterINGENICO2 ingenico;
    public final cExporterINGENICO2.ResponseCallback callback;

    public PrintLastReceiptCallback(cExporterINGENICO2 ingenico, cExporterINGENICO2.ResponseCallback callback){
        this.ingenico = ingenico;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(IIngenicoPaymentService ingenicoPaymentService) {
        try {
                ingenicoPaymentService.printLastReceiptCopy("", ingenico.getPaymentApp(), new PrintLastReceiptServiceCallback(this));
        } catch (RemoteException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.getMessage();
            String msgError = cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND");
            ingenico.SendResponseCallback(callback, true, -1, false, msgError);
            return;
        }
    }

    /**
     * A disconnect sends no response; the outcome comes only from the print result or from
     * onError.
     */
    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onError() {
        String msgError = cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND");
        ingenico.SendResponseCallback(callback, true, -1, false, msgError);
        return;
    }
}
