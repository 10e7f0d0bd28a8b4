package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.components.payments.cPaymentMethodsAdapterItem;
import com.selvorix.pos.helpers.cSearchReceipts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A refund (Abonar) of a paid ticket from the sales screen's receipt search.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalRefundTest {
    private final SalesUser user = new SalesUser();

    @After
    public void stop() {
        user.host.stop();
    }

    @Test
    public void aCardTicketIsRefundedFromTheReceiptSearch() throws Exception {
        user.install();
        user.startAsAdmin();
        user.top().findViewById(R.id.buttonSalesLayout).performClick();
        user.until(() -> user.top() instanceof pSales, 10000);
        pSales sales = (pSales) user.top();
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        user.host.run(1500);
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        user.host.run(1500);
        user.key("Cash");
        user.until(() -> user.top() instanceof pPayment, 10000);
        cPaymentMethodsAdapterItem card = user.host.await(() -> user.find(cPaymentMethodsAdapterItem.class, b -> "2".equals(b.getCodigo())));
        card.performClick();
        user.host.run(1500);
        user.key("Finalizar");
        user.until(() -> user.top() instanceof pSales, 10000);
        user.host.run(3000);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = 6.5"), 0);

        sales = (pSales) user.top();
        com.selvorix.pos.database.cDBUsers.clearPermissions();
        System.out.println("DBG pre=" + sales.preCreated + " bar=" + sales.GenericActionBar + " act=" + (sales.GenericActionBar == null ? null : sales.GenericActionBar.getActionByCode("SearchReceipts")));
        sales.doAction(sales.GenericActionBar.getActionByCode("SearchReceipts"));   // the toolbar's receipt search
        user.host.run(2000);
        System.out.println("DBG allowed=" + com.selvorix.pos.database.cDBUsers.isUserAllowed(com.selvorix.base.common.pEnum.UserPermissionsEnum.UP_SEARCH_RECEIPTS) + " sr=" + sales2(user).sr + " top=" + user.top());
        System.out.println("DBG user=" + cMainObject.INSTANCE.getUSUARIO() + " rows=" + SalesUser.query("SELECT COUNT(*) FROM ts_PermisosUsuario WHERE Codigo_Permiso = 32") + " nA=" + SalesUser.query("SELECT COUNT(*) FROM ts_PermisosUsuario WHERE Codigo_Permiso = 32 AND Estado = 'A'") + " nAdminA=" + SalesUser.query("SELECT COUNT(*) FROM ts_PermisosUsuario WHERE Codigo_Permiso = 32 AND Codigo_Usuario = 'ADMIN' AND Estado = 'A'") + " directAllowed=" + com.selvorix.pos.database.cDBUsers.isUserAllowed("ADMIN", com.selvorix.base.common.pEnum.UserPermissionsEnum.UP_SEARCH_RECEIPTS));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null) SalesUser.find(d.getWindow().getDecorView(), v -> { if (v instanceof android.widget.TextView) System.out.println("DBG text " + ((android.widget.TextView) v).getText()); return false; });
        cSearchReceipts search = user.host.await(() -> sales2(user).sr);
        user.host.run(2000);
        System.out.println("DBG rows " + search.getDataSourceById("tickets").getCursor().getCount());
        search.getDataSourceById("tickets").getCursor().moveToPosition(0);      // the ticket's row, picked in the list
        user.host.run(1000);
        search.ActionExecuteListener.executeAction(search.getDataActionById("tickets").actionCollectionFindByName("Abonar"));
        user.host.run(2000);
        dlg("after abonar");
        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));          // refund this ticket?
        user.host.run(4000);
        dlg("after ok");
        user.host.pressText(cCommon.getLanguageString(R.string.Cancelar));         // print the refund receipt? no
        user.host.run(3000);
        dlg("after print");
        System.out.println("DBG min " + SalesUser.query("SELECT MIN(Importe) FROM td_CabecerasTicket") + " tipo " + SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Importe < 0 AND Estado = 'A'")+ " cobros " + SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '2'"));
        android.database.Cursor c = com.selvorix.base.data.database.fpGenericDataConnection.rawQuery(com.selvorix.base.data.database.fpGenericDataConnections.INSTANCE.getDataConnectionById("main").database, "SELECT Caja, Codigo, Estado, Tipo, Importe, (SELECT SUM(Importe) FROM td_CobrosTicket WHERE CodigoCaja = Caja AND CodigoTicket = Codigo), (SELECT SUM(ImporteTotal) FROM td_LineasTicket WHERE CodigoCaja = Caja AND CodigoTicket = Codigo) FROM td_CabecerasTicket", null);
        while (c.moveToNext()) { StringBuilder b = new StringBuilder("DBG head"); for (int i = 0; i < c.getColumnCount(); i++) b.append(' ').append(c.getString(i)); System.out.println(b); }
        System.out.println("DBG neg " + SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Importe = -6.5"));
        System.out.println("DBG all " + SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket"));
    }

    static void dlg(String when) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DBG " + when + " showing=" + (d != null && d.isShowing()));
        if (d != null && d.isShowing()) SalesUser.find(d.getWindow().getDecorView(), v -> { if (v instanceof android.widget.TextView) System.out.println("DBG " + when + " text " + ((android.widget.TextView) v).getText()); return false; });
    }

    private static pSales sales2(SalesUser user) {
        return (pSales) user.top();
    }
}
