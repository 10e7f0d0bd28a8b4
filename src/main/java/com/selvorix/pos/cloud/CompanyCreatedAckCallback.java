package com.selvorix.pos.cloud;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

/**
 * Runs when the success message is dismissed and moves the flow on to company selection.
 */
public class CompanyCreatedAckCallback implements pMessage.OnMessageCallback{
    //region Properties

    /** Tarea que muestra el resultado de la ejecución. **/
    public final ShowResultMessageTask resultTask;

    //endregion

    //region Constructor

    /**
     * Constructor.
     * @param resultTask Tarea de muestra de los resultados de la ejecución.
     */
    public CompanyCreatedAckCallback(ShowResultMessageTask resultTask) {
        this.resultTask = resultTask;
    }

    //endregion

    //region Public methods

    /** Inicia la tarea GoToSelectCompanyTask. **/
    @Override
    public void MessageCallback() {
        // Posted to the main looper so the selection screen starts on the UI thread regardless of
        // the caller's thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new GoToSelectCompanyTask(this));
    }

    //endregion
}
