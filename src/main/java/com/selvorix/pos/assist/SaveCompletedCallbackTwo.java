package com.selvorix.pos.assist;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpGenericData;

/**
 * Message callback that reports the save as completed, passing true.
 */
public final class SaveCompletedCallbackTwo implements pMessage.OnMessageCallback {
    public final fpGenericData.ISaveInformation saveInformation;

    public SaveCompletedCallbackTwo(fpGenericData.ISaveInformation saveInformation) {
        this.saveInformation = saveInformation;
    }

    @Override
    public final void MessageCallback() {
        saveInformation.completed(true);
    }
}
