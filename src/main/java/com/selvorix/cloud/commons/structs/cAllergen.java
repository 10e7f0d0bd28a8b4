/*
 * Holds allergen data with two name lookups: a map from iso code to name, and an older key/value
 * array.
 */
package com.selvorix.cloud.commons.structs;

import com.selvorix.base.common.pBasics;
import com.google.gson.internal.LinkedTreeMap;

public class cAllergen {

    public static class cAllergenName {
        public String key;
        public String value;
    }

    public String id;
    public String code;
    public String color;
    public String url;
    public String status;
    public int order;
    public LinkedTreeMap<String,String> nameMulti;
    public cAllergenName[] names;

    /**
     * Looks the iso code up in nameMulti. It returns the value only when pBasics.isNotNullAndEmpty
     * accepts it, otherwise an empty string, and it also returns an empty string when the map is
     * null.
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
        // Scans names in order, and the first entry whose key matches wins. Its value is returned
        // even if it is null, and an empty string is returned when there is no match or no array.
        if (names!=null) {
            for (cAllergenName item: names) {
                if (pBasics.isEquals(item.key,isoCode)) return item.value;
            }
        }
        return "";
    }

}
