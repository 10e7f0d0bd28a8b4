package com.selvorix.pos;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.assist.aZonesAndTables;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.components.dPlan;
import com.selvorix.pos.components.sales.cTicketViewAdapterItemV3;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tables: a zone with four tables created on the configuration page "Zonas y Puestos de Consumo" (its new-zone
 * card), then, on a restaurant install whose sales button opens the plan, a table of it opened from the plan, two
 * products, parked (stored pending at that zone and table), held by the plan, reopened from it with its lines and
 * parked again; then, from the plan's Mover actions: split (a partial move to table 3 opens pSplitReceipt, whose
 * Cobrar does nothing until a line is moved; Tarta tapped over, Cobrar: table 2 keeps Cafe, table 3 holds Tarta),
 * moved (table 3's ticket whole to the empty table 4) and joined (table 4's ticket dropped on table 2's: one ticket
 * of both lines, 6.50), which, paid with the FastCash key, prints its receipt with the table. The plan offers Mover
 * on a core licence only with its advanced upgrade, which an unlicensed install lacks: the test begins behind that
 * check, calling what the action calls (dPlan.BeginMoverTicket, EndMoverTicket).
 */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    private final SalesUser user = new SalesUser();

    @After
    public void stop() {
        user.host.stop();
    }

    @Test
    public void aTableOfANewZoneIsParkedReopenedSplitMovedAndJoined() throws Exception {
        user.install();
        standins.NetworkPrinterStandIn printer = Till.printer();         // the receipt printer
        fpConfigData.setConfig("CLNT", "MODELO", "1");                   // the business model page's choice that opens sales on the plan
        user.startAsAdmin();
        user.top().findViewById(R.id.buttonConfigurationLayout).performClick();
        user.until(() -> user.top() instanceof pConfiguration, 10000);
        user.host.run(1500);
        // the "Zonas y Puestos de Consumo" item of the configuration grid, as its select handler takes it
        ((pConfiguration) user.top()).controlSelectListener.onSelect(null, "PUE", false, 0);
        user.until(() -> user.top() instanceof pConfigurationLauncher, 10000);
        user.host.run(1500);
        aZonesAndTables page = ((pConfigurationLauncher) user.top()).zonesAndTables;
        // the toolbar's new zone action, as the page's action listener takes it
        page.ActionExecuteListener.executeAction(page.getDataActionById("mainzonas").actionCollectionFindByName("Insert"));
        user.host.run(1500);
        user.type("Nombre", "Terraza");
        user.type("Numero de Puestos", "4");
        fpEditComboBox level = user.field("Tarifa", fpEditComboBox.class);
        // the sales level (1) picked in its list, as the list's selection handler passes it on: the list itself
        // comes up empty, its domain's lookup has no rows bound (see the report)
        level.selectedValue = SalesUser.LEVEL;
        level.ControlChangeValue(SalesUser.LEVEL);
        user.host.run(500);
        user.press("Aceptar");
        user.host.run(2000);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM tm_Zonas WHERE Nombre = 'Terraza'"), 0);
        String zone = String.valueOf((int) SalesUser.query("SELECT Codigo FROM tm_Zonas WHERE Nombre = 'Terraza'"));
        assertEquals(4d, SalesUser.query("SELECT COUNT(*) FROM tm_PuestosConsumo WHERE Zona_Codigo = ?", zone), 0);

        user.top().onBackPressed();                                     // back to the configuration, and to the menu
        user.host.run(1500);
        user.top().onBackPressed();
        user.host.run(1500);
        user.until(() -> user.top() instanceof pMainMenu, 10000);
        user.top().findViewById(R.id.buttonSalesLayout).performClick();
        user.until(() -> user.top() instanceof pPark, 10000);
        user.host.run(2000);
        dPlan plan = ((pPark) user.top()).plan;
        plan.NuevoTicket(zone, "2");                                    // table 2's new-ticket action on the plan
        user.until(() -> user.top() instanceof pSales, 10000);
        pSales sales = (pSales) user.top();
        user.until(() -> pSales.getCurrentTicket(sales) != null, 10000);   // the table's ticket, made as the screen opens
        user.add(sales, "P1");
        assertEquals("01", Till.text("SELECT Caja FROM td_CabecerasTicket WHERE Estado = 'P' AND Zona = ? AND Puesto = '2'", zone));
        user.add(sales, "P2");
        user.key("Park");
        user.until(() -> user.top() instanceof pPark, 10000);
        user.host.run(2000);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'P' AND Zona = ? AND Puesto = '2' AND Importe = 6.5", zone), 0);

        plan = ((pPark) user.top()).plan;
        TicketPending parked = plan.getTicketByPuesto(zone, "2");
        assertNotNull("the plan does not hold the parked table", parked);
        plan.RecuperaTicket(parked);                                    // reopened from the plan
        user.until(() -> user.top() instanceof pSales, 10000);
        user.host.run(1500);
        assertEquals(2, pSales.getCurrentTicket((pSales) user.top()).GetLineasTicket().size());
        user.key("Park");                                               // parked again: back on the plan
        user.until(() -> user.top() instanceof pPark, 10000);
        user.host.run(2000);

        // a finger held on table 2 (the grid's second cell) past 800 ms opens its menu, and lifting it is no tap
        plan = ((pPark) user.top()).plan;
        plan.setZoneAndSetMode(zone);                                   // the zone, as the plan's zone list sets it
        float x = (plan.columnStep + plan.cellWidth / 2f) * plan.scale + plan.offsetX, y = plan.cellHeight / 2f * plan.scale + plan.offsetY;
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        plan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(1500);
        user.host.run(1000);
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("no menu for the held table", menu != shown && menu.isShowing());
        plan.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, x, y, 0));
        menu.dismiss();
        user.host.run(1000);
        assertEquals(pPark.class, user.top().getClass());

        // split: the table's Mover (its long-press action, offered on a core licence only with the advanced upgrade:
        // the test begins behind that check), dropped on the empty table 3, the partial move opens pSplitReceipt
        plan = ((pPark) user.top()).plan;
        plan.BeginMoverTicket(plan.getTicketByPuesto(zone, "2"));
        user.host.run(1000);
        plan.EndMoverTicket(zone, "3");
        user.host.run(1000);
        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));                 // move to the table?
        user.host.pressText(cCommon.getLanguageString(R.string.MOVE_PARTIAL));
        pSplitReceipt split = user.host.awaitScreen(pSplitReceipt.class);
        assertNotNull(split);
        user.host.run(1500);
        split.doAction(split.screenActionBar.getActionByCode("Cobrar"));   // nothing moved yet: the split's Cobrar does nothing
        user.host.run(1000);
        assertEquals(split, user.top());
        assertNull(split.ticketNuevo);
        RecyclerView lines = split.ticketViewActual.recyclerView;                         // the line Tarta, tapped
        View tarta = SalesUser.find(lines, v -> v instanceof cTicketViewAdapterItemV3 && "P2".equals(((cTicketViewAdapterItemV3) v).getTicketLinea().getCodigoArticulo()));
        tarta.performClick();
        user.host.run(1500);
        split.doAction(split.screenActionBar.getActionByCode("Cobrar"));   // the split's Cobrar action, as its click handler calls it
        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));                 // complete the split?
        user.until(() -> user.top() instanceof pPark, 10000);
        user.host.run(2000);
        assertEquals(2.5d, SalesUser.query("SELECT Importe FROM td_CabecerasTicket WHERE Estado = 'P' AND Zona = ? AND Puesto = '2'", zone), 0.001);
        assertEquals(4d, SalesUser.query("SELECT Importe FROM td_CabecerasTicket WHERE Estado = 'P' AND Zona = ? AND Puesto = '3'", zone), 0.001);
        assertEquals(1d, SalesUser.query("SELECT COUNT(*) FROM td_LineasTicket l JOIN td_CabecerasTicket c ON c.Caja = l.CodigoCaja AND c.Codigo = l.CodigoTicket"
                + " WHERE c.Puesto = '3' AND l.Articulo = 'P2' AND l.Estado = 'A'"), 0);

        // move: table 3's ticket to the empty table 4, whole
        plan = ((pPark) user.top()).plan;
        plan.BeginMoverTicket(plan.getTicketByPuesto(zone, "3"));
        user.host.run(1000);
        plan.EndMoverTicket(zone, "4");
        user.host.run(1000);
        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));
        user.host.pressText(cCommon.getLanguageString(R.string.MOVE_COMPLETE));
        user.host.run(2000);
        assertEquals(0d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'P' AND Zona = ? AND Puesto = '3'", zone), 0);
        assertEquals(4d, SalesUser.query("SELECT Importe FROM td_CabecerasTicket WHERE Estado = 'P' AND Zona = ? AND Puesto = '4'", zone), 0.001);

        // join: table 4's ticket dropped on table 2's
        plan = ((pPark) user.top()).plan;
        plan.BeginMoverTicket(plan.getTicketByPuesto(zone, "4"));
        user.host.run(1000);
        plan.EndMoverTicket(plan.getTicketByPuesto(zone, "2"));
        user.host.run(1000);
        user.host.pressText(cCommon.getLanguageString(R.string.Aceptar));                 // join with the table's ticket?
        user.host.pressText(cCommon.getLanguageString(R.string.MOVE_COMPLETE));
        user.host.run(2000);
        assertEquals(0d, SalesUser.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Zona = ? AND Puesto = '4'", zone), 0);
        assertEquals(6.5d, SalesUser.query("SELECT Importe FROM td_CabecerasTicket WHERE Estado = 'P' AND Zona = ? AND Puesto = '2'", zone), 0.001);
        assertEquals(2d, SalesUser.query("SELECT COUNT(*) FROM td_LineasTicket l JOIN td_CabecerasTicket c ON c.Caja = l.CodigoCaja AND c.Codigo = l.CodigoTicket"
                + " WHERE c.Puesto = '2' AND l.Estado = 'A'"), 0);   // Cafe, and Tarta back from table 4 (its split line stays discarded)

        // paid: its receipt prints the table
        plan = ((pPark) user.top()).plan;
        plan.RecuperaTicket(plan.getTicketByPuesto(zone, "2"));
        user.until(() -> user.top() instanceof pSales, 10000);
        user.host.run(1500);
        ((pSales) user.top()).startQuickPayment();                      // the FastCash key
        user.until(() -> printer.text().contains("medio_pago"), 10000);
        assertTrue(printer.text(), printer.text().contains("nombre_puesto: Terraza 2\r\n"));
    }
}
