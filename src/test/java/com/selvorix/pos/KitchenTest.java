package com.selvorix.pos;

import com.google.gson.JsonObject;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceKitchenDisplay;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.SaveTicketKitchenNotifier;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.dDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.CloudServerStandIn;
import standins.KdsStandIn;
import standins.LicenseServerStandIn;
import standins.NetworkPrinterStandIn;

import static com.selvorix.pos.PrintTest.insert;
import static com.selvorix.pos.PrintTest.logIn;
import static com.selvorix.pos.PrintTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A kitchen order: two products, each of a production group that prints on its
 * own kitchen printer (1 and 2, network printers) and both shown on a monitor of the kitchen display (a first
 * generation KDS), put into a table's ticket opened from the plan (2 Hamburguesa, 1 Ensalada; the line's kitchen text key is
 * off on an unlicensed core install, without the advanced upgrade), and
 * the ticket parked: each kitchen printer's stand-in gets its product only, with the table, the units and the employee
 * and no flag as text, and the KDS's stand-in keeps a production order with both.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    private void product(String code, String name, double price, String group) {
        insert("main", "tm_Articulos", row("Codigo", code, "Nombre", name, "Estado", "A", "Visible", "S", "Tipo", "1",
                "PrecioLibre", "N", "Balanza", "N", "ControlaStock", "N", "UnidadDefecto", 1d, "GrupoProd", group));
        cTicket.SetImporteArticulo("1", code, price);
    }

    private static fpDevicePrinter printer(NetworkPrinterStandIn standIn) {
        fpDevicePrinter printer = new fpDevicePrinter();  // a network printer of the catalogue (PRT90001)
        printer.setDeviceKind(pEnum.DeviceKindEnum.PRT);
        printer.setDeviceName("PRT90001");
        printer.setPort(standIn.address());
        return printer;
    }

    @Test
    public void aParkedTicketGoesToTheKitchenPrinterAndTheKds() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        NetworkPrinterStandIn kitchen = new NetworkPrinterStandIn();
        NetworkPrinterStandIn cold = new NetworkPrinterStandIn();
        KdsStandIn kds = new KdsStandIn();
        host.setUpInstall();
        insert("main", "tm_Tarifas", row("Codigo", "1", "Tipo", "1", "Estado", "A", "Nombre", "Venta", "ImpuestoIncluido", "S",
                "DefaultComensales", 1, "AskComensales", "N", "AskCustomer", "N", "ChangePrices", "P"));
        insert("main", "t0_IdiomasTextos", row("Codigo", "0", "Nombre", "Español", "IdiomaRef", 0, "Orden", 0,
                "Estado", "A", "Cocina", "A", "Imprimir", "A"));   // the kitchen's language, as a language download stores it
        // each group on its own kitchen printer, as the production groups page stores them ("A" active, "I" not)
        insert("main", "tm_GruposProduccion", row("Codigo", "G1", "Nombre", "Cocina", "Impresora1", "A", "Impresora2", "I", "Monitor", "M1"));
        insert("main", "tm_GruposProduccion", row("Codigo", "G2", "Nombre", "Fríos", "Impresora1", "I", "Impresora2", "A", "Monitor", "M1",
                "TipoImpresion", "L"));   // its large print (CocinaLarge.xml)
        insert("main", "tm_Monitors", row("Code", "M1", "Codigo", "M1", "Nombre", "Plancha", "Modo", 1));
        product("P1", "Hamburguesa", 8.5, "G1");
        product("P2", "Ensalada", 6d, "G2");
        // a zone with table 5, as the zones page stores them, on a restaurant install whose sales button opens the plan
        insert("main", "tm_Zonas", row("Codigo", "1", "Nombre", "Terraza", "Tarifa", "1"));
        insert("main", "tm_PuestosConsumo", row("Zona_Codigo", "1", "Codigo", "5", "Nombre", "5", "Tipo", "PTO", "Agrupable", "S", "NumComensales", 2));
        fpConfigData.setConfig("CLNT", "MODELO", "1");

        logIn(host);
        dDevices.saveDeviceKitchen01(printer(kitchen));         // as the devices page saves them
        dDevices.saveDeviceKitchen02(printer(cold));
        fpDeviceKitchenDisplay display = new fpDeviceKitchenDisplay();
        display.setDeviceKind(pEnum.DeviceKindEnum.MON);
        display.setDeviceName("MON00001");
        display.setPort(kds.address());
        dDevices.saveDeviceKitchenDisplay(display);

        host.top().findViewById(R.id.buttonSalesLayout).performClick();
        host.awaitScreen(pPark.class).plan.NuevoTicket("1", "5");   // table 5's new-ticket action on the plan
        pSales sales = host.awaitScreen(pSales.class);
        host.run(1500);
        for (String code : new String[] {"P1", "P1", "P2"}) {
            sales.AddProducto(code, cPersistProducts.generateProduct(code), null);   // as a product button press does
            host.run(1500);
        }
        sales.CerrarPantalla("P", false, null);           // the park key, with no receipt name asked
        for (int i = 0; i < 40 && (kds.orders().isEmpty() || !kitchen.text().contains("Hamburguesa") || !cold.text().contains("Ensalada")); i++)
            host.run(250);

        String printed = kitchen.text();                  // each product on its group's printer, and there only
        assertTrue(printed, printed.contains("Hamburguesa") && !printed.contains("Ensalada"));
        assertTrue(printed, printed.contains("2.0 U Hamburguesa\r\n"));
        printed = cold.text();
        assertTrue(printed, printed.contains("Ensalada") && !printed.contains("Hamburguesa"));
        assertTrue(printed, printed.contains("1.0 U Ensalada\r\n"));
        for (String ticket : new String[] {kitchen.text(), cold.text()}) {
            assertTrue(ticket, ticket.contains("Zona: Terraza\r\nMesa: 5\r\n") && ticket.contains("Empleado: ADMIN\r\n"));
            for (String flag : new String[] {"ISFULLCODEPRINTING", "PRINTSERVICEKIND", "imprimir_", "total_entregado", "dividirentre", "ISNAMED", "externalID", "Yes"})
                assertFalse(flag, ticket.contains(flag));
        }
        assertEquals(1, kds.orders().size());
        JsonObject order = kds.orders().get(0);
        assertEquals(3, order.getAsJsonArray("TicketLineas").size());   // the ticket's lines: Hamburguesa twice, Ensalada
    }

    /** A kitchen save that waited in vain for the save lock, or was interrupted, gives back no lock it never took. */
    @Test
    public void aKitchenSaveThatFoundTheSaveLockTakenLeavesSavesOneAtATime() throws Exception {
        host.setUpInstall();
        cTicket.zTicket tickets = cTicket.getzTicket();
        sdTicket ticket = new sdTicket();
        ticket.GetCabecera().setCaja("1");
        ticket.GetCabecera().setNumticket(7);
        tickets.saveSemaphore.acquire();                  // another save holds the lock past the 10 s wait
        new SaveTicketKitchenNotifier(tickets, ticket, false, null).completed();
        host.run(500);
        tickets.saveSemaphore.release();                  // that save ends
        assertEquals(1, tickets.saveSemaphore.availablePermits());
        Thread.currentThread().interrupt();               // a wait that is interrupted
        new SaveTicketKitchenNotifier(tickets, ticket, false, null).completed();
        host.run(500);
        assertEquals(1, tickets.saveSemaphore.availablePermits());
    }
}
