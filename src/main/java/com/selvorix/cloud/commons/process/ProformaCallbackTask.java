/*
 * Runs on the main looper after the proforma send-error dialog closes: a true dialog result sends
 * the same JSON again through SendProformaToCloud.postProforma, and a false one reports failure to
 * the callback.
 */
package com.selvorix.cloud.commons.process;

public class ProformaCallbackTask implements Runnable {
    public final ProformaSendTask owner;
    public final Boolean success;
    public final String json;
    public final SendProformaToCloud.ISendV2Callback callback;

    public ProformaCallbackTask(final ProformaSendTask owner,final Boolean success,final String json,final SendProformaToCloud.ISendV2Callback callback) {
        this.owner=owner;
        this.success=success;
        this.json=json;
        this.callback=callback;
    }

    @Override
    public void run() {
        // success holds the dialog's answer, so accepting repeats the send and, through
        // ProformaSendTask, shows its dialog again.
        if (success) {
            SendProformaToCloud.postProforma(json,callback);
        } else {
            if (callback!=null)
                callback.completed(false);
        }
    }
}
