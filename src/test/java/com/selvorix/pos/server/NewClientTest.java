package com.selvorix.pos.server;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.host.Host;
import com.selvorix.pos.R;
import com.selvorix.pos.Till;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.client.ClientServiceV2;
import com.selvorix.pos.commons.syncro.syTerminal;
import com.selvorix.pos.pConfigurationLauncher;
import com.selvorix.pos.pMainMenu;
import com.selvorix.pos.pSales;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A new client terminal on its own databases: the server is another install in a process of its own (ServerInstall,
 * a second JVM on this test's classpath), whose user stored its company on the company page and created its products
 * on its product page. The client's user finds the server on the server assistant page by its announcement, saves it
 * and chooses "Sincronizar": the server's master data and company come down. The server's user creates another
 * product; the client, started anew, logs in, its login's sync brings that product too; the server's user creates a
 * third one and sends the data (main menu), which reaches the running client's database; the client sells the second,
 * the server stores the paid ticket and the client's receipt heads with the company.
 */
@RunWith(RobolectricTestRunner.class)
public class NewClientTest {
    private final Host host = new Host();
    private Process server;
    private PrintStream toServer;
    private final LinkedBlockingQueue<String> fromServer = new LinkedBlockingQueue<>();

    @After
    public void stop() throws Exception {
        host.stop();
        if (server != null) {
            // Closing its input makes the server's reader queue an empty line, which matches no
            // command, so ServerInstall leaves its loop and stops its host.
            toServer.close();                              // the end of its input ends the server
            // The wait is bounded at 20 s so a server stuck in shutdown cannot hang the suite;
            // after that the process is killed.
            if (!server.waitFor(20, TimeUnit.SECONDS))
                server.destroyForcibly().waitFor();
        }
    }

    @Test
    public void aNewClientGetsTheServersProductsAndSellsThem() throws Exception {
        startServer();
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        // The client starts with no products, so this query finds no row and returns null;
        // anything the later assertions read must come from the server.
        assertEquals(null, client("SELECT Codigo FROM tm_Articulos"));
        // The server prints READY only after its company and its first product are stored, so this
        // wait of up to 300 s covers its whole set-up.
        assertEquals(ServerInstall.READY, await(ServerInstall.READY, 300));

        // the server assistant page, as pConfiguration's item opens it: its search lists the server, the user picks it
        Intent intent = new Intent(host.app(), pConfigurationLauncher.class)
                .putExtra("LAUNCH", cCommon.AssistPagesEnum.AndroidServer.value());
        pConfigurationLauncher page = Robolectric.buildActivity(pConfigurationLauncher.class, intent).setup().get();
        host.run(500);
        find(page.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && cCommon.getLanguageString(R.string.List_Android_Servers).contentEquals(((TextView) v).getText())).performClick();
        ListView servers = host.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = dialog instanceof AlertDialog && dialog.isShowing() ? ((AlertDialog) dialog).getListView() : null;
            return list != null && list.getCount() > 0 && "127.0.0.1".equals(list.getAdapter().getItem(0)) ? list : null;
        });
        assertNotNull("the search did not list the server", servers);
        servers.performItemClick(servers.getAdapter().getView(0, null, servers), 0, 0);
        assertNotNull("the page did not take the server", host.await(() -> "127.0.0.1/".equals(page.androidServer
                .getDataViewByIdNoCreate("main").EditorCollectionFindByName("Edt_Servidor").GetCurrentValue()) ? true : null));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // leaving it
        host.run(3000);
        host.press(R.id.common_button_ok);    // "Caja En Uso": an unlicensed terminal's code is not free on the server
        host.press(R.id.common_button_ok);    // save the changes
        host.pressText(cCommon.getLanguageString("Main_Sincronizar"));
        assertEquals("the server's product did not come down", "Cafe",
                host.await(() -> client("SELECT Nombre FROM tm_Articulos WHERE Codigo = '1'")));
        assertEquals("2.5", host.await(() -> client("SELECT Importe FROM tm_TarifasArticulos WHERE Codigo_Tarifa = '1' AND Codigo_Articulo = '1'")));
        assertEquals("Bebidas", client("SELECT Nombre FROM tm_Familias WHERE Codigo = '1'"));
        // and the server's company, which its user stored on the company page
        assertEquals("Bar Sol", host.await(() -> client("SELECT NombreComercial FROM t0_Empresa")));
        assertEquals("Sol Hosteleria SL B12345678", client("SELECT NombreFiscal || ' ' || NIF FROM t0_Empresa"));

        // the server's user creates another product on its page; the client install (as the install kind page stores
        // it), started anew, logs in: its login's sync brings the new product, which the client sells
        toServer.println("PRODUCT Tostada 3.00");
        assertEquals("PRODUCT= Tostada", await("PRODUCT= ", 120));
        // This must be set before the restart, because the client install kind is read when the
        // client is launched again.
        fpConfigData.setConfig("CAJA", "TIPOINSTALACION", "3");
        host.stop();
        host.launch();
        host.pressText("Aceptar");                         // what's new
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok) != null)
            host.press(R.id.common_button_ok);             // the setup notices
        host.logIn("ADMIN");
        pMainMenu menu = host.awaitScreen(pMainMenu.class);
        assertNotNull(menu);
        assertNotNull("the client's websocket is not connected",
                host.await(() -> ClientServiceV2.Companion.isSocketConnected() ? true : null));
        assertEquals("the login's sync did not bring the server's new product", "Tostada",
                host.await(() -> client("SELECT Nombre FROM tm_Articulos WHERE Codigo = '2'")));
        assertEquals("3", host.await(() -> client("SELECT Importe FROM tm_TarifasArticulos WHERE Codigo_Tarifa = '1' AND Codigo_Articulo = '2'")));
        // while the client is logged in, the server's user creates a third product and sends the data from the main
        // menu: the server tells its connected clients, and the client's own database gets it without a restart
        toServer.println("SEND Pan 1.20");
        // await() would only block on the queue, so the lambda polls without blocking and
        // host.await keeps calling it. Lines that are not "SEND= " are taken off the queue here
        // and lost.
        assertEquals("SEND= Pan", host.await(() -> {
            String line = fromServer.poll();
            return line != null && line.startsWith("SEND= ") ? line : null;
        }));
        assertEquals("the server's send data did not bring the product to the running client", "Pan",
                host.await(() -> client("SELECT Nombre FROM tm_Articulos WHERE Codigo = '3'")));
        host.run(2000);
        standins.NetworkPrinterStandIn printer = Till.printer();    // the client's receipt printer
        menu.findViewById(R.id.buttonSalesLayout).performClick();
        pSales sales = host.awaitScreen(pSales.class);
        assertNotNull(sales);
        host.run(2000);
        View key = host.await(() -> find(sales.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown()
                && "Tostada".contentEquals(((TextView) v).getText())));
        assertNotNull("no key Tostada", key);
        // The product's name is a label inside its key, so the walk goes up to the nearest
        // clickable ancestor, which is the key itself.
        while (!key.isClickable())
            key = (View) key.getParent();
        key.performClick();                                // the product's key
        host.run(1500);
        find(sales.getWindow().getDecorView(), v -> v instanceof fpKeyboardPanelKey
                && "FastCash".equals(((fpKeyboardPanelKey) v).getCode())).performClick();
        // the client saves its tickets through the server's routes: the server stored the paid ticket of terminal 02
        String paid = "SELECT COUNT(*) FROM td_CabecerasTicket WHERE Caja = '02' AND Importe = 3 AND FechaCobro IS NOT NULL";
        // The count is asked of the server again until it is 1. Importe 3 is one Tostada at 3.00;
        // Caja '02' is the client's terminal.
        assertEquals("1", host.await(() -> "1".equals(server(paid)) ? "1" : null));
        // the client's receipt heads with the company's name and NIF
        String receipt = host.await(() -> printer.text().contains("Tostada") ? printer.text() : null);
        assertNotNull("no receipt printed", receipt);
        // The NIF must come before the product line, so it has to be in the receipt's heading and
        // not printed after the sale.
        assertTrue(receipt, receipt.contains("Bar Sol") && receipt.indexOf("B12345678") >= 0
                && receipt.indexOf("B12345678") < receipt.indexOf("Tostada"));
        // its fiscal number came from the server's counter of terminal 02 (/receipts/nextinvoice)
        assertEquals("1", server("SELECT CodigoFiscal FROM td_CabecerasTicket WHERE Caja = '02' AND CajaFiscal = '02' AND Importe = 3"));
    }

    /**
     * The server's process, started with this test's classpath and settings. Where this machine has no network but
     * its loopback (the test's own network namespace), it is given one, a veth pair: the server opens its websocket
     * only on a terminal with an address of a network.
     */
    private void startServer() throws Exception {
        // The veth pair is created only when this machine has no address apart from loopback.
        if (syTerminal.getIPAddress(true).isEmpty())
            for (String command : new String[]{"ip link add selvorix0 type veth peer name selvorix1", "ip addr add 10.251.0.1/24 dev selvorix0",
                    "ip link set selvorix0 up", "ip link set selvorix1 up"})
                new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor();
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-Xmx2g");
        // Only the settings set in this JVM are passed on, so the server runs under the same
        // Robolectric and announcement settings as the test.
        for (String setting : new String[]{"robolectric.usePreinstrumentedJars", "java.security.manager",
                Core.ANNOUNCE_SETTING, "robolectric.useRealSpinnerSelection"})
            if (System.getProperty(setting) != null)
                command.add("-D" + setting + "=" + System.getProperty(setting));
        command.add("-cp");
        command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        command.add(ServerInstall.class.getName());
        // Because stderr is merged into stdout, one reader drains both, and every line is echoed
        // under "server| ".
        server = new ProcessBuilder(command).redirectErrorStream(true).start();
        toServer = new PrintStream(server.getOutputStream(), true);
        Thread output = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    System.out.println("server| " + line);
                    // Only READY and answer lines are queued; log lines are echoed and nothing
                    // else is done with them.
                    if (line.equals(ServerInstall.READY) || line.matches("(SQL|PRODUCT|SEND)= .*"))
                        fromServer.add(line);
                }
            } catch (Exception e) {
                // the server is gone
            }
        });
        // As a daemon, the reader never keeps the test JVM alive after the server is gone.
        output.setDaemon(true);
        output.start();
    }

    /** The first line from the server that begins with this (within seconds), or null. */
    private String await(String begins, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        for (String line = null; System.currentTimeMillis() < end; ) {
            // Each poll waits at most 200 ms, so the deadline and the server's death are checked
            // about five times a second.
            line = fromServer.poll(200, TimeUnit.MILLISECONDS);
            // A line that does not begin with begins is consumed and dropped, so an answer that
            // arrives late cannot be matched by a later call.
            if (line != null && line.startsWith(begins))
                return line;
            // It returns early only when the queue is empty and the process has exited, so lines
            // already queued are still read.
            if (line == null && !server.isAlive())
                return null;
        }
        return null;
    }

    /** The first column of the first row of this query on the server's main database. */
    private String server(String sql) {
        try {
            toServer.println("SQL " + sql);
            String answer = await("SQL= ", 30);
            assertNotNull("the server did not answer", answer);
            // substring(5) cuts off "SQL= ". The server prints a null value as the text "null",
            // which is mapped back to null here, so a stored value "null" also reads as null.
            return "null".equals(answer.substring(5)) ? null : answer.substring(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first column of the first row of this query on the client's main database. */
    private static String client(String sql) {
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        if (!connection.isConnectionOpened)
            connection.openDataConnection();
        Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, null);
        // A query that returns no row gives null, not an error.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private static View find(View view, Predicate<View> match) {
        // The search is depth-first and stops at the first match. A view that is not VISIBLE is
        // never matched, and neither is anything inside it.
        if (view.getVisibility() == View.VISIBLE && match.test(view))
            return view;
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }
}
