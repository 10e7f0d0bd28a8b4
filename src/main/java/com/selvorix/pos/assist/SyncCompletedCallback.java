/*
 * Receives the completion of the information sync started by aCloud.performFullSetupSync and shows
 * the restart notice. Once the notice is dismissed, RestartMessageCallback decides between the
 * mode question and a restart, reading the context and activity stored here.
 */
package com.selvorix.pos.assist;

import android.app.Activity;
import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class SyncCompletedCallback implements cCommon.iInformationSyncCallback {

    public final Context context;
    public final Activity activity;

    public SyncCompletedCallback(Context context, Activity callBack) {
        this.context = context;
        this.activity = callBack;
    }

    @Override
    public void completed() {
        pMessage.ShowMessage(context,
            cCommon.getLanguageString(R.string.Informacion_al_usuario),
            cCommon.getLanguageString(R.string.El_programa_se_reiniciara),
                pEnum.MessageKind.Information,
                5,
                new RestartMessageCallback(SyncCompletedCallback.this));
    }

}
