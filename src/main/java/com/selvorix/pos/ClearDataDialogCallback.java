/*
 * First stage of the data-wipe prompt. OK opens a second, non-modal confirmation handled by
 * ClearDataConfirmCallback, and CANCEL ends the process. It carries the splash, assistant callback
 * and flag so later stages can resume startup with them.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class ClearDataDialogCallback implements pQuestion.OnDialogResult {
    public final pSplash splash;
    public final com.selvorix.pos.pSplash.AssistantCallback callback;
    /**
     * Passed unchanged to callProceedAfterLicenseCheck if the wipe is declined at the second
     * question.
     */
    public final boolean flag;

    public ClearDataDialogCallback(final pSplash splash, final com.selvorix.pos.pSplash.AssistantCallback callback, final boolean flag) {
        this.splash = splash;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // Results other than OK and CANCEL match no case and do nothing.
        switch (result) {
            case OK:
                pQuestion.RunNoModal(
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string._Desea_realmente_borrar_toda_la_informacion_del_programa___Este_paso_no_puede_deshacerse_),
                        this.splash,
                        new ClearDataConfirmCallback(this));
                break;
            case CANCEL:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
        }
    }
}
