/*
 * Second step of the customer-creation chain. It receives the company's discounts and picks the id
 * whose code equals the form's Descuento value. It then builds the customer with
 * pKioskSales.accessCreateCustomer, using the price level id from the previous step, and sends a
 * create request that CreateCustomerCallback handles. A failed download ends the chain at once:
 * the operation is marked failed and one thread waiting on syncToken is woken.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateCustomerCommit;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.cloud.commons.structs.setup.cDiscount;

public class GetDiscountsCallback implements cRestfulBase.RequestCallback {
    public final GetPriceLevelsCallback priceLevelsCallback;
    /**
     * Id that GetPriceLevelsCallback matched from the Tarifa value. It is null when no price level
     * matched.
     */
    public final String priceLevelId;

    public GetDiscountsCallback(final GetPriceLevelsCallback priceLevelsCallback, final String priceLevelId) {
        this.priceLevelsCallback = priceLevelsCallback;
        this.priceLevelId = priceLevelId;
    }

    @Override
    public void onStep(String message) {

    }

    @Override
    public void onFinished(Object caller, cRestfulBase.RequestResultStatus status, Object result) {
        // Stays null when no discount's code matches the "Descuento" value; accessCreateCustomer
        // receives null then.
        String discountId = null;
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            // On success the result is cast to a cDiscount array. The loop does not stop at the
            // first match, so if several discounts share the code, the last one in the array wins.
            cDiscount[] discounts = (cDiscount[])result;
            for (cDiscount d : discounts) {
                if (pBasics.isEquals(d.code, this.priceLevelsCallback.values.getAsString("Descuento")))
                    discountId = d.id;
            }
            cCustomer customer = pKioskSales.accessCreateCustomer(this.priceLevelsCallback.sales, this.priceLevelsCallback.values, this.priceLevelId, discountId);
            cRestfulCreateCustomerCommit createCommit = new cRestfulCreateCustomerCommit(customer, cCloudCommon.getSelectedStore());
            createCommit.setRequestCallback(new CreateCustomerCallback(this, customer));
            createCommit.run();
        } else {
            this.priceLevelsCallback.sales.IS_LAST_OPERATION_OK = false;
            this.priceLevelsCallback.sales.OPERATION_IN_PROGRESS = false;
            synchronized(this.priceLevelsCallback.sales.syncToken) {
                this.priceLevelsCallback.sales.syncToken.notify();
            }
        }
    }
}
