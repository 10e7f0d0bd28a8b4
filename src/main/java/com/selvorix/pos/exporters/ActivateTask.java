/*
 * Runnable that sends one activation request built from the gateway's terminalId, requesterId and
 * apiKey fields and routes the reply to an ActivateCallback bound to this task.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.exporters.factoryGatewayComponents.restful.RestfulDoActivate;

public class ActivateTask implements Runnable {

    public final cExporterFACTORYGATEWAY gateway;
    public final cExporterFACTORYGATEWAY.ResponseCallback callback;

    public ActivateTask(cExporterFACTORYGATEWAY gateway, cExporterFACTORYGATEWAY.ResponseCallback callback) {
        this.gateway = gateway;
        this.callback = callback;
    }

    @Override
    public void run() {
        cRestfulBase gatewayDoVoid = new RestfulDoActivate(
                gateway.getField("terminalId").value,
                gateway.getField("requesterId").value,
                gateway.getField("apiKey").value,
                "1");
        // The callback keeps this task so it can reach the same gateway and response callback when
        // the reply arrives.
        gatewayDoVoid.setRequestCallback(new ActivateCallback(this));
        gatewayDoVoid.run();
    }
}
