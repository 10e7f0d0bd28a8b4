/*
 * Two constants, Normal and Silent, in declaration order; getEntries returns one list cached from
 * values() at class load.
 */
package com.selvorix.pos.commons.persistence.trackers;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum Mode
{
  Normal,
  Silent;

  @NotNull
  public static EnumEntries<Mode> getEntries() {
    return $ENTRIES;
  }
  private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
}
