/*
 * Refreshes the shared out-of-stock list when a new out-of-stock entry is created. onCreated
 * schedules refreshOutOfStock on the main looper, which hides the bottom action bar and requests
 * the list from cPersistOutOfStock; OutOfStockResultCallback stores the answer and redraws the
 * product page.
 */
package com.selvorix.pos;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.pos.assist.aOutOfStock;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;

public class OutOfStockCreatedHandler implements aOutOfStock.aOutOfStockCard.IOutOfStockCreatedCallback {
    public final pSales sales;

    public OutOfStockCreatedHandler(pSales sales) {
        this.sales = sales;
    }

    /**
     * The created data is not read; this only schedules the refresh.
     */
    @Override
    public void onCreated(ContentValues data) {
        // refresca los productos agotados tras una breve espera
        new Handler(Looper.getMainLooper()).postDelayed(() -> refreshOutOfStock(), 300);
    }
    private void refreshOutOfStock() {
        this.sales.bottomActionBar.Hide();
        // POS scope by default; a kiosk license switches the request to the kiosk scope.
        cOutOfStock.cOutOfStockScope scope = cOutOfStock.cOutOfStockScope.SCOPE_POS;

        if (cCore.INSTANCE.getLicenseKind() == cCore.LicenseKindEnum.kiosk)
            scope = cOutOfStock.cOutOfStockScope.SCOPE_KIOSK;

        cPersistOutOfStock.getOutOfStockProducts(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), scope,true, new OutOfStockResultCallback(this));
    }
}
