package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;

public final class PaymentGatewayModelChecker {
    /**
     * Compares deviceCode with the device code of the gateway's model.
     */
    public static boolean isGatewayModel(fpDevicePaymentGateway gateway, String deviceCode) {
        return pBasics.isEquals(deviceCode, gateway.getDeviceModel().getDeviceCode());
    }
}
