/*
 * Plain data holder for an ordering service: identity, display fields, per-language names keyed by
 * ISO code and a record of boolean capability flags. getNameByIsoCode looks up the name for one
 * language. There is no fallback variant here, so callers get the empty string for a missing
 * language.
 */
package com.selvorix.cloud.commons.structs.hub;

import com.selvorix.base.common.pBasics;
import com.google.gson.internal.LinkedTreeMap;

public class cOrderingService {
    public String id;
    public String code;
    public String oName;
    public LinkedTreeMap<String, String> nameMulti;
    public String status;
    public cOrderingServiceCapability capabilities;
    public String color;
    public String url;

    public static class cOrderingServiceCapability {
        public boolean doOrderAllowed;
        public boolean paymentInAppAllowed;
        public boolean addPaymentAllowed;
        public boolean onTableOrderingRequired;
        public boolean validAddressRequired;
        public boolean allowServiceCharge;
        public boolean allowMinimumOrderAmount;
        public boolean allowLimitedZone;
        public boolean allowFutureOrders;
        public boolean userLoginAllowed;
        public boolean userLoginRequired;
    }

    /**
     * Returns the empty string, never null, when the map is null, the key is missing or
     * pBasics.isNotNullAndEmpty rejects the text.
     */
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
}
