/*
 * Reports this terminal's license and connection details to the server on a background thread.
 * cCommSetTerminal takes a completion listener, and execute then starts a SetTerminalTask. The
 * task builds a serial number, a license kind label, a license type, a connection type, a server
 * flag and a device id, and passes them with the CAJA value to syTerminal.setTerminal. The result
 * from syTerminal is posted to the main thread and given to the listener. Set the listener before
 * execute, because the task takes the listener's value at that moment.
 */
package com.selvorix.pos.database;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.PreferenceReader;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.syncro.syTerminal;
import com.selvorix.pos.licensemgr.cLicenseManager;

public class cDBTerminal {

    public static class cCommSetTerminal {
        public OncCommCompleted callback = null;

        public void SetOncCommCompleted(OncCommCompleted newCallback) {
            callback = newCallback;
        }

        /**
         * Each call starts a new thread with its own task.
         */
        public void execute(cCommSetTerminalData parms) {
            Thread workerThread = new Thread(new SetTerminalTask(parms, callback));
            workerThread.start();
        }

        public void cCommSetTerminal() {}
    }

    public interface OncCommCompleted {
        // Este es el método que llama a la actividad cuando el comando completa
        public void onCompleted(syTerminal.syResult result);
    }

    /**
     * Holds the CAJA value, which is sent as the first argument to setTerminal.
     */
    public static class cCommSetTerminalData  {
        public String CAJA;
    }

    // Esta es la clase worker que realiza el trabajo de segundo plano
    public static class SetTerminalTask implements Runnable {
        /**
         * Listener copied from cCommSetTerminal when the task is built.
         */
        public OncCommCompleted callback = null;
        public cCommSetTerminalData data = null;
        public syTerminal.syResult result = null;

        public SetTerminalTask(cCommSetTerminalData data, OncCommCompleted callback) {
            this.data = data;
            this.callback = callback;
        }

        @Override
        public void run() {
            // ejecutar la tarea en segundo plano
            sendTerminalInfo();
        }

        /**
         * The serial number is "DEMO LICENSE" in demo mode, a Belgian serial from cTicket under
         * the Belgium fiscal engine, and otherwise the stored license preference itself. With no
         * stored license and no demo mode, it stays empty.
         */
        public final void sendTerminalInfo() {
            String licenseSerialNumber = "";
            String licenseKind = PreferenceReader.getPreference(psCommon.INSTANCE, "licensedef", 0, "LICENSE", "");
            String serialNumber = "";
            if (cCore.INSTANCE.isDemo()) serialNumber = "DEMO LICENSE";
            else if (pBasics.isNotNullAndEmpty(licenseKind)) {
                if (cCommon.getFiscalEngine()== cCore.FISCAL_ENGINES.Belgium) {
                    // substring(10) needs the preference to be at least ten characters long, or it
                    // throws. It drops the first ten characters, and the dashes are then removed.
                    licenseSerialNumber = licenseKind.substring(10);
                    licenseSerialNumber = licenseSerialNumber.replace("-","");
                    serialNumber = serialNumber + cTicket.CompoundBelgiumSerialNumber();
                } else {
                    licenseSerialNumber = licenseKind;
                    licenseKind = licenseSerialNumber;
                    serialNumber = serialNumber + licenseKind;
                }
            }

            // From here on, licenseKind is reused as the readable kind label, replacing the
            // preference value.
            licenseKind = "";
            boolean isServer = false;
            // Maps the extended license kind to a label. Every server variant, including the
            // upgrades to server, sets isServer.
            switch (cLicenseManager.getLicenseKindExtended()) {
                case Unkknown:
                    licenseKind = "Unknown";
                    isServer = false;
                    break;
                case Cli:
                    licenseKind = "ANDROID/cli";
                    isServer = false;
                    break;
                case One:
                    licenseKind = "ANDROID/one";
                    isServer = false;
                    break;
                case Pro:
                case OneToPro:
                    licenseKind = "ANDROID/pro";
                    isServer = false;
                    break;
                case Server:
                case ProToServer:
                case OneToServer:
                    isServer = true;
                    licenseKind = "ANDROID/server";
                    break;
                case Server3:
                    isServer = true;
                    licenseKind = "ANDROID/server3";
                    break;
                case Server6:
                    isServer = true;
                    licenseKind = "ANDROID/server6";
                    break;
            };
            // A core license replaces the label but keeps isServer, and the demo suffix is added
            // afterwards. Example: Pro in demo mode gives "ANDROID/pro (DEMO INSTALLATION)", and
            // with core it gives "ANDROID/core (DEMO INSTALLATION)".
            if (cLicenseManager.isLicenseCore())
                licenseKind = "ANDROID/core";

            if (cCore.INSTANCE.isDemo()) licenseKind = licenseKind + " (DEMO INSTALLATION)";
            String licenseType = "";
            // A value outside these cases leaves licenseType empty.
            switch (cLicenseManager.getLicensePersistence()) {
                case EXPIRATION:
                    licenseType = "WITH EXPIRATION";
                    break;
                case FINAL:
                    licenseType = "UNLIMITED VERSION";
                    break;
                case SAAS:
                    licenseType = "MONTLY RENEWABLE";
                    break;
                case INICIAL:
                    licenseType = "INITIAL EXPIRATION";
                    break;
                case DEMO:
                    licenseType = "DEMO";
                    break;
                case Unkknown:
                    licenseType = "UNKNOWN";
                    break;
            }
            // As with the license type, an unmatched connection kind leaves this text empty.
            String connectionType = "";
            switch (cCore.INSTANCE.getConnectionKind()) {
                case local:
                    connectionType = "local DATABASES";
                    break;
                case windows:
                    connectionType = "linked to WINDOWS";
                    break;
                case android:
                    connectionType = "linked to ANDROID";
                    break;
            }
            pUniqueID uuid = new pUniqueID(psCommon.INSTANCE.getContext());
            uuid.getDeviceUuid();
            // The device id is the decimal absolute value of the UUID's high 64 bits followed by
            // that of its low 64 bits, with no separator. Example: halves -12 and 345 give
            // "12345".
            String deviceId = String.valueOf(Math.abs(uuid.getDeviceUuid().getMostSignificantBits())) + String.valueOf(Math.abs(uuid.getDeviceUuid().getLeastSignificantBits()));
            syTerminal.setTerminal(data.CAJA,
                    serialNumber,
                    licenseKind,
                    licenseType,
                    connectionType,
                    isServer,
                    cLicenseManager.getMontlyUntilDate(),
                    deviceId,
                    new syTerminal.ISetTerminal() {
                        @Override
                        public void completed(syTerminal.syResult result) {
                            // Passes the result given to this
                            // method.
                            SetTerminalTask.this.notifyCompleted(result);
                        }
                    });
        }


        /**
         * Runs the listener on the main thread, so it may touch the UI; with no listener, the
         * posted runnable does nothing.
         */
        public void notifyCompleted(final syTerminal.syResult result) {
            // notificar a la actividad que la tarea se ha completado
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onCompleted(result);
                }
            });

        }
    }
}
