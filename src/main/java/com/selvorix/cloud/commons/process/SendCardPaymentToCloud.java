/*
 * Turns a card payment into a cloud sync queue element. The element has a localized description, a
 * fixed priority and the payment as pretty-printed JSON. It goes to the server as a request for
 * the windows and android connection kinds, or into the local cQueueManager for local. Nothing is
 * queued in programming mode.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.payments.CardPaymentData;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.syncro.restful.RestfulServerAddQueueItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SendCardPaymentToCloud {
    public static void send(CardPaymentData data) {
        if (fpConfigData.isProgrammingMode()) return;

        cQueueManager.cQueueElement itemQueue = new cQueueManager.cQueueElement();

        itemQueue.mItemKind = cQueueManager.ItemKind.CardPayment;
        itemQueue.mOriginID = cCloudCommon.getSelectedStore();
        itemQueue.mPriority = 50;
        // The template from the language table gets the payment's code reference and a short time
        // string, parsed from the RFC 3339 transaction date.
        itemQueue.mDescription =
                String.format(psCommon.INSTANCE.getMasterLanguageString("CARDPAYMENT_ANNOTATION"),
                        data.codeReference,
                        pBasics.getShortStringFromTime(
                            pBasics.getDateFromRFC3339(data.transactionDate)
                        )
                );
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // The payload is the whole CardPaymentData serialized with its declared class.
        itemQueue.mItemData = gson.toJson(data, CardPaymentData.class);
        itemQueue.mOnlyOne = false;

        // For windows and android the element is handed to RestfulServerAddQueueItem and run at
        // once; for local it is added directly to cQueueManager.
        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                new RestfulServerAddQueueItem(itemQueue).run();
                break;
            case local:
                cQueueManager.addElement(itemQueue, true);
                break;
        }
    }
}
