package com.selvorix.pos;

import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.assist.aZonesAndTables;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.components.dPlan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Tables: a zone with four tables created on the configuration page "Zonas y Puestos de Consumo" (its new-zone
 * card), then, on a restaurant install whose sales button opens the plan, a table of it opened from the plan, two
 * products, parked (stored pending at that zone and table), held by the plan and reopened from it with its lines.
 */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    private final SalesUser user = new SalesUser();

    @After
    public void stop() {
        user.host.stop();
    }

    @Test
    public void aTableOfANewZoneIsParkedAndReopenedFromThePlan() throws Exception {
        user.install();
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
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        user.host.run(1500);
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        user.host.run(1500);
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
        user.key("Park");
        user.until(() -> user.top() instanceof pPark, 10000);
        user.host.run(2000);
    }
}
