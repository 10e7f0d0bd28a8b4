/*
 * Finishes a clock-in/out login once pUserLogin has taken the clock ticket. It copies the login's
 * stored user into cMainObject and replicates that user. It then records the in/out entry, logs
 * it, connects, and saves the last login when rememberUser is set. Those last steps run inline on
 * the main thread. From any other thread they are posted there as an InOutPostRunnable.
 * onReplicated repeats only the user copy and replication.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pLoggerSimple;
import com.selvorix.pos.database.cDBInOut;

import java.util.Date;

public class LoginCallback implements pUserLogin.LoginListener {
    /**
     * Chain back to LoginPrinterListener, the only route to the login, the values and the in/out
     * kind.
     */
    public final TicketCreatedListener listener;

    public LoginCallback(final TicketCreatedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoginSuccess() {
        // LoginPrinterListener filled these login fields from cMainObject before switching it to
        // the clocking user. They are written back here before replicating.
        cMainObject.INSTANCE.setUSUARIO(listener.printerListener.login.userCode);
        cMainObject.INSTANCE.setTRAINING(listener.printerListener.login.training);
        cMainObject.INSTANCE.setUSUARIO_FOTO(listener.printerListener.login.userPhoto);
        cMainObject.INSTANCE.setUSUARIO_NOMBRE(listener.printerListener.login.userName);
        cCommon.ReplicateUser();

        // Comparing loopers tells whether this call is already on the main thread.
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (isMainThread) {
            cDBInOut.AddInOut(listener.printerListener.values.getAsString("Codigo"), listener.printerListener.kind);

            if (pBasics.isEquals(listener.printerListener.kind, "I")) {
                pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "InOut", "User " + listener.printerListener.values.getAsString("Nombre") + " check-in at " + pBasics.getStringFromDate(new Date()));
                pLoggerSimple.AddSimpleEntry("InOut", "User " + listener.printerListener.values.getAsString("Nombre") + " check-in at " + pBasics.getStringFromDate(new Date()));
            }
            if (pBasics.isEquals(listener.printerListener.kind, "O")) {
                pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "InOut", "User " + listener.printerListener.values.getAsString("Nombre") + " check-out at " + pBasics.getStringFromDate(new Date()));
                pLoggerSimple.AddSimpleEntry("InOut", "User " + listener.printerListener.values.getAsString("Nombre") + " check-out at " + pBasics.getStringFromDate(new Date()));
            }

            // In this branch the connect flag is rememberUser itself.
            listener.printerListener.login.doConnect(listener.printerListener.login.rememberUser);

            // saveLast from the printer listener decides what saveLastLogin keeps. The final true
            // is passed unchanged.
            if (listener.printerListener.login.rememberUser) {
                listener.printerListener.login.saveLastLogin(listener.printerListener.values, listener.printerListener.saveLast, true);
            }
        } else {
            // The posted runnable runs later on the main looper, so onLoginSuccess returns before
            // the in/out record exists.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new InOutPostRunnable(this));
        }
    }

    @Override
    public void onReplicated() {
        // The same user copy and replication as onLoginSuccess, but with no in/out record, logging
        // or connect.
        cMainObject.INSTANCE.setUSUARIO(listener.printerListener.login.userCode);
        cMainObject.INSTANCE.setTRAINING(listener.printerListener.login.training);
        cMainObject.INSTANCE.setUSUARIO_FOTO(listener.printerListener.login.userPhoto);
        cMainObject.INSTANCE.setUSUARIO_NOMBRE(listener.printerListener.login.userName);
        cCommon.ReplicateUser();
    }
}
