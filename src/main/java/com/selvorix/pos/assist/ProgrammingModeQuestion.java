/*
 * Receives the answer to aCloud's production or programming mode question and opens a second
 * question confirming the chosen mode. It hands itself to the answer handler, which reuses its
 * context and activity to restart the app or to ask the first question again.
 */
package com.selvorix.pos.assist;

import android.app.Activity;
import android.content.Context;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class ProgrammingModeQuestion implements pQuestion.OnDialogResult {

    public final Context context;
    public final Activity activity;

    public ProgrammingModeQuestion(Context context, Activity callBack) {
        this.context = context;
        this.activity = callBack;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // OK leads to the production mode confirmation. Every other result, not only the second
        // button, leads to the programming mode confirmation.
        if (result == pQuestion.DialogResult.OK)
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.sure_production_mode),
                context,
                    new ProductionModeAnswer(ProgrammingModeQuestion.this)
            );
        else
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.sure_programming_mode),
                context,
                    new ProgrammingModeAnswer(ProgrammingModeQuestion.this)
            );
    }
}
