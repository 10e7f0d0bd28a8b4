/*
 * Starts the cloud backup upload for the menu and hands its completion status to
 * UploadFileCallback.
 */
package com.selvorix.pos;

class UploadRunnable implements Runnable {
    final BackupDialogResult dialog;

    UploadRunnable(BackupDialogResult dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        pBackupRestoreCLOUD.uploadFile(dialog.menu, true, true, new UploadFileCallback(this));
    }
}
