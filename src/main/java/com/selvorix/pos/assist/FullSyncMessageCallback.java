/*
 * Runs after the user acknowledges a successful setup download. It completes the full cloud sync,
 * marks the setup link as established, prepares the cloud main activity for restart and then runs
 * an information sync. When that sync reports completion, it shows the restart notice. Once the
 * notice is dismissed, it either asks for production or programming mode or restarts the app.
 * RestartMessageCallback codes the same decision for the paths that go through
 * aCloud.performFullSetupSync.
 */
package com.selvorix.pos.assist;

import android.app.Activity;
import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cloud.pCloudMainActivity;
import com.selvorix.pos.cloud.system.cCloudPull;

public class FullSyncMessageCallback implements pMessage.OnMessageCallback {
    public final Context context;
    public final Activity activity;

    public FullSyncMessageCallback(Context context, Activity callBack) {
        this.context = context;
        this.activity = callBack;
    }

    @Override
    public void MessageCallback() {
        cCloudPull.completeFullSync();
        cCloudCommon.setSetupLinkEstablished(true);
        pCloudMainActivity.prepareForRestart();

        // The information sync gets true as its first and last argument, the same flags
        // aCloud.performFullSetupSync passes.
        cCommon.PerformInformationSync(true, new cCommon.iInformationSyncCallback() {
            @Override
            public void completed() {
                pMessage.ShowMessage(context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.El_programa_se_reiniciara),
                        pEnum.MessageKind.Information,
                        5,
                        new pMessage.OnMessageCallback() {
                            @Override
                            public void MessageCallback() {
                                // The mode question is offered only when the region allows
                                // programming mode and the CAJA TIPOINSTALACION setting equals the
                                // string "1". Every other combination restarts the app through the
                                // application object, which must be a cMain.
                                if (fpRegionData.getConfigBoolean("ALLOW_PROGRAMMING_MODE")) {
                                    if (pBasics.isEquals("1", fpConfigData.getConfig("CAJA", "TIPOINSTALACION"))) {
                                        aCloud.askProductionOrProgrammingMode(context, activity);
                                    } else
                                        ((cMain) context.getApplicationContext()).RestartApp(activity);
                                } else
                                    ((cMain) context.getApplicationContext()).RestartApp(activity);
                            }
                        }
                );
            }
        },true);
    }
}
