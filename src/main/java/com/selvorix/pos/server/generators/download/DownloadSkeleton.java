/*
 * Drives a full table download in a fixed order. processAllData first asks meetRequirements, and
 * onRequirementsMet then clears the table, opens the subclass's genericData connection and runs
 * processData. Once processData calls back, destroyAndComplete releases that connection and
 * reports the result. Subclasses supply the clearing, connection and download steps, and
 * genericData is the state they share with this flow. Static helpers open and close separate
 * temporary connections on "main" for work outside the flow.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.base.data.ConnectionDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;

public abstract class DownloadSkeleton {

    /**
     * Set by createDataConnection and released by destroyDataConnection; subclasses write through
     * it only between those two calls.
     */
    protected fpGenericDataSource genericData;

    public abstract void clearAllData();
    public abstract void createDataConnection();
    public abstract void processData(IProcessDataCallback completion);

    /**
     * Default: no prerequisites, so true is reported at once.
     */
    public void meetRequirements(IProcessDataCallback completion) {
        if (completion != null)
            completion.completed(true);
    }

    public void destroyDataConnection() {
        if (genericData != null) {
            genericData.closeDataConnection();
            genericData.destroy();
            // Clearing the field makes a second call a no-op.
            genericData = null;
        }
    }

    /**
     * Uses its own short-lived source instead of genericData, so it works before
     * createDataConnection has run; any exception yields false.
     */
    public boolean doDeleteTable(String table) {
        fpGenericDataSource genericData;
        try {
            genericData = new fpGenericDataSource(null);
            genericData.setConnectionId("main");
            boolean r = genericData.clearData(table);
            genericData.destroy();
            return r;
        } catch (Exception e) {
            return false;
        }
    }


    public static fpGenericDataSource createTemporalDataConnection() {
        // The caller owns the returned source and must release it with
        // destroyTemporalDataConnection.
        return ConnectionDataSourceOpener.open(null, "main");
    }

    public static void destroyTemporalDataConnection(fpGenericDataSource genericData) {
        // Null is tolerated, and the caller's own reference is not cleared.
        if (genericData != null) {
            genericData.closeDataConnection();
            genericData.destroy();
        }
    }


    public void processAllData(final IProcessDataCallback completion) {
        meetRequirements(new IProcessDataCallback() {
            @Override
            public void completed(boolean requirementsMet) {
                onRequirementsMet(completion, requirementsMet);
            }
        });
    }


    public final void destroyAndComplete(IProcessDataCallback completion, boolean objectState) {
        // The connection is released before the callback, so the caller sees it closed.
        destroyDataConnection();

        if (completion != null)
            completion.completed(objectState);
    }

    public final void onRequirementsMet(IProcessDataCallback completion, boolean requirementsMet) {

        // When requirements fail, nothing is cleared or opened and false is reported.
        if (!requirementsMet) {

            if (completion != null)
                completion.completed(false);

            return;
        }

        // Vaciamos los datos de la tabla antes de añadirlos
        clearAllData();
        // The table is emptied before the connection opens, so processData writes into an empty
        // table; destroyAndComplete runs only when processData calls back.
        createDataConnection();
        processData(new IProcessDataCallback() {
            @Override
            public void completed(boolean dataProcessed) {
                destroyAndComplete(completion, dataProcessed);
            }
        });
    }



    // Delegados estáticos de destroyAndComplete y onRequirementsMet
    public static void completeAndDestroy(DownloadSkeleton caller, IProcessDataCallback completion, boolean dataProcessed) {
        // Static forwarders to destroyAndComplete and onRequirementsMet.
        caller.destroyAndComplete(completion, dataProcessed);
    }

    public static void runAfterRequirements(DownloadSkeleton caller, IProcessDataCallback completion, boolean requirementsMet) {
        caller.onRequirementsMet(completion, requirementsMet);
    }

    /**
     * Carries a single outcome: true on success, false on failure.
     */
    public interface IProcessDataCallback {
        void completed(boolean dataProcessed);
    }
}
