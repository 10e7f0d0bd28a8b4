package com.selvorix.pos.cloud;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.restful.cRestfulBase;

/**
 * Receives the result of the create-company request and hands it to the UI thread.
 */
public class CreateCompanyRequestCallback implements cRestfulBase.RequestCallback {
    //region Properties

    /** Tarea de creación de la compañía. **/
    public final CreateCompanyTask task;

    /** Mensaje de progreso. **/
    public final ProgressDialog dialog;

    //endregion

    //region Constructor

    /**
     * Constructor.
     * @param task Tarea de creación de la compañía.
     * @param dialog Mensaje de progreso.
     */
    public CreateCompanyRequestCallback(CreateCompanyTask task, ProgressDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    //endregion

    //region Public methods

    @Override
    public void onStep(String step) {
    }

    /**
     * Notifica el estado del resultado.
     * @param requestId Identificador de la solicitud.
     * @param requestResultStatus Estado del resultado.
     * @param requestResultData Datos del resultado de la solicitud.
     */
    @Override
    public void onFinished(Object requestId, cRestfulBase.RequestResultStatus requestResultStatus, Object requestResultData) {
        // onFinished may arrive off the main thread, and ShowResultMessageTask touches dialogs, so
        // it is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new ShowResultMessageTask(this, requestResultStatus, requestResultData));
    }

    //endregion
}
