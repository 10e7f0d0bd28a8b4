/*
 * Lists which products of a store are out of stock and in which scopes.
 * getFilteredOutOfStockProducts turns the requested scope into its code through
 * getStringFromScope. It then returns the codeDetail of each matching product that is still out of
 * stock.
 */
package com.selvorix.cloud.commons.structs.setup;

import com.selvorix.base.common.pBasics;

import java.util.ArrayList;
import java.util.Date;

public class cOutOfStock {
    public String idCompany;
    public String idStore;
    public String createdBy;
    public String created;
    public String updated;
    public String updatedBy;
    public ArrayList<cOutOfStockProduct> details;

    /**
     * SCOPE_POS gives "POS" and SCOPE_KIOSK gives "KSK"; a null scope makes the switch throw
     * NullPointerException.
     */
    private String getStringFromScope(cOutOfStockScope scope)
    {

        switch (scope)
        {
            case SCOPE_POS: return "POS";
            case SCOPE_KIOSK: return "KSK";
            default: return "";
        }

    }

    public enum cOutOfStockScope
    {
        SCOPE_POS,
        SCOPE_KIOSK;
    }

    public static class cOutOfStockProduct {
        public String codeDetail;
        public ArrayList<String> scopes;
        public String outDate;
        public String inDate;
    }

    /**
     * A product is included when its scopes list contains the code and either outDate is null or
     * the current time is before outDate. An outDate one hour ahead is added; one an hour past is
     * left out. A null details list gives an empty result.
     */
    public ArrayList<String> getFilteredOutOfStockProducts(cOutOfStockScope scope)
    {
        ArrayList<String> result = new ArrayList<>();
        if (details != null) {
            for (cOutOfStockProduct product : details) {
                if ((product.scopes != null) && (product.scopes.contains(getStringFromScope(scope)))) {
                    if (product.outDate != null) {
                        Date outOfStockTime = pBasics.getDateFromRFC3339(product.outDate);
                        Date currentTime = new Date();
                        if (currentTime.before(outOfStockTime)) {
                            result.add(product.codeDetail);
                        }
                    } else
                        result.add(product.codeDetail);
                }
            }
        }
        return result;
    }
}
