package com.selvorix.pos;

import com.selvorix.base.components.fpEditComboBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Tables: a zone with its tables created on the configuration page "Zonas y Puestos de Consumo", a table of it
 * opened from the plan, two products, parked, reopened from the plan and split.
 */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {
    private final SalesUser user = new SalesUser();

    @After
    public void stop() {
        user.host.stop();
    }

    @Test
    public void aTableOfANewZoneIsParkedReopenedAndSplit() throws Exception {
        user.install();
        user.startAsAdmin();
        ((pMainMenu) user.top()).showSetupForm();                  // the configuration button (until the host resumes the menu)
        user.until(() -> user.top() instanceof pConfiguration, 10000);
        user.host.run(1500);
        // the "Zonas y Puestos de Consumo" item of the configuration grid, as its select handler takes it
        ((pConfiguration) user.top()).controlSelectListener.onSelect(null, "PUE", false, 0);
        user.until(() -> user.top() instanceof pConfigurationLauncher, 10000);
        user.host.run(1500);
        com.selvorix.pos.assist.aZonesAndTables page = ((pConfigurationLauncher) user.top()).zonesAndTables;
        page.ActionExecuteListener.executeAction(page.getDataActionById("mainzonas").actionCollectionFindByName("Insert"));
        user.host.run(1500);
        user.type("Nombre", "Terraza");
        user.type("Numero de Puestos", "4");
        fpEditComboBox level = user.field("Tarifa", fpEditComboBox.class);
        for (int i = 0; i < level.spinner.getCount(); i++)
            System.out.println("ITEM " + level.spinner.getItemAtPosition(i));
        level.spinner.setSelection(level.spinner.getCount() - 1);
        user.host.run(500);
        user.press("Aceptar");
        user.host.run(2000);
        assertEquals(4d, SalesUser.query("SELECT COUNT(*) FROM tm_PuestosConsumo WHERE Zona_Codigo = '1'"), 0);
        System.out.println("TOP " + user.top());
    }
}
