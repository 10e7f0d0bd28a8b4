/*
 * Data holder for per-store service settings: a list of stores, each with a list of services, each
 * service with optional charge bands. getService finds a service by store id and service code.
 * getProductIdForChargeAmount on that service maps an amount to the product of the first charge
 * band that contains it.
 */
package com.selvorix.cloud.commons.structs.hub;

import com.selvorix.base.common.pBasics;

import java.util.List;

public class cLocationServices {
    public String id;
    public List<cLocationStore> stores;

    /**
     * Its fields have package access, so code outside this package cannot read them directly;
     * getService reads them here.
     */
    public static class cLocationStore {
        String id;
        List<cLocationService> services;
    }

    public static class cLocationService {
        public String serviceCode;
        public boolean taxIncluded;
        public String priceLevelId;
        public String priceLevelCode;
        public String priceLevelName;
        public String saleOrderId;
        public boolean minimumOrderAmountEnabled;
        public double minimumOrderAmount;
        public String minimumOrderAmountBehavior;
        public boolean serviceChargeEnabled;
        public List<cServiceCharges> serviceCharges;
        public boolean futureOrdersEnabled;
        public int maxFutureDays;
        public String gratuityKind;
        public String gratuityUserDefined;
        public List<Double> gratuityUserPercents;
        public String gratuityIdPaymentMethod;
        public String idPaymentMethodForGateway;
        public boolean allowCancellation;
        public int timeInAdvanceToDeliverOrder;

        /**
         * Bands include both ends and are checked in list order, so with bands 0–10 and 10–20 an
         * amount of 10 returns the first band's idProduct. Returns null when no band matches, and
         * serviceCharges must be non-null.
         */
        public String getProductIdForChargeAmount(double amount) {
            for(cLocationServices.cServiceCharges cS : this.serviceCharges) {
                if (cS.minAmount<=amount && cS.maxAmount>=amount) {
                    return cS.idProduct;
                }
            }
            return null;
        }
    }

    public static class cServiceCharges {
        public String kind;
        public double percent;
        public double amount;
        public double minAmount;
        public double maxAmount;
        public String idProduct;
    }

    /**
     * Stores are compared with pBasics.isEquals and services with String.equals on each service's
     * code. If a matching store lacks the code, the search continues with later stores, and null
     * is returned when nothing matches.
     */
    public cLocationService getService(String idStore, String serviceCode) {
        for(cLocationServices.cLocationStore cLS : this.stores){
            if (pBasics.isEquals(cLS.id, idStore)) {
               for(cLocationServices.cLocationService cS : cLS.services) {
                    if (cS.serviceCode.equals(serviceCode)) {
                        return cS;
                    }
                }
            }
        }
        return null;
    }
}
