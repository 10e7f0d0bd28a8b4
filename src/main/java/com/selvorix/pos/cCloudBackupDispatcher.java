package com.selvorix.pos;

import com.selvorix.base.common.psCommon;

/**
 * Sends the backup of the program's data to the cloud (the same upload the backup screen and the
 * Z closing make) and tells the caller whether it was stored.
 */
public class cCloudBackupDispatcher {

    public interface onDispatchBackupDataCompletedCallback {
        void onComplete(boolean success);
    }

    /**
     * silent: no messages shown about the result; compressFile: the upload warning on server
     * licences is shown with its timeout. The last flag's meaning the caller doesn't show.
     */
    public static void dispatchData(final onDispatchBackupDataCompletedCallback callback, boolean silent, boolean compressFile, boolean flag) {
        // The upload uses psCommon's context rather than one from the caller, so it can be started
        // from code without an activity.
        pBackupRestoreCLOUD.uploadFile(psCommon.INSTANCE.getContext(), silent, compressFile, new pBackupRestoreCLOUD.iUploadFileCallback() {
            @Override
            public void completed(pBackupRestoreCLOUD.CompletionStatusEnum completionStatus) {
                // The callback is optional; only Success counts as stored, and every other
                // completion status reports false.
                if (callback != null) callback.onComplete(completionStatus == pBackupRestoreCLOUD.CompletionStatusEnum.Success);
            }
        });
    }
}
