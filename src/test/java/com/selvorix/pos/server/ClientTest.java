/*
 * Runs a server and a client of the program in one Robolectric process, sharing one database.
 * startServer points announcements at loopback, starts the licence and cloud services and installs
 * the program. It then creates and starts the Core service and blocks until ports 8080 and 8081
 * accept connections, so every test begins with a listening server. One test drives the server
 * assistant page to find, pick and save that server. The other restarts the program as a client
 * and checks that the ticket number, save, payment, open-ticket refresh and tables list all go
 * through the server, reading the results back with queryString.
 */
package com.selvorix.pos.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.host.Host;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.client.ClientServiceV2;
import com.selvorix.pos.commons.persistence.ITicketsPendingCallback;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.pConfigurationLauncher;
import com.selvorix.pos.pMainMenu;
import com.selvorix.pos.pSales;
import com.selvorix.pos.server.sync.ProcessTrackers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A client terminal and the server terminal it works with, both on this machine: the server is the service Core of
 * an install run in this test process (its announcements go to this machine's loopback, by the setting that points
 * them there), the client is the program as a client install (CAJA/TIPOINSTALACION "3") that the server assistant
 * page aAndroidServer sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /**
     * One host serves setup, both tests and teardown, so the install it sets up is the one the
     * tests drive.
     */
    private final Host host = new Host();
    private ServiceController<Core> core;

    @Before
    public void startServer() throws Exception {
        System.setProperty(Core.ANNOUNCE_SETTING, "127.0.0.1");
        LicenseServerStandIn.start();
        // start() also empties everything kept by an earlier test, such as tokens, users, stores
        // and requests, so each test begins with an empty cloud.
        CloudServerStandIn.start();
        host.setUpInstall();
        // Only created here; the command is sent after the SERVERIP fallback below, so the server
        // already has an address when it starts.
        core = Robolectric.buildService(Core.class, new Intent(host.app(), Core.class)).create();
        // The test's network namespace has no network but its loopback: the server's address on this machine.
        if (Common.SERVERIP == null)
            Common.SERVERIP = "127.0.0.1";
        core.startCommand(0, 1);
        // Waits up to 60 seconds, polling every 200 ms; once the deadline passes the assertion
        // fails with its message instead of looping forever.
        long end = System.currentTimeMillis() + 60000;
        while (!listening(8080) || !listening(8081)) {
            assertTrue("the server does not listen", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    @After
    public void stop() {
        // The host is stopped before the service is destroyed.
        host.stop();
        core.destroy();
    }

    /**
     * The server assistant's search (the page's "List Android Servers" button) lists the running server; picked, it
     * is the page's server (host and "/"); leaving the page checks it with the server and saves it, and the client's
     * requests go to the server's REST port.
     */
    @Test
    public void theServerSearchFindsTheRunningServer() throws Exception {
        Intent page = new Intent(host.app(), pConfigurationLauncher.class)
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.AndroidServer.value());   // as pConfiguration's item opens it
        pConfigurationLauncher launcher = Robolectric.buildActivity(pConfigurationLauncher.class, page).setup().get();
        host.run(500);
        // find returns the first shown view whose text equals the localized label, or null, which
        // the next assertion reports.
        View search = find(launcher.getWindow().getDecorView(), cCommon.getLanguageString(R.string.List_Android_Servers));
        assertNotNull("no search button", search);
        search.performClick();

        ListView servers = host.await(() -> {                  // the list of the servers heard so far
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = dialog instanceof AlertDialog && dialog.isShowing() ? ((AlertDialog) dialog).getListView() : null;
            return list != null && list.getCount() > 0 && "127.0.0.1".equals(list.getAdapter().getItem(0)) ? list : null;
        });
        assertNotNull("the search did not list the server", servers);
        // Clicks row 0 at position 0 with id 0, using the row view the adapter builds, as a tap on
        // the first server would.
        servers.performItemClick(servers.getAdapter().getView(0, null, servers), 0, 0);   // the user picks it
        assertNotNull("the page did not take the server", host.await(() -> "127.0.0.1/".equals(launcher.androidServer
                .getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue()) ? true : null));

        // the user leaves the page (its back key): the server and the code are checked, and the page saves them
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(3000);
        // These presses answer the dialogs in the order they appear; pressing them in another
        // order answers the wrong dialog.
        host.press(R.id.common_button_ok);    // "Caja En Uso": an unlicensed terminal's code is not free on the server
        host.press(R.id.common_button_ok);    // save the changes
        host.pressText(cCommon.getLanguageString("Main_NoSincronizar"));
        assertNotNull(host.await(() -> launcher.isFinishing() ? launcher : null));
        // The saved server, the terminal code 02 and the client URL on the REST port 8080 show
        // that leaving the page saved the pick and pointed the client's requests at the server.
        assertEquals("127.0.0.1/", fpConfigData.getConfig("CAJA", "ANDROIDSERVER"));
        assertEquals("02", fpConfigData.getConfig("CAJA", "CAJA"));
        assertEquals("127.0.0.1:8080", com.selvorix.base.syncro.cCommon.URL);
    }

    /**
     * A client install, as the install kind page and aAndroidServer store it, started anew (the client's address is
     * set at start from the stored server): logged in, its websocket is open on the server; a sale's calls (the
     * ticket's number, its save and payment) are served by the server's routes, which store the paid ticket; the open
     * tickets' refresh and the tables' list are answered by the server.
     */
    @Test
    public void aRestartedClientWorksThroughTheServer() throws Exception {
        // The order matters: the client service starts while ANDROIDSERVER is still empty, and
        // only then are the server and terminal code 02 stored.
        fpConfigData.setConfig("CAJA", "TIPOINSTALACION", "3");      // a client terminal, as the install kind page stores it
        fpConfigData.setConfig("CAJA", "ANDROIDSERVER", "");
        ClientServiceV2.Companion.startService();   // its client service started before a server was set: nothing to open yet
        fpConfigData.setConfig("CAJA", "ANDROIDSERVER", "127.0.0.1/");    // and its server, as aAndroidServer stores it
        fpConfigData.setConfig("CAJA", "CAJA", "02");
        ContentValues product = new ContentValues();    // the server's article, with a price (as SaleTest)
        product.put("Codigo", "P1");
        product.put("Nombre", "Cafe");
        product.put("Estado", "A");
        product.put("Visible", "S");
        product.put("Tipo", "1");
        product.put("PrecioLibre", "N");
        product.put("Balanza", "N");
        product.put("ControlaStock", "N");
        product.put("UnidadDefecto", 1d);
        insert("tm_Articulos", product);
        // Gives P1 the price of 2.5 that the sale's queries below look for as Importe = 2.5.
        cTicket.SetImporteArticulo("1", "P1", 2.5d);
        // one database for both: the client has the server's data, as its full sync leaves it (DownloadConfiguration
        // stores the server's last tracker), so its login's sync finds it up to date (NewClientTest syncs a client)
        ProcessTrackers.setLastProcessedTracker(Trackers.Companion.databaseGetLastTrackerCode());
        com.selvorix.base.syncro.cCommon.URL = "";                   // a new process: nothing set yet
        host.launch();
        host.pressText("Aceptar");                         // what's new
        // Keeps pressing OK for as long as the latest dialog is showing and has an OK button,
        // however many setup notices there are.
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok) != null)
            host.press(R.id.common_button_ok);             // the setup notices
        host.logIn("ADMIN");
        assertEquals(pMainMenu.class, host.top().getClass());
        assertEquals("127.0.0.1:8080", com.selvorix.base.syncro.cCommon.URL);
        assertNotNull("the client's websocket is not connected",
                host.await(() -> ClientServiceV2.Companion.isSocketConnected() ? true : null));
        // Exactly one session on the server shows that the client's websocket reached it.
        assertEquals(1, ServerService.Companion.getConnections().size());     // the server has the client's session

        host.top().findViewById(R.id.buttonSalesLayout).performClick();
        pSales sales = host.awaitScreen(pSales.class);
        assertNotNull(sales);
        sales.AddProducto("P1", cPersistProducts.generateProduct("P1"), null);   // as a product button press does
        // Waits until the ticket exists and holds the single line just added before the quick
        // payment is taken.
        assertNotNull(host.await(() -> pSales.getCurrentTicket(sales) != null
                && pSales.getCurrentTicket(sales).GetLineasTicket().size() == 1 ? true : null));
        sales.startQuickPayment();                                                   // the FastCash key
        // a client saves its tickets only through the server's routes: the server stored the paid ticket of terminal 02
        assertEquals("1", host.await(() -> {
            String paid = queryString("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Caja = '02' AND Importe = 2.5 AND FechaCobro IS NOT NULL");
            return "0".equals(paid) ? null : paid;
        }));
        // A single payment of 2.5 with payment method '1' is expected for terminal 02.
        assertEquals("2.5", queryString("SELECT SUM(Importe) FROM td_CobrosTicket WHERE CodigoCaja = '02' AND MedioPago = '1'"));
        // its fiscal number, served by the server's route (/receipts/nextinvoice/N/02/: the install's ticket kinds
        // have no series); a series' number is counted by the server under that series and terminal
        assertEquals("1", queryString("SELECT CodigoFiscal FROM td_CabecerasTicket WHERE Caja = '02' AND CajaFiscal = '02'"));
        final String[] served = new String[1];
        // The callback writes the served number, or "failed" when ok is false, so the wait below
        // always ends on some non-null value.
        syTickets.nextFiscal(false, "A", "02", (ok, value) -> served[0] = ok ? value : "failed");   // as cCommGetNextFiscal asks
        assertEquals("1", host.await(() -> served[0]));
        assertEquals(1, cTicket.getzTicket(false).CurrentFiscal("A", "02"));

        // the open tickets' refresh, as the tables screen and the server's RELOAD_SALES message run it
        final String[] refreshed = new String[1];
        // Only a full refresh or a failure writes refreshed; onTicketsPendingUpdated is left
        // empty, so a partial update does not end the wait.
        cTicketsPending.INSTANCE.setCallback(new ITicketsPendingCallback() {
            @Override
            public void onServerFailure() {
                refreshed[0] = "failure";
            }

            @Override
            public void onTicketsPendingFullUpdated() {
                refreshed[0] = "full";
            }

            @Override
            public void onTicketsPendingUpdated() {
            }
        });
        cTicketsPending.INSTANCE.performRemoteSync(true);
        assertEquals("full", host.await(() -> refreshed[0]));
        final Object[] tables = new Object[1];
        // A null list is turned into "none" so the wait ends; the instanceof check then tells a
        // real TicketPending array apart from that marker.
        syTickets.getTicketTableList(false, list -> tables[0] = list == null ? "none" : list);
        assertTrue("the tables' list did not come from the server", host.await(() -> tables[0]) instanceof TicketPending[]);
    }

    /**
     * Opens its own data source on the "main" connection, fails the test if the insert is refused,
     * and then closes and destroys the source.
     */
    private static void insert(String table, ContentValues values) {
        fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
        source.activateDataConnection(Boolean.FALSE);
        assertTrue(source.insert(table, values));
        source.closeDataConnection();
        source.destroy();
    }

    /**
     * Reuses the shared "main" connection, opening it only if it is closed, and returns the first
     * column of the first row, or null when there is no row; the cursor is always closed.
     */
    private static String queryString(String sql) {
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        if (!connection.isConnectionOpened)
            connection.openDataConnection();
        Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /**
     * Depth-first search in child order: it returns the first match and only counts TextViews,
     * buttons included, that are shown.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * A completed TCP connect means something listens on the port; any exception gives false, and
     * try-with-resources closes the probe socket at once.
     */
    private static boolean listening(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
