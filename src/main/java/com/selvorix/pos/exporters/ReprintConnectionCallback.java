/*
 * Asks the integrator service to print a copy of the last receipt once the binding connects, and
 * reports connection failures to the caller. The exporter creates it through
 * initReprintConnection. The print outcome arrives later in ReprintServiceCallback, which reads
 * integrator and callback from this object.
 */
package com.selvorix.pos.exporters;

import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.ingenicoComponents.IngenicoIntegratorCallbacks;
import com.alnolix.emea.iberia.ingenicointegratorservice.IIngenicoIntegratorService;

public class ReprintConnectionCallback implements IngenicoIntegratorCallbacks.IIngenicoIntegratorCallback {
    protected final cExporterINGENICOIntegrator integrator;
    /**
     * Protected so that ReprintServiceCallback can answer the same caller when the print status
     * arrives.
     */
    protected final cExporterINGENICOIntegrator.ResponseCallback callback;

    public ReprintConnectionCallback(cExporterINGENICOIntegrator thisExporter, cExporterINGENICOIntegrator.ResponseCallback callback) {
        integrator = thisExporter;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(IIngenicoIntegratorService iIngenicoIntegratorService) {
        try {
            // The copy argument is always empty here; only the configured payment app varies
            // between calls.
            String printCopy = "";
            String paymentApp = cExporterINGENICOIntegrator.getPaymentApp(integrator);
            iIngenicoIntegratorService.printLastReceiptCopy(printCopy, paymentApp, new ReprintServiceCallback(this));
        } catch (RemoteException e) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                e.getMessage();
            }
            // A remote failure reports approval false with the gateway-not-found text, which
            // doReprint shows as a message error.
            integrator.SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND"));
        }
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onError() {
        integrator.SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND"));
    }
}
