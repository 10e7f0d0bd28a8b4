/*
 * Acts on the answer from a question dialog: on OK the owner downloads and processes the file at
 * path with its size, and on any other result it asks for a file again from fallbackPath.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pQuestion;

public class DialogResultRunnable implements Runnable {
    private final aImport owner;
    private final pQuestion.DialogResult result;
    private final String path;
    private final double fileSize;
    private final String fallbackPath;

    public DialogResultRunnable(final aImport owner, final pQuestion.DialogResult result, final String path, final double fileSize, final String fallbackPath) {
        this.owner = owner;
        this.result = result;
        this.path = path;
        this.fileSize = fileSize;
        this.fallbackPath = fallbackPath;
    }

    @Override
    public void run() {
        switch (result){
            case OK:
                owner.downloadAndProcessExcelFile(path, fileSize);
                break;
            // Any result other than OK, not only an explicit refusal, sends the user back to
            // choosing a file.
            default:
                owner.askAndSelectFile(fallbackPath);
        }
    }
}
