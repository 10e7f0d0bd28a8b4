/*
 * Builds and shows an alert listing which parts of the store data are missing in the cloud. It
 * uses the reply that StoreDataCheckCallback passes in when at least one flag is false and there
 * is no local data to upload.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.structs.setup.cHasStoreData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class NoStoreDataRunnable implements Runnable {

    public final StoreDataCheckCallback outer;
    /**
     * Kept as Object and cast to cHasStoreData on each check, so any other type passed here throws
     * a ClassCastException when run.
     */
    public final Object storeData;

    public NoStoreDataRunnable(StoreDataCheckCallback outer, Object storeData) {
        this.outer = outer;
        this.storeData = storeData;
    }

    @Override
    public void run() {
        String message = cCommon.getLanguageString(R.string.NO_STORE_DATA_IN_CLOUD_1);
        // Each false flag appends one bold line. For example, with only hasRegion and hasEmployees
        // false, the text is the intro, the region line, the employees line and the closing text,
        // joined by newlines.
        if (!((cHasStoreData)storeData).hasRegion)
            message = message + "\n<b> " + cCommon.getLanguageString(R.string.NO_STORE_DATA_IN_CLOUD_REGION) + " </b>";
        if (!((cHasStoreData)storeData).hasInfoStore)
            message = message + "\n<b> " + cCommon.getLanguageString(R.string.NO_STORE_DATA_IN_CLOUD_INFOSTORE) + " </b>";
        if (!((cHasStoreData)storeData).hasEmployees)
            message = message + "\n<b> " + cCommon.getLanguageString(R.string.NO_STORE_DATA_IN_CLOUD_EMPLOYEES) + " </b>";
        if (!((cHasStoreData)storeData).hasPriceLevels)
            message = message + "\n<b> " + cCommon.getLanguageString(R.string.NO_STORE_DATA_IN_CLOUD_PRICELEVELS) + " </b>";
        message = message + "\n" + cCommon.getLanguageString(R.string.NO_STORE_DATA_IN_CLOUD_2);

        pMessage.ShowMessage(
            outer.outer.context,
            cCommon.getLanguageString(R.string.Informacion_al_usuario),
            message,
                pEnum.MessageKind.Alert
        );
    }

}
