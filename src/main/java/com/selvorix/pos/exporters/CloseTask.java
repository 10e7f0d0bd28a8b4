/*
 * Runnable that sends a close request built from the gateway's terminalId, requesterId and apiKey
 * fields plus the current user code, and lets a CloseCallback bound to this task report the
 * outcome.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.factoryGatewayComponents.restful.RestfulDoClose;

public class CloseTask implements Runnable {

    public final cExporterFACTORYGATEWAY gateway;
    public final cExporterFACTORYGATEWAY.ResponseCallback callback;

    public CloseTask(cExporterFACTORYGATEWAY gateway, cExporterFACTORYGATEWAY.ResponseCallback callback) {
        this.gateway = gateway;
        this.callback = callback;
    }

    @Override
    public void run() {
        RestfulDoClose apiCall = new RestfulDoClose(gateway.getField("terminalId").value, gateway.getField("requesterId").value, gateway.getField("apiKey").value, psCommon.INSTANCE.getMCodigoUsuario());
        // The callback is attached before run so that the result can reach this task's gateway and
        // callback.
        apiCall.setRequestCallback(new CloseCallback(this));
        apiCall.run();
    }
}
