/*
 * First step of the customer-creation chain, built with a sales screen and a ContentValues form.
 * It turns the form's Tarifa value into a price level id, then requests the selected company's
 * discounts through GetDiscountsCallback. It passes itself along so later steps can reach the
 * screen and the form. A failed download sets IS_LAST_OPERATION_OK to false, clears
 * OPERATION_IN_PROGRESS and wakes one thread waiting on syncToken.
 */
package com.selvorix.pos.kiosk;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDiscounts;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;

public class GetPriceLevelsCallback implements cRestfulBase.RequestCallback {
    public final pKioskSales sales;
    public final ContentValues values;

    public GetPriceLevelsCallback(final pKioskSales sales, final ContentValues values) {
        this.sales = sales;
        this.values = values;
    }

    @Override
    public void onStep(String message) {

    }

    @Override
    public void onFinished(Object caller, cRestfulBase.RequestResultStatus status, Object result) {
        // Stays null when no price level code matches Tarifa and is passed on as null. If several
        // codes match, the last one in the array wins.
        String priceLevelId = null;
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            cPriceLevel[] priceLevels = (cPriceLevel[])result;
            for (cPriceLevel p : priceLevels) {
                if (pBasics.isEquals(p.code, this.values.getAsString("Tarifa")))
                    priceLevelId = p.id;
            }
            cRestfulGetDiscounts getDiscounts = new cRestfulGetDiscounts(cCloudCommon.getSelectedCompany());
            getDiscounts.setRequestCallback(new GetDiscountsCallback(this, priceLevelId));
            getDiscounts.run();
        } else {
            this.sales.IS_LAST_OPERATION_OK = false;
            this.sales.OPERATION_IN_PROGRESS = false;
            synchronized(this.sales.syncToken) {
                this.sales.syncToken.notify();
            }
        }
    }
}
