/*
 * Runnable that sends one pairing request built from the gateway's terminalId, requesterId and
 * apiKey fields and routes the reply to a PairCallback bound to this task.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.exporters.factoryGatewayComponents.restful.RestfulDoPair;

public class PairTask implements Runnable {

    public final cExporterFACTORYGATEWAY gateway;
    public final cExporterFACTORYGATEWAY.ResponseCallback callback;

    public PairTask(cExporterFACTORYGATEWAY gateway, cExporterFACTORYGATEWAY.ResponseCallback callback) {
        this.gateway = gateway;
        this.callback = callback;
    }

    @Override
    public void run() {
        cRestfulBase gatewayDoVoid = new RestfulDoPair(
                gateway.getField("terminalId").value,
                gateway.getField("requesterId").value,
                gateway.getField("apiKey").value);
        // The callback uses this task to reach the gateway and the response callback.
        gatewayDoVoid.setRequestCallback(new PairCallback(this));
        gatewayDoVoid.run();
    }
}
