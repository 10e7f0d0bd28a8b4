package com.selvorix.pos;


import com.selvorix.base.data.fpConfigData;
import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.TicketCreationListener;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * A sale: a product of tm_Articulos with a price, ADMIN logged in, the sales screen as the main menu opens it, the
 * product pressed into the ticket and the ticket paid in cash by the fast payment (FastCash key); the paid ticket is
 * in the ticket tables with the product's total and its cash payment, and the screen goes on with a new, empty ticket.
 * Two sales take fiscal numbers 1 and 2 of the till's series, and its printed receipt shows each; the receipt search
 * (the sales screen's and the drawer's "Facturas") and the receipts report show them (01/00000001, 01/00000002).
 * Back on the main menu, the reports' sales by user list both sales under ADMIN, the user who took their payment.
 * Past the licence's limit of receipts this month (a core licence with free_tier: 100), this unlicensed install (no
 * limit) still sells; behind the licence, the journey check with that limit refuses the sales screen's new ticket
 * with MAX_RECEIPTS.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {
    private static final String PRODUCT = "P1";
    private static final String LEVEL = "1";           // the sales price level of a set-up install
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aProductSoldAndPaidInCashIsRecordedAsAPaidTicket() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        SalesUser.product(PRODUCT, "Cafe", null);
        cTicket.SetImporteArticulo(LEVEL, PRODUCT, 2.5d);

        SalesUser.startAsAdmin(host);                  // what's new (a configured install asks no device settings), the login
        assertEquals(pMainMenu.class, host.top().getClass());
        assertTrue(host.top().findViewById(R.id.buttonSalesLayout).isEnabled());

        standins.NetworkPrinterStandIn printer = Till.printer();    // the receipt printer (the install prints, IMPRACTIVA)
        host.top().findViewById(R.id.buttonSalesLayout).performClick();
        host.run(3000);
        assertEquals(pSales.class, host.top().getClass());
        pSales sales = (pSales) host.top();

        sales.AddProducto(PRODUCT, cPersistProducts.generateProduct(PRODUCT), null);   // as a product button press does
        host.run(2000);
        sdTicket ticket = pSales.getCurrentTicket(sales);
        assertNotNull(ticket);
        assertEquals(1, ticket.GetLineasTicket().size());

        sales.startQuickPayment();                                                   // the FastCash key: paid in cash
        host.run(4000);

        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = 2.5 AND FechaCobro IS NOT NULL AND Caja = '01' AND CajaFiscal = '01' AND CodigoFiscal = 1"), 0);   // its fiscal number
        assertNotNull(host.await(() -> printer.text().contains("01/00000001") ? true : null));   // the receipt shows it
        assertEquals(2.5d, SalesUser.query("SELECT SUM(ImporteTotal) FROM td_LineasTicket WHERE Articulo = 'P1'"), 0.001);
        assertEquals(2.5d, SalesUser.query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '1'"), 0.001);
        sdTicket next = pSales.getCurrentTicket(sales);                              // the sale goes on with a new, empty ticket
        assertNotSame(ticket, next);
        assertEquals(0, next == null ? 0 : next.GetLineasTicket().size());

        sales.AddProducto(PRODUCT, cPersistProducts.generateProduct(PRODUCT), null);   // a second sale: the next number of the till's series
        host.run(2000);
        sales.startQuickPayment();
        host.run(4000);
        assertEquals(2d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND CajaFiscal = '01'"), 0);
        assertEquals(2d, SalesUser.query("SELECT MAX(CodigoFiscal) FROM td_CabecerasTicket WHERE Estado = 'A' AND CajaFiscal = '01'"), 0);
        assertNotNull(host.await(() -> printer.text().contains("01/00000002") ? true : null));
        cDBUsers.clearPermissions();                                                 // a new process's empty permissions cache (see RefundTest)
        sales.doAction(sales.GenericActionBar.getActionByCode("SearchReceipts"));    // the toolbar's receipt search, as its click handler calls it
        String shown = shown(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView(), "01/00000001");
        assertTrue(shown, shown.contains("01/00000002"));
        sales.onBackPressed();                                                       // the main menu's reports: sales by user
        host.run(2000);
        pMainMenu menu = (pMainMenu) host.top();                                     // the drawer's "Facturas": what its listener calls
        android.app.Dialog salesSearch = ShadowDialog.getLatestDialog();
        menu.onNavigationItemSelected(menu.navigationView.getMenu().findItem(R.id.mainmenu_item_invoices));
        shown = shown(() -> ShadowDialog.getLatestDialog() == salesSearch ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView(), "01/00000001");
        assertTrue(shown, shown.contains("01/00000002"));
        host.top().findViewById(R.id.buttonReportsLayout).performClick();
        host.run(3000);
        ((pReports) host.top()).controlSelectListener.onSelect(null, "VUS", false, 0);   // its grid button, as its press selects it
        host.run(3000);
        android.database.Cursor rows = ((pReportsLauncher) host.top()).salesByUserReport.getDataSourceById("main").getCursor().getCursor();
        assertTrue(rows.moveToFirst());
        assertEquals("ADMIN", rows.getString(rows.getColumnIndexOrThrow("USUARIO")));
        assertEquals(5d, rows.getDouble(rows.getColumnIndexOrThrow("IMP")), 0.001);
        assertEquals(1, rows.getCount());
        host.top().onBackPressed();                                                  // the receipts report (Lista de Tickets)
        ((pReports) host.awaitScreen(pReports.class)).controlSelectListener.onSelect(null, "TIK", false, 0);
        shown = shown(() -> host.top().getWindow().getDecorView(), "01/00000001");
        assertTrue(shown, shown.contains("01/00000002"));

        // past the licence's limit of receipts this month: the shop's other till (02) took 100 more
        String today = com.selvorix.base.common.pBasics.getFieldFromDate(new java.util.Date());
        for (int i = 1; i <= 100; i++) {
            android.content.ContentValues receipt = new android.content.ContentValues();
            receipt.put("Caja", "02");
            receipt.put("Codigo", i);
            receipt.put("Numticket", i);
            receipt.put("Estado", "A");
            receipt.put("FechaCreacion", today);
            SalesUser.insert("td_CabecerasTicket", receipt);
        }
        while (!(host.top() instanceof pMainMenu)) {
            host.top().onBackPressed();
            host.run(1000);
        }
        host.top().findViewById(R.id.buttonSalesLayout).performClick();   // unlicensed, no limit: the sale goes on as today
        pSales more = host.awaitScreen(pSales.class);
        more.AddProducto(PRODUCT, cPersistProducts.generateProduct(PRODUCT), null);
        host.run(2000);
        more.startQuickPayment();
        host.run(4000);
        assertEquals(3d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND CajaFiscal = '01'"), 0);

        // behind the licence: the sales screen's new ticket (cTicketView.CreateNewTicket_Internal_2's creation and its
        // listener), at cCommCreateTicket.requestJourneyCheck's journey check with the limit that cDBTicket.getMaxTicketsPerMonth
        // gives a core licence with free_tier (100); handleJourneyOpen answers its MaxReceipts with syMAXRECEIPTS
        cDBTicket.cCommCreateTicket create = new cDBTicket.cCommCreateTicket();
        create.setOnNewTicketListener(new TicketCreationListener(pSales.getTicketView(more), null, true, null));
        java.util.List<syTickets.JourneyIsOpen> journey = new java.util.ArrayList<>();
        assertEquals(103, cTicket.getzTicket(false).GetNumTicketsThisMonth());   // the paid receipts; the open, empty ticket adds nothing
        syTickets.getJourneyIsOpen(100, journey::add);
        assertEquals(syTickets.JourneyIsOpen.MaxReceipts, journey.get(0));
        create.listener.onNewTicketCreated(syTickets.syResult.syMAXRECEIPTS, null);
        android.widget.TextView refused = host.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                ? org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.common_question_body) : null);
        assertEquals(cCommon.getLanguageString(R.string.MAX_RECEIPTS), refused.getText().toString());
        host.press(R.id.common_button_ok);
        assertEquals(3d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND CajaFiscal = '01'"), 0);
    }

    /**
     * Z reports on (CLNT/USE_INFORMEZ A) with their closing set to manual (USE_INFORMEZAUTO M, the parameters page's
     * Manual): the main menu's Z check (checkZClosing, as its periodic timer calls it) leaves yesterday's paid ticket
     * open; set to automatic (A), the same check closes its day as Z 1.
     */
    @Test
    public void aManualZClosingIsNotClosedByTheMainMenu() {
        host.setUpInstall();
        fpConfigData.setConfig("CLNT", "USE_INFORMEZ", "A");
        fpConfigData.setConfig("CLNT", "USE_INFORMEZAUTO", "M");
        android.content.ContentValues receipt = new android.content.ContentValues();
        receipt.put("Caja", "01");
        receipt.put("Codigo", 1);
        receipt.put("Numticket", 1);
        receipt.put("Estado", "A");
        receipt.put("FechaCobro", com.selvorix.base.common.pBasics.getFieldFromDate(new java.util.Date(System.currentTimeMillis() - 86400000L)));
        SalesUser.insert("td_CabecerasTicket", receipt);
        SalesUser.startAsAdmin(host);
        pMainMenu menu = (pMainMenu) host.top();
        menu.checkZClosing(null);
        host.run(2000);
        assertEquals(0d, SalesUser.query("SELECT COUNT(*) FROM td_InformesZ"), 0);
        fpConfigData.setConfig("CLNT", "USE_INFORMEZAUTO", "A");
        menu.checkZClosing(null);
        host.run(2000);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE ReportZ = 1"), 0);
    }

    /** The texts shown under root, its lists scrolled down as a user does, once they hold text (or when a minute has passed). */
    private String shown(java.util.function.Supplier<android.view.View> root, String text) {
        StringBuilder texts = new StringBuilder();
        host.await(() -> {
            if (root.get() != null) SalesUser.find(root.get(), v -> {
                if (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null)
                    ((androidx.recyclerview.widget.RecyclerView) v).scrollToPosition(((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount() - 1);
                if (v instanceof android.widget.TextView && texts.indexOf(((android.widget.TextView) v).getText().toString()) < 0)
                    texts.append(((android.widget.TextView) v).getText()).append('|');
                return false;
            });
            return texts.indexOf(text) >= 0 ? true : null;
        });
        return texts.toString();
    }
}
