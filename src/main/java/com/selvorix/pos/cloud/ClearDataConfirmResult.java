/*
 * Handles the answer to the second, confirming clear-data question. Confirming starts a background
 * sales deletion whose outcome goes to ClearTicketsTaskCallback; any other answer restarts the
 * terminal-company lookup with the same company, context and callback.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.assist.aClearSales;

public class ClearDataConfirmResult implements pQuestion.OnDialogResult {
    public final ClearDataDialogResult enclosing;

    public ClearDataConfirmResult(ClearDataDialogResult enclosing) {
        this.enclosing = enclosing;
    }

    @Override
    public void onResult(Object parent, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            aClearSales.cCallDelete clearDelete = new aClearSales.cCallDelete();

            clearDelete.theContext = enclosing.enclosing.context;
            clearDelete.setOnTaskCompleted(new ClearTicketsTaskCallback(this));
            clearDelete.execute(3);
            // Without this return the lookup below would also restart.
            return;
        }

        pCompanyAndStorePageSelectCompanyActivity.gotoSelectCompany(this.enclosing.enclosing.favorite, this.enclosing.enclosing.context, this.enclosing.enclosing.callback);
    }
}
