/*
 * Plain data holder for a subscription and the bundles it contains, each bundle carrying its own
 * add-ons with trial and activation data. getActiveBundle picks the bundle whose status is "A".
 * The clone methods at the three levels produce a copy with new arrays: cSubscription.clone
 * rebuilds the bundle array by calling BundleData.clone, which rebuilds the add-on array by
 * calling BundleAddOnDetail.clone. Changing a copied array or element therefore leaves the source
 * untouched.
 */
package com.selvorix.cloud.commons.structs.bundles;

public class cSubscription {
    public String id;
    public String projectId;
    public String license;
    public String status;
    public double price;
    public String createdBy;
    public String updatedBy;
    public String created;
    public String updated;
    public BundleData[] bundles;

    /**
     * Returns the first bundle in array order whose status equals "A", or null when none does. The
     * loop reads bundles and each status directly, so both must be set before calling.
     */
    public BundleData getActiveBundle() {
        for(BundleData I:bundles) {
            if (I.status.equals("A")) {
                return I;
            }
        }
        return null;
    }

    /**
     * Scalar and String fields are copied as is. A null bundles array stays null; otherwise a new
     * array of the same length is filled with per-element clones, so each element must be
     * non-null.
     */
    public cSubscription clone() {
        cSubscription result = new cSubscription();
        result.id = this.id;
        result.projectId = this.projectId;
        result.license = this.license;
        result.status = this.status;
        result.price = this.price;
        result.createdBy = this.createdBy;
        result.updatedBy = this.updatedBy;
        result.created = this.created;
        result.updated = this.updated;
        if (this.bundles != null) {
            result.bundles = new BundleData[this.bundles.length];
            for (int i = 0; i < this.bundles.length; i++) {
                result.bundles[i] = this.bundles[i].clone();
            }
        }
        return result;
    }

    /**
     * One bundle entry within a subscription; a status of "A" is the value getActiveBundle looks
     * for.
     */
    public static class BundleData {
        public String bundleId;
        public String status;
        public boolean isTrial;
        public int trialDuration;
        public String currency;
        public double price;
        public String priceKind;
        public String subscriptionPrice;
        public int freeMonths;
        public BundleAddOnDetail[] addOns;
        public String trialExpiration;
        public String activated;
        public String deactivated;

        /**
         * Copies every field of the bundle and gives the copy its own add-on array, built from
         * BundleAddOnDetail.clone results.
         */
        public BundleData clone() {
            BundleData result = new BundleData();
            result.bundleId = this.bundleId;
            result.status = this.status;
            result.isTrial = this.isTrial;
            result.trialDuration = this.trialDuration;
            result.currency = this.currency;
            result.price = this.price;
            result.priceKind = this.priceKind;
            result.subscriptionPrice = this.subscriptionPrice;
            result.freeMonths = this.freeMonths;
            // This reference copy is overwritten by the new array below whenever addOns is
            // non-null; when addOns is null, the copy stays null.
            result.addOns = this.addOns;
            result.trialExpiration = this.trialExpiration;
            result.activated = this.activated;
            result.deactivated = this.deactivated;
            if (this.addOns != null) {
                result.addOns = new BundleAddOnDetail[this.addOns.length];
                for (int i = 0; i < this.addOns.length; i++) {
                    result.addOns[i] = this.addOns[i].clone();
                }
            }
            return result;
        }

        public static class BundleAddOnDetail {
            public String addOnId;
            public String status;
            public boolean isTrial;
            public int trialDuration;
            public String currency;
            public double price;
            public String priceKind;
            public String subscriptionPrice;
            public int freeMonths;
            public String trialExpiration;
            public String activated;
            public String deactivated;

            /**
             * Holds only primitive and String fields, so this field-by-field copy is a full copy.
             */
            public BundleAddOnDetail clone() {
                BundleAddOnDetail result = new BundleAddOnDetail();
                result.addOnId = this.addOnId;
                result.status = this.status;
                result.isTrial = this.isTrial;
                result.trialDuration = this.trialDuration;
                result.currency = this.currency;
                result.price = this.price;
                result.priceKind = this.priceKind;
                result.subscriptionPrice = this.subscriptionPrice;
                result.freeMonths = this.freeMonths;
                result.trialExpiration = this.trialExpiration;
                result.activated = this.activated;
                result.deactivated = this.deactivated;
                return result;
            }
        }
    }
}
