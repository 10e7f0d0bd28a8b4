package com.selvorix.pos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.payments.cPaymentMethodsAdapterItem;
import com.selvorix.pos.components.sales.cTicketViewAdapterItemRegularV3;
import com.selvorix.pos.components.sales.cTicketViewAdapterV3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.NetworkPrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A payment on the payment screen with two media: two products sold (the ticket draws their lines), the sales
 * keyboard's Cash key opens pPayment, which Back leaves (the sales screen keeps the same ticket with its lines);
 * opened again (its cash button shows the install's cash medium by name), a short (legacy) voucher code that no
 * voucher has typed and the voucher medium pressed ("Vale no localizado"), 3 typed on its keyboard and paid in cash,
 * the rest by card (cash pressed again once nothing is left adds nothing), the toolbar's Finalizar; the ticket is
 * stored paid, once, with both payments, its receipt printed (not as a copy, the cash payment by its medium's name) on
 * the network printer and the drawer (on the printer) kicked open.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final SalesUser user = new SalesUser();

    @After
    public void stop() {
        user.host.stop();
    }

    @Test
    public void aTicketPaidPartInCashPartByCardIsRecordedWithBothPayments() throws Exception {
        user.install();
        SalesUser.medium("3", "Vale", "V");                              // the voucher medium
        NetworkPrinterStandIn printer = Till.printer();                 // the receipt printer on the network, and its drawer
        fpDeviceDrawer drawer = new fpDeviceDrawer();                    // as the devices page saves it
        drawer.setDeviceKind(pEnum.DeviceKindEnum.DRA);
        drawer.setDeviceName("DRA90001");
        drawer.setPort(printer.address());
        dDevices.saveDeviceDrawer(drawer);
        dDevices.clearCachedDevices();
        user.startAsAdmin();
        pSales sales = user.openSales();
        user.add(sales, "P1", "P2");

        RecyclerView lines = pSales.getTicketView(sales).recyclerView;      // the ticket's lines, bound and drawn as the list does
        RecyclerView.ViewHolder holder = lines.getAdapter().createViewHolder(lines, lines.getAdapter().getItemViewType(1));
        lines.getAdapter().bindViewHolder(holder, 1);
        cTicketViewAdapterItemRegularV3 line = (cTicketViewAdapterItemRegularV3) ((cTicketViewAdapterV3.DataObjectHolder) holder).textsView;
        assertEquals("Tarta", line.lineName);
        line.layout(0, 0, 400, 60);
        line.draw(new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888)));

        sdTicket ticket = pSales.getCurrentTicket(sales);
        user.key("Cash");                                               // the payment screen, left with Back: the same ticket
        user.until(() -> user.top() instanceof pPayment, 10000);
        user.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        user.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        user.until(() -> user.top() == sales, 10000);
        user.host.run(1500);
        assertSame(ticket, pSales.getCurrentTicket(sales));
        assertEquals(2, ticket.GetLineasTicket().size());
        user.key("Cash");
        user.until(() -> user.top() instanceof pPayment, 10000);
        cPaymentMethodsAdapterItem cash = user.find(cPaymentMethodsAdapterItem.class, b -> "1".equals(b.getCodigo()));
        assertEquals("Efectivo", cash.textView.getText().toString());   // the cash button shows the medium's name
        for (String digit : "12345".split(""))                         // a legacy voucher code, of no voucher
            user.key(digit);
        medium("3");
        assertNotNull(user.host.await(() -> user.find(android.widget.TextView.class, t -> t.getText().toString().contains("Vale no localizado"))));
        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));
        assertEquals(0, pPayment.getTicket((pPayment) user.top()).GetPagosTicket().size());
        user.key("3");
        medium("1");
        medium("2");
        medium("1");                                                    // nothing left to pay: a zero amount is refused
        assertEquals(2, pPayment.getTicket((pPayment) user.top()).GetPagosTicket().size());
        pPayment payment = (pPayment) user.top();
        payment.doAction(payment.actionBar.getActionByCode("Finalizar"));   // the toolbar's Finalizar, as its click handler calls it
        user.host.run(4000);

        assertEquals(3d, SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '1'"), 0.001);
        assertEquals(3.5d, SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '2'"), 0.001);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A'"), 0);
        assertEquals(6.5d, SalesUser.query("SELECT Importe FROM td_CabecerasTicket WHERE Estado = 'A'"), 0.001);
        user.until(() -> printer.text().contains("Tarta"), 10000);               // the receipt, printed
        assertTrue(printer.text().contains("Cafe"));
        assertTrue(printer.text(), printer.text().contains("medio_pago: Efectivo"));   // the cash payment, by its medium's name
        assertFalse(printer.text(), printer.text().contains("COPIA"));           // the first print: no copy title
        assertTrue(printer.text().contains("\u001bp"));                          // the drawer's kick (ESC p)
    }

    private void medium(String code) {
        cPaymentMethodsAdapterItem button = user.find(cPaymentMethodsAdapterItem.class, b -> code.equals(b.getCodigo()));
        assertNotNull("no medium " + code, button);
        button.performClick();
        user.host.run(1500);
    }
}
