/*
 * Sends a clear request to the V1 or V2 KDS implementation picked by Common.getKdsKind(null); any
 * other kind is silently ignored.
 */
package com.selvorix.pos.exporters.kds

import android.content.Context

import com.selvorix.pos.exporters.kds.v1.common.cKdsClear

class KdsClear {
    companion object {
        fun doClear(context: Context?) {
            when (Common.getKdsKind(null)) {
                Common.KdsKind.V1 -> { cKdsClear(context).perform() }
                Common.KdsKind.V2 -> { com.selvorix.pos.exporters.kds.v2.generators.KdsClear(context).perform() }
                else -> {}
            }
        }
    }
}
