/*
 * Handles the choice in an employee-selection dialog when a ticket line is moved to another user.
 * The clicked option's text is matched to an employee row by Nombre. Choosing the current user
 * only restarts the timer and reports that no move happened. Otherwise the line goes to the
 * employee's pending ticket, reported through MoveContentCompletedCallback, or, when there is
 * none, into a new ticket on this terminal, handled by NewTicketForUserCallback. The dialog is
 * dismissed in every case.
 */
package com.selvorix.pos.components.sales;

import android.content.ContentValues;
import android.content.DialogInterface;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.sdTicketLine;

import java.util.ArrayList;

public class UserSelectDialogListener implements DialogInterface.OnClickListener {

    public final cTicketView ticketView;
    /**
     * These are the labels shown in the dialog, and the clicked index picks one.
     */
    public final String[] options;
    /**
     * Each row is read as ContentValues with Nombre and Codigo keys.
     */
    public final ArrayList employees;
    public final String currentCode;
    public final cTicketView.ITicketLineMoveToUserCallback moveCallback;
    public final sdTicketLine line;

    public UserSelectDialogListener(cTicketView ticketView, String[] options, ArrayList employees, String currentCode, cTicketView.ITicketLineMoveToUserCallback moveCallback, sdTicketLine line) {
        this.ticketView = ticketView;
        this.options = options;
        this.employees = employees;
        this.currentCode = currentCode;
        this.moveCallback = moveCallback;
        this.line = line;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        this.ticketView.isChecking = true;
        String dcv = this.options[i];
        ContentValues values = null;
        // The first employee whose Nombre equals the label is chosen, so with duplicate names the
        // later rows are never picked.
        for (int kp = 0; kp < this.employees.size(); kp++) {
            ContentValues f = (ContentValues) this.employees.get(kp);
            if (pBasics.isEquals(f.getAsString("Nombre"), dcv)) {
                values = f;
                break;
            }
        }
        // With no matching row, or with a null TICKET, moveCallback is not called.
        if (values != null) {
            if (pBasics.isEquals(values.getAsString("Codigo"), this.currentCode)) {
                this.ticketView.notifyStartTimerOrPark();
                if (this.moveCallback != null) this.moveCallback.completed(false);
            } else {
                if (this.ticketView.TICKET != null) {
                    // The pending-ticket lookup uses the training user from cCore and the chosen
                    // employee's Codigo.
                    TicketPending ep = cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(), values.getAsString("Codigo"));
                    if (ep != null) {
                        this.ticketView.MoveTicketLineToUserTicket(this.line, ep, null, true, new MoveContentCompletedCallback(this));
                    } else {
                        this.ticketView.CreateNewTicket("", "", fpConfigData.getTerminal(), false, new NewTicketForUserCallback(this, values));
                    }
                }
            }
        }

        dialogInterface.dismiss();
    }
}
