/*
 * Posts a PadReset to datacap.url with the gateway user and password and routes the reply to
 * ResetResponseCallback. Unlike the EMV download and test-mode requests, it sets no command field,
 * so command keeps whatever value PadReset gives it.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.cExporterDATACAP.PadReset;
import com.selvorix.pos.exporters.cExporterDATACAP.ResponseCallback;
import com.selvorix.pos.exporters.cExporterDATACAP.RestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ResetRequest implements Runnable {

    public final cExporterDATACAP datacap;
    public final boolean showErrors;
    public final ResponseCallback callback;

    public ResetRequest(cExporterDATACAP datacap, boolean showErrors, ResponseCallback callback) {
        this.datacap = datacap;
        this.showErrors = showErrors;
        this.callback = callback;
    }

    @Override
    public void run() {
        // PadReset is an inner class, so it is built from the datacap instance.
        PadReset pad = datacap.new PadReset();
        pad.TStream.fields.username = "TEST";
        pad.TStream.fields.deviceId = "Dev1";
        pad.TStream.fields.applicationName = "CloudEMV1";
        // The sequence number is taken from datacap at run time.
        pad.TStream.fields.sequenceNo = datacap.getSequenceNo();
        Gson gson = new GsonBuilder().create();
        String postData = gson.toJson(pad, PadReset.class);

        // Passes 0 where EmvParamDownloadRequest passes 180000.
        RestClient.doPost(datacap.url, postData, new String[]{}, datacap.getGatewayUser(), datacap.getGatewayPassword(), 0, new ResetResponseCallback(this), datacap);
        psCommon.INSTANCE.isExtendedLog();
    }
}
