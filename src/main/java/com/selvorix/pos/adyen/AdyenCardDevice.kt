/*
 * Mutable card reader record whose text fields all default to empty.
 */
package com.selvorix.pos.adyen

class AdyenCardDevice {
    var id: String = ""
    var address: String = ""
    var model: String = ""
    var displayName = ""

    var connectionKind: String = ""
}
