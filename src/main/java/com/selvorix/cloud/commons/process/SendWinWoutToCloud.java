/*
 * Queues one clock-in/clock-out record as a ClockInOut cloud job, serializing the whole record as
 * JSON with priority 50. Only programming mode stops it; no cloud-enabled setting is checked, and
 * there is no try/catch, so any exception reaches the caller.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.cWinWout;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.cloud.commons.sync.cQueueManager.cQueueElement;
import com.google.gson.GsonBuilder;

public class SendWinWoutToCloud{

    public static void send(cWinWout element) {
        if (fpConfigData.isProgrammingMode()) return;
        cQueueElement mItem = new cQueueElement();
        mItem.mItemKind = cQueueManager.ItemKind.ClockInOut;
        mItem.mOriginID = cCloudCommon.getSelectedStore();
        mItem.mPriority = 50;
        String employeeName = element.employeeName;
        // Clock-in is preferred for the description date; clock-out is used only when clock-in is
        // null or empty, and "--" when both are.
        String clockDate = "--";
        if (pBasics.isNotNullAndEmpty(element.clockIn)) {
            clockDate = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(element.clockIn));
        } else if (pBasics.isNotNullAndEmpty(element.clockOut)) {
            clockDate = pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(element.clockOut));
        }
        // The localized template receives the employee name first and the formatted date second.
        mItem.mDescription = String.format(psCommon.INSTANCE.getMasterLanguageString("WINWOUT_ANNOTATION"), employeeName, clockDate);
        mItem.mItemData = new GsonBuilder().setPrettyPrinting().create().toJson(element, cWinWout.class);
        mItem.mOnlyOne = false;
        cQueueManager.addElement(mItem,true);
    }
}
