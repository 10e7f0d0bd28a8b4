/*
 * Turns the result of a cloud backup upload into the next step of Z closing, using the menu,
 * report lists and callback held by the BackupDialogResult reached through UploadRunnable. Success
 * closes the Z reports at once with true as the backup flag. Each handled error shows an error
 * message and hands the message a close with false as its callback. In every handled case the
 * reports are still closed, so a failed backup does not stop the closing.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;

import java.util.ArrayList;

class UploadFileCallback implements pBackupRestoreCLOUD.iUploadFileCallback {
    private final UploadRunnable runnable;

    UploadFileCallback(UploadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void completed(pBackupRestoreCLOUD.CompletionStatusEnum status) {
        switch (status) {
            case Success: {
                // True tells invokeCloseZReports the backup succeeded; BackupDialogResult passes
                // null when the user declined, and the error cases pass false.
                pMainMenu.invokeCloseZReports(this.runnable.dialog.menu, this.runnable.dialog.items, this.runnable.dialog.otherItems, true, this.runnable.dialog.callback);
                break;
            }
            case ErrorCompressing: {
                // These locals are final so the lambda below can capture them.
                final pMainMenu menu = this.runnable.dialog.menu;
                final String languageString = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                final String languageString2 = cCommon.getLanguageString(R.string.Error_generating_compressed_backup_file);
                final pEnum.MessageKind error = pEnum.MessageKind.Error;
                final UploadFileCallback self = this;
                // The close is handed to the message as its callback instead of running here.
                pMessage.ShowMessage(menu, languageString, languageString2, error, () -> pMainMenu.invokeCloseZReports(menu, self.runnable.dialog.items, self.runnable.dialog.otherItems, false, self.runnable.dialog.callback));
                break;
            }
            case ErrorUploading: {
                final pMainMenu menu = this.runnable.dialog.menu;
                final String languageString3 = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                // Same flow as the compression error; only the message text differs.
                final String languageString4 = cCommon.getLanguageString(R.string.Error_uploading_compressed_backup_file);
                final pEnum.MessageKind error2 = pEnum.MessageKind.Error;
                final UploadFileCallback self = this;
                pMessage.ShowMessage(menu, languageString3, languageString4, error2, () -> pMainMenu.invokeCloseZReports(menu, self.runnable.dialog.items, self.runnable.dialog.otherItems, false, self.runnable.dialog.callback));
                break;
            }
            case UnknownError: {
                final pMainMenu menu = this.runnable.dialog.menu;
                final String languageString5 = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                // Same flow again, with the generic message for an unknown failure.
                final String languageString6 = cCommon.getLanguageString(R.string.No_se_ha_podido_realizar_la_copia_de_seguridad__Reinicie_el_programa_e_intentelo_de_nuevo__Si_el_problema_persiste__contacte_con_su_distribuidor_);
                final pEnum.MessageKind error3 = pEnum.MessageKind.Error;
                final UploadFileCallback self = this;
                pMessage.ShowMessage(menu, languageString5, languageString6, error3, () -> pMainMenu.invokeCloseZReports(menu, self.runnable.dialog.items, self.runnable.dialog.otherItems, false, self.runnable.dialog.callback));
                break;
            }
        }
    }
}
