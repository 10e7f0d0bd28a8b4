/*
 * Starts the clock-in/out ticket when the printer reports Ok. It saves the current cMainObject
 * user into the login, switches cMainObject to the user in values, and replicates. It then creates
 * a ticket on the configured till at tariff 1. TicketCreatedListener handles the result and keeps
 * this listener to reach the values, kind, login and saveLast. Any status other than Ok does
 * nothing.
 */
package com.selvorix.pos;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBTicket;

public class LoginPrinterListener implements fpDevicePrinterStatus.PrinterStatusListener {
    public final pUserLogin login;
    /**
     * Login values. Codigo holds the user code, and Nombre holds the name used in the in/out logs.
     */
    public final ContentValues values;
    public final String kind;
    /**
     * Passed on unchanged to saveLastLogin once the login completes with rememberUser set.
     */
    public final boolean saveLast;

    public LoginPrinterListener(final pUserLogin login, final ContentValues values, final String kind, final boolean saveLast) {
        this.login = login;
        this.values = values;
        this.kind = kind;
        this.saveLast = saveLast;
    }

    @Override
    public void onResult(fpDevicePrinterStatus.Status status) {
        if (status == fpDevicePrinterStatus.Status.Ok) {
            // Keeps the user active before this login in the login object. LoginCallback later
            // writes it back into cMainObject.
            this.login.userCode = cMainObject.INSTANCE.getUSUARIO();
            this.login.training = cMainObject.INSTANCE.getTRAINING();
            this.login.userName = cMainObject.INSTANCE.getUSUARIO_NOMBRE();
            this.login.userPhoto = cMainObject.INSTANCE.getUSUARIO_FOTO();

            cMainObject.INSTANCE.setUSUARIO(values.getAsString("Codigo"));
            cMainObject.INSTANCE.setUSUARIO_NOMBRE(cTicket.getNombreUsuario(values.getAsString("Codigo")));
            cMainObject.INSTANCE.setTRAINING(cTicket.IsUsuarioTraining(values.getAsString("Codigo")));
            cCommon.ReplicateUser();

            // Obtener la configuración de la caja
            String theCajaDefecto = fpConfigData.getConfig("CAJA", "CAJA");
            // A null or empty CAJA setting falls back to till 01.
            if (!pBasics.isNotNullAndEmpty(theCajaDefecto))
                theCajaDefecto = "01";
            // crear el ticket
            final cDBTicket.cCommCreateTicket ct = new cDBTicket.cCommCreateTicket();
            final cDBTicket.cCommCreateTicketData ctd = new cDBTicket.cCommCreateTicketData();
            // Read after setTRAINING above, so the ticket carries the clocking user's training
            // flag.
            ctd.TRAINING = cMainObject.INSTANCE.getTRAINING();
            ctd.ZONA = null;
            ctd.PUESTO = null;
            ctd.TARIFA = "1";
            ctd.CAJA = theCajaDefecto;
            ct.setOnNewTicketListener(new TicketCreatedListener(this));
            ct.execute(ctd);
        }
    }
}
