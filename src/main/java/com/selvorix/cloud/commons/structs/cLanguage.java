/*
 * Holds language data and can find a language in an array by its numeric code. The name lookup
 * uses the key/value names array.
 */
package com.selvorix.cloud.commons.structs;

import com.selvorix.base.common.pBasics;

public class cLanguage {

    public static class cLanguageName {
        public String key;
        public String value;
    }

    public String id;
    public String code;
    public String iso;
    public String lName;
    public String thumbnail;
    public String url;
    public String status;
    public int order;
    public Object nameMulti;
    public cLanguageName[] names;

    /**
     * Parses the code string with Integer.parseInt and delegates to the int overload. A null or
     * non-numeric code throws NumberFormatException.
     */
    public static cLanguage findLanguageByCode(cLanguage[] languages, String code) {
        return findLanguageByCode(languages,Integer.parseInt(code));
    }

    /**
     * Returns the value of the first names entry whose key matches isoCode, or an empty string if
     * there is none.
     */
    public String getNameByIsoCode(String isoCode)
    {
        if (names!=null) {
            for (cLanguageName item: names) {
                if (pBasics.isEquals(item.key,isoCode)) return item.value;
            }
        }
        return "";
    }


    /**
     * Compares numerically, parsing each language.code in turn. For example, a code of 7 matches
     * an entry whose code is "07". The method returns null for a null array or when nothing
     * matches.
     */
    public static cLanguage findLanguageByCode(cLanguage[] languages, int code) {
        if (languages == null) return null;
        for (cLanguage language : languages) {
            if (code == Integer.parseInt(language.code)) return language;
        }
        return null;
    }
}
