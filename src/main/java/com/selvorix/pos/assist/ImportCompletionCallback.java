package com.selvorix.pos.assist;

import com.selvorix.base.common.pMessage;

/**
 * When the message closes, it saves the loaded Excel configuration.
 */
public final class ImportCompletionCallback implements pMessage.OnMessageCallback {

    public ImportCompletionCallback() {}

    @Override
    public final void MessageCallback() {
        ExcelImportClickListener.saveExcelLoadedConfig();
    }
}
