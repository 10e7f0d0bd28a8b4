package com.selvorix.pos;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;


import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The till of the daily cash and report tests: a set-up install (its euro, cash medium 1, sales price level 1 and
 * open part) with two products of two families (Cafe 2.50 in BEB, Tostada 3.00 in COM), ADMIN logged in on the main
 * menu, and sales paid in cash by the fast payment as the sales screen takes them.
 */
public final class Till {
    final Host host = new Host();

    /** The install, its master data and the main menu with ADMIN logged in. */
    pMainMenu open() throws Exception {
        // Both servers run before the install is set up.
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        family("BEB", "Bebidas");
        family("COM", "Comida");
        SalesUser.product("P1", "Cafe", "BEB");
        SalesUser.product("P2", "Tostada", "COM");
        // Price level "1", the install's sales level.
        cTicket.SetImporteArticulo("1", "P1", 2.5d);     // the install's sales price level
        cTicket.SetImporteArticulo("1", "P2", 3d);

        SalesUser.startAsAdmin(host);
        pMainMenu menu = host.awaitScreen(pMainMenu.class);
        assertNotNull(menu);
        return menu;
    }

    /** A network receipt printer (PRT90001) saved as the devices page saves it, at its stand-in on this machine. */
    public static standins.NetworkPrinterStandIn printer() throws Exception {
        standins.NetworkPrinterStandIn printer = new standins.NetworkPrinterStandIn();
        com.selvorix.base.components.devices.fpDevicePrinter device = new com.selvorix.base.components.devices.fpDevicePrinter();
        device.setDeviceKind(com.selvorix.base.common.pEnum.DeviceKindEnum.PRT);
        device.setDeviceName("PRT90001");
        device.setPort(printer.address());
        com.selvorix.pos.commons.persistence.dDevices.saveDevicePrinter(device);
        com.selvorix.pos.commons.persistence.dDevices.clearCachedDevices();
        return printer;
    }

    /** The main menu's button with this id, pressed. */
    void press(int button) {
        // Checked first, so the test presses only what the menu offers.
        assertTrue(host.top().findViewById(button).isEnabled());
        host.top().findViewById(button).performClick();
        host.run(3000);
    }

    /** One ticket per product code, each paid in cash with the FastCash key; back on the main menu. */
    void sell(String... products) {
        press(R.id.buttonSalesLayout);
        sell((pSales) host.top(), products);
    }

    /** On the sales screen: one ticket per product code, each paid in cash with the FastCash key; back on the main menu. */
    void sell(pSales sales, String... products) {
        // Each FastCash payment closes its ticket, so the next product starts a new one.
        for (String code : products) {
            sales.AddProducto(code, cPersistProducts.generateProduct(code), null);   // as a product button press does
            host.run(1500);
            sales.startQuickPayment();
            host.run(3000);
        }
        sales.onBackPressed();
        host.run(2000);
        assertEquals(pMainMenu.class, host.top().getClass());
    }

    /** Turns the main looper until the condition holds (Host's wait: at most a minute). */
    void until(java.util.function.BooleanSupplier condition) {
        // A null from await means the wait ran out, and the check fails.
        assertNotNull(host.await(() -> condition.getAsBoolean() ? Boolean.TRUE : null));
    }

    /**
     * True for a shown TextView whose text equals this one exactly (not merely contains it),
     * searched depth-first through the view tree.
     */
    static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown() && text.contentEquals(((android.widget.TextView) view).getText()))
            return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private static void family(String code, String name) {
        ContentValues family = new ContentValues();
        family.put("Codigo", code);
        family.put("Nombre", name);
        family.put("Visible", "S");
        SalesUser.insert("tm_Familias", family);
    }

    /** A 10% tax (2, IVA 10) stored as the taxes page stores it; Cafe sold at the install's IVA 21, Tostada at IVA 10. */
    static void taxes() {
        SalesUser.insert("tm_Impuestos", PrintTest.row("Codigo", "2", "Nombre", "IVA 10", "PorImpuesto", 10d, "TIPO_IMPUESTO", "N", "CALCULO_IMPUESTO", "B"));
        // Reloaded after the insert, so the new tax is seen.
        com.selvorix.pos.commons.persistence.cCacheTaxes.intializeCache();
        // Only P2 gets tax 2; every other product gets tax 1.
        text("UPDATE tm_Articulos SET IVA = CASE Codigo WHEN 'P2' THEN '2' ELSE '1' END");   // the products' tax
    }

    /** The first column of the first row of a query on the program's main database (-1 when no row). */
    static double query(String sql, String... args) {
        String value = text(sql, args);
        // -1 marks no row; a value that is not a number throws.
        return value == null ? -1 : Double.parseDouble(value);
    }

    /** The first column of the first row of a query on the program's main database, as text (null when no row). */
    static String text(String sql, String... args) {
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        // Opened only when it is not open already.
        if (!connection.isConnectionOpened)
            connection.openDataConnection();
        Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, args);
        // Read before the cursor closes; null when there is no row.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
