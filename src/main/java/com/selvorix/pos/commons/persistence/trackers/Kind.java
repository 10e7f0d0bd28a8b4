/*
 * Five constants ending with Unknown; getEntries returns one list cached from values() at class
 * load, in declaration order.
 */
package com.selvorix.pos.commons.persistence.trackers;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Kind
{
  Insert,
  Edit,
  Delete,
  Reload,
  Unknown;

  @NotNull
  public static EnumEntries<Kind> getEntries() {
    return $ENTRIES;
  }
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
