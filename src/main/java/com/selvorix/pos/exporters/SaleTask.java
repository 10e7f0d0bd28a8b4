/*
 * Runnable that checks the currency, then builds and sends one sale or return request to the
 * gateway, with the reply going to a SaleCallback. Amount, tip and cash rounding are normalized to
 * plain doubles first, and the card payment method is reduced to a one-letter gateway code. The
 * gateway's OPERATION field is set from the sign of the amount before the request is sent.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.factoryGatewayComponents.restful.RestfulDoSale;

public class SaleTask implements Runnable {

    public final cExporterFACTORYGATEWAY gateway;
    public final cExporterFACTORYGATEWAY.ResponseCallback callback;
    public final double amount;
    public final Double tip;
    public final String userId;

    public SaleTask(cExporterFACTORYGATEWAY gateway, cExporterFACTORYGATEWAY.ResponseCallback callback, double amount, Double tip, String userId) {
        this.gateway = gateway;
        this.callback = callback;
        this.amount = amount;
        this.tip = tip;
        this.userId = userId;
    }

    @Override
    public void run() {
        String currencyCode = gateway.GetCurrencyCode();
        // Without a currency no request is made and the failure is reported straight away with -1,
        // the value SaleCallback also uses.
        if (!pBasics.isNotNullAndEmpty(currencyCode)) {
            String temp = cCore.INSTANCE.getMasterLanguageString("PAYMENT_CURRENCY_NOT_DEFINED");
            gateway.SendResponseCallback(callback, true, -1, false, temp);
        } else {
            double dAmount;
            double dTip;
            double dCashRounding;
            dAmount = amount;
            // A null tip is sent as 0.0.
            dTip = (tip != null) ? tip : 0.0;
            // Cash rounding comes from the cash-back amount's received total, or 0.0 when there is
            // none.
            if (gateway.getCashBackAmount() != null)
                dCashRounding = gateway.getCashBackAmount().getTotalRecibido();
            else
                dCashRounding = 0.0;

            final String cardPaymentMethod = gateway.getCardPaymentMethod(gateway.mediopago);

            // Anything other than a credit card is sent as debit
            String paymentMethodGateway = "D";
            switch (cardPaymentMethod) {
                case "creditCard":
                    paymentMethodGateway = "C";
                    break;
                case "debitCard":
                    paymentMethodGateway = "D";
                    break;
            }

            // The sign picks the operation: 0 or 25.00 gives "SALE", -12.50 gives "RETURN"; the
            // negative amount itself is still sent unchanged.
            if (dAmount >= 0) {
                gateway.OPERATION = "SALE";
            } else {
                gateway.OPERATION = "RETURN";
            }

            // dAmount, dTip and dCashRounding go last, in that order, after the gateway's own
            // userid and the userId given to this task.
            cRestfulBase gatewayDoSale = new RestfulDoSale(
                    gateway.getField("terminalId").value,
                    gateway.getField("requesterId").value,
                    gateway.getField("apiKey").value,
                    gateway.userid,
                    userId,
                    currencyCode,
                    paymentMethodGateway,
                    dAmount,
                    dTip,
                    dCashRounding);
            gatewayDoSale.setRequestCallback(new SaleCallback(this));
            gatewayDoSale.run();
        }

    }

}
