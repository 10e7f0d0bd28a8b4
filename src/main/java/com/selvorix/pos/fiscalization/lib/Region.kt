/*
 * Wraps one read-only code string, so two regions with equal codes compare equal.
 */
package com.selvorix.pos.fiscalization.lib

data class Region(
    val code: String,
)
