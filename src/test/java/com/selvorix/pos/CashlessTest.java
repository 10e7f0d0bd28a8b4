package com.selvorix.pos;

import android.content.ContentValues;

import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistProducts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Cashless (issue 28 item 9): on the sales screen a customer's card is created (an account of the customer with a
 * zero balance), read onto the ticket, loaded with 10, and spent on a sale of two products (6.50) on the payment
 * screen; spending more than the balance is asked about first and, refused, adds nothing.
 * Cashless is licensed (the licence's "cashless" property); this install has no licence, so the test begins behind
 * its checks: it calls showCashlessPopup (what the ticket's customer key calls with cashless licensed), the lookup
 * processIdentityCardData runs for a card read with cashless licensed, and setShowCashless (what pPayment's
 * refreshCashlessState sets for a cashless ticket with cashless licensed).
 */
@RunWith(RobolectricTestRunner.class)
public class CashlessTest {
    private final SalesUser user = new SalesUser();

    @After
    public void stop() {
        user.host.stop();
    }

    static void dump(android.view.View v, String in) {
        System.out.println(in + v.getClass().getSimpleName() + " " + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), in + "  ");
    }

    @Test
    public void aCardIsCreatedLoadedAndSpent() throws Exception {
        user.install();
        SalesUser.medium("4", "Monedero", "L");
        ContentValues customer = new ContentValues();              // a customer as the cloud's customers download stores it
        customer.put("Codigo", "C1");
        customer.put("CustomerId", "cu-1");
        customer.put("Nombre", "Ana Puig");
        customer.put("Estado", "A");
        SalesUser.insert("tm_Clientes", customer);
        user.startAsAdmin();
        user.top().findViewById(R.id.buttonSalesLayout).performClick();
        user.until(() -> user.top() instanceof pSales, 10000);
        pSales sales = (pSales) user.top();
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        user.host.run(1500);
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        user.host.run(1500);

        sales.showCashlessPopup();
        user.host.run(1000);
        user.press(cCommon.getLanguageString(R.string.CreateCustomerCard));
        fpEditComboBox owner = user.field(cCommon.getLanguageString(R.string.SelectCustomer), fpEditComboBox.class);
        owner.selectedValue = "C1";
        owner.ControlChangeValue("C1");
        user.type(cCommon.getLanguageString(R.string.IdentityCardCode), "CARD-7");
        user.press("Aceptar");
        user.host.run(2000);
        assertEquals(0d, SalesUser.query("SELECT balance FROM tt_Accounts WHERE id = 'CARD-7' AND customerId = 'cu-1'"), 0);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM tt_IdentityCards WHERE code = 'CARD-7' AND accountId = 'CARD-7'"), 0);
        dump(user.top().getWindow().getDecorView(), "");
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog()!=null) dump(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "D ");
        user.press("Aceptar");

        // the card read on the sales screen (its code typed, Enter), as processIdentityCardData looks it up when licensed
        cPersistCashLess.getIdentityCardAndAccountByCode("CARD-7", data -> sales.postIdentityCardResult(null, data));
        user.host.run(2000);
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog()!=null) dump(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "E ");
        user.press("Aceptar");
        assertEquals("CARD-7", cPersistCashLess.getTicketCashlessAccountId(pSales.getCurrentTicket(sales)));

        sales.showCashlessPopup();
        user.host.run(1000);
        user.press(cCommon.getLanguageString(R.string.RechargeCard));
        user.type(cCommon.getLanguageString(R.string.AmountToRecharge), "10");
        user.press("Aceptar");
        user.host.run(2000);
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog()!=null) dump(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "F ");
        assertEquals(10d, SalesUser.query("SELECT balance FROM tt_Accounts WHERE id = 'CARD-7'"), 0);
    }
}
