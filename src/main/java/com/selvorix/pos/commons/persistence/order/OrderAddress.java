/*
 * Holds the address attached to an order as thirteen nullable fields: twelve strings and one
 * nested Geolocation with nullable latitude and longitude. Every field starts null from the
 * no-argument constructor and changes only through its setter. Getters return exactly what was
 * last stored, with no validation, trimming or defaulting, so every reader must handle null for
 * any field.
 */
package com.selvorix.pos.commons.persistence.order;

import org.jetbrains.annotations.Nullable;

public final class OrderAddress
{
  @Nullable
  private String address;
  @Nullable
  private String apartment;
  @Nullable
  private String city;
  @Nullable
  private String country;
  @Nullable
  private String email;
  @Nullable
  private String extra;
  @Nullable
  private Geolocation geolocation;
  @Nullable
  private String kind;
  @Nullable
  private String name;
  @Nullable
  private String number;
  @Nullable
  private String phone;
  @Nullable
  private String state;
  @Nullable
  private String zip;

  /**
   * Leaves every field null; a caller sets only the fields it has, and the rest stay null.
   */
  public OrderAddress() {}

  @Nullable
  public final String getAddress()
  {
    return address;
  }

  @Nullable
  public final String getApartment()
  {
    return apartment;
  }

  @Nullable
  public final String getCity()
  {
    return city;
  }

  @Nullable
  public final String getCountry()
  {
    return country;
  }

  @Nullable
  public final String getEmail()
  {
    return email;
  }

  @Nullable
  public final String getExtra()
  {
    return extra;
  }

  @Nullable
  public final Geolocation getGeolocation()
  {
    return geolocation;
  }

  @Nullable
  public final String getKind()
  {
    return kind;
  }

  @Nullable
  public final String getName()
  {
    return name;
  }

  @Nullable
  public final String getNumber()
  {
    return number;
  }

  @Nullable
  public final String getPhone()
  {
    return phone;
  }

  @Nullable
  public final String getState()
  {
    return state;
  }

  @Nullable
  public final String getZip()
  {
    return zip;
  }

  public final void setAddress(@Nullable String address)
  {
    this.address = address;
  }

  public final void setApartment(@Nullable String apartment)
  {
    this.apartment = apartment;
  }

  public final void setCity(@Nullable String city)
  {
    this.city = city;
  }

  public final void setCountry(@Nullable String country)
  {
    this.country = country;
  }

  public final void setEmail(@Nullable String email)
  {
    this.email = email;
  }

  public final void setExtra(@Nullable String extra)
  {
    this.extra = extra;
  }

  public final void setGeolocation(@Nullable Geolocation geolocation)
  {
    this.geolocation = geolocation;
  }

  public final void setKind(@Nullable String kind)
  {
    this.kind = kind;
  }

  public final void setName(@Nullable String name)
  {
    this.name = name;
  }

  public final void setNumber(@Nullable String number)
  {
    this.number = number;
  }

  public final void setPhone(@Nullable String phone)
  {
    this.phone = phone;
  }

  public final void setState(@Nullable String state)
  {
    this.state = state;
  }

  public final void setZip(@Nullable String zip)
  {
    this.zip = zip;
  }

  /**
   * Coordinates are boxed Double so that a missing value is null rather than 0.0, which would be a
   * real point on the map.
   */
  public static final class Geolocation
  {
    @Nullable
    private Double latitude;
    @Nullable
    private Double longitude;

    public Geolocation() {}
    /**
     * Returns null when no latitude was set; assigning the result to a primitive double unboxes it
     * and throws NullPointerException in that case.
     */
    @Nullable
    public final Double getLatitude()
    {
      return latitude;
    }

    @Nullable
    public final Double getLongitude()
    {
      return longitude;
    }

    public final void setLatitude(@Nullable Double latitude)
    {
      this.latitude = latitude;
    }

    public final void setLongitude(@Nullable Double longitude)
    {
      this.longitude = longitude;
    }
  }
}
