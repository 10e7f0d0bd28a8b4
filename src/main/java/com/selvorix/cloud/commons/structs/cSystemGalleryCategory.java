/*
 * Describes a gallery category with localized names stored in a map keyed by iso code.
 * getNameForLanguage turns a numeric language id into an iso code through psCommon. It then
 * delegates to getNameByIsoCode, which looks up nameMulti. Neither method reads the names array.
 */
package com.selvorix.cloud.commons.structs;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.google.gson.internal.LinkedTreeMap;

public class cSystemGalleryCategory {
    public String id;
    public String code;
    public LinkedTreeMap<String, String> nameMulti;
    public cSystemGalleryCategoryName[] names;

    public static class cSystemGalleryCategoryName {
        public String value;
        public String key;
    }

    /**
     * Returns an empty string when nameMulti is null or when pBasics.isNotNullAndEmpty rejects the
     * looked-up value, such as a missing key.
     */
    public String getNameByIsoCode(String isocode) {
        if (this.nameMulti!=null) {
            String tmpDsc = this.nameMulti.get(isocode);
            if (!pBasics.isNotNullAndEmpty(tmpDsc)) {
                tmpDsc = "";
            }
            return tmpDsc;
        } else
            return "";
    }
    public String getNameForLanguage(int idlang) {
        String isocode = psCommon.INSTANCE.getIsoForLanguage(idlang);
        return this.getNameByIsoCode(isocode);
    }
}
