/*
 * Shows the Z closing message to the user. Without UP_PERMISO_Z it is plain information, and
 * dismissing it resets the pending flag. With the permission it also asks whether to go to the Z
 * report, and ZReportDialogListener handles the answer.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.pos.database.cDBUsers;

class ZReportConfirmRunnable implements Runnable {
    final pMainMenu menu;
    final String message;
    final com.selvorix.pos.pMainMenu.ZReportCallback callback;

    ZReportConfirmRunnable(pMainMenu menu, String message, com.selvorix.pos.pMainMenu.ZReportCallback callback) {
        this.menu = menu;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Users who lack the permission get no choice; the report is offered only to those who
        // hold it.
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_PERMISO_Z))
            new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), this.message, this.menu, MessageBox.MessageBoxKind.Information, new ResetFlagDialogListener(this)).RunNoModal();
        else
            new MessageBox(cCommon.getLanguageString(R.string.Informacion_al_usuario), this.message + "\n" + cCommon.getLanguageString(R.string._desea_ir_a_informe_z), this.menu, MessageBox.MessageBoxKind.Question, new ZReportDialogListener(this)).RunNoModal();
    }
}
