package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;

public final class PaymentGatewayModelChecker {
    /**
     * Compares str with the device code of the gateway's model.
     */
    public static boolean isGatewayModel(fpDevicePaymentGateway fpdevicepaymentgateway, String str) {
        return pBasics.isEquals(str, fpdevicepaymentgateway.getDeviceModel().getDeviceCode());
    }
}
