package com.selvorix.pos;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.TextView;

import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PosLink;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.payments.cPaymentMethodsAdapterItem;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.helpers.cSearchReceipts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The card terminal's void, from the receipt search: a PAX terminal (TEF00019, as the devices page and its exporter's
 * page save it), two products paid by card on pPayment through the terminal, then Abonar on the receipt search. A card
 * payment reaches the terminal only with the licence property payment_gateway, which an unlicensed install lacks: the
 * test begins behind that check, calling what cFastPayment$FiscalizeStatusListener.onStatus calls once it passes
 * (payUsingPaymentGateway with the card payment, on a cFastPayment set up as pPayment.doFinalizePayment sets it up).
 * The search voids the card payment on the terminal (the terminal's stand-in keeps the commands it gets) and stores
 * the credit note; a sale of a batch the terminal has closed is declined, and no credit note is made.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalRefundTest {
    private final SalesUser user = new SalesUser();

    @After
    public void stop() {
        user.host.stop();
    }

    /** Two products (6.50) paid by card through the terminal; back on pSales with the receipt search open. */
    private cSearchReceipts paidThroughTheTerminal() throws Exception {
        user.install();
        PosLink.RECEIVED.clear();

        user.startAsAdmin();
        // the terminal, as the devices page saves it on a licensed install (the splash removes it on a core
        // licence without payment_gateway: it is saved behind that check)
        fpDevicePaymentGateway gateway = new fpDevicePaymentGateway();
        gateway.setDeviceKind(pEnum.DeviceKindEnum.TEF);
        gateway.setDeviceName("TEF00019");
        gateway.setPort("192.168.1.50");
        dDevices.saveDevicePaymentGateway(gateway);
        cExporterPaymentSkeleton setup = cExporterPaymentSkeleton.instantiatePayment("TEF00019", "192.168.1.50");
        setup.getField("commType").value = "TCP";
        setup.getField("commDestIp").value = "192.168.1.50";
        setup.getField("commDestPort").value = "10009";
        setup.saveParameters();
        dDevices.clearCachedDevices();
        user.top().findViewById(R.id.buttonSalesLayout).performClick();
        user.until(() -> user.top() instanceof pSales, 10000);
        pSales sales = (pSales) user.top();
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        user.host.run(1500);
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        user.host.run(1500);
        user.key("Cash");
        user.until(() -> user.top() instanceof pPayment, 10000);
        pPayment payment = (pPayment) user.top();
        user.host.await(() -> user.find(cPaymentMethodsAdapterItem.class, b -> "2".equals(b.getCodigo()))).performClick();
        user.host.run(1500);
        sdTicketPayment card = pPayment.getTicket(payment).GetPagosTicket().get(0);
        assertEquals(6.5d, card.getImporte(), 0.001);

        // behind the licence check (payment_gateway): what the fiscal status listener runs once it passes
        List<Boolean> paid = new ArrayList<>();
        cFastPayment fast = new cFastPayment(payment, null);
        fast.mEXPY = payment.exporter;
        fast.TICKET = pPayment.getTicket(payment);
        fast.setOnCobroRapidoListener((sender, result) -> {
            paid.add(result);
            if (result)
                pPayment.invokeFinishPaidWithResult(payment);
        });
        fast.paidTotal = 6.5;
        fast.payUsingPaymentGateway(fast.paidTotal, card);
        user.until(() -> !paid.isEmpty(), 20000);
        assertTrue(paid.get(0));
        user.until(() -> user.top() instanceof pSales, 10000);
        user.host.run(2000);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = 6.5 AND Codigo = 1"), 0);
        assertEquals(1, PosLink.RECEIVED.size());                               // the sale, on the terminal

        cDBUsers.clearPermissions();     // as in RefundTest: the install's grants, read by a new process
        sales.doAction(sales.GenericActionBar.getActionByCode("SearchReceipts"));   // the toolbar's receipt search, as its click handler calls it
        cSearchReceipts search = user.host.await(() -> ((pSales) user.top()).sr);
        assertNotNull(search);
        user.host.run(2000);
        search.getDataSourceById("tickets").getCursor().moveToPosition(0);      // the ticket's row, picked in the list
        return search;
    }

    private static String text(String sql) {
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, new String[0]);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** A message with this text was shown (the program's messages close by themselves after a while). */
    private static boolean shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (SalesUser.find(dialog.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null)
                return true;
        return false;
    }

    private void refund(cSearchReceipts search) {
        search.ActionExecuteListener.executeAction(search.getDataActionById("tickets").actionCollectionFindByName("Abonar"));
        user.host.run(2000);
        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));          // refund this ticket?
        user.host.run(4000);
    }

    @Test
    public void aCardTicketIsVoidedOnTheTerminalFromTheReceiptSearch() throws Exception {
        cSearchReceipts search = paidThroughTheTerminal();
        String saleRef = text("SELECT PAYMENT_ID FROM td_CobrosTicket WHERE CodigoTicket = 1 AND MedioPago = '2'");
        refund(search);
        user.host.pressText(cCommon.getLanguageString(R.string.Cancelar));         // print its credit note? no
        user.host.run(3000);

        assertEquals(2, PosLink.RECEIVED.size());
        PaymentRequest voided = PosLink.RECEIVED.get(1);
        assertEquals(15, voided.TransType);                                      // a void
        assertEquals(saleRef, voided.OrigRefNum);                                // of the sale
        assertEquals("6.50", PosLink.RECEIVED.get(0).Amount);                    // of 6.50
        double note = SalesUser.query("SELECT Codigo FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = -6.5 AND CodigoAbonado = 1");
        assertTrue(note > 1);
        String payment = "FROM td_CobrosTicket WHERE MedioPago = '2' AND CodigoTicket = " + (int) note;
        assertEquals(-6.5d, SalesUser.query("SELECT SUM(Importe) " + payment), 0.001);    // the card payment returned
        assertTrue(text("SELECT PAYMENT_INFOEXTRA " + payment).contains("\"OPERATION\":\"VOID\""));   // with the terminal's void
        assertEquals("6.50", text("SELECT PAYMENT_AMOUNT " + payment));
        assertTrue(!saleRef.equals(text("SELECT PAYMENT_ID " + payment)));
    }

    @Test
    public void aVoidTheTerminalDeclinesMakesNoCreditNote() throws Exception {
        cSearchReceipts search = paidThroughTheTerminal();
        List<Boolean> closed = new ArrayList<>();
        cCommon.ClosePayments(search.getContext(), closed::add);               // the Z close's terminal close: the batch closes
        user.until(() -> !closed.isEmpty(), 20000);
        refund(search);

        user.until(() -> shown(cCommon.getLanguageString("PAYMENT_DENIED")), 10000);        // the terminal's answer
        user.until(() -> shown(cCommon.getLanguageString("ERROR_GATEWAY_VOID")), 10000);    // and the search's
        assertEquals(15, PosLink.RECEIVED.get(PosLink.RECEIVED.size() - 1).TransType);
        assertEquals(0d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Importe < 0"), 0);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CobrosTicket WHERE CodigoTicket = 1 AND MedioPago = '2' AND Estado = 'A'"), 0);
    }
}
