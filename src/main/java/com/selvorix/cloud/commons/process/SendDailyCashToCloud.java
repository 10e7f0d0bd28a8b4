/*
 * Builds a cloud sync queue element for a closed daily cash and adds it to the local
 * cQueueManager. The element has a description made of the terminal-prefixed cash code and the
 * closing date, and the full DailyCash as pretty-printed JSON. Nothing is queued in programming
 * mode.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.NumberFormatter;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.pos.commons.persistence.dailyCash.DailyCash;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;

public class SendDailyCashToCloud {
    public static void send(DailyCash data) {
        if (fpConfigData.isProgrammingMode()) return;

        cQueueManager.cQueueElement mQueueItem = new cQueueManager.cQueueElement();

        mQueueItem.mItemKind = cQueueManager.ItemKind.DailyCash;
        mQueueItem.mOriginID = cCloudCommon.getSelectedStore();
        mQueueItem.mPriority = 50;
        // The builder starts with the terminal code and a slash, and NumberFormatter.formatInto
        // receives it with the cash code. The seven-zero pattern pads a code of 42 to 0000042.
        StringBuilder codeBuilder = new StringBuilder().append(data.getHeader().getTerminalCode()).append("/");
        mQueueItem.mDescription =
                String.format(psCommon.INSTANCE.getMasterLanguageString("DAILYCASH_ANNOTATION"),
                        NumberFormatter.formatInto(new DecimalFormat("0000000"), data.getHeader().getDailyCashCode(), codeBuilder),
                        pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(data.getHeader().getClosingDate()))
                );
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        mQueueItem.mItemData = gson.toJson(data, DailyCash.class);
        mQueueItem.mOnlyOne = false;

        // Always goes to the local queue, whatever the connection kind.
        cQueueManager.addElement(mQueueItem, true);
    }
}
