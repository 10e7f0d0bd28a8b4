/*
 * Runnable that reaches the owner screen through the Belgian fields-initialisation object, then
 * blanks the network entries of its main view and locks some of them. After that it disables the
 * owner's actions and shows an error dialog built on the owner's context. Each editor is addressed
 * by view code and editor name.
 */
package com.selvorix.pos.assist.fiscalparameters;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.MessageDialogs;

public class aFiscalParametersBELGIUM$BelgiumFieldsInit$DisableNetworkFieldsTask implements Runnable {

    /**
     * Only this object's owner is used by run.
     */
    public final aFiscalParametersBELGIUM$BelgiumFieldsInit fieldsInit;

    public aFiscalParametersBELGIUM$BelgiumFieldsInit$DisableNetworkFieldsTask(final aFiscalParametersBELGIUM$BelgiumFieldsInit belgiumFieldsInit) {
        super();
        fieldsInit = belgiumFieldsInit;
    }

    // Clears the network fields, locks them and reports that no fiscal box was found
    @Override
    public void run() {
        {
            // All nine values are blanked before any editor is disabled, so the locked editors end
            // up empty.
            BelgiumValueAccess.setValue(fieldsInit.owner, "main", "Ed_MAC", "");
            BelgiumValueAccess.setValue(fieldsInit.owner, "main", "Ed_IP", "");
            BelgiumValueAccess.setValue(fieldsInit.owner, "main", "Ed_PORT", "");
            BelgiumValueAccess.setValue(fieldsInit.owner, "main", "Ed_IPMASK", "");
            BelgiumValueAccess.setValue(fieldsInit.owner, "main", "Ed_GATEWAY", "");
            BelgiumValueAccess.setValue(fieldsInit.owner, "main", "Ed_DESTIP", "");
            BelgiumValueAccess.setValue(fieldsInit.owner, "main", "Ed_DESTPORT", "");
            BelgiumValueAccess.setValue(fieldsInit.owner, "main", "Ed_VERSION", "");
            BelgiumValueAccess.setValue(fieldsInit.owner, "main", "Ed_MODE", "");

            // Only IP, mask, gateway, port and mode are disabled; MAC, destination IP and port,
            // and version stay editable though blank. Each cast expects an fpGatewayEditText.
            final fpGatewayEditText Ed_IP = (fpGatewayEditText) BelgiumComponentAccess.getComponent(fieldsInit.owner, "main", "Ed_IP");
            Ed_IP.setEnabled(false);
            final fpGatewayEditText Ed_IPMASK = (fpGatewayEditText) BelgiumComponentAccess.getComponent(fieldsInit.owner, "main", "Ed_IPMASK");
            Ed_IPMASK.setEnabled(false);
            final fpGatewayEditText Ed_GATEWAY = (fpGatewayEditText) BelgiumComponentAccess.getComponent(fieldsInit.owner, "main", "Ed_GATEWAY");
            Ed_GATEWAY.setEnabled(false);
            final fpGatewayEditText Ed_PORT = (fpGatewayEditText) BelgiumComponentAccess.getComponent(fieldsInit.owner, "main", "Ed_PORT");
            Ed_PORT.setEnabled(false);
            final fpGatewayEditText Ed_MODE = (fpGatewayEditText) BelgiumComponentAccess.getComponent(fieldsInit.owner, "main", "Ed_MODE");
            Ed_MODE.setEnabled(false);
            fieldsInit.owner.DisableActions();

            // A new message object is created on the owner's context for this one alert.
            MessageDialogs.showAlert(new fpGatewayMessage(aFiscalParametersBELGIUM.getOwnerContext(fieldsInit.owner)), pEnum.MessageKind.Error, R.string.FISCAL_BOX_NOT_FOUND, "");
        }
    }
}
