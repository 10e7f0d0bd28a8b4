/*
 * Turns the gateway's reply to a version request into a localized text and an ok flag and passes
 * both to the gateway's SendResponseCallback with the GetVersionTask's callback. On success the
 * text has the ready line, the version label with name and code, and the gateway version label
 * with its value. On failure it is a fixed not-ready or busy text.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.GetVersionResponse;
import com.selvorix.pos.LanguageAppender;

public class GetVersionCallback implements cRestfulBase.RequestCallback {

    public final GetVersionTask task;

    public GetVersionCallback(GetVersionTask task) {
        this.task = task;
    }

    @Override
    public void onFinished(Object op, cRestfulBase.RequestResultStatus status, Object result) {
        String temp;
        boolean ok;
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            ok = true;
            final cCore core = cCore.INSTANCE;
            StringBuilder builder = new StringBuilder(core.getMasterLanguageString("FACTORYPAY_READY") + "\n");
            LanguageAppender.appendLocalized(core, "FPAY_VERSION", builder, " ");
            GetVersionResponse getVersionResponse = (GetVersionResponse) result;
            // The version name and code are joined as name, " r", code, so versionName "2.1" and
            // versionCode 35 give "2.1 r35", followed by a newline before the gateway version
            // label.
            StringBuilder versionBuilder = new StringBuilder(builder.append(getVersionResponse.versionName)
                    .append(" r").append(getVersionResponse.versionCode).toString() + "\n");
            LanguageAppender.appendLocalized(core, "FPAY_GATEWAY_VERSION", versionBuilder, " ");
            temp = versionBuilder.append(getVersionResponse.gatewayVersion).toString();
        } else {
            // Failures do not use buildErrorMessage here; the not-ready text is the default for
            // every error.
            temp = cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_NOT_READY");
            ok = false;
            if (result instanceof ErrorResponse) {
                ErrorResponse errorResponse = (ErrorResponse)result;
                // Only the pair code 112 with error 102 switches the text to the busy message; any
                // other error keeps not-ready.
                if (errorResponse.code == 112 && errorResponse.error == 102) {
                    temp = cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_BUSY");
                }
            }
        }
        task.gateway.SendResponseCallback(task.callback, true, 0, ok, temp);
    }

    @Override
    public void onStep(String step) {

    }

}
