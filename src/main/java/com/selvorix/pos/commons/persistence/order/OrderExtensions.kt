package com.selvorix.pos.commons.persistence.order

/**
 * The list itself, or a new empty list when it is null, so an order's optional child lists can be
 * walked without null checks.
 */
fun <T> ArrayList<T>?.getEmptyIfNull(): ArrayList<T> = this ?: ArrayList()
