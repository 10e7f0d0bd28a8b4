package com.selvorix.pos;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.components.cAdSales;
import com.selvorix.pos.licensemgr.cLicenseManager;

class PropertiesAcquiredRunnable implements Runnable {
    private final PropertiesAcquiredListener listener;

    PropertiesAcquiredRunnable(PropertiesAcquiredListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.menu.invalidateOptionsMenu();
        cSequence.initializeLicensesProperties();
        cSequence.initializeCloudServices();
        switch (cMainObject.INSTANCE.getCurrentPragma().pragmaKind) {
            case none:
                new cAdSales(listener.menu, (ConstraintLayout)listener.view).perform("");
                break;
            case royal_market:
                // the license kind is read but does not change what follows
                cLicenseManager.getLicenseKindExtended().ordinal();
                // USA and the other regions read different settings but decide the same way: ad
                // sales run unless isNotNullAndEmpty holds for the setting and its value equals
                // "disabled".
                if (cCommon.IsRegionUsaAllCountry()) {
                    // For example, a setting of "disabled" hides ad sales, while any other value
                    // that passes isNotNullAndEmpty shows them.
                    if (!pBasics.isNotNullAndEmpty(fpConfigData.getNewRoyalSalesWebUsa()))
                        new cAdSales(listener.menu, (ConstraintLayout) listener.view).perform("");
                    else if (!pBasics.isEquals("disabled", fpConfigData.getNewRoyalSalesWebUsa()))
                        new cAdSales(listener.menu, (ConstraintLayout) listener.view).perform("");
                } else {
                    if (!pBasics.isNotNullAndEmpty(fpConfigData.getNewRoyalSalesWebNoUsa()))
                        new cAdSales(listener.menu, (ConstraintLayout) listener.view).perform("");
                    else if (!pBasics.isEquals("disabled", fpConfigData.getNewRoyalSalesWebNoUsa()))
                        new cAdSales(listener.menu, (ConstraintLayout) listener.view).perform("");
                }
                break;
            default:
                break;
        }
    }
}
