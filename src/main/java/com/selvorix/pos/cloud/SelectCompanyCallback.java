package com.selvorix.pos.cloud;

/**
 * Last link of the creation chain; walks back through the task references to reach the originating
 * page.
 */
public class SelectCompanyCallback implements pCompanyAndStorePageSelectCompanyActivity.ISelectCompanyCallback {
    //region Properties

    /** Tarea que abre la selección de la compañía. **/
    public final GoToSelectCompanyTask task;

    //endregion

    //region Constructor

    /**
     * Constructor.
     * @param task Tarea.
     */
    public SelectCompanyCallback(GoToSelectCompanyTask task) {
        this.task = task;
    }

    //endregion

    //region Public methods

    /**
     * Notifica que la compañía se creó satisfactoriamente.
     * @param companyHasBeenCreatedSpontaneously Valor que se pasa al receptor.
     */
    @Override
    public void completed(final boolean companyHasBeenCreatedSpontaneously) {
        // Each hop is a final field set in a constructor, so the chain reaches the same page that
        // started the request.
        final pCompanyAndStorePageNewCompanyActivity def=task.ackCallback.resultTask.callback.task.listener.activity;
        def.CallCompanyCreatedSuccessfulCallback(def.getSafeContext(), companyHasBeenCreatedSpontaneously);
    }

    //endregion
}
