/*
 * First stage of the cloud save. Once price levels download, it finds the id of the level whose
 * code matches the card's Tarifa value, then requests the company's discounts and hands that id to
 * DiscountsLoadedCallback. A failed download ends the operation as unsuccessful and wakes the
 * thread waiting on the owner's syncLock.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDiscounts;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;

public class PriceLevelsLoadedCallback implements cRestfulBase.RequestCallback {

    public final CustomerCardBeforePost parent;
    /**
     * Card field values; the Tarifa entry selects the price level, and the next stage reads the
     * same object again for Descuento.
     */
    public final ContentValues values;

    public PriceLevelsLoadedCallback(CustomerCardBeforePost parent, ContentValues values) {
        this.parent = parent;
        this.values = values;
    }

    @Override
    public void onStep(String description) {

    }

    @Override
    public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            String levelId = null;
            cPriceLevel[] list = (cPriceLevel[])result;
            for(cPriceLevel item : list) {
                if (pBasics.isEquals(item.code, values.getAsString("Tarifa"))) {
                    // As with discounts, the last matching level wins and no match leaves levelId
                    // null.
                    levelId = item.id;
                }
            }
            new cRestfulGetDiscounts(cCloudCommon.getSelectedCompany())
                .setRequestCallback(new DiscountsLoadedCallback(this, levelId))
                .run();
        } else {
            this.parent.parent.operationSucceeded = false;
            this.parent.parent.operationPending = false;
            synchronized (this.parent.parent.syncLock) {
                this.parent.parent.syncLock.notify();
            }
        }
    }
}
