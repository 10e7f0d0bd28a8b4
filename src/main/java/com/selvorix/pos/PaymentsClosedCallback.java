/*
 * Receives the result of payment closing and, on the main thread, either warns that payments were
 * not closed or sends the Z reports straight away.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.components.messages.MessageBox;

class PaymentsClosedCallback implements cCommon.iPaymentsClosedCallback {
    final ClosePaymentsRunnable runnable;

    PaymentsClosedCallback(ClosePaymentsRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void closed(boolean ok) {

        // Both results are handled on the main looper, where the warning MessageBox is built.
        new Handler(Looper.getMainLooper()).post(() -> {
            // A failure does not stop sending: PaymentsNotClosedDialogListener sends the same
            // reports once the warning is closed.
            if (!ok)
                new MessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("cierre_payments_not_close"), this.runnable.closeAll.menu, MessageBox.MessageBoxKind.Alert, new PaymentsNotClosedDialogListener(this, this.runnable.items, this.runnable.otherItems, this.runnable.closeAll.callback)).RunNoModal();
            else
                pMainMenu.invokeSendZReports(this.runnable.closeAll.menu, this.runnable.items, this.runnable.otherItems, this.runnable.closeAll.callback);
        });

    }
}
