/*
 * Handles the confirmation to stay in programming mode. OK ends the check by notifying the simple
 * callback, and any other answer restarts the programming mode check.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class ContinueProgrammingConfirmListener implements pQuestion.OnDialogResult {
    private final ProgrammingModeListener modeListener;
    public ContinueProgrammingConfirmListener(ProgrammingModeListener modeListener) {
        this.modeListener = modeListener;
    }

    @Override
    public void onResult(Object o, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            // The callback may be null, and in that case OK ends the flow without notifying
            // anyone.
            if (modeListener.callback != null) modeListener.callback.completed();
        } else {
            modeListener.splash.checkProgrammingMode(modeListener.callback);
        }
    }
}
