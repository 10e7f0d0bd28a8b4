package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

/**
 * Runs on the main thread, closes the progress dialog and tells the user whether creation
 * succeeded.
 */
public class ShowResultMessageTask implements Runnable {
    //region Properties

    /** Clase llamada a la creación de la compañía. **/
    public final CreateCompanyRequestCallback callback;

    /** Estado del resultado. **/
    public final cRestfulBase.RequestResultStatus status;

    /** Resultado de la ejecución. **/
    public final Object result;

    //endregion

    //region Constructor

    /**
     * Constructor.
     * @param callback Clase llamada a la creación de la compañía.
     * @param status Estado del resultado.
     * @param result Resultado de la ejecución.
     */
    public ShowResultMessageTask(CreateCompanyRequestCallback callback, cRestfulBase.RequestResultStatus status, Object result) {
        this.callback = callback;
        this.status = status;
        this.result = result;
    }

    //endregion

    //region Public methods

    /** Muestra el resultado del proceso de creación de la compañía. **/
    @Override
    public void run() {
        // Dismissed first so the result message is not covered by the progress dialog.
        callback.dialog.dismiss();

        // Only Error and Successful are handled; any other status just closes the progress dialog
        // with no message and no callback.
        switch (status) {
            case Error:
                pMessage.ShowMessage(
                        callback.task.listener.activity.getSafeContext(),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.ERROR_CREATING_COMPANY),
                        pEnum.MessageKind.Error
                );
                break;
            case Successful:
                pMessage.ShowMessage(
                        callback.task.listener.activity.getSafeContext(),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.COMPANY_CREATED_OK),
                        pEnum.MessageKind.Information,
                        new CompanyCreatedAckCallback(this)
                );
                break;
        }
    }

    //endregion
}
