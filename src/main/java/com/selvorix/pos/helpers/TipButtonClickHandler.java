/*
 * Handles the buttons of the value dialog fed by cPaymentAddTips. Button 0 reads the payment and
 * the entered tip, then either runs doPostAuthPayment at once or, when the tip exceeds the alert
 * amount, asks first through TipConfirmResultHandler. Any other button resets amountPaid to 0.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

import java.util.ArrayList;

public class TipButtonClickHandler  implements aProductsHelper.OnSetValueButtonClickSuplementosHandler {

    public final SearchReceiptsActionListener actionListener;
    public final cPaymentAddTips addTips;
    public final fpDevicePaymentGateway gateway;

    public TipButtonClickHandler(SearchReceiptsActionListener actionListener, cPaymentAddTips addTips, fpDevicePaymentGateway gateway) {
        this.actionListener = actionListener;
        this.addTips = addTips;
        this.gateway = gateway;
    }

    @Override
    public Boolean ValueButtonClick(Object sender, int button, ArrayList<String> params) {
        if (button == 0) {
            final sdTicketPayment payment = this.addTips.TPA;
            // Payment, tip and amount are read into locals now, so a later confirmation uses the
            // values from this click.
            double tipValue = Double.valueOf(this.addTips.GetCurrentValue()).doubleValue();
            double ammount = this.addTips.ammount;
            this.actionListener.searchReceipts.currentPayment = null;
            // Magnitudes are compared, so the sign is ignored: a tip of -12.0 against an alert
            // amount of 10.0 asks for confirmation, while exactly 10.0 does not.
            if (Math.abs(tipValue) > Math.abs(this.actionListener.searchReceipts.getTipsAlertAmount(this.actionListener.searchReceipts.currentTicket))) {
                pQuestion.RunNoModal(
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("MAX_TIP_REACHED"),
                        cCore.INSTANCE.getContext(),
                        new TipConfirmResultHandler(this, payment, ammount, tipValue));
            } else
                this.actionListener.searchReceipts.doPostAuthPayment(payment, this.gateway, ammount, tipValue);
        } else
            this.actionListener.searchReceipts.amountPaid = 0.0d;
        // true is returned for every button.
        return true;
    }
}
