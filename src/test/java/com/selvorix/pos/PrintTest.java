package com.selvorix.pos;

import android.content.ContentValues;

import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cDailyCash;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.components.cPrintParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;
import standins.NetworkPrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Printing on a receipt printer: a network printer (PRT90001) saved as the terminal's printer, with
 * printing on; a sale of three units (2.15, 4.30 and 2.15, with the install's tax) paid by the FastCash key prints its
 * receipt, its amounts with the currency's decimals: its lines, totals, tax and payment, and no flag
 * and no field that the receipt's builder leaves unfilled; then the till's part (as the part's print
 * does), the X report and the Z report (as the reports' print buttons hand them to cPrintParser): the printer's
 * stand-in gets each one, separator lines and all.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    static void insert(String connection, String table, ContentValues values) {
        fpGenericDataSource source = DataSourceFactory.createDataSource(null, connection);
        source.activateDataConnection(Boolean.FALSE);
        assertTrue(source.insert(table, values));
        source.closeDataConnection();
        source.destroy();
    }

    static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2)
            if (pairs[i + 1] instanceof Double) values.put((String) pairs[i], (Double) pairs[i + 1]);
            else if (pairs[i + 1] instanceof Integer) values.put((String) pairs[i], (Integer) pairs[i + 1]);
            else values.put((String) pairs[i], (String) pairs[i + 1]);
        return values;
    }

    /** A model of the device catalogue, offered in every region. */
    static void model(String code, String kind, int connection) {
        insert("dev", "devices", row("device_codigo", code, "device_kind", kind, "device_name", code, "device_port", connection));
        insert("dev", "t0_Parametros", row("REGION", "*", "DISPOSITIVO", code, "VALOR", "S"));
    }

    /** The program started and ADMIN logged in on the main menu, through Host's presses. */
    static void logIn(Host host) {
        host.launch();
        host.pressText("Aceptar");                         // what's new (a configured install asks no device settings)
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok) != null)
            host.press(R.id.common_button_ok);             // the setup notices
        host.logIn("ADMIN");
        assertNotNull(host.awaitScreen(pMainMenu.class));
    }

    private static String printed(NetworkPrinterStandIn printer, Host host, String what) {
        for (int i = 0; i < 40 && !printer.text().contains(what); i++)
            host.run(250);
        return printer.text();
    }

    @Test
    public void theReceiptThePartTheXAndTheZPrint() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        NetworkPrinterStandIn printer = new NetworkPrinterStandIn();
        host.setUpInstall();
        int part = cTicket.Create_Parte_Caja(false);              // the till's part, as the setup wizard's end opens it
        insert("main", "tm_Tarifas", row("Codigo", "1", "Tipo", "1", "Estado", "A", "Nombre", "Venta", "ImpuestoIncluido", "S",
                "DefaultComensales", 1, "AskComensales", "N", "AskCustomer", "N", "ChangePrices", "P"));
        for (String[] p : new String[][]{{"P1", "Cafe", "2.15"}, {"P2", "Tostada", "4.30"}}) {
            insert("main", "tm_Articulos", row("Codigo", p[0], "Nombre", p[1], "Estado", "A", "Visible", "S", "Tipo", "1",
                    "PrecioLibre", "N", "Balanza", "N", "ControlaStock", "N", "UnidadDefecto", 1d, "IVA", "1"));   // the install's tax
            cTicket.SetImporteArticulo("1", p[0], Double.valueOf(p[2]));
        }
        insert("main", "tm_MediosPago", row("Codigo", "1", "Nombre", "Efectivo", "Tipo", "C", "Estado", "A", "AbrirCajon", "N", "Imprimir", "S"));
        logIn(host);

        fpDevicePrinter device = new fpDevicePrinter();               // the devices page's printer, printing on
        device.setDeviceKind(pEnum.DeviceKindEnum.PRT);
        device.setDeviceName("PRT90001");
        device.setPort(printer.address());
        dDevices.saveDevicePrinter(device);
        fpConfigData.setConfig("CAJA", "IMPRACTIVA", "S");

        host.top().findViewById(R.id.buttonSalesLayout).performClick();
        host.run(3000);
        pSales sales = (pSales) host.top();
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        host.run(1500);
        sales.AddProducto("P2", cPersistProducts.generateProduct("P2"), null);
        host.run(1500);
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // a third unit
        host.run(1500);
        sales.startQuickPayment();                                                // the FastCash key
        String receipt = printed(printer, host, "medio_pago");
        assertTrue(receipt, receipt.contains("TICKET") && receipt.contains("Cafe") && receipt.contains("Tostada"));
        assertTrue(receipt.contains("\u001b*"));                 // its separator lines, as bit images
        assertTrue(receipt, receipt.contains("total_subtotal: 8.60\r\n"));   // printed as money (a double prints 8.6)
        assertTrue(receipt, receipt.contains("Unidades: 1.0\r\n"));          // units as they are
        assertTrue(receipt, receipt.contains("Total: 8.60\r\n") && receipt.contains("nombre_impuesto: IVA 21\r\n") && receipt.contains("medio_pago: Efectivo\r\n"));
        for (String unfilled : new String[]{"cortar_papel", "no_imprimir_cliente", "ISNOTNAMED", "ISFULLCODEPRINTING", "productsCount",
                "total_with_fees", "total_subtotal_con_descuento", "fiscalhash", "dividir_", "codebartimbre"})   // no flag, nothing unfilled
            assertFalse(unfilled + " in " + receipt, receipt.contains(unfilled));

        int before = printer.bytes().length;                      // the part of the till, as PrintDailyCashRunnable prints it
        cDailyCash.printDailyCash(cDailyCash.getDailyCashByCode(cTicket.Get_Caja(), part), 1, true);
        String parte = printed(printer, host, "PARTE").substring(before);
        assertTrue(parte, parte.contains("PARTE"));

        before = printer.bytes().length;                          // the X report's print
        cPrintParser.PrintX(cZReport.generateZInsideThread(cZReport.ZKIND.X, true, true, new pDateRange(), 0.0, true));
        String x = printed(printer, host, "INFORME X").substring(before);
        assertTrue(x, x.contains("INFORME X"));

        before = printer.bytes().length;                          // the Z report's print
        cPrintParser.PrintZ(cZReport.generateZInsideThread(cZReport.ZKIND.Z, true, true, new pDateRange(), 0.0, true), null);
        String z = printed(printer, host, "INFORME Z").substring(before);
        assertTrue(z, z.contains("INFORME Z"));

        Thread scheduler = fpPrintQueueManager.queueThread;       // quitting from the main menu stops the print queue
        assertNotNull(scheduler);
        fpPrintQueueManager.Finalize();                           // as pMainMenu.onDestroy calls it
        scheduler.join(3000);
        assertFalse("the print queue's scheduler still runs after Finalize", scheduler.isAlive());
    }

    /** The printer's char map that Create saves reads back by the map's own reader (getCharMapper). */
    @Test
    public void theCharMapThatCreateSavesReadsBack() throws Exception {
        host.setUpInstall();
        new com.selvorix.base.components.printerlib.StringConverterHelper().Create();
        com.selvorix.base.components.printerlib.StringConverterHelper.CharMapper map = new com.selvorix.base.components.printerlib.StringConverterHelper()
                .new CharMapper().getCharMapper(host.app().openFileInput("AInternationalChars.xml"));
        assertEquals(23, map.size());
        assertEquals('\u00f1', map.get(0).OrigChar);
    }
}
