/*
 * Starts a sync through the V1 or V2 implementation selected by Common.getKdsKind(null); any other
 * kind leaves the call a no-op.
 */
package com.selvorix.pos.exporters.kds

import android.content.Context

import com.selvorix.pos.exporters.kds.v1.common.cKdsSync

class KdsSync {
    companion object {
        fun doSync(context: Context?) {

            when (Common.getKdsKind(null)) {
                Common.KdsKind.V1 -> { cKdsSync(context).perform() }
                Common.KdsKind.V2 -> { com.selvorix.pos.exporters.kds.v2.generators.KdsSync(context).perform() }
                else -> {}

            }
        }
    }
}
