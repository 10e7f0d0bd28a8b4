package com.selvorix.pos.assist;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpGenericData;

/**
 * Message callback that reports the save as not completed, passing false.
 */
public final class SaveNotCompletedCallbackTwo implements pMessage.OnMessageCallback {
    public final fpGenericData.ISaveInformation saveInformation;

    public SaveNotCompletedCallbackTwo(fpGenericData.ISaveInformation saveInformation) {
        this.saveInformation = saveInformation;
    }

    @Override
    public final void MessageCallback() {
        saveInformation.completed(false);
    }
}
