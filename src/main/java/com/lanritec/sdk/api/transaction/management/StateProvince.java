/*
 * Maps US states and the District of Columbia to the two-letter codes that Gson reads and writes,
 * so JSON carries codes such as "CA" while Java code uses the constant names.
 */
package com.lanritec.sdk.api.transaction.management;

import com.google.gson.annotations.SerializedName;

public enum StateProvince
{
  @SerializedName("AL")
  ALABAMA,
  @SerializedName("AK")
  ALASKA,
  @SerializedName("AZ")
  ARIZONA,
  @SerializedName("AR")
  ARKANSAS,
  @SerializedName("CA")
  CALIFORNIA,
  @SerializedName("CO")
  COLORADO,
  @SerializedName("CT")
  CONNECTICUT,
  @SerializedName("DE")
  DELAWARE,
  @SerializedName("FL")
  FLORIDA,
  @SerializedName("GA")
  GEORGIA,
  @SerializedName("HI")
  HAWAII,
  @SerializedName("ID")
  IDAHO,
  @SerializedName("IL")
  ILLINOIS,
  @SerializedName("IN")
  INDIANA,
  @SerializedName("IA")
  IOWA,
  @SerializedName("KS")
  KANSAS,
  @SerializedName("KY")
  KENTUCKY,
  @SerializedName("LA")
  LOUISIANA,
  @SerializedName("ME")
  MAINE,
  @SerializedName("MD")
  MARYLAND,
  @SerializedName("MA")
  MASSACHUSETTS,
  @SerializedName("MI")
  MICHIGAN,
  @SerializedName("MN")
  MINNESOTA,
  @SerializedName("MS")
  MISSISSIPPI,
  @SerializedName("MO")
  MISSOURI,
  @SerializedName("MT")
  MONTANA,
  @SerializedName("NE")
  NEBRASKA,
  @SerializedName("NV")
  NEVADA,
  @SerializedName("NH")
  NEW_HAMPSHIRE,
  @SerializedName("NJ")
  NEW_JERSEY,
  @SerializedName("NM")
  NEW_MEXICO,
  @SerializedName("NY")
  NEW_YORK,
  @SerializedName("NC")
  NORTH_CAROLINA,
  @SerializedName("ND")
  NORTH_DAKOTA,
  @SerializedName("OH")
  OHIO,
  @SerializedName("OR")
  OREGON,
  @SerializedName("PA")
  PENNSYLVANIA,
  @SerializedName("RI")
  RHODE_ISLAN,
  @SerializedName("SC")
  SOUTH_CAROLINA,
  @SerializedName("SD")
  SOUTH_DAKOTA,
  @SerializedName("TN")
  TENNESSEE,
  @SerializedName("TX")
  TEXAS,
  @SerializedName("UT")
  UTAH,
  @SerializedName("VT")
  VERMONT,
  @SerializedName("VA")
  VIRGINIA,
  @SerializedName("WA")
  WASHINGTON,
  @SerializedName("WV")
  WEST_VIRGINIA,
  @SerializedName("WI")
  WISCONSIN,
  @SerializedName("WY")
  WYOMING,
  /**
   * As the last constant it takes no trailing comma, so a constant added after it needs one here;
   * declaration order also fixes each constant's ordinal.
   */
  @SerializedName("DC")
  DISTRICT_OF_COLUMBIA
}
