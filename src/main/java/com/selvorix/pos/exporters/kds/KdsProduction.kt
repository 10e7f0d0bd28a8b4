/*
 * Forwards an order, untyped as Any?, to the V1 or V2 production sync chosen by
 * Common.getKdsKind(null); other kinds do nothing.
 */
package com.selvorix.pos.exporters.kds

import com.selvorix.pos.exporters.kds.v1.common.cKdsProduction

class KdsProduction {
    companion object {
        fun syncOrderWithFactoryKDS(o: Any?) {
            when (Common.getKdsKind(null)) {
                Common.KdsKind.V1 -> { cKdsProduction.syncOrderWithFactoryKDS(o) }
                Common.KdsKind.V2 -> { com.selvorix.pos.exporters.kds.v2.generators.KdsProduction.syncOrderWithFactoryKDS(o) }
                else -> {}

            }
        }
    }
}
