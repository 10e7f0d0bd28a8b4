/*
 * Holds a region's setup data. This covers names, taxes, payment methods, currencies and ticket
 * kinds, each kept as a nested array type. Most nested types carry a key/value text array and a
 * getter that returns the first matching value or an empty string. The static findRegionByCode
 * picks a region from an array. The region name can be read from the nameMulti map or from the
 * older names array.
 */
package com.selvorix.cloud.commons.structs;

import com.selvorix.base.common.pBasics;
import com.google.gson.internal.LinkedTreeMap;

public class cRegion {

    /**
     * A key/value pair of the legacy names array.
     */
    public static class cRegionName {
        public String key;
        public String value;
    }

    /**
     * A tax entry with a code, ten group strings, four double values, and name, kind and
     * calculation strings.
     */
    public static class cRegionTax {
        public String taxCode;
        public String group1;
        public String group2;
        public String group3;
        public String group4;
        public String group5;
        public String group6;
        public String group7;
        public String group8;
        public String group9;
        public String group10;
        public double lineal;
        public double byTax;
        public double bySurcharge;
        public double byFicheRepas;
        public String tName;
        public String kind;
        public String calculation;
    }

    public static class cRegionPaymentMethodName {
        public String key;
        public String value;
    }

    /**
     * A payment method with its display, drawer and status strings and localized names.
     */
    public static class cRegionPaymentMethod {
        public String paymentMethodCode;
        public double value;
        public String print;
        public String openDrawer;
        public String kind;
        public String status;
        public String color;
        public String thumbnail;
        public String url;
        public cRegionPaymentMethodName[] names;

        /**
         * Returns the value of the first names entry whose key equals isoCode. It returns an empty
         * string when names is null or nothing matches.
         */
        public String getNameByIsoCode(String isoCode)
        {
            if (names!=null) {
                for (cRegionPaymentMethodName item: names) {
                    if (pBasics.isEquals(item.key,isoCode)) return item.value;
                }
            }
            return "";
        }
    }


    /**
     * A currency as the region lists it, with conversion, decimals and a default flag.
     */
    public static class cRegionCurrency {
        public String currencyCode;
        public String cName;
        public String symbol;
        public double conversion;
        public int decimals;
        public String status;
        public boolean isDefault;
        public String iso;
        public String color;
        public String right;
        public String thumbnail;
        public String url;
    }

    /**
     * A key/value pair of a ticket kind's localized text.
     */
    public static class cRegionTicketKindText {
        public String key;
        public String value;
    }

    /**
     * A ticket kind: series, client and amendment settings, amount thresholds and localized text.
     */
    public static class cRegionTicketKind {
        public String ticketKindCode;
        public String series;
        public String status;
        public String allowClient;
        public String forceClient;
        public String amendSeries;
        public double forceAmount;
        public String affectAmount;
        public double amountMinimum;
        public String affectMinimum;
        public cRegionTicketKindText[] text;
        public String tName;

        /**
         * Searches the text array in order and returns the first matching value, or an empty
         * string.
         */
        public String getTextByIsoCode(String isoCode)
        {
            if (text!=null) {
                for (cRegionTicketKindText item: text) {
                    if (pBasics.isEquals(item.key,isoCode)) return item.value;
                }
            }
            return "";
        }

    }

    /**
     * Compares code strings with pBasics.isEquals instead of parsing numbers as cLanguage does. It
     * returns the first match, or null for a null array or no match.
     */
    public static cRegion findRegionByCode(cRegion[] regions, String code) {
        if (regions == null) return null;
        for (cRegion region : regions) {
            if (pBasics.isEquals(region.code, code)) return region;
        }
        return null;
    }



    public String id;
    public String iso;
    public String code;
    public String lang;
    public int order;
    public String color;
    public String thumbnail;
    public String url;
    public String status;
    /**
     * Maps an iso code to a name and is read by getNameByIsoCode.
     */
    public LinkedTreeMap<String,String> nameMulti;
    /**
     * The array read by getNameByIsoCodeLegacy.
     */
    public cRegionName[] names;
    public cRegionTax[] taxes;
    public cRegionPaymentMethod[] paymentMethods;
    public cRegionCurrency[] currencies;
    public cRegionTicketKind[] ticketKinds;

    /**
     * Returns nameMulti's entry for isoCode when pBasics.isNotNullAndEmpty accepts it. It returns
     * an empty string otherwise, including when the map is null.
     */
    public String getNameByIsoCode(String isoCode) {
        if (this.nameMulti != null) {
            String item = this.nameMulti.get(isoCode);
            if (pBasics.isNotNullAndEmpty(item)) return item;
            return "";
        } else return "";
    }

    /**
     * Get name by iso code (LEGACY)
     */
    public String getNameByIsoCodeLegacy(String isoCode)
    {
        // The first matching names entry wins, and its value is returned as is. Without a match or
        // an array, the result is an empty string.
        if (names!=null) {
            for (cRegionName item: names) {
                if (pBasics.isEquals(item.key,isoCode)) return item.value;
            }
        }
        return "";
    }
}
