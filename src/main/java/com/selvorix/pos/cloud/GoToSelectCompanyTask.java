package com.selvorix.pos.cloud;

import android.content.Context;

import com.selvorix.cloud.commons.structs.cCompany;
import com.selvorix.cloud.commons.structs.cCompanyWithFavorite;

/**
 * Opens the selection of the newly created company once the user acknowledges the success message.
 */
public class GoToSelectCompanyTask implements Runnable {
    //region Properties

    /** Clase de la respuesta. **/
    public final CompanyCreatedAckCallback ackCallback;

    //endregion

    //region Constructor

    /**
     * Constructor.
     * @param ackCallback Clase de la respuesta.
     */
    public GoToSelectCompanyTask(CompanyCreatedAckCallback ackCallback) {
        this.ackCallback = ackCallback;
    }

    //endregion

    //region Public methods

    /** Abre la selección de la compañía creada. **/
    @Override
    public void run() {
        cCompanyWithFavorite companyInfo = new cCompanyWithFavorite();
        // Cast assumes a successful request returns a cCompany; any other type throws
        // ClassCastException.
        companyInfo.companyinfo = (cCompany) ackCallback.resultTask.result;

        Context context = ackCallback.resultTask.callback.task.listener.activity.getSafeContext();
        pCompanyAndStorePageSelectCompanyActivity.gotoSelectCompany(companyInfo, context, new SelectCompanyCallback(this));
    }

    //endregion
}
