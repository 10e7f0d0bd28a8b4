/*
 * Runnable that carries one answer from a question dialog, together with the file path and size it
 * concerns; when run, it either starts the Excel download on the owner or closes the owner's page.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pQuestion;

public class ExcelDownloadTask implements Runnable {

    public ExcelDownloadTask(final aCheckForExcelFile owner, final pQuestion.DialogResult result, final String filePath,final double fileSize) {
        this.owner = owner;
        this.result = result;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    @Override
    public void run() {
        // Only OK proceeds to the download; every other dialog result, such as a cancel, ends the
        // assistant through ForceExit.
        switch (result) {
            case OK:
                owner.downloadAndProcessExcelFile(filePath, fileSize);
                break;
            default:
                owner.ForceExit();
                break;
        }
    }

    public final aCheckForExcelFile owner;
    public final pQuestion.DialogResult result;
    public final String filePath;
    public final double fileSize;
}
