/*
 * Names five kinds of date range: Day, Week, Month, Year and Customized.
 */
package com.selvorix.components.core

public enum class DateRangeKind {
  Day,
  Week,
  Month,
  Year,
  Customized;

  private constructor()
}
