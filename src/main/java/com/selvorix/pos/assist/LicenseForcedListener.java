/*
 * Second link of the chain that UpgradeResultHandler starts after storing an activation. When the
 * license manager reports the forced license, it shows a success toast and then requests license
 * properties, passing itself on so the next link can walk back to the handler.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.licensemgr.cLicenseManager;

public class LicenseForcedListener implements cLicenseManager.OnLicenseAcquired {
    public final UpgradeResultHandler owner;

    public LicenseForcedListener(final UpgradeResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public void acquiredEvent(cLicenseManager.LicenseAcquiredResult result) {
        inoutToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SELVORIX_ha_sido_actualizado_correctamente_));
        cLicenseManager.getLicenseProperties(new PropertiesAcquiredListener(this));
    }
}
