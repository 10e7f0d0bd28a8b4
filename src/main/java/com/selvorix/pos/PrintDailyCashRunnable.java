/*
 * Looks up the daily cash record by code and number and prints it, passing the current user's
 * UP_VERARQUEO permission as the last argument.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.pos.commons.persistence.cDailyCash;
import com.selvorix.pos.database.cDBUsers;

class PrintDailyCashRunnable implements Runnable {
    private final PrintDailyCashDialogListener listener;

    PrintDailyCashRunnable(PrintDailyCashDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            cDailyCash.printDailyCash(cDailyCash.getDailyCashByCode(this.listener.dailyCashCode, Integer.valueOf(this.listener.dailyCashNumber)), 1, cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_VERARQUEO).booleanValue());
        } catch (Exception e) {
            // Errors from lookup or printing are only printed as a stack trace; the user sees no
            // message.
            e.printStackTrace();
        }
    }
}
