/*
 * Performs a cashbox reset for one peripheral over HTTP after a successful login, then reports the
 * outcome through the owner's response callback. The login callback supplies the owner, the
 * peripheral and the callback to answer, and the token authorizes the request. The result code is
 * 0 for success and -2 when the device answered but refused or its reply could not be read. It is
 * -1 when the request failed or returned a non-OK status.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class CashboxResetTask implements Runnable {
    public final LoginCallback login;
    public final String loginToken;

    public CashboxResetTask(LoginCallback login, String token) {
        this.login = login;
        this.loginToken = token;
    }

    @Override
    public void run() {
        cHttpPaymentRequest request = new cHttpPaymentRequest();
        String device;
        // Maps the peripheral to the device query value; any peripheral other than coins or
        // banknotes resets every device with "all".
        switch (this.login.peripheral) {
            case Coins:
                device = "hopper";
                break;
            case Banknotes:
                device = "nv";
                break;
            default:
                device = "all";
                break;
        }

        String url = cExporterEDRAUTOMATED.buildBaseUrl(this.login.owner) + "v2/cashboxReset?device="+device;

        // Blocks the running thread until the request returns; a null response is treated below
        // like a failed request.
        cHttpPaymentResponse res = request.doRequest(url, "GET", null, loginToken);
        if ((res != null) && (res.getCode() == HttpURLConnection.HTTP_OK)) {
            cExporterEDRAUTOMATED.EdrAutomatedEmptyingResponse data = new Gson().fromJson(res.getResponse(), cExporterEDRAUTOMATED.EdrAutomatedEmptyingResponse.class);
            // A 200 reply whose body parses to nothing is reported as a stacker-cancel error with
            // code -2.
            if (data == null) {
                this.login.owner.SendResponseCallback(this.login.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_CANCELLING_STACKER"));
                return;
            }
            // The body's own code, not the HTTP status, decides success: 100 means the reset is
            // done, and anything else maps to a localized error. For example, 418 has no entry and
            // gives the generic text followed by " 418".
            switch (data.code) {
                case 100:
                    this.login.owner.SendResponseCallback(this.login.callback, true, 0, true, cCore.INSTANCE.getMasterLanguageString("VNE_STACKER_CANCELLED"));
                    break;
                default:
                    String error;
                    switch (data.code) {
                        case 401:
                            error = cCore.INSTANCE.getMasterLanguageString("error_atcash_unauthorized");
                            break;
                        case 422:
                            error = cCore.INSTANCE.getMasterLanguageString("error_atcash_error_payment");
                            break;
                        case 423:
                            error = cCore.INSTANCE.getMasterLanguageString("error_atcash_error_data");
                            break;
                        case 409:
                            error = cCore.INSTANCE.getMasterLanguageString("error_atcash_machine_in_use");
                            break;
                        case 404:
                            error = cCore.INSTANCE.getMasterLanguageString("error_atcash_not_found");
                            break;
                        case 500:
                            error = cCore.INSTANCE.getMasterLanguageString("error_atcash_internal_error");
                            break;
                        default:
                            error = cCore.INSTANCE.getMasterLanguageString("error_atcash_generic")+" "+data.code;
                            break;
                    }
                    this.login.owner.SendResponseCallback(this.login.callback, true, -2, false, error);
                    break;
            }
        } else {
            String error = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_CANCELLING_STACKER");
            // Appends the raw reply body when there was one, so a 503 shows the server's text
            // under the generic message.
            if (res != null) {
                error += "\n"+res.getResponse();
            }
            this.login.owner.SendResponseCallback(this.login.callback, true, -1, false, error);
        }
    }
}
