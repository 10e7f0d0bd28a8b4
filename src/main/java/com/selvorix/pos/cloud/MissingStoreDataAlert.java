/*
 * Builds and shows the alert listing which store data is missing in the cloud.
 * StoreDataCheckCallback posts it to the main thread when any of the four store flags is false.
 * The text starts with an intro, adds one bold line for each missing part, and ends with a closing
 * text.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.structs.setup.cHasStoreData;
import com.selvorix.pos.assist.LanguageStringBuilderAppender;
import com.selvorix.pos.cCommon;

public class MissingStoreDataAlert implements Runnable {
    public final StoreDataCheckCallback storeDataCheckCallback;
    /**
     * The result of the store check, held as Object and cast to cHasStoreData in run.
     */
    public final Object storeData;

    public MissingStoreDataAlert(StoreDataCheckCallback storeDataCheckCallback, Object storeData) {
        this.storeDataCheckCallback = storeDataCheckCallback;
        this.storeData = storeData;
    }

    @Override
    public void run() {
        String txt = cCommon.getLanguageString(com.selvorix.pos.R.string.NO_STORE_DATA_IN_CLOUD_1);
        // Each missing part adds a newline, a bold tag, its localized name and a closing tag,
        // always in the order region, info store, employees, price levels. For example, missing
        // region and employees gives the intro followed by two bold lines, region first.
        if (!((cHasStoreData)storeData).hasRegion)
            txt = LanguageStringBuilderAppender.appendLanguageAndReturn(com.selvorix.pos.R.string.NO_STORE_DATA_IN_CLOUD_REGION, new StringBuilder().append(txt).append("\n<b> "), " </b>");
        if (!((cHasStoreData)storeData).hasInfoStore)
            txt = LanguageStringBuilderAppender.appendLanguageAndReturn(com.selvorix.pos.R.string.NO_STORE_DATA_IN_CLOUD_INFOSTORE, new StringBuilder().append(txt).append("\n<b> "), " </b>");
        if (!((cHasStoreData)storeData).hasEmployees)
            txt = LanguageStringBuilderAppender.appendLanguageAndReturn(com.selvorix.pos.R.string.NO_STORE_DATA_IN_CLOUD_EMPLOYEES, new StringBuilder().append(txt).append("\n<b> "), " </b>");
        if (!((cHasStoreData)storeData).hasPriceLevels)
            txt = LanguageStringBuilderAppender.appendLanguageAndReturn(com.selvorix.pos.R.string.NO_STORE_DATA_IN_CLOUD_PRICELEVELS, new StringBuilder().append(txt).append("\n<b> "), " </b>");

        // The closing text goes on its own line after the listed parts.
        txt += "\n" + cCommon.getLanguageString(com.selvorix.pos.R.string.NO_STORE_DATA_IN_CLOUD_2);

        pMessage.ShowMessage(storeDataCheckCallback.hasDataCallback.cloudSyncCallback.activity,
                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                txt,
                pEnum.MessageKind.Alert);
    }
}
