/*
 * Queues an external order status change for later upload rather than sending it at once. send
 * wraps the ids, date, status and additional order ids in a cOrderChangeStatusJob, serializes it
 * to pretty-printed JSON, and adds it to cQueueManager as an ExternalOrderStatus item for the
 * selected store. In programming mode nothing is queued.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.hub.cOrderChangeStatusJob;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class ChangeExternalOrderStatusOnCloud {
    public static void send(String externalOrderId, String id, String date, String status, ArrayList<String> additionalOrderId) {
        if (fpConfigData.isProgrammingMode()) return;
        try {
            cQueueManager.cQueueElement q = new cQueueManager.cQueueElement();
            q.mItemKind = cQueueManager.ItemKind.ExternalOrderStatus;
            q.mOriginID = cCloudCommon.getSelectedStore();
            q.mPriority = 50;
            // The description fills the localized EXTERNALORDERSTATUS_ANNOTATION template with the
            // friendly id and the date as reformatted by pBasics.
            q.mDescription = String.format(psCommon.INSTANCE.getMasterLanguageString("EXTERNALORDERSTATUS_ANNOTATION"), id, pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(date)));
            cOrderChangeStatusJob data = new cOrderChangeStatusJob();
            data.orderId = externalOrderId;
            data.friendlyId = id;
            data.date = date;
            data.status = status;
            data.additionalOrderId = additionalOrderId;
            q.mItemData = new GsonBuilder().setPrettyPrinting().create().toJson(data, cOrderChangeStatusJob.class);
            q.mOnlyOne = false;
            cQueueManager.addElement(q, true);
        } catch (Exception ex) {
            pMessage.AddErrorLog("ChangeExternalOrderStatusOnCloud", ex.getMessage(), ex);
        }
    }
}
