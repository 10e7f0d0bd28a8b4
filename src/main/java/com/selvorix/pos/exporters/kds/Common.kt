package com.selvorix.pos.exporters.kds

import com.selvorix.base.common.pBasics
import com.selvorix.pos.commons.persistence.dDevices

class Common {
    enum class KdsKind {
        None,
        V1,
        V2
    }

    companion object {
        /**
         * The kitchen display generation, told by the model of the configured kitchen display
         * (MON00001 is the first KDS, MON00002 the second); with no display configured it is None.
         * A device code passed in is judged instead of the configured one.
         */
        @JvmStatic
        fun getKdsKind(deviceCode: String?): KdsKind {
            var code = deviceCode
            // A null code means the configured display is judged. No display, or no model on it,
            // leaves the code null, which gives None.
            if (code == null) {
                val device = dDevices.loadDeviceKitchenDisplay()
                code = device?.deviceModel?.deviceCode
            }
            return when {
                pBasics.isEquals("MON00001", code) -> KdsKind.V1
                pBasics.isEquals("MON00002", code) -> KdsKind.V2
                else -> KdsKind.None
            }
        }
    }
}
