/*
 * Runs a KDS test only when Common.getKdsKind(null) reports V1, with V2 and other kinds doing
 * nothing. The second overload passes an extra code string through.
 */
package com.selvorix.pos.exporters.kds

import android.content.Context

import com.selvorix.pos.exporters.kds.v1.common.cKdsTest

class KdsTest {
    companion object {
        fun doTest(context: Context?) {
            when (Common.getKdsKind(null)) {
                Common.KdsKind.V1 -> { cKdsTest.doTest(context) }
                else -> {}
            }
        }

        fun doTest(context: Context?, code: String?) {
            when (Common.getKdsKind(null)) {
                Common.KdsKind.V1 -> { cKdsTest.doTest(context, code) }
                else -> {}
            }
        }
    }
}
