package com.selvorix.pos.cloud;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

/**
 * Bridges the confirmation dialog to CreateCompanyTask; the page reference is passed down the
 * whole chain.
 */
public class ConfirmCreateListener implements pQuestion.OnDialogResult {
    //region Properties

    /** Página de creación de la compañía. **/
    public final pCompanyAndStorePageNewCompanyActivity activity;

    //endregion

    //region Constructor

    /**
     * Constructor.
     * @param activity Página de creación de la compañía.
     */
    public ConfirmCreateListener(pCompanyAndStorePageNewCompanyActivity activity) {
        this.activity = activity;
    }

    //endregion

    //region Public methods

    /**
     * Recibe el resultado de la confirmación y, si se aceptó, crea la compañía.
     * @param cookie Dato asociado al diálogo.
     * @param result Resultado del diálogo.
     */
    @Override
    public void onResult(Object cookie, pQuestion.DialogResult result) {
        // Any answer other than OK cancels without notifying the page's receiver.
        if (result!= pQuestion.DialogResult.OK) return;

        // Posted rather than run inline so the form is read after the dialog callback returns.
        new Handler(Looper.getMainLooper()).post(new CreateCompanyTask(this));
    }

    //endregion
}
