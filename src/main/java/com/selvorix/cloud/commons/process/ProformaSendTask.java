/*
 * Shows the user the outcome of a proforma upload on the main thread. A success shows an
 * information message whose closing action reports true to the callback. A failure shows an alert
 * with a Cancel button; its answer goes through postDialogResult into a ProformaCallbackTask
 * posted to the main looper, which either repeats the send with the same JSON or reports false.
 */
package com.selvorix.cloud.commons.process;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutMessageBox;

public class ProformaSendTask implements Runnable {
    public final boolean success;
    public final SendProformaToCloud.ISendV2Callback callback;
    public final String json;

    /**
     * Static entry that forwards to the task's own postDialogResult with the same arguments.
     */
    public static void ForwardDialogResult(ProformaSendTask task,String json,SendProformaToCloud.ISendV2Callback callback,Object resultTag,Boolean result) {
        task.postDialogResult(json,callback,resultTag,result);
    }

    public final void postDialogResult(String json,SendProformaToCloud.ISendV2Callback callback,Object resultTag,Boolean result) {
        // Posting, rather than calling the follow-up directly, queues it on the main looper to run
        // after the dialog's result handler returns.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ProformaCallbackTask(this,result,json,callback));
    }

    public ProformaSendTask(boolean success,SendProformaToCloud.ISendV2Callback callback,String json) {
        this.success=success;
        this.callback=callback;
        this.json=json;
    }

    @Override
    public void run() {
        if (success) {
            psCommon common = psCommon.INSTANCE;
            pMessage.ShowMessage(
                    common.getContext(),
                    common.getMasterLanguageString("Informacion_al_usuario"),
                    common.getMasterLanguageString("proforma_sent_to_cloud_ok"),
                    pEnum.MessageKind.Information,
                    () -> {
                        // The callback may be null; when present it gets true from the action
                        // handed to ShowMessage.
                        if (callback!=null)
                            callback.completed(true);
                    }
            );
        } else {
            cComponentsCommon common = cComponentsCommon.INSTANCE;
            inoutMessageBox inoutMsgBox = new inoutMessageBox(common.getMasterLanguageString("Información al usuario"), common.getMasterLanguageString("proforma_sent_to_cloud_error"), psCommon.INSTANCE.getContext());
            // An alert kind with the "No" button relabelled as Cancel.
            inoutMsgBox.setKind(pEnum.MessageKind.AlertCustom);
            inoutMsgBox.setTextNo(common.getMasterLanguageString("Cancelar"));
            // json and callback are captured here, so a repeat after the dialog sends the same
            // payload to the same caller.
            inoutMsgBox.setOnDialogResult((resultTag, result) -> postDialogResult(json, callback, resultTag, result));
            inoutMsgBox.RunNoModal();

        }
    }
}
