/*
 * Checks a loaded ticket and requests its deletion. A ticket with active or inherited payments is
 * refused with an alert. Otherwise a busy dialog is shown, and a cDBTicket delete request is built
 * from the training flag, caja, codigo, the current user and an owner-lock string. The request
 * runs with DeleteTicketCompletedListener, which later closes the dialog and reports a failure.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.themes.api.cInterface;

public class DeleteTicketRunnable implements Runnable {
    public final DeleteTicketReadListener readListener;
    public final sdTicket ticket;

    public DeleteTicketRunnable(final DeleteTicketReadListener readListener, final sdTicket ticket) {
        this.readListener = readListener;
        this.ticket = ticket;
    }

    @Override
    public void run() {
        // On this path nothing is deleted and no busy dialog is opened, so
        // DeleteTicketDoneRunnable never runs.
        if (ticket.hasActiveOrInheritedPayments()) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The alert is posted, so it appears after this runnable returns.
            handler.post(() -> {
                pMessage.ShowMessage(pPark.contextOf(this.readListener.confirmListener.deleteHandler.park),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                        cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_DELETED"),
                        pEnum.MessageKind.Alert);
            });
        } else {
            synchronized (pPark.getLock()) {
                // At most one busy dialog is kept: if one is already open it stays, and
                // DeleteTicketDoneRunnable closes it later.
                if (this.readListener.confirmListener.deleteHandler.park.busyDialog == null) {
                    if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                        this.readListener.confirmListener.deleteHandler.park.busyDialog = inoutBusy.showTransparent(this.readListener.confirmListener.deleteHandler.park);
                    } else {
                        this.readListener.confirmListener.deleteHandler.park.busyDialog = inoutBusy.show(this.readListener.confirmListener.deleteHandler.park, cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"SplashDarkProgress",""));
                    }
                }
            }

            cDBTicket.cCommDeleteTicket deleteTicket = new cDBTicket.cCommDeleteTicket();
            cDBTicket.cCommDeleteTicketData data = new cDBTicket.cCommDeleteTicketData();
            data.TRAINING = cMainObject.INSTANCE.getTRAINING();
            data.CAJA = readListener.confirmListener.caja;
            // caja and codigo come from the confirm listener, not from the loaded ticket object.
            data.CODIGO = readListener.confirmListener.codigo;
            data.USUARIO = cMainObject.INSTANCE.getUSUARIO();
            cTicket.zTicket ticket = cTicket.getzTicket();
            // The lock string depends on the UP_OVERRIDETICKETLOCK permission and on the current
            // zTicket; TicketUserLockHelper decides its form.
            data.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, ticket);
            // The completion listener is set before execute, so the result can close the busy
            // dialog.
            deleteTicket.SetOncCommCompleted(new DeleteTicketCompletedListener(this));
            deleteTicket.execute(data);
        }
    }
}
