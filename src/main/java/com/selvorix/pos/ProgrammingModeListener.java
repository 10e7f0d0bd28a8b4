/*
 * Answers the programming mode prompt by asking a second, confirming question. The listener for
 * that question then clears sales, completes the callback, or re-runs the check. This forms a loop
 * that ends only when the second question is answered OK.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class ProgrammingModeListener implements pQuestion.OnDialogResult {

    public final pSplash splash;
    public final com.selvorix.pos.pSplash.SimpleCallback callback;

    public ProgrammingModeListener(final pSplash splash, final com.selvorix.pos.pSplash.SimpleCallback callback) {
        this.splash = splash;
        this.callback = callback;
    }

    @Override
    public void onResult(Object o, pQuestion.DialogResult dialogResult) {
        // CANCEL leads to the question about switching to production mode, and every other result,
        // not only OK, is treated as staying in programming mode.
        if (dialogResult == pQuestion.DialogResult.CANCEL) {
            pQuestion.RunNoModal(
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.sure_change_production_mode),
                    splash, new ChangeModeConfirmListener(this));
        } else {
            pQuestion.RunNoModal(
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.sure_continue_programming_mode),
                    splash, new ContinueProgrammingConfirmListener(this));
        }
    }
}
