/*
 * Runs on the main thread the clock-in/clock-out steps that LoginCallback.onLoginSuccess runs
 * inline when it is already there. It records the in/out entry, logs check-in or check-out,
 * connects the login and, when rememberUser is set, saves the last login. All data is reached
 * through LoginCallback, then TicketCreatedListener, then LoginPrinterListener.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pLoggerSimple;
import com.selvorix.pos.database.cDBInOut;

import java.util.Date;

public class InOutPostRunnable implements Runnable {
    /**
     * Gives access, through its listener chain, to the values, kind, login and saveLast used by
     * every step.
     */
    public final LoginCallback loginCallback;

    public InOutPostRunnable(final LoginCallback callback) {
        this.loginCallback = callback;
    }

    @Override
    public void run() {
        // The user code is the Codigo key of the login values. The record is written before any
        // log entry.
        cDBInOut.AddInOut(loginCallback.listener.printerListener.values.getAsString("Codigo"), loginCallback.listener.printerListener.kind);

        if (pBasics.isEquals(loginCallback.listener.printerListener.kind, "I")) {
            pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "InOut", "User " + loginCallback.listener.printerListener.values.getAsString("Nombre") + " check-in at " + pBasics.getStringFromDate(new Date()));
            pLoggerSimple.AddSimpleEntry("InOut", "User " + loginCallback.listener.printerListener.values.getAsString("Nombre") + " check-in at " + pBasics.getStringFromDate(new Date()));
        }
        if (pBasics.isEquals(loginCallback.listener.printerListener.kind, "O")) {
            pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "InOut", "User " + loginCallback.listener.printerListener.values.getAsString("Nombre") + " check-out at " + pBasics.getStringFromDate(new Date()));
            pLoggerSimple.AddSimpleEntry("InOut", "User " + loginCallback.listener.printerListener.values.getAsString("Nombre") + " check-out at " + pBasics.getStringFromDate(new Date()));
        }

        // Here the connect flag comes from pUserLogin.resolveConnection, while the inline branch
        // passes rememberUser.
        loginCallback.listener.printerListener.login.doConnect(pUserLogin.resolveConnection(loginCallback.listener.printerListener.login));

        if (loginCallback.listener.printerListener.login.rememberUser) {
            loginCallback.listener.printerListener.login.saveLastLogin(loginCallback.listener.printerListener.values, loginCallback.listener.printerListener.saveLast, true);
        }
    }
}
