/*
 * Second stage of the cloud save. After discounts load, it resolves the discount id matching the
 * card's Descuento value and builds the customer with the price-level id already found, then
 * branches on the card kind. Insert sends a create commit handled by CustomerCreateCallback; Edit
 * first looks the customer up by code through CustomerLookupCallback. A failed discount download
 * ends the operation as unsuccessful and notifies the owner's syncLock.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetCustomerByCode;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateCustomerCommit;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.cloud.commons.structs.setup.cDiscount;

public class DiscountsLoadedCallback implements cRestfulBase.RequestCallback {

    public final PriceLevelsLoadedCallback parent;
    /**
     * Price-level id found by the previous stage; null when no level code matched.
     */
    public final String levelId;

    public DiscountsLoadedCallback(PriceLevelsLoadedCallback parent, String levelId) {
        this.parent = parent;
        this.levelId = levelId;
    }

    @Override
    public void onStep(String description) {

    }

    @Override
    public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            String discountId = null;
            cDiscount[] list = (cDiscount[])result;
            // The loop does not stop at a match, so the last discount whose code equals the value
            // wins; with no match, discountId stays null and is passed on as null.
            for (cDiscount item : list) {
                if (pBasics.isEquals(item.code, parent.values.getAsString("Descuento"))) {
                    discountId = item.id;
                }
            }
            cCustomer customer = this.parent.parent.parent.buildCustomer(parent.values, levelId, discountId);
            if (parent.parent.parent.getCardKind() == pEnum.CardKind.Insert) {
                new cRestfulCreateCustomerCommit(customer, cCloudCommon.getSelectedStore())
                    .setRequestCallback(new CustomerCreateCallback(this, customer))
                    .run();
            }
            if (parent.parent.parent.getCardKind() == pEnum.CardKind.Edit) {
                // The lookup uses the code from the built customer, so it must already be set by
                // buildCustomer.
                new cRestfulGetCustomerByCode(cCloudCommon.getSelectedCompany(), customer.code)
                    .setRequestCallback(new CustomerLookupCallback(this, customer))
                    .run();
            }
        } else {
            this.parent.parent.parent.operationSucceeded = false;
            this.parent.parent.parent.operationPending = false;
            synchronized (this.parent.parent.parent.syncLock) {
                this.parent.parent.parent.syncLock.notify();
            }
        }
    }
}
