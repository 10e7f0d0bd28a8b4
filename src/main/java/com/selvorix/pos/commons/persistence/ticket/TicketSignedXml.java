/*
 * Holds a signed ticket record as nullable strings plus an optional list of key/value pairs, each
 * kept in a TicketSignedXmlExtraValue. Every field starts null, and each setter replaces its field
 * with no checks, so a getter returns exactly what was last set, or null. The extra-value list is
 * shared with callers rather than copied. That makes it the one field that can change without a
 * setter call.
 */
package com.selvorix.pos.commons.persistence.ticket;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public final class TicketSignedXml
{
  @Nullable
  private String code;
  /**
   * A null list and an empty list are distinct states, so callers iterating over getExtraValues
   * must test for null first. Nothing here enforces unique keys, so duplicates stay in insertion
   * order.
   */
  @Nullable
  private ArrayList<TicketSignedXmlExtraValue> extraValues;
  @Nullable
  private String folios;
  @Nullable
  private String id;
  @Nullable
  private String idKind;
  @Nullable
  private String idStore;
  @Nullable
  private String idTicket;
  @Nullable
  private String infoExtra;
  @Nullable
  private String kind;
  @Nullable
  private String kindTicket;
  @Nullable
  private String kindVariant;
  @Nullable
  private String qrCode;
  @Nullable
  private String status;

  public TicketSignedXml() {}

  @Nullable
  public final String getCode()
  {
    return code;
  }

  /**
   * Returns the stored list itself, so adding or removing elements through the result changes this
   * ticket too.
   */
  @Nullable
  public final ArrayList<TicketSignedXmlExtraValue> getExtraValues()
  {
    return extraValues;
  }

  @Nullable
  public final String getFolios()
  {
    return folios;
  }

  @Nullable
  public final String getId()
  {
    return id;
  }

  @Nullable
  public final String getIdKind()
  {
    return idKind;
  }

  @Nullable
  public final String getIdStore()
  {
    return idStore;
  }

  @Nullable
  public final String getIdTicket()
  {
    return idTicket;
  }

  @Nullable
  public final String getInfoExtra()
  {
    return infoExtra;
  }

  @Nullable
  public final String getKind()
  {
    return kind;
  }

  @Nullable
  public final String getKindTicket()
  {
    return kindTicket;
  }

  @Nullable
  public final String getKindVariant()
  {
    return kindVariant;
  }

  @Nullable
  public final String getQrCode()
  {
    return qrCode;
  }

  @Nullable
  public final String getStatus()
  {
    return status;
  }

  public final void setCode(@Nullable String code)
  {
    this.code = code;
  }

  /**
   * Keeps the caller's list reference, so later changes the caller makes to that list are visible
   * through getExtraValues.
   */
  public final void setExtraValues(@Nullable ArrayList<TicketSignedXmlExtraValue> extraValues)
  {
    this.extraValues = extraValues;
  }

  public final void setFolios(@Nullable String folios)
  {
    this.folios = folios;
  }

  public final void setId(@Nullable String id)
  {
    this.id = id;
  }

  public final void setIdKind(@Nullable String idKind)
  {
    this.idKind = idKind;
  }

  public final void setIdStore(@Nullable String idStore)
  {
    this.idStore = idStore;
  }

  public final void setIdTicket(@Nullable String idTicket)
  {
    this.idTicket = idTicket;
  }

  public final void setInfoExtra(@Nullable String infoExtra)
  {
    this.infoExtra = infoExtra;
  }

  public final void setKind(@Nullable String kind)
  {
    this.kind = kind;
  }

  public final void setKindTicket(@Nullable String kindTicket)
  {
    this.kindTicket = kindTicket;
  }

  public final void setKindVariant(@Nullable String kindVariant)
  {
    this.kindVariant = kindVariant;
  }

  public final void setQrCode(@Nullable String qrCode)
  {
    this.qrCode = qrCode;
  }

  public final void setStatus(@Nullable String status)
  {
    this.status = status;
  }

  /**
   * One entry of the extra-value list. Both key and value may be null, and an entry is only a pair
   * with no link back to its ticket.
   */
  public static final class TicketSignedXmlExtraValue
  {
    @Nullable
    private String key;
    @Nullable
    private String value;

    public TicketSignedXmlExtraValue() {}

    @Nullable
    public final String getKey()
    {
      return key;
    }

    @Nullable
    public final String getValue()
    {
      return value;
    }

    public final void setKey(@Nullable String key)
    {
      this.key = key;
    }

    public final void setValue(@Nullable String value)
    {
      this.value = value;
    }
  }
}
