/*
 * Plain data holder for a bundle: its own pricing, the add-ons it lists with their pricing and
 * flags for this bundle, property groups, regions, and per-language names, descriptions and URLs
 * keyed by ISO code. Each of the three text kinds has an exact lookup that returns the empty
 * string rather than null. Each also has a fallback variant that retries once with the code
 * psCommon.INSTANCE.getIsoFallbackForIso gives for the requested one.
 */
package com.selvorix.cloud.commons.structs.bundles;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.google.gson.internal.LinkedTreeMap;

public class cBundle {
    public String id;
    public String projectId;
    public String code;
    public String externalCode;
    public boolean isDefault;
    public String bName;
    public LinkedTreeMap<String, String> nameMulti;
    public LinkedTreeMap<String, String> description;
    public String status;
    public String currency;
    public double price;
    public String priceKind;
    public String subscriptionPrice;
    public int freeMonths;
    public BundleAddOnDetail[] addOns;
    public PropertyGroup[] propertyGroups;
    public String[] regions;
    public LinkedTreeMap<String, String> urls;

    /**
     * Links an add-on to this bundle by addOnId and carries its own required, default, status and
     * pricing fields for that pairing.
     */
    public static class BundleAddOnDetail {
        public String addOnId;
        public boolean required;
        public boolean isDefault;
        public String status;
        public String currency;
        public double price;
        public String priceKind;
        public String subscriptionPrice;
        public int freeMonths;
    }
    public static class PropertyGroup {
        public String idStuff;
        public String [] properties;
    }

    /**
     * Returns the empty string, not null, when the map is null, the key is absent or
     * pBasics.isNotNullAndEmpty rejects the stored text.
     */
    public String getDescriptionByIsoCode(String isoCode) {
        if (this.description != null) {
            String textForIsoCode = this.description.get(isoCode);
            if (pBasics.isNotNullAndEmpty(textForIsoCode))
                return textForIsoCode;
            else
                return "";
        } else {
            return "";
        }
    }
    /**
     * The fallback lookup runs at most once and is not chained; if it also finds nothing, its
     * empty result is returned as is.
     */
    public String getDescriptionByIsoCodeWithFallback(String isoCode) {
        String result = getDescriptionByIsoCode(isoCode);
        if (pBasics.isNotNullAndEmpty(result))
            return result;
        else
            return getDescriptionByIsoCode(psCommon.INSTANCE.getIsoFallbackForIso(isoCode));
    }

    public String getNameByIsoCode(String isoCode) {
        if (this.nameMulti != null) {
            String textForIsoCode = this.nameMulti.get(isoCode);
            if (pBasics.isNotNullAndEmpty(textForIsoCode))
                return textForIsoCode;
            else
                return "";
        } else {
            return "";
        }
    }
    public String getNameByIsoCodeWithFallback(String isoCode) {
        String result = getNameByIsoCode(isoCode);
        if (pBasics.isNotNullAndEmpty(result))
            return result;
        else
            return getNameByIsoCode(psCommon.INSTANCE.getIsoFallbackForIso(isoCode));
    }
    /**
     * Same contract as the name and description lookups, applied to the urls map.
     */
    public String getUrlByIsoCode(String isoCode) {
        if (this.urls != null) {
            String textForIsoCode = this.urls.get(isoCode);
            if (pBasics.isNotNullAndEmpty(textForIsoCode))
                return textForIsoCode;
            else
                return "";
        } else {
            return "";
        }
    }
    /**
     * Tries the requested code, then only the single fallback code, before returning the empty
     * string.
     */
    public String getUrlByIsoCodeWithFallback(String isoCode) {
        String result = getUrlByIsoCode(isoCode);
        if (pBasics.isNotNullAndEmpty(result))
            return result;
        else
            return getUrlByIsoCode(psCommon.INSTANCE.getIsoFallbackForIso(isoCode));
    }
}
