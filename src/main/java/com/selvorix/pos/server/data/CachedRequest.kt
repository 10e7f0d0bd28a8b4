package com.selvorix.pos.server.data

import java.util.Date

/**
 * One table lookup remembered by ReceiptList, stamped with the time it was made.
 */
class CachedRequest {
    var training: String? = null
    var zone: String? = null
    var table: String? = null
    /**
     * Time the lookup was made; null until the caller sets it.
     */
    var timestamp: Date? = null
}
