package com.selvorix.pos;

import android.widget.TextView;

import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.payments.cPaymentMethodsAdapterItem;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.ConciliationCallback;
import com.selvorix.pos.helpers.DeliveryNoteCancelCallback;
import com.selvorix.pos.helpers.cSearchReceipts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.CloudServerStandIn;
import standins.NetworkPrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A refund (Abonar) of a ticket paid by card, from the sales screen's receipt search: two products paid with the
 * card medium on pPayment, its receipt printed (no copy title) on the network printer; the toolbar's receipt search
 * lists the ticket; Abonar with no ticket picked is refused ("No tiene ningún ticket seleccionado."), then the ticket
 * picked is reprinted (with the copy title) and, confirmed, refunded with its credit note printed: a credit note
 * (kind A) of -6.50 that names the ticket, with the card payment returned, and the ticket marked with its note (kind
 * B, Abonado); a second Abonar on that ticket is refused ("No se puede abonar este ticket."). The card
 * payment was not made on a terminal (an unlicensed install has no payment gateway: licence property
 * payment_gateway), so the note is made without a terminal void (the search voids only payments that carry the
 * terminal's PAYMENT_ID).
 */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {
    private final SalesUser user = new SalesUser();

    @After
    public void stop() {
        user.host.stop();
    }

    @Test
    public void aCardTicketIsRefundedFromTheReceiptSearch() throws Exception {
        user.install();
        NetworkPrinterStandIn printer = Till.printer();                 // the receipt printer on the network
        // the region's properties from the cloud, which the splash stores: reprints allowed (REPRINT_TICKET)
        CloudServerStandIn.addRegionProperty("{\"code\": \"REPRINT_TICKET\", \"isDefault\": true, \"regions\": []}");
        user.startAsAdmin();
        pSales sales = user.openSales();
        user.add(sales, "P1", "P2");
        user.key("Cash");
        user.until(() -> user.top() instanceof pPayment, 10000);
        cPaymentMethodsAdapterItem card = user.host.await(() -> user.find(cPaymentMethodsAdapterItem.class, b -> "2".equals(b.getCodigo())));
        card.performClick();
        user.host.run(1500);
        user.key("Finalizar");
        user.until(() -> user.top() instanceof pSales, 10000);
        user.host.run(3000);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = 6.5 AND Codigo = 1 AND CodigoFiscal = 1"), 0);
        user.until(() -> printer.text().contains("Tarta"), 10000);               // its receipt, printed on payment
        assertFalse(printer.text(), printer.text().contains("COPIA"));           // the first print: no copy

        // the permissions cache still holds the answers given before the set-up install granted ADMIN's rows (the
        // host's install runs in the program's process): a new process starts with it empty
        cDBUsers.clearPermissions();
        sales.doAction(sales.GenericActionBar.getActionByCode("SearchReceipts"));   // the toolbar's receipt search, as its click handler calls it
        cSearchReceipts search = user.host.await(() -> ((pSales) user.top()).sr);
        assertNotNull(search);
        user.host.run(2000);
        assertEquals(1, search.getDataSourceById("tickets").getCursor().getCount());
        search.ActionExecuteListener.executeAction(search.getDataActionById("tickets").actionCollectionFindByName("Abonar"));
        user.host.run(1000);
        assertNotNull("no ticket picked: refused", user.find(TextView.class, t -> t.getText().toString().contains("No tiene ningún ticket seleccionado")));
        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));
        assertEquals(0d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Importe < 0"), 0);

        search.getDataSourceById("tickets").getCursor().moveToPosition(0);      // the ticket's row, picked in the list
        user.host.run(1000);
        int printed = printer.bytes().length;
        search.ActionExecuteListener.executeAction(search.getDataActionById("tickets").actionCollectionFindByName("Imprimir"));   // reprinted
        user.until(() -> printer.bytes().length > printed, 10000);
        user.host.run(1000);
        String reprint = new String(printer.bytes(), printed, printer.bytes().length - printed, java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue("the reprint: a copy of its ticket", reprint.contains("COPIA") && reprint.contains("01/00000001"));

        search.ActionExecuteListener.executeAction(search.getDataActionById("tickets").actionCollectionFindByName("Abonar"));
        user.host.run(2000);
        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));          // refund this ticket?
        user.host.run(2000);
        int reprinted = printer.bytes().length;
        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));          // print its credit note? yes
        user.until(() -> printer.bytes().length > reprinted, 10000);               // printed, in the receipt format
        user.host.run(3000);
        String notePrint = new String(printer.bytes(), reprinted, printer.bytes().length - reprinted, java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(notePrint, notePrint.contains("Tarta") && !notePrint.contains("COPIA"));
        assertNotNull(user.find(TextView.class, t -> t.getText().toString().contains("Abono generado correctamente")));

        double note = SalesUser.query("SELECT Codigo FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = -6.5 AND CajaAbonado = '01' AND CodigoAbonado = 1 AND Tipo = 'A'");
        assertEquals(-6.5d, SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '2' AND CodigoTicket = ?", String.valueOf((int) note)), 0.001);
        assertEquals(note, SalesUser.query("SELECT CodigoAbono FROM td_CabecerasTicket WHERE Codigo = 1 AND Tipo = 'B'"), 0);

        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));          // the message read: the list is read again
        user.host.run(2000);
        pick(search, 1);                                                            // the refunded ticket, picked again
        search.ActionExecuteListener.executeAction(search.getDataActionById("tickets").actionCollectionFindByName("Abonar"));
        user.host.run(2000);
        assertNotNull("refunded again", user.find(TextView.class, t -> t.getText().toString().contains("No se puede abonar este ticket.")));
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Importe < 0"), 0);
        assertEquals(note, SalesUser.query("SELECT CodigoAbono FROM td_CabecerasTicket WHERE Codigo = 1"), 0);
        assertEquals(1d, SalesUser.query("SELECT CodigoFiscal FROM td_CabecerasTicket WHERE Codigo = ?", String.valueOf((int) note)), 0);
        assertEquals(1, cTicket.getzTicket(false).CurrentAbono("", "01"));      // the first of the till's amend series
    }

    /** A delivery note's cancellation whose conciliated ticket fails to save: the error is shown, not the print question. */
    @Test
    public void aCancellationThatFailsToSaveShowsTheSaveError() throws Exception {
        user.install();
        user.startAsAdmin();
        pSales sales = user.openSales();
        cDBUsers.clearPermissions();
        sales.doAction(sales.GenericActionBar.getActionByCode("SearchReceipts"));
        cSearchReceipts search = user.host.await(() -> ((pSales) user.top()).sr);
        user.host.run(1000);
        search.processingActive = true;                                            // the cancellation under way
        new DeliveryNoteCancelCallback(new ConciliationCallback(search, null, null)).onCompleted(syTickets.syResult.syERROR, null);
        user.host.run(1000);
        assertNotNull(user.find(TextView.class, t -> t.getText().toString().contains(cCommon.getLanguageString("ERROR_SAVE_TICKET"))));
        assertFalse(search.processingActive);
    }

    @Test
    public void aRemoteReprintAsksTheServerForTheTicketPicked() throws Exception {
        user.install();
        CloudServerStandIn.addRegionProperty("{\"code\": \"REPRINT_TICKET\", \"isDefault\": true, \"regions\": []}");
        user.startAsAdmin();
        pSales sales = user.openSales();
        for (int code = 1; code <= 2; code++) {                                     // two charged tickets, no printer here
            android.content.ContentValues header = new android.content.ContentValues();
            header.put("Caja", "01");
            header.put("Codigo", code);
            header.put("Estado", "A");
            SalesUser.insert("td_CabecerasTicket", header);
        }
        cMainObject.INSTANCE.setLastCobroCaja("01");                                // the last one charged: ticket 2
        cMainObject.INSTANCE.setLastCobroCodigo(2);
        java.util.concurrent.atomic.AtomicReference<String> asked = new java.util.concurrent.atomic.AtomicReference<>();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> { asked.compareAndSet(null, x.getRequestURI().getPath()); byte[] b = "{\"result\":true}".getBytes(); x.sendResponseHeaders(200, b.length); x.getResponseBody().write(b); x.close(); });
        server.start();
        try {
            cDBUsers.clearPermissions();
            sales.doAction(sales.GenericActionBar.getActionByCode("SearchReceipts"));
            cSearchReceipts search = user.host.await(() -> ((pSales) user.top()).sr);
            com.selvorix.base.syncro.cCommon.URL = "127.0.0.1:" + server.getAddress().getPort();   // a client terminal of that server
            com.selvorix.pos.commons.persistence.cCore.setConnectionKind(com.selvorix.pos.commons.persistence.cCore.ConnectionKindEnum.android);
            search.reprintTicket(cTicket.getzTicket(false).GetTicketByCodigo("01", 1));   // the older ticket, picked
            user.until(() -> asked.get() != null, 10000);
            assertEquals("/receipts/ticketprint/N/01/1/Y", asked.get());
        } finally {
            com.selvorix.pos.commons.persistence.cCore.setConnectionKind(null);
            server.stop(0);
        }
    }

    /** The list's row of the ticket with this number, picked. */
    private void pick(cSearchReceipts search, int code) {
        for (int i = 0; i < search.getDataSourceById("tickets").getCursor().getCount(); i++) {
            search.getDataSourceById("tickets").getCursor().moveToPosition(i);
            if (search.getDataSourceById("tickets").getCursor().getInt("Codigo") == code)
                break;
        }
        assertEquals(code, search.getDataSourceById("tickets").getCursor().getInt("Codigo"));
        user.host.run(1000);
    }
}
