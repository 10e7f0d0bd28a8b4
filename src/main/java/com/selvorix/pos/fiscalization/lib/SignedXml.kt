/*
 * Wraps one read-only string named code, with data-class equality, copy and toString.
 */
package com.selvorix.pos.fiscalization.lib

data class SignedXml(
    val code: String,
)
