/*
 * Starts three exchanges with a remote socket service: a room lookup, a receipt post and a
 * connection test. The lookup and the receipt read the server IP and port from the CAJA
 * configuration and, if these are unusable, report the error synchronously on the caller's thread.
 * Otherwise each call creates a cSocketComm on a new thread and hands it an adapter that
 * disconnects it and translates the reply into the caller's callback, which may be null.
 */
package com.selvorix.pos.exporters.ghotel;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.TicketFiscalHelper;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketTax;

import java.util.Date;

public class cGHotelComm {



    /**
     * Receives the room lookup outcome; the four trailing strings hold reply fields only when
     * allOK is true and are empty otherwise, while message is null on success.
     */
    public interface iGHotelInfoCallback {
        public void result(boolean allOK, String message, String cambrerId, String data, String hora, String desayuno);
    }

    public static void GetHabitacionInfo(String id, iGHotelInfoCallback callback) {
        String IP, TotalAux;
        int Port;

        IP = fpConfigData.getConfig("CAJA","IFC_GHOTEL_IP");
        TotalAux = fpConfigData.getConfig("CAJA","IFC_GHOTEL_PORT");

        try {
            // Integer.valueOf throws on a null, empty or non-numeric setting, which the catch
            // turns into the parameters error.
            Port = Integer.valueOf(TotalAux);
        } catch (Exception e) {
            if (callback != null) callback.result(false, psCommon.INSTANCE.getMasterLanguageString("GHOTEL_ERROR_PARAMETERS"), "", "", "", "");
            return;
        }

        // A blank IP or a port of 0 is treated as missing configuration.
        if ((!pBasics.isNotNullAndEmpty(IP)) || (Port == 0)) {
            if (callback != null) callback.result(false, psCommon.INSTANCE.getMasterLanguageString("GHOTEL_ERROR_PARAMETERS"), "", "", "", "");
            return;
        }

        // The socket exchange runs on its own thread so the caller returns at once; the result
        // arrives later through the adapter.
        new Thread(() -> {
            final cSocketComm ghotel;

            ghotel = new cSocketComm(IP, Port);
            ghotel.GetHabitacion(id, new InfoCallbackAdapter(ghotel,callback));
        }).start();
    }



    /**
     * Receives the receipt outcome; id is the room id given to ProcessReceipt, returned unchanged.
     */
    public interface iGHotelReceiptCallback {
        public void result(boolean allOK, String message, String id);
    }

    public static void ProcessReceipt(String id, sdTicket ticket, iGHotelReceiptCallback callback) {
        String IP, TotalAux;
        int Port;

        IP = fpConfigData.getConfig("CAJA","IFC_GHOTEL_IP");
        TotalAux = fpConfigData.getConfig("CAJA","IFC_GHOTEL_PORT");

        try {
            Port = Integer.valueOf(TotalAux);
        } catch (Exception e) {
            if (callback != null) callback.result(false, psCommon.INSTANCE.getMasterLanguageString("GHOTEL_ERROR_PARAMETERS"), id);
            return;
        }

        if ((!pBasics.isNotNullAndEmpty(IP)) || (Port == 0)) {
            if (callback != null) callback.result(false, psCommon.INSTANCE.getMasterLanguageString("GHOTEL_ERROR_PARAMETERS"), id);
            return;
        }

        cSocketComm.cTicket iTicket;
        String strAux;
        Date dateAux;
        String TicketSerie, TicketCaja;

        // The payload is filled on the caller's thread from the ticket header before the
        // background thread starts.
        iTicket = new cSocketComm.cTicket();
        iTicket.HABITACIO = id;
        iTicket.CAMBRER = ticket.GetCabecera().getUsuarioCobro();

        // Date and time are both taken from the same payment Date, as a DDMMYYYY date string and
        // an HHMMSS time string.
        dateAux = pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro());
        iTicket.DATA = pBasics.getStringFromDateDDMMYYYY(dateAux);
        iTicket.HORA = pBasics.getStringFromTimeHHMMSS(dateAux);

        TicketSerie = ticket.GetCabecera().getSerieFiscal();
        TicketCaja = ticket.GetCabecera().getCajaFiscal();
        strAux = cTicket.ObtenerInvoice(TicketSerie, ticket.GetCabecera().getIdLocal(), TicketCaja, TicketFiscalHelper.getFiscalNumber(ticket));
        // Slashes are stripped from the invoice number, so "A/12" is sent as "A12"; a null or
        // empty value is passed on as is.
        if (pBasics.isNotNullAndEmpty(strAux)) strAux = strAux.replace("/", "");
        iTicket.FACTURA = strAux;

        iTicket.TAULA = ticket.GetCabecera().getPuesto();
        iTicket.MENJADOR = fpConfigData.getConfig("CAJA","IFC_GHOTEL_COMEDOR");

        iTicket.TERMINAL = fpConfigData.getTerminal();

        iTicket.TOTAL = String.valueOf(ticket.GetCabecera().getImporte());

        // Each tax row becomes one entry of percentage, taxable base and quota as strings; a null
        // tax list adds none.
        if (ticket.GetImpuestosTicket() != null) {
            cSocketComm.cTicket.cImpost iImpuesto;
            for (sdTicketTax t: ticket.GetImpuestosTicket()) {
                iImpuesto = new cSocketComm.cTicket.cImpost(String.valueOf(t.getPorcentaje()), String.valueOf(t.getBase_Imponible()), String.valueOf(t.getCuota()));
                iTicket.IMPOSTOS.add(iImpuesto);
            }
        }


        new Thread(() -> {
            final cSocketComm ghotel;

            ghotel = new cSocketComm(IP, Port);
            ghotel.SetTicket(id, iTicket, new ReceiptCallbackAdapter(ghotel,callback,id));
        }).start();
    }



    public interface iGHotelTestCallback {
        public void result(boolean allOK, String message);
    }

    /**
     * Unlike the other two calls, the test skips configuration and validation and connects to the
     * given IP and port directly.
     */
    public static void Test(String TestIP, int TestPort, iGHotelTestCallback callback) {
        new Thread(() -> {
            final cSocketComm ghotel;

            ghotel = new cSocketComm(TestIP, TestPort);
            ghotel.GetVersion(new TestCallbackAdapter(ghotel,callback));
        }).start();
    }


}
