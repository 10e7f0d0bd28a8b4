/*
 * Names the two VFDKind layouts by their row count.
 */
package com.selvorix.pos.devices

enum class VFDKind {
    TWO_ROWS,
    FOUR_ROWNS,
}
