/*
 * Plain data holder for an add-on, with per-language name and description maps keyed by ISO code.
 * The lookup methods return the text stored for an exact code. The fallback variants retry once
 * with the code that psCommon.INSTANCE.getIsoFallbackForIso returns, when the first lookup gives
 * text that pBasics.isNotNullAndEmpty rejects.
 */
package com.selvorix.cloud.commons.structs.bundles;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.google.gson.internal.LinkedTreeMap;

public class cAddon {
    public String id;
    public String projectId;
    public String code;
    public String externalCode;
    public String aName;
    public LinkedTreeMap<String, String> nameMulti;
    public LinkedTreeMap<String, String> description;
    public String status;
    public String currency;
    public double price;
    public String priceKind;
    public String subscriptionPrice;
    public int freeMonths;
    public PropertyGroup[] propertyGroups;
    public LinkedTreeMap<String, String> urls;

    /**
     * Never returns null: a null map, a missing key or text rejected by pBasics.isNotNullAndEmpty
     * all give the empty string. This lets the fallback method test the result in one way.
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
     * Only one fallback step is tried; if the fallback code also has no accepted text, the empty
     * string from getDescriptionByIsoCode is returned.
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
     * Groups a list of property strings under one idStuff value.
     */
    public static class PropertyGroup {
        public String idStuff;
        public String[] properties;
    }
}
