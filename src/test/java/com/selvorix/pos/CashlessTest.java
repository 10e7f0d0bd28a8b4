/*
 * Drives one cashless card through its whole life on a Robolectric-run sales screen, all through a
 * single SalesUser. The user installs, registers payment medium "4" of kind L and a customer row,
 * then logs in as admin. The test then creates the card through showCashlessPopup, ties it to the
 * ticket with readCard, recharges it to 10, pays a 6.50 ticket through cFastPayment and checks the
 * account, operations, payment and ticket tables after each step. A second ticket reads the same
 * card and tries to take 5 of the 3.50 left on pPayment, expecting the over-balance question and
 * no payment once it is cancelled. Every step depends on the database state the previous one left,
 * so the order is fixed.
 */
package com.selvorix.pos;

import android.content.ContentValues;
import android.widget.TextView;

import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.components.payments.cPaymentMethodsAdapterItem;

import com.selvorix.pos.commons.persistence.sdTicketPayment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Cashless: on the sales screen the cashless popup creates a customer's card (an account of the
 * customer with a zero balance), the card is read onto the ticket, loaded with 10, and a
 * ticket of two products (6.50) is paid with it: the account is charged and the ticket is saved paid by the card's
 * medium (kind L). On the next ticket, asking the card for more than is left (5.00 of 3.50) on the payment screen is
 * asked about first and, refused, adds no payment.
 * Cashless is licensed (the licence's "cashless" property); this install has no licence, so the test begins behind
 * its checks: it calls showCashlessPopup (what the ticket's customer key calls with cashless licensed), the lookup
 * processIdentityCardData runs for a card read (its code typed, Enter) with cashless licensed, setShowCashless (what
 * pPayment's refreshCashlessState sets for a cashless ticket with cashless licensed; unlicensed, each refresh of the
 * payment screen drops cashless payments), and pays the first ticket as the sales screen's fast payments do
 * (cFastPayment.FinalizarFast with the payment on the ticket), not through the payment screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CashlessTest {
    /**
     * The one simulated operator shared by the test and both helpers; its host runs the app's
     * screens and looper and is stopped in stop.
     */
    private final SalesUser user = new SalesUser();
    /**
     * Receives the fast payment listener's results; a copy-on-write list lets the listener add
     * while the test polls it in until without extra locking.
     */
    private final List<Boolean> ended = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        // Runs after the test whether it passed or failed, so the host is always stopped before
        // the next test builds its own.
        user.host.stop();
    }

    /** The card read on the sales screen, as processIdentityCardData looks it up with cashless licensed. */
    private void readCard(pSales sales, String code) {
        // Looks the card up by code and hands the result straight to postIdentityCardResult with a
        // null first argument; the lookup answers only through this callback, so the wait below is
        // what lets it arrive.
        cPersistCashLess.getIdentityCardAndAccountByCode(code, data -> sales.postIdentityCardResult(null, data));
        // Blocks until a text view showing the assignment confirmation appears; it is a dialog the
        // next press closes.
        user.host.await(() -> user.find(TextView.class, t -> t.getText().toString().startsWith("Cashless Assigned Ok Ana Puig")));
        user.press("Aceptar");
        // The ticket on the sales screen must now carry the card's id, which both the fast payment
        // and the payment screen later read.
        assertEquals(code, cPersistCashLess.getTicketCashlessIdentityCardId(pSales.getCurrentTicket(sales)));
    }

    private pSales sale(String... products) {
        // Needs the main menu on top, since buttonSalesLayout is its sales button; until then
        // allows up to 10 seconds for pSales to come up.
        user.top().findViewById(R.id.buttonSalesLayout).performClick();
        user.until(() -> user.top() instanceof pSales, 10000);
        pSales sales = (pSales) user.top();
        for (String product : products) {
            sales.AddProducto(product, cPersistProducts.generateProduct(product), null);   // as a product button press does
            // Gives each added product 1.5 seconds of host time, so its line and the totals are
            // settled before the next product is added.
            user.host.run(1500);
        }
        return sales;
    }

    @Test
    public void aCardIsCreatedLoadedAndSpent() throws Exception {
        user.install();
        // Medium 4 of kind L is the card's medium: the payment line, the payment query and the
        // button looked up on pPayment all use this code.
        SalesUser.medium("4", "Monedero", "L");
        ContentValues customer = new ContentValues();              // a customer as the cloud's customers download stores it
        customer.put("Codigo", "C1");
        customer.put("CustomerId", "cu-1");
        customer.put("Nombre", "Ana Puig");
        customer.put("Estado", "A");
        // The card form picks this customer by code C1, and the new account must carry its
        // CustomerId cu-1, as the balance query below checks.
        SalesUser.insert("tm_Clientes", customer);
        user.startAsAdmin();
        pSales sales = sale("P1", "P2");

        sales.showCashlessPopup();                                  // create a card: its customer and code
        user.host.run(1000);
        user.press(cCommon.getLanguageString(R.string.CreateCustomerCard));
        fpEditComboBox owner = user.field(cCommon.getLanguageString(R.string.SelectCustomer), fpEditComboBox.class);
        owner.selectedValue = "C1";                                 // picked in its list, as the list's selection passes it on
        owner.ControlChangeValue("C1");
        user.type(cCommon.getLanguageString(R.string.IdentityCardCode), "CARD-7");
        user.press("Aceptar");
        user.host.run(2000);
        // Card code and account id are both CARD-7; the account starts at 0 and the card row
        // points at it through accountId.
        assertEquals(0d, SalesUser.query("SELECT balance FROM tt_Accounts WHERE id = 'CARD-7' AND customerId = 'cu-1'"), 0);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM tt_IdentityCards WHERE code = 'CARD-7' AND accountId = 'CARD-7'"), 0);
        user.press("Aceptar");                                      // the card and its account created
        readCard(sales, "CARD-7");

        sales.showCashlessPopup();                                  // load it with 10
        user.host.run(1000);
        user.press(cCommon.getLanguageString(R.string.RechargeCard));
        user.type(cCommon.getLanguageString(R.string.AmountToRecharge), "10");
        user.press("Aceptar");
        user.host.run(2000);
        user.press("Aceptar");                                      // the load and the new balance
        // After the recharge the balance is 0 + 10 = 10.
        assertEquals(10d, SalesUser.query("SELECT balance FROM tt_Accounts WHERE id = 'CARD-7'"), 0);

        // Built with a null second argument and pointed at the current ticket; RecalculaTotales
        // brings the ticket's total to the two products' 6.50 before the payment line is added.
        cFastPayment fast = new cFastPayment(sales, null);          // spend it: the ticket paid by the card
        fast.TICKET = pSales.getCurrentTicket(sales);
        fast.TICKET.RecalculaTotales();
        fast.setOnCobroRapidoListener((sender, result) -> ended.add(result));
        sdTicketPayment card = fast.TICKET.AddLineaPago();          // in the card's medium
        card.Freeze();
        card.setMedioPago("4");
        // Amount, currency amount and amount received are all 6.50, so the card line covers the
        // whole ticket and leaves nothing to give back.
        card.setImporte(6.5);
        card.setImporteDivisa(6.5);
        card.setTotalRecibido(6.5);
        card.setEstado("A");
        card.UnFreeze();
        // AlreadyCompleted with 0 finalises the ticket with the payment already on it; the card
        // charge then asks for confirmation, which the next two presses answer.
        fast.FinalizarFast(0d, cFastPayment.FastCobroKindEnum.AlreadyCompleted);
        user.host.run(1000);
        user.press("Aceptar");                                      // yes to paying with the card
        user.host.run(2000);
        user.press("Aceptar");                                      // the charge and the balance left
        // Waits up to 20 seconds for the listener; TRUE as its first result means the fast payment
        // finished.
        user.until(() -> !ended.isEmpty(), 20000);
        assertEquals(Boolean.TRUE, ended.get(0));
        // 10 - 6.50 leaves 3.50, and the account has two operations: the recharge and the charge.
        assertEquals(3.5d, SalesUser.query("SELECT balance FROM tt_Accounts WHERE id = 'CARD-7'"), 0.001);
        assertEquals(2d, SalesUser.query("SELECT COUNT(*) FROM tt_AccountOperations WHERE accountId = 'CARD-7'"), 0);
        // The ticket's payments in medium 4 total 6.50, and exactly one paid header (state A) has
        // that amount.
        assertEquals(6.5d, SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '4'"), 0.001);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = 6.5"), 0);

        sales.onBackPressed();                                      // back to the menu, and a new sale: 4.00
        user.until(() -> user.top() instanceof pMainMenu, 10000);
        // A fresh sale holding only P2, read onto the same card.
        sales = sale("P2");
        readCard(sales, "CARD-7");
        user.key("Cash");                                           // the payment screen
        user.until(() -> user.top() instanceof pPayment, 10000);
        pPayment payment = (pPayment) user.top();
        payment.paymentMethods.setShowCashless(true);
        user.host.run(1000);
        // 5 is typed before the medium is chosen, so the amount asked of the card is 5 against the
        // 3.50 left.
        user.key("5");
        cPaymentMethodsAdapterItem medium = user.find(cPaymentMethodsAdapterItem.class, b -> "4".equals(b.getCodigo()));
        medium.performClick();                                      // 5 asked of the 3.50 left: asked about first
        TextView question = user.host.await(() -> user.find(TextView.class, t -> t.getText().toString().startsWith("Cashless Amount Requested Exceeds Balance")));
        assertNotNull("no question", question);
        user.press("Cancelar");
        // Refusing the question leaves the ticket with no payment lines and the account's balance
        // unchanged at 3.50.
        assertEquals(0, pPayment.getTicket(payment).GetPagosTicket().size());
        assertEquals(3.5d, SalesUser.query("SELECT balance FROM tt_Accounts WHERE id = 'CARD-7'"), 0.001);
    }
}
