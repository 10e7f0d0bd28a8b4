/*
 * Exposes license checks and updates from cLicenseManager as SimpleResult values. Each method
 * passes its arguments straight through and wraps the Boolean it gets back.
 */
package com.selvorix.pos.server.data

import com.selvorix.pos.commons.syncro.structs.SimpleResult
import com.selvorix.pos.licensemgr.cLicenseManager

class Cli {

    companion object {
        fun isCliLicenseOK(NRO_SERIE:String?,MACHINE_ID:String?) : SimpleResult {
            var rc: SimpleResult? = null
            var isOK: Boolean = false

            // Both the serial number and the machine id are forwarded, and only the Boolean
            // outcome comes back, with no reason given for a false result.
            isOK = cLicenseManager.getLicenseCliByHWID(NRO_SERIE,MACHINE_ID);
            rc = SimpleResult(isOK)

            return rc!!
        }

        fun isCliLicensePragmaSuitable(pstrPragma: String?) : SimpleResult {
            var rc: SimpleResult? = null
            var isSuitable: Boolean = false

            isSuitable = cLicenseManager.isCliPragmaSuitable(pstrPragma);
            rc = SimpleResult(isSuitable)
            return rc!!
        }

        fun isFreeCliLicense(NRO_SERIE:String?) : SimpleResult {
            var rc: SimpleResult? = null
            var isFree: Boolean = false

            isFree = cLicenseManager.getIsFreeCliLicense(NRO_SERIE);
            rc = SimpleResult(isFree)
            return rc!!
        }

        fun setCliLicense(NRO_SERIE:String?,HWID:String?) : SimpleResult {
            var rc: SimpleResult? = null
            var isOK: Boolean = false

            isOK = cLicenseManager.setCliLicenseHWID(NRO_SERIE,HWID);
            rc = SimpleResult(isOK)
            return rc!!
        }
    }
}
