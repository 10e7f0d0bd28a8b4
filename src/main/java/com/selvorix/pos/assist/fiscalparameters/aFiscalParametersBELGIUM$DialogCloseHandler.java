/*
 * Dialog callback that runs the close action stored on the Belgian fiscal parameters screen, but
 * only when OK was pressed and an action is set.
 */
package com.selvorix.pos.assist.fiscalparameters;

import com.selvorix.base.gateway.fpGatewayMessage;

public class aFiscalParametersBELGIUM$DialogCloseHandler implements fpGatewayMessage.OnDialogResult {

    public final aFiscalParametersBELGIUM fiscalParameters;

    public aFiscalParametersBELGIUM$DialogCloseHandler(final aFiscalParametersBELGIUM aFiscalParametersBELGIUM) {
        super();
        fiscalParameters = aFiscalParametersBELGIUM;
    }

    @Override
    public void onResult(final Object result, final Boolean okPressed) {
        {
            if (okPressed) {
                // The action is read when the result arrives, so one assigned after this handler
                // was created is still used.
                aFiscalParametersBELGIUM.OnCloseActions onCloseActions = fiscalParameters.onCloseActions;
                if (onCloseActions != null)
                    onCloseActions.onClose();
            }
        }
    }
}
