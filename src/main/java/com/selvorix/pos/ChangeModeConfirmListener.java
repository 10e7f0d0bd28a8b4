/*
 * Handles the answer to whether to leave programming mode. Confirming clears sales with a
 * background delete task, and any other answer asks about programming mode again.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.assist.aClearSales;

public class ChangeModeConfirmListener implements pQuestion.OnDialogResult {
    public final ProgrammingModeListener modeListener;
    public ChangeModeConfirmListener(ProgrammingModeListener modeListener) {
        this.modeListener = modeListener;
    }

    @Override
    public void onResult(Object o, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            var iDelete = new aClearSales.cCallDelete();
            // The delete task is given the splash as its context before execute is called, and it
            // reports completion to ClearSalesTaskCallback, which holds this listener.
            iDelete.theContext = modeListener.splash;
            iDelete.setOnTaskCompleted(new ClearSalesTaskCallback(this));
            iDelete.execute(3);
        } else {
            // Any result other than OK re-runs the programming mode check with the original
            // callback, so the user is prompted again.
            modeListener.splash.checkProgrammingMode(modeListener.callback);
        }
    }
}
