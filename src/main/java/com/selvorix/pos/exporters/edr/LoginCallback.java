package com.selvorix.pos.exporters.edr;

/**
 * Starts the cashbox reset after login, on a new thread so the HTTP call stays off the calling
 * thread.
 */
public class LoginCallback implements cExporterEDRAUTOMATED.ILoginCallback {
    public final cExporterEDRAUTOMATED owner;
    public final cExporterEDRSkeleton.EdrPeripheral peripheral;
    public final cExporterEDRAUTOMATED.ResponseCallback callback;

    public LoginCallback(cExporterEDRAUTOMATED owner, cExporterEDRSkeleton.EdrPeripheral peripheral, cExporterEDRAUTOMATED.ResponseCallback callback) {
        this.owner = owner;
        this.peripheral = peripheral;
        this.callback = callback;
    }

    @Override
    public void onLoginResult(boolean success, String error,String errorTitle, String loginToken, String identification) {
        if (success) {
            new Thread(new CashboxResetTask(this, loginToken)).start();
        } else {
            // A failed login hands its message in the last argument; it is reported with code -1
            // and no reset is started.
            owner.SendResponseCallback(callback, true, -1, false, identification);
        }
    }
}
