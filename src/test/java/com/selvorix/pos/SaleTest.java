package com.selvorix.pos;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;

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
        ContentValues product = new ContentValues();    // an article with the columns cDBUsers gives its own
        product.put("Codigo", PRODUCT);
        product.put("Nombre", "Cafe");
        product.put("Estado", "A");
        product.put("Visible", "S");
        product.put("Tipo", "1");
        product.put("PrecioLibre", "N");
        product.put("Balanza", "N");
        product.put("ControlaStock", "N");
        product.put("UnidadDefecto", 1d);
        insert("tm_Articulos", product);
        cTicket.SetImporteArticulo(LEVEL, PRODUCT, 2.5d);

        host.launch();
        host.run(1000);
        host.pressText("Aceptar");                         // what's new (a configured install asks no device settings)
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok) != null)
            host.press(R.id.common_button_ok);             // the setup notices
        host.logIn("ADMIN");
        assertEquals(pMainMenu.class, host.top().getClass());
        assertTrue(host.top().findViewById(R.id.buttonSalesLayout).isEnabled());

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

        assertEquals(1d, query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND Importe = 2.5 AND FechaCobro IS NOT NULL AND Caja = '01'"), 0);
        assertEquals(2.5d, query("SELECT SUM(ImporteTotal) FROM td_LineasTicket WHERE Articulo = 'P1'"), 0.001);
        assertEquals(2.5d, query("SELECT SUM(Importe) FROM td_CobrosTicket WHERE MedioPago = '1'"), 0.001);
        sdTicket next = pSales.getCurrentTicket(sales);                              // the sale goes on with a new, empty ticket
        assertNotSame(ticket, next);
        assertEquals(0, next == null ? 0 : next.GetLineasTicket().size());
    }

    private static void insert(String table, ContentValues values) {
        fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
        source.activateDataConnection(Boolean.FALSE);
        assertTrue(source.insert(table, values));
        source.closeDataConnection();
        source.destroy();
    }

    private static double query(String sql) {
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        if (!connection.isConnectionOpened)
            connection.openDataConnection();
        Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, null);
        double value = cursor.moveToFirst() ? cursor.getDouble(0) : -1;
        cursor.close();
        return value;
    }
}
