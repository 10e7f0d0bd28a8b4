/*
 * Sends the selected store's terminal list, built by cZReport, to the cloud in one request, and
 * does nothing when the cloud is not configured.
 */
package com.selvorix.cloud.commons.generators;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulSendStoreTerminals;
import com.selvorix.cloud.commons.structs.cStoreTerminals;
import com.selvorix.pos.commons.persistence.cZReport;

public class cGeneratorTerminals {

    public static void Send() {
        if (!cCloudCommon.isConfigured()) return;

        var sendStructure = new cStoreTerminals ();

        sendStructure.storeId = cCloudCommon.getSelectedStore();
        sendStructure.terminals = cZReport.GenerateMasterInformationTerminals();

        cRestfulSendStoreTerminals rq = new cRestfulSendStoreTerminals(sendStructure);
        // The request is invoked directly here instead of being added to cQueueManager as the
        // currency generator does.
        rq.run();
    }

}
