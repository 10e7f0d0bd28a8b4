package com.selvorix.pos;

import com.google.gson.JsonObject;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDeviceKitchenDisplay;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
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
import static com.selvorix.pos.PrintTest.model;
import static com.selvorix.pos.PrintTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A kitchen order (issue 22 item 6, issue 28 item 4): two products of a production group that prints on kitchen
 * printer 1 (a network printer) and shows on a monitor of the kitchen display (a first generation KDS), put into a
 * ticket on the sales screen, and the ticket parked: the kitchen printer's stand-in gets the order with both
 * products, and the KDS's stand-in keeps a production order with both.
 */
@RunWith(RobolectricTestRunner.class)
public class KitchenTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    private void product(String code, String name, double price) {
        insert("main", "tm_Articulos", row("Codigo", code, "Nombre", name, "Estado", "A", "Visible", "S", "Tipo", "1",
                "PrecioLibre", "N", "Balanza", "N", "ControlaStock", "N", "UnidadDefecto", 1d, "GrupoProd", "G1"));
        cTicket.SetImporteArticulo("1", code, price);
    }

    @Test
    public void aParkedTicketGoesToTheKitchenPrinterAndTheKds() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        NetworkPrinterStandIn kitchen = new NetworkPrinterStandIn();
        KdsStandIn kds = new KdsStandIn();
        host.setUpInstall();
        insert("main", "tm_Tarifas", row("Codigo", "1", "Tipo", "1", "Estado", "A", "Nombre", "Venta", "ImpuestoIncluido", "S",
                "DefaultComensales", 1, "AskComensales", "N", "AskCustomer", "N", "ChangePrices", "P"));
        insert("main", "t0_IdiomasTextos", row("Codigo", "0", "Nombre", "Español", "IdiomaRef", 0, "Orden", 0,
                "Estado", "A", "Cocina", "A", "Imprimir", "A"));   // the kitchen's language, as a language download stores it
        insert("main", "tm_GruposProduccion", row("Codigo", "G1", "Nombre", "Cocina", "Impresora1", "S", "Monitor", "M1"));
        insert("main", "tm_Monitors", row("Code", "M1", "Codigo", "M1", "Nombre", "Plancha", "Modo", 1));
        product("P1", "Hamburguesa", 8.5);
        product("P2", "Ensalada", 6d);

        logIn(host);
        model("PRT90001", "PRT", pEnum.DeviceConnectionKindEnum.Network.ordinal());
        model("MON00001", "MON", pEnum.DeviceConnectionKindEnum.Network.ordinal());
        fpDevicePrinter printer = new fpDevicePrinter();
        printer.setDeviceKind(pEnum.DeviceKindEnum.PRT);
        printer.setDeviceName("PRT90001");
        printer.setPort(kitchen.address());
        dDevices.saveDeviceKitchen01(printer);                  // as the devices page saves them
        fpDeviceKitchenDisplay display = new fpDeviceKitchenDisplay();
        display.setDeviceKind(pEnum.DeviceKindEnum.MON);
        display.setDeviceName("MON00001");
        display.setPort(kds.address());
        dDevices.saveDeviceKitchenDisplay(display);

        host.top().findViewById(R.id.buttonSalesLayout).performClick();
        host.run(3000);
        pSales sales = (pSales) host.top();
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        host.run(1500);
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        host.run(1500);

        sales.CerrarPantalla("P", false, null);           // the park key, with no receipt name asked
        for (int i = 0; i < 40 && (kds.orders().isEmpty() || !kitchen.text().contains("Ensalada")); i++)
            host.run(250);

        String printed = kitchen.text();
        assertTrue(printed, printed.contains("Hamburguesa") && printed.contains("Ensalada"));
        assertEquals(1, kds.orders().size());
        JsonObject order = kds.orders().get(0);
        assertEquals(2, order.getAsJsonArray("TicketLineas").size());
    }
}
