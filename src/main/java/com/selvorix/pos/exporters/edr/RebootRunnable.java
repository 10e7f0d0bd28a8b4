/*
 * Resets the payment device's devices and then waits for the device to settle. It builds a
 * comma-separated list of device ids from the given status and calls the reset endpoint with the
 * current user, a time-based reference id and that list. On a 200 reply it logs the parsed state,
 * shows a rebooting status in the dialog and starts, on the main looper, a wait of up to 60
 * seconds whose result RebootCallback reports. A failed or non-200 request is handed to
 * RebootErrorRunnable on the main looper instead.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentResponse;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cPayCompleteClasses;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.HttpURLConnection;
import java.util.Date;

public class RebootRunnable implements Runnable {

    final RebootResultCallback owner;
    final Object data;

    public RebootRunnable(RebootResultCallback owner, Object data) {
        this.owner = owner;
        this.data = data;
    }

    /**
     * The wait uses amount 0, checkOnly false and a start time of now, so the 60000 ms timeout
     * counts from this call.
     */
    private void waitForRebootComplete(String refId, cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        owner.exporter.waitForCommandComplete_internal(60000, new Date(), refId, false, 0, new RebootCallback(this, callback));
    }

    @Override
    public void run() {
        cPayCompleteClasses.PayCompleteStatus status = (cPayCompleteClasses.PayCompleteStatus) data;
        // This list stays empty when the status or its device list is missing, and the request is
        // then sent with an empty deviceIds value.
        String deviceIds = "";

        if (status != null && status.machineStatus != null && status.machineStatus.devices != null) {
            for (cPayCompleteClasses.Device dev : status.machineStatus.devices) {
                if (dev != null && dev.deviceId != null) {
                    if (pBasics.isNotNullAndEmpty(deviceIds)) {
                        deviceIds += ",";
                    }
                    deviceIds += dev.deviceId;
                }
            }
        }

        // Milliseconds since the epoch serve as the reference id, and the same value is passed on
        // to the wait.
        String refId = String.valueOf(new Date().getTime());
        String baseUrl = cExporterEDRPAYCOMPLETE.getBaseUrl(owner.exporter) + "reset";
        String user = psCommon.INSTANCE.getCurrentUser();
        String parameters = "?user=" + user + "&refId=" + refId + "&deviceIds=" + deviceIds;
        String url = (baseUrl + parameters);

        cHttpPaymentRequest httpRequest = new cHttpPaymentRequest();
        cHttpPaymentResponse response = httpRequest.doRequest(url, "GET", null);

        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
            String jsonResponse = response.getResponse();
            Gson gson = new Gson();

            cPayCompleteClasses.PayCompleteStatus resultStatus = null;
            try {
                resultStatus = gson.fromJson(jsonResponse, cPayCompleteClasses.PayCompleteStatus.class);
            } catch (JsonParseException e) {
                // Body is not valid JSON; resultStatus stays null.
            }

            if (resultStatus != null) {
                owner.exporter.logExtendedState("Rebooting ... " + resultStatus.state);
            }

            cCore core = cCore.INSTANCE;
            String msg = core.getMasterLanguageString("VNE_REBOOTING");

            owner.exporter.setDialogStatus(msg, cExporterPaymentSkeleton.StatusKind.Normal);

            // Posting to the main looper starts the wait from that thread instead of from this
            // background thread.
            new Handler(Looper.getMainLooper()).post(() -> waitForRebootComplete(refId, owner.callback));

        } else {
            new Handler(Looper.getMainLooper()).post(new RebootErrorRunnable(this, response));
        }
    }
}
