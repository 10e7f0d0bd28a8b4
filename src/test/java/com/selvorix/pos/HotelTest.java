package com.selvorix.pos;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standins.HotelServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A payment charged to a hotel room (GHotel): the GHotel page (aGHotel) saves
 * the hotel system's address (its stand-in on this machine), a ticket of two products is paid with a room-charge
 * medium (kind H): the room card asks for the room, the hotel answers the room's guest, the charge is accepted, the
 * ticket is saved paid and its charge reaches the hotel. A room the hotel doesn't know is refused with the hotel's
 * answer and nothing is charged.
 * The hotel interface is licensed (interface_ghotel); this install has no licence, so the test begins behind its
 * checks: it opens the page that pConfiguration's GHotel item opens, calls cFastPayment.askGuestRoom (what
 * doFinalizeCashlessPayment calls for a room-charge medium when licensed) and doSendHotel (what finishCobroAndSendHotel
 * calls for a saved ticket with a room when licensed).
 */
@RunWith(RobolectricTestRunner.class)
public class HotelTest {
    private final SalesUser user = new SalesUser();
    /**
     * A thread-safe list, since the listener adds to it while the test polls it.
     */
    private final List<Boolean> ended = new CopyOnWriteArrayList<>();
    private HotelServerStandIn hotel;

    @Before
    public void start() throws Exception {
        hotel = new HotelServerStandIn();
        // A known room: guest, room type, check-in and check-out.
        hotel.room("101", "Ana Puig", "Doble", "10/12/2026", "14/12/2026");
        user.install();
        // The room-charge medium must exist before the session starts.
        SalesUser.medium("3", "Habitacion", "H");
        user.startAsAdmin();
        configureHotel();
    }

    @After
    public void stop() throws Exception {
        user.host.stop();
        hotel.close();
    }

    /** The GHotel page: the address, port and dining room typed, Back, and yes to saving the changes. */
    private void configureHotel() {
        user.top().startActivity(new Intent(user.top(), pConfigurationLauncher.class)
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.GHOTEL.value()));
        user.until(() -> user.top() instanceof pConfigurationLauncher, 10000);
        user.host.run(1000);
        user.type("DIRECCION IP", "127.0.0.1");
        user.type("DIRECCION PORT", String.valueOf(hotel.port()));
        user.type("NOMBRE COMEDOR", "Terraza");
        // Back on the page raises the question whether to save the changes, and the OK below
        // answers yes.
        user.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        user.host.run(1000);
        user.host.press(R.id.common_button_ok);
        user.until(() -> user.top() instanceof pMainMenu, 10000);
        // The page stores its fields under the CAJA section of the configuration.
        assertEquals("127.0.0.1", fpConfigData.getConfig("CAJA", "IFC_GHOTEL_IP"));
        assertEquals(String.valueOf(hotel.port()), fpConfigData.getConfig("CAJA", "IFC_GHOTEL_PORT"));
        assertEquals("Terraza", fpConfigData.getConfig("CAJA", "IFC_GHOTEL_COMEDOR"));
    }

    /** Two products on the sales screen, a room-charge payment of their total, and the room card asked for room. */
    private cFastPayment chargeToRoom(String room) {
        user.top().findViewById(R.id.buttonSalesLayout).performClick();
        user.until(() -> user.top() instanceof pSales, 10000);
        pSales sales = (pSales) user.top();
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);
        user.host.run(1500);
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        user.host.run(1500);
        // The payment is built by hand because the licensed path that would reach askGuestRoom is
        // closed on this install.
        cFastPayment fast = new cFastPayment(sales, null);          // as the sales screen's fast payments make it
        fast.TICKET = pSales.getCurrentTicket(sales);
        fast.TICKET.RecalculaTotales();
        fast.setOnCobroRapidoListener((sender, result) -> ended.add(result));
        sdTicketPayment payment = fast.TICKET.AddLineaPago();       // as FinalizarFast adds it, in the room medium
        // The fields are set between Freeze and UnFreeze, as FinalizarFast does.
        payment.Freeze();
        payment.setMedioPago("3");
        // 6.5 is the total of the two products, so the single payment covers the whole ticket.
        payment.setImporte(6.5);
        payment.setImporteDivisa(6.5);
        payment.setTotalRecibido(6.5);
        payment.setCajaCobro(fpConfigData.getConfig("CAJA", "CAJA"));
        payment.setEstado("A");
        payment.UnFreeze();
        // Opens the room card, which asks for the room before anything is charged.
        fast.askGuestRoom(payment);
        user.host.run(1000);
        user.type("NUMERO HABITACION", room);
        user.press("Aceptar");                                       // the room card's OK: the hotel is asked
        return fast;
    }

    @Test
    public void aPaymentChargedToARoomReachesTheHotel() {
        cFastPayment fast = chargeToRoom("101");
        TextView guest = user.host.await(() -> user.find(TextView.class, t -> t.getText().toString().contains("Ana Puig")));
        assertNotNull("no room information", guest);
        // The stay is shown as check-in and check-out joined by " - ".
        assertTrue(guest.getText().toString().contains("10/12/2026 - 14/12/2026"));
        // The make-charge button; its click ends the fast payment and reports to the listener.
        user.host.pressText(cCommon.getLanguageString(R.string.GHOTEL_REALIZAR_CARGO));
        user.until(() -> !ended.isEmpty(), 20000);
        assertEquals(Boolean.TRUE, ended.get(0));
        // Exactly one ticket header saved paid (state A) at 6.5.
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = 6.5"), 0);
        // The whole 6.5 was paid with the room medium.
        assertEquals(6.5, SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '3'"), 0.001);

        sdTicket ticket = fast.TICKET;
        // The room is stored on the ticket as the extra info HOTEL_HAB, which the send to the
        // hotel reads.
        assertEquals("101", ticket.GetInfoExtraTicket("HOTEL_HAB").getValor());
        List<Boolean> sent = new CopyOnWriteArrayList<>();
        fast.doSendHotel(ticket, sent::add);
        user.until(() -> !sent.isEmpty(), 20000);
        assertEquals(Boolean.TRUE, sent.get(0));
        // Only doSendHotel reaches the hotel; the charge itself does not send anything.
        assertEquals(1, hotel.charges().size());
        String[] charge = hotel.charges().get(0);                   // terminal|invoice|table|dining room|waiter|time|date|room|total|taxes
        assertEquals("Terraza", charge[3]);
        assertEquals("101", charge[7]);
        // The hotel receives the total with a decimal comma.
        assertEquals("6,5", charge[8]);
    }

    /** A room whose last field (check-out) is empty still answers with its guest (InfoCallbackAdapter). */
    @Test
    public void aRoomWithAnEmptyLastFieldShowsItsGuest() {
        // The room's check-out field is empty, so the hotel's answer ends with an empty field.
        hotel.room("102", "Luis Mas", "Doble", "10/12/2026", "");
        chargeToRoom("102");
        TextView guest = user.host.await(() -> user.find(TextView.class, t -> t.getText().toString().contains("Luis Mas")));
        assertNotNull("no room information", guest);
    }

    @Test
    public void aRoomTheHotelDoesNotKnowIsRefused() {
        chargeToRoom("999");
        // The refusal shown carries the hotel's own text, which names the room.
        TextView refusal = user.host.await(() -> user.find(TextView.class, t -> t.getText().toString().contains("999 no existe")));
        assertNotNull("no refusal shown", refusal);
        user.until(() -> !ended.isEmpty(), 20000);
        // The listener reports false for a refused room.
        assertEquals(Boolean.FALSE, ended.get(0));
        // No ticket was saved paid, and the hotel received nothing.
        assertEquals(0d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A'"), 0);
        assertEquals(0, hotel.charges().size());
    }
}
