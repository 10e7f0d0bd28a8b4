/*
 * Shows a dialog with two import choices, regular and clearing, with regular preselected. It hands
 * itself to the OK button's listener, which can then reach owner, path and fileSize through the
 * public fields.
 */
package com.selvorix.pos.assist;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class ExcelDownloadRunnable implements Runnable {
    public final aImport owner;
    public final String path;
    public final double fileSize;

    public ExcelDownloadRunnable(final aImport owner, final String path, final double fileSize) {
        this.owner = owner;
        this.path = path;
        this.fileSize = fileSize;
    }

    @Override
    public void run() {
        final CharSequence[] charSequenceItems = new CharSequence[]{cCommon.getLanguageString(R.string.IMPORT_REGULAR),
                cCommon.getLanguageString(R.string.IMPORT_CLEAR)};

        // The dialog uses the owner's context and the current dialog style, so this must run on
        // the UI thread.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(aImport.contextOf(owner), psCommon.currentPragma.getDialogStyle());
        // Index 0 preselects the regular import, and the null item listener means a tap only moves
        // the selection until OK is pressed.
        alertBuilder.setSingleChoiceItems(charSequenceItems, 0, null)
                .setPositiveButton(R.string.Aceptar, new ExcelImportClickListener(this)).show();
    }
}
