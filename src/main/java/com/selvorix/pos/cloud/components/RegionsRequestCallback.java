/*
 * Handles the reply to the regions request started by cRegionsFiller.fetchRegions. On success it
 * rebuilds the shared static region cache from the response, naming each region in the current
 * language, and then calls the load callback. On error it shows a non-modal retry/cancel dialog.
 * The dialog's answer goes to RegionsRetryCallback, which reuses this object's filler and callback
 * to either fetch again or finish the load.
 */
package com.selvorix.pos.cloud.components;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cRegion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;

import java.util.ArrayList;

public class RegionsRequestCallback implements cRestfulBase.RequestCallback {

    /**
     * Public so that RegionsRetryCallback can start a new fetch with the same filler and callback.
     */
    public final cRegionsFiller filler;
    public final com.selvorix.pos.cloud.components.cRegionsFiller.RegionsLoadCallback callback;

    public RegionsRequestCallback(final cRegionsFiller filler, final com.selvorix.pos.cloud.components.cRegionsFiller.RegionsLoadCallback callback) {
        this.filler = filler;
        this.callback = callback;
    }

    @Override
    public void onFinished(Object Request, cRestfulBase.RequestResultStatus Result, Object data) {
        switch (Result) {
            case Successful:
                cRegion[] response = (cRegion[])data;
                if (response!=null) {
                    // The cache is replaced by a fresh list instead of being cleared in place.
                    cRegionsFiller.setRegionCache(new ArrayList<>());
                    for (cRegion region : response) {
                        // RegionExtended is an inner class, so it is created through the filler
                        // instance. The iso is kept so FillRegionSpinnerCopyData can filter by
                        // country.
                        cRegionsFiller.regionCache.add(
                            filler.new RegionExtended(
                                    region.id,
                                    region.getNameByIsoCode(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE())),
                                    region.iso
                            )
                        );
                    }
                } else {
                    // A null response leaves the cache null, so the next FillRegionSpinner fetches
                    // again, while this load ends with an empty list.
                    cRegionsFiller.setRegionCache(null);
                }

                // Runs for both a filled and a null response.
                if (callback != null)
                    callback.completed();
                break;
            // On error the load callback is not called until the user answers the dialog.
            case Error:
                final fpGatewayMessage message = new fpGatewayMessage(cMainObject.INSTANCE.getContext());
                message.setKind(pEnum.MessageKind.Error);
                message.setMessage(cCommon.getLanguageString(R.string.Error_reading_regions_from_cloud));
                message.setExtendedInfo("");
                message.setTextYes("Reintentar");
                message.setTextNo("Cancelar");
                message.setOnDialogResult(new RegionsRetryCallback(this));
                message.RunNoModal();
                break;
        }
    }

    @Override
    public void onStep(String step) {

    }
}
