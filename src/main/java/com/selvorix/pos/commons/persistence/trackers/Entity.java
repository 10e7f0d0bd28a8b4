/*
 * Lists the entity names used by the trackers package, ending with Unknown; getEntries returns
 * them in declaration order.
 */
package com.selvorix.pos.commons.persistence.trackers;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Entity
{
  PaymentMethod,
  Currency,
  Customer,
  Supplier,
  Department,
  Discount,
  Employee,
  Language,
  PriceLevel,
  Production,
  ReceiptKind,
  ServiceKind,
  StoreInfo,
  Tax,
  Allergen,
  Order,
  Classification,
  Matrix,
  Modifier,
  Pack,
  PriceLevelProduct,
  Product,
  Tips,
  Zone,
  Configuration,
  Fee,
  KioskStory,
  FullSync,
  DepartmentGroup,
  SubDepartment,
  BusinessSource,
  SaleOrder,
  PriceLevelByTimeSlot,
  Unknown;

  @NotNull
  public static EnumEntries<Entity> getEntries() {
    return $ENTRIES;
  }
  /**
   * Built once from values() at class load, so getEntries returns the same list on every call
   * instead of a fresh array copy.
   */
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
