/*
 * Shows the result of completing a device pairing. Each handled reply first closes the locating
 * dialog, then shows an information or error message in the gateway's context depending on ok.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoSaleVoidResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;

public class ShowResultCallback implements cExporterFACTORYGATEWAY.ResponseCallback {

    public final LocateDeviceTask locateTask;

    public ShowResultCallback(LocateDeviceTask locateTask) {
        this.locateTask = locateTask;
    }

    @Override
    public void onResult(int sequence, boolean ok, DoSaleVoidResponse response) {
        String temp;

        // The dialog is closed before the message so the message is not shown behind it.
        locateTask.pinCodeCallback.gateway.dismissDialog();

        // For a typed response the message text is fixed: found when ok, not found otherwise.
        if (ok) {
            temp = cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_FOUND");
            pMessage.ShowMessage(locateTask.pinCodeCallback.gateway.mContext,
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    temp,
                    pEnum.MessageKind.Information);
        } else {
            temp = cCore.INSTANCE.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND");
            pMessage.ShowMessage(locateTask.pinCodeCallback.gateway.mContext,
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    temp,
                    pEnum.MessageKind.Error);
        }
    }

    @Override
    public void onResult(int sequence, boolean ok, ErrorResponse response) {

    }

    /**
     * For a text reply the received text is shown as is, and ok only picks the message kind.
     */
    @Override
    public void onResult(int sequence, boolean ok, String temp) {
        locateTask.pinCodeCallback.gateway.dismissDialog();
        if (ok) {
            pMessage.ShowMessage(locateTask.pinCodeCallback.gateway.mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), temp, pEnum.MessageKind.Information);
        } else {
            pMessage.ShowMessage(locateTask.pinCodeCallback.gateway.mContext, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), temp, pEnum.MessageKind.Error);
        }
    }

}
