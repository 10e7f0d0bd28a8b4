package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.components.payments.cPaymentMethodsAdapterItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A payment on the payment screen with two media: two products sold, the ticket's Cash key opens pPayment, 3 typed
 * on its keyboard and paid in cash, the rest by card, Finalizar; the ticket is stored paid with both payments.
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
        user.startAsAdmin();
        ((pMainMenu) user.top()).startSalesOrPark();
        user.until(() -> user.top() instanceof pSales, 10000);
        pSales sales = (pSales) user.top();
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);
        user.host.run(1500);
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        user.host.run(1500);

        user.key("Cash");
        user.until(() -> user.top() instanceof pPayment, 10000);
        user.key("3");
        medium("1");
        medium("2");
        user.key("Finalizar");
        user.host.run(4000);

        assertEquals(3d, SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '1'"), 0.001);
        assertEquals(3.5d, SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '2'"), 0.001);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = 6.5"), 0);
    }

    private void medium(String code) {
        cPaymentMethodsAdapterItem button = user.find(cPaymentMethodsAdapterItem.class, b -> code.equals(b.getCodigo()));
        assertNotNull("no medium " + code, button);
        button.performClick();
        user.host.run(1500);
    }
}
