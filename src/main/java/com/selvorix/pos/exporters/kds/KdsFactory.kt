package com.selvorix.pos.exporters.kds

import com.selvorix.base.common.psCommon

/**
 * The pos layer's kitchen display factory (psCommon.kdsFactory): a production order goes to the
 * configured kitchen display when its generation is known (V1 or V2), and only those models can be
 * chosen as a kitchen display.
 */
class KdsFactory : psCommon.iKDSFactory {
    override fun sendProductionOrder(ticket: Any?) {
        // The generation is read from the configured device for every order, so a change of
        // display applies to the next order.
        if (Common.getKdsKind(null) != Common.KdsKind.None) KdsProduction.syncOrderWithFactoryKDS(ticket)
    }

    /**
     * A null code falls back to the configured kitchen display.
     */
    override fun isSuitable(deviceCode: String?): Boolean = Common.getKdsKind(deviceCode) != Common.KdsKind.None
}
