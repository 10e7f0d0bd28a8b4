/*
 * Holds a mutable date selection with nullable string bounds and the Day kind by default.
 */
package com.selvorix.components.core

// Mutable date range selection
class DateRange {
    var fromDate: String? = null
    var toDate: String? = null
    var IsSingleDate: Boolean = false
    var kind: DateRangeKind = DateRangeKind.Day
    var indeterminate: Boolean = false
}
