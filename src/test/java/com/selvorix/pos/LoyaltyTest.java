/*
 * Drives the sales and payment screens as a SalesUser to check vouchers and loyalty cards, reading
 * results back from td_CobrosTicket and td_CabecerasTicket. Each sale goes through pay(), which
 * adds a product and presses Cash; a medium is chosen by clicking the payment button with that
 * code, and amounts and codes are typed one keyboard key per character. Loyalty card lookups call
 * cPersistLoyaltyCards directly and hand the result to the payment screen's onLoyaltyCardFound, as
 * the payment screen's own lookup does once its licence check passes.
 */
package com.selvorix.pos;

import android.app.Dialog;
import android.widget.TextView;

import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.components.payments.cPaymentMethodsAdapterItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Loyalty cards and vouchers, on the payment screen. Vouchers: a sale paid with more cash than its total issues a voucher for
 * the change (the Vale medium, then yes); the next sale types that voucher's code and pays with it, the rest in
 * cash; a code that no ticket issued is not found. Loyalty cards: see the second test.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTest {
    private final SalesUser user = new SalesUser();

    @After
    public void stop() {
        user.host.stop();
    }

    private void medium(String code) {
        // Clicks the first payment button whose getCodigo equals the code; a medium that is not on
        // screen fails with its code.
        cPaymentMethodsAdapterItem button = user.find(cPaymentMethodsAdapterItem.class, b -> code.equals(b.getCodigo()));
        assertNotNull("no medium " + code, button);
        button.performClick();
        user.host.run(1500);
    }

    private void type(String digits) {
        // One key per character: "5" presses the 5 key, and a voucher code is typed as its digits.
        for (char digit : digits.toCharArray())
            user.key(String.valueOf(digit));
    }

    /** The payment screen of a sale of this product, from the sales keyboard's Cash key. */
    private pPayment pay(String product) {
        // Waits up to 10 seconds for the sales screen, which is also where the previous sale's
        // Finalizar returns.
        user.until(() -> user.top() instanceof pSales, 10000);
        pSales sales = (pSales) user.top();
        sales.AddProducto(product, cPersistProducts.generateProduct(product), null);   // as a product button press does
        user.host.run(1500);
        user.key("Cash");
        user.until(() -> user.top() instanceof pPayment, 10000);
        return (pPayment) user.top();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the text of the first TextView starting with "Vale" in the latest showing
        // dialog, else null, so host.await keeps polling until such a message appears.
        TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) SalesUser.find(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("Vale"));
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void aVoucherIssuedForTheChangeIsRedeemedOnTheNextSale() throws Exception {
        user.install();
        // Medium 3, named Vale with type V, is created before the program starts, so its payment
        // button exists.
        SalesUser.medium("3", "Vale", "V");
        user.startAsAdmin();
        user.top().findViewById(R.id.buttonSalesLayout).performClick();

        // 5.00 paid for a 2.50 sale leaves 2.50 of change, which the voucher medium records as a
        // payment of state G with TotalRecibido 2.50.
        pay("P1");                                       // Cafe 2.50, 5 in cash: a voucher of 2.50 for the change
        type("5");
        medium("1");
        medium("3");
        user.host.press(R.id.common_button_ok);          // yes, finish with a voucher
        user.key("Finalizar");
        user.host.run(4000);
        assertEquals(2.5d, SalesUser.query("SELECT TotalRecibido FROM td_CobrosTicket WHERE MedioPago = '3' AND Estado = 'G'"), 0.001);
        // The issuing ticket's code, read as a double; it is passed to ComponeCodigoVale to build
        // the voucher code and later, cast to long, to exclude that ticket's cash.
        double issuer = SalesUser.query("SELECT CodigoTicket FROM td_CobrosTicket WHERE MedioPago = '3' AND Estado = 'G'");
        String code = cTicket.getzTicket().ComponeCodigoVale("0", "01", issuer);   // as the store credits list shows it

        pPayment payment = pay("P2");                    // Tarta 4.00
        // Only the first four characters differ from the real voucher code.
        type("0019" + code.substring(4));                // a code no ticket issued
        medium("3");
        assertEquals("Vale no localizado", user.host.await(LoyaltyTest::message));
        user.host.press(R.id.common_button_ok);
        // The unknown code adds no payment to the ticket.
        assertEquals(0, pPayment.getTicket(payment).GetPagosTicket().size());
        type(code);
        medium("3");
        medium("1");                                     // the rest in cash
        user.key("Finalizar");
        user.host.run(4000);
        // 2.50 from the voucher plus 1.50 in cash pays the 4.00 sale; the cash sum leaves out the
        // issuing ticket's own payments.
        assertEquals(2.5d, SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '3' AND Vale = ?", code), 0.001);
        assertEquals(1.5d, SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '1' AND CodigoTicket <> ?",
                String.valueOf((long) issuer)), 0.001);
        assertTrue(SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = 4") == 1);
        // the paid ticket's save completion marks the voucher it was paid with as used: the issuing payment is 'U'
        // (the redeeming one stays a payment of the sale), and the code is no longer found
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CobrosTicket WHERE MedioPago = '3' AND Estado = 'U'"), 0.001);
        // The redeeming payment carries the voucher's code and stays in state A.
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CobrosTicket WHERE Vale = ? AND Estado = 'A'", code), 0.001);
        // A third sale tries the used code, which must no longer be found.
        pay("P1");                                       // the same code once more
        type(code);
        medium("3");
        assertEquals("Vale no localizado", user.host.await(LoyaltyTest::message));
    }

    /**
     * A loyalty card on a sale, begun behind the licence check: every loyalty entry of the payment screen
     * (checkLoyaltyCard, the Cliente key, a scanned code) asks the licence property "loyalty" first, which an
     * unlicensed install has not, and the card rules come from the cloud's sync for the selected company. The test
     * sets the rules as that sync sets them, creates the card as createLoyaltyCardForCustomer does after its question,
     * and looks cards up as checkLoyaltyCard does behind its check: an unknown card is not applied; a known one sets
     * its customer on the ticket and, confirmed, is assigned to the receipt for its points; the printed receipt shows
     * the customer. The paid ticket's save completion hands the ticket to syncTicket, whose first line is that same
     * licence check: unlicensed, it credits nothing, so the card's balance stays 0 after the sale (crediting itself
     * can't be shown behind the check).
     */
    @Test
    public void aKnownLoyaltyCardIsAssignedToTheSaleAnUnknownOneIsNot() throws Exception {
        user.install();
        android.content.ContentValues customer = new android.content.ContentValues();
        customer.put("Codigo", "C1");
        customer.put("Nombre", "Ana");
        customer.put("Estado", "A");
        SalesUser.insert("tm_Clientes", customer);
        // One point per unit of money, cards expiring after 365 days and no redemption tiers.
        cPersistLoyaltyCards.LoyaltyCardsRules rules = new cPersistLoyaltyCards.LoyaltyCardsRules();
        rules.moneyToPointsRate = 1;
        rules.defaultExpirationDays = 365;
        rules.details = new cPersistLoyaltyCards.LoyaltyCardsRules.PointsRedemption[0];
        cPersistLoyaltyCards.setLoyaltyCardsRules(rules);
        // The callback asserts the card was created, so a failed creation fails the test.
        cPersistLoyaltyCards.createLoyaltyCard("LC1", "C1", (created, card) -> assertTrue(created));
        // The receipt printer is registered before the program starts, so the sale's receipt is
        // sent to it.
        standins.NetworkPrinterStandIn printer = Till.printer();        // the receipt printer
        user.startAsAdmin();
        user.top().findViewById(R.id.buttonSalesLayout).performClick();
        pPayment payment = pay("P1");

        // applied starts true, so a false afterwards proves the callback ran and reported the card
        // as not applied.
        boolean[] applied = {true};
        cPersistLoyaltyCards.getLoyaltyCard("LC9", (ok, card) -> payment.onLoyaltyCardFound(a -> applied[0] = a, ok, card));
        user.host.run(1000);
        assertEquals(false, applied[0]);
        assertFalse("LC1".equals(cPersistLoyaltyCards.getAssignedLoyaltyCardToReceiptForAccumulation(pPayment.getTicket(payment))));

        cPersistLoyaltyCards.getLoyaltyCard("LC1", (ok, card) -> payment.onLoyaltyCardFound(a -> applied[0] = a, ok, card));
        // Accepting the dialog sets the card's customer on the ticket and assigns the card to the
        // receipt.
        user.host.press(R.id.common_button_ok);          // the card's customer, assigned
        assertEquals("C1", pPayment.getTicket(payment).GetCabecera().getCliente());
        assertEquals("LC1", cPersistLoyaltyCards.getAssignedLoyaltyCardToReceiptForAccumulation(pPayment.getTicket(payment)));
        assertTrue(applied[0]);

        user.host.pressText("Cancelar");                // no points to redeem
        medium("1");                                     // paid in cash
        user.key("Finalizar");
        user.host.run(4000);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND Cliente = 'C1'"), 0.001);
        // Waits up to 10 seconds for the receipt, which is complete once its payment text has
        // arrived.
        user.until(() -> printer.text().contains("medio_pago"), 10000);            // its receipt, with the customer
        assertTrue(printer.text(), printer.text().contains("nombre_cliente: Ana\r\n"));
        // The install has no loyalty licence, so the sale credits no points and LC1's balance
        // stays 0.
        assertFalse(com.selvorix.base.data.fpConfigData.CORE_GetLoyalty());
        assertEquals(0d, cPersistLoyaltyCards.getLoyaltyCardLocal("LC1").balance, 0.001);
    }
}
