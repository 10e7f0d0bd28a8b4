/*
 * Runs a download of customers only, in three phases: prerequisites, then customers, then finish.
 * Each phase starts the next from its completion callback, so the steps run one after another even
 * though each download finishes asynchronously. A failed phase stops the chain and reports false.
 * Reaching the end phase reports true. The progress dialog advances to each phase's numeric value,
 * and entitiesCountToSync is set from the number of phases.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.base.common.psCommon;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.server.generators.SetupData;
import com.selvorix.pos.themes.api.cInterface;

public class DownloadOnlyCustomers extends SetupData {
    /**
     * A phase's value is also its progress position: begin 0, customers 1, end 2. The three
     * constants give entitiesCountToSync its value of 3.
     */
    public enum SyncPhase {
        begin(0),
        customers(1),
        end(2);

        public static int getProgress(SyncPhase phase) {
            return phase.value;
        }

        public static SyncPhase[] allPhases() {
            return new SyncPhase[] {
                    begin,
                    customers,
                    end
            };
        }

        public final int value;

        SyncPhase(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public DownloadOnlyCustomers() {
        progressDialogCaption = "SERVER_DOWNLOADING_CAPTION";
        progressDialogInitialSubCaption = "SERVER_DOWNLOADING_INITIALIZING";
        progressDialogPicture = cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "cloud_download_data", "");
        entitiesCountToSync = SyncPhase.values().length;
    }

    public DownloadOnlyCustomers(ISetupCallback setupCallback) {
        this();
        setSetupCallback(setupCallback);
    }

    @Override
    public void deepRun(IDeepRunCallback callback) {
        deepRunStep(SyncPhase.begin, success -> {
            if (callback!=null) {
                callback.completed(success);
            }
        });
    }

    /**
     * Sets the progress bar to the phase's value before its work starts. The customers and end
     * phases also change the sub-caption, and begin keeps the current one.
     */
    public void deepRunStep(SyncPhase current, IDeepRunCallback callback) {
        ProgressDialogCustomized.setProgress(SyncPhase.getProgress(current));
        switch(current) {
            case begin:
                new DownloadPreRequisites().processAllData(
                        success -> DownloadOnlyCustomers.this.onPrerequisitesDone(callback, success)
                );
                break;
            case customers:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString(DownloadCustomers.dialogSubCaption));
                new DownloadCustomers().processAllData(
                        success -> DownloadOnlyCustomers.this.onCustomersDone(callback, success)
                );
                break;
            case end:
                ProgressDialogCustomized.setSubCaption(psCommon.INSTANCE.getMasterLanguageString("CLOUD_DOWNLOADING_FINISHING"));

                if (callback!=null) callback.completed(true);
                break;
        }
    }

    /**
     * Only a successful prerequisites run moves on to customers. A failure reports false and the
     * customers download never starts.
     */
    private void onPrerequisitesDone(IDeepRunCallback callback,boolean success) {
        if (!success) {
            if (callback!=null) callback.completed(false);
            return;
        }
        deepRunStep(SyncPhase.customers,callback);
    }

    /**
     * Only a successful customers download moves on to the end phase. A failure reports false
     * instead.
     */
    private void onCustomersDone(IDeepRunCallback callback, boolean success) {
        if (!success) {
            if (callback!=null) callback.completed(false);
            return;
        }
        deepRunStep(SyncPhase.end,callback);
    }



}
