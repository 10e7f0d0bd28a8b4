/*
 * Builds a PadReset with the command EMVParamDownload and serializes it with Gson. It then posts
 * it to datacap.url with the gateway user and password and hands the reply to
 * EmvParamDownloadCallback. As a Runnable it returns nothing, so the outcome reaches the caller
 * only through the stored callback.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.cExporterDATACAP.PadReset;
import com.selvorix.pos.exporters.cExporterDATACAP.ResponseCallback;
import com.selvorix.pos.exporters.cExporterDATACAP.RestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public
class EmvParamDownloadRequest implements Runnable {
    public final cExporterDATACAP datacap;
    public final boolean showErrors;
    public final ResponseCallback callback;

    public EmvParamDownloadRequest(cExporterDATACAP datacap, boolean showErrors, ResponseCallback callback) {
        this.datacap = datacap;
        this.showErrors = showErrors;
        this.callback = callback;
    }

    @Override
    public void run() {
        // PadReset is an inner class, so it is created from the datacap instance.
        PadReset pad = datacap.new PadReset();
        pad.TStream.fields.username = "TEST";
        pad.TStream.fields.deviceId = "Dev1";
        pad.TStream.fields.applicationName = "CloudEMV1";
        // The sequence number is read from datacap when run executes, not when the request is
        // built.
        pad.TStream.fields.sequenceNo = datacap.getSequenceNo();
        pad.TStream.fields.command = "EMVParamDownload";
        Gson gson = new GsonBuilder().create();
        String postData = gson.toJson(pad, PadReset.class);

        // Passes 180 * 1000 = 180000 here, where ResetRequest and TestModeResetRequest pass 0.
        RestClient.doPost(datacap.url, postData, new String[]{}, datacap.getGatewayUser(), datacap.getGatewayPassword(), 180 * 1000, new EmvParamDownloadCallback(this), datacap);
        psCommon.INSTANCE.isExtendedLog();
    }
}
