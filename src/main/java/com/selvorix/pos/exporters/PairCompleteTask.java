/*
 * Runnable that completes pairing by sending the operation id and PIN code together with the
 * gateway's terminalId, requesterId and apiKey fields, and lets a PairCompleteCallback report the
 * outcome.
 */
package com.selvorix.pos.exporters;

import com.selvorix.pos.exporters.factoryGatewayComponents.restful.RestfulDoPairComplete;

public class PairCompleteTask implements Runnable {

    public final cExporterFACTORYGATEWAY gateway;
    /**
     * operationId and pinCode go unchanged into the request, and nothing here checks them for null
     * or empty.
     */
    public final String operationId;
    public final String pinCode;
    public final cExporterFACTORYGATEWAY.ResponseCallback callback;

    public PairCompleteTask(cExporterFACTORYGATEWAY gateway, String operationId, String pinCode, cExporterFACTORYGATEWAY.ResponseCallback callback) {
        this.gateway = gateway;
        this.operationId = operationId;
        this.pinCode = pinCode;
        this.callback = callback;
    }

    @Override
    public void run() {
        RestfulDoPairComplete apiCall = new RestfulDoPairComplete(gateway.getField("terminalId").value, gateway.getField("requesterId").value, gateway.getField("apiKey").value, operationId, pinCode);
        apiCall.setRequestCallback(new PairCompleteCallback(this));
        apiCall.run();
    }
}
