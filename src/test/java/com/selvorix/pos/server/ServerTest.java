/*
 * Runs the embedded server inside the application and talks to it over HTTP on localhost as a
 * client terminal would. Before each test it creates the structures of the three database
 * connections, marks the databases bound, creates and starts the Core service, and polls the port
 * until a connection is accepted. After each test it resets the connection kind, destroys the
 * service and waits until both the port and the server threads are gone. Tests insert rows
 * straight into the "main" database and then either call routes directly, sending the apiKey
 * header, or go through the client request classes pointed at "localhost/". The client classes
 * answer on the main looper, which await turns.
 */
package com.selvorix.pos.server;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.restful.receipts.RestfulServerGetReceiptList;
import com.selvorix.pos.commons.syncro.structs.Customer;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cCreateStruct;
import com.selvorix.pos.commons.syncro.structs.CloudInfo;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The embedded server as the program runs it: the application (cMain) with the databases the routes read created, the
 * service Core started as Android starts it, and a client terminal's requests on localhost:8080: /getclouddata, the
 * route that RestfulServerGetCloudInformation reads, with and without the apiKey header the clients send, and the
 * routes of customers, price levels, monitors, tickets, vouchers and the open tickets' list on stored data.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Both the readiness probe and every request URL are built on this port.
     */
    private static final int PORT = 8080;
    /**
     * Kept so that stopServer can destroy the same service instance it started.
     */
    private ServiceController<Core> core;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the databases the routes read (cMain has registered the connections), created as cSequence.initialize does
        for (String connection : new String[]{"local", "main", "training"})
            assertTrue(cCreateStruct.CreateStruct(connection));
        // Set before the service is built, so the service starts with the databases marked bound.
        psCommon.INSTANCE.setDATABASE_BINDED(true);
        // Calls onCreate and then onStartCommand with flags 0 and start id 1, the order in which
        // Android starts a service.
        core = Robolectric.buildService(Core.class, new Intent(app, Core.class)).create().startCommand(0, 1);
        // The server comes up on its own threads, so the port is probed every 200 ms, for up to 60
        // seconds, before any test runs.
        long end = System.currentTimeMillis() + 60000;
        while (!listening()) {
            assertTrue("nothing listens on " + PORT, System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    @After
    public void stopServer() throws Exception {
        cCore.setConnectionKind(null);     // the next test's terminal follows its own installation again
        // Destroying the service is what stops its server threads.
        core.destroy();
        long end = System.currentTimeMillis() + 20000;
        // Waits for up to 20 seconds; the asserts below then fail this test if the port is still
        // taken or a server thread is still running, before the next test tries to start its own
        // server on the same port.
        while ((listening() || serverThreadsAlive()) && System.currentTimeMillis() < end)
            Thread.sleep(200);
        assertFalse("port " + PORT + " still taken after the service stopped", listening());
        assertFalse("the server threads still run after the service stopped", serverThreadsAlive());
    }

    @Test
    public void cloudDataWithApiKey() throws Exception {
        // Values that /getclouddata hands back; the assertions below read each of them in the
        // answer.
        cCloudCommon.setSelectedCompany("C-17");
        cCloudCommon.setSelectedStore("S-3");
        cCloudCommon.setLoginEmail("shop@example.com");
        fpConfigData.setLicenseProperty("server_login", "http://127.0.0.1:9/login");

        // Sends the same key the clients send, so the route must answer 200 with the stored data.
        HttpURLConnection http = request(com.selvorix.base.syncro.cCommon.apiKey);
        assertEquals(200, http.getResponseCode());
        CloudInfo info = new Gson().fromJson(body(http.getInputStream()), CloudInfo.class);
        assertEquals("C-17", info.company);
        assertEquals("S-3", info.store);
        assertEquals("shop@example.com", info.email);
        assertEquals("http://127.0.0.1:9/login", info.loginServer);
        // Nothing in this test sets up a link on the server, so this flag must come back false.
        assertFalse(info.setupLinkEstablishedOnServer);
    }

    @Test
    public void cloudDataRefusedWithoutRightApiKey() throws Exception {
        // With no header at all the route answers 403 "Missing apiKey"; with a wrong key it
        // answers 403 "Invalid apiKey", and both texts are read from the error stream.
        HttpURLConnection missing = request(null);
        assertEquals(403, missing.getResponseCode());
        assertEquals("Missing apiKey", body(missing.getErrorStream()));
        HttpURLConnection wrong = request("not-the-key");
        assertEquals(403, wrong.getResponseCode());
        assertEquals("Invalid apiKey", body(wrong.getErrorStream()));
    }

    @Test
    public void customersDepartmentsGroupsAndPriceLevelProductsAreCountedAndRead() throws Exception {
        ContentValues customer = new ContentValues();
        customer.put("Codigo", "7");
        customer.put("Nombre", "Ana Ruiz");
        customer.put("Estado", "A");
        customer.put("NIF", "12345678Z");
        insert("tm_Clientes", customer);
        // Gives products P1 and P2 a price on level "1"; these two are what
        // /pricelevels/productscount counts as "2".
        cTicket.SetImporteArticulo("1", "P1", 2.5d);
        cTicket.SetImporteArticulo("1", "P2", 1.2d);
        ContentValues department = new ContentValues();
        department.put("Codigo", "D1");
        department.put("Nombre", "Bebidas");
        insert("tm_Familias", department);
        ContentValues group = new ContentValues();
        group.put("Codigo", "G1");
        group.put("Nombre", "Barra");
        insert("tm_Groups", group);
        ContentValues monitor = new ContentValues();
        monitor.put("Codigo", "M1");                    // as the KDS sync and DownloadMonitors store it
        monitor.put("Nombre", "Plancha");
        insert("tm_Monitors", monitor);

        // The count routes answer with a SimpleResult whose resultText holds the count as a
        // string.
        assertEquals("1", gson(get("/customerscount/N"), SimpleResult.class).resultText);
        Customer read = gson(get("/customers/N/7"), Customer.class);
        assertEquals("Ana Ruiz", read.cName);
        assertEquals("12345678Z", read.cardID);
        // An unknown code answers 204 with no body, which is why the test reads only the status
        // and does not go through gson.
        assertEquals(204, get("/customers/N/8").getResponseCode());    // no such customer
        // The only stored customer has code 7, so the next code offered is "8".
        assertEquals("8", gson(get("/customers/nextcode/N"), com.selvorix.pos.commons.syncro.structs.NextCode.class).value);
        assertEquals("2", gson(get("/pricelevels/productscount/N"), SimpleResult.class).resultText);
        assertEquals("1", gson(get("/departmentscount/N"), SimpleResult.class).resultText);
        assertEquals("1", gson(get("/departmentgroupscount/N"), SimpleResult.class).resultText);
        assertEquals("Plancha", gson(get("/monitor/N/M1"), com.selvorix.pos.commons.syncro.structs.Monitor.class).name);
    }

    @Test
    public void aTicketThatDoesNotExistIsNotFound() throws Exception {
        // A missing receipt answers 404 with a plain-text message on the error stream.
        HttpURLConnection http = get("/receipts/getticket/N/01/999");
        assertEquals(404, http.getResponseCode());
        assertEquals("Receipt not found", body(http.getErrorStream()));
    }

    /**
     * A voucher as a client terminal's payment screen looks it up by its terminal, number and kind and marks it used
     * (syTickets over RestfulServerGetVoucher and RestfulServerSetVoucherUsed); one that does not exist is not found.
     */
    @Test
    public void aClientFindsAStoredVoucherAndMarksItUsed() throws Exception {
        ContentValues payment = new ContentValues();
        payment.put("CodigoCaja", "01");
        payment.put("CodigoTicket", 3);
        payment.put("Linea", 1);
        payment.put("MedioPago", "1");
        payment.put("Importe", 5d);
        payment.put("Estado", "A");
        // The voucher code is built by the ticket class from kind "1", terminal "01" and number
        // 42; the lookup below must return the same code.
        payment.put("Vale", cTicket.getzTicket(false).ComponeCodigoVale("1", "01", 42d));
        insert("td_CobrosTicket", payment);
        // Makes syTickets send its requests over REST; stopServer sets the kind back to null.
        cCore.setConnectionKind(cCore.ConnectionKindEnum.android);   // a client terminal, as the installation sets it
        com.selvorix.base.syncro.cCommon.setURL("localhost/");        // its server, as the server assistant stores it

        final Object[] found = new Object[1];
        // Looks up terminal "01", number 42, kind 1; the callback stores the answer in found[0].
        syTickets.getVale(false, false, "01", 42, 1, value -> found[0] = value);
        assertEquals("10100000042", ((sdTicketPayment) await(found)).getVale());
        final Object[] missing = new Object[1];
        // Number 43 was never stored, so the answer is a SimpleResult whose result is false.
        syTickets.getVale(false, false, "01", 43, 1, value -> missing[0] = value);
        assertFalse(((SimpleResult) await(missing)).result);
        final Object[] used = new Object[1];
        // Marks the voucher used; the answer must be TRUE and the stored row's Estado must change
        // to "U".
        syTickets.setValeUsado(false, false, "01", 42, 1, value -> used[0] = value);
        assertEquals(Boolean.TRUE, await(used));
        assertEquals("U", queryString("SELECT Estado FROM td_CobrosTicket WHERE Vale = '10100000042'"));
    }

    /** The open tickets' list as syTickets asks for it on a client terminal (RestfulServerGetReceiptList). */
    @Test
    public void theOpenTicketsAreListedAsTheClientReadsThem() throws Exception {
        ContentValues open = new ContentValues();
        open.put("Caja", "01");
        open.put("Codigo", 5);
        open.put("Estado", "P");
        open.put("Zona", "Z1");
        open.put("Puesto", "3");
        open.put("Comensales", 2);
        open.put("Importe", 12.5d);
        open.put("BaseImponible", 10.33d);
        open.put("UsuarioCreacion", "ADMIN");
        open.put("FechaCreacion", "20261213101500");
        insert("td_CabecerasTicket", open);
        // A copy of the open header under another number and with state "C", so the list must
        // leave it out and return only the one in state "P".
        ContentValues paid = new ContentValues(open);
        paid.put("Codigo", 6);
        paid.put("Estado", "C");
        insert("td_CabecerasTicket", paid);

        com.selvorix.base.syncro.cCommon.setURL("localhost/");    // as the server assistant stores the server
        final Object[] answer = new Object[2];
        // The callback stores the status in answer[0], which await waits on, and the headers in
        // answer[1].
        new RestfulServerGetReceiptList(false).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object requester, cRestfulBase.RequestResultStatus result, Object object) {
                answer[0] = result;
                answer[1] = object;
            }

            @Override
            public void onStep(String stepResult) {
            }
        }).run();
        assertEquals(cRestfulBase.RequestResultStatus.Successful, await(answer));
        sdTicketHeader[] headers = (sdTicketHeader[]) answer[1];
        assertEquals(1, headers.length);
        assertEquals("01", headers[0].getCaja());
        assertEquals(Integer.valueOf(5), headers[0].getNumticket());
        assertEquals("3", headers[0].getPuesto());
        assertEquals(Integer.valueOf(2), headers[0].getComensales());
        assertEquals(12.5d, headers[0].getImporte(), 0.001);
    }

    /** The out-of-stock lists a client asks for while the server's store has no cloud company to read them from. */
    @Test
    public void outOfStockProductsThatCannotBeReadAreAFailure() throws Exception {
        // With no cloud company for the store, the route answers 500 rather than an empty list.
        assertEquals(500, get("/products/outofstock/products/01/pos").getResponseCode());
    }

    /** Turns the main looper (where the client's requests answer) until the answer is in box[0]. */
    private static Object await(Object[] box) {
        // A wall-clock limit, because idleFor only moves the looper's clock forward.
        long end = System.currentTimeMillis() + 60000;    // a loaded machine is slow
        while (box[0] == null && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull("no answer from the server", box[0]);
        return box[0];
    }

    /**
     * Always sends the right key, so these routes are tested only past the key check.
     */
    private static HttpURLConnection get(String route) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + PORT + route).openConnection();
        http.setConnectTimeout(5000);
        http.setReadTimeout(15000);
        http.setRequestProperty("apiKey", com.selvorix.base.syncro.cCommon.apiKey);
        return http;
    }

    /**
     * Fails with the route's path as the message when the status is not 200, then parses the body
     * as JSON into the given class.
     */
    private static <T> T gson(HttpURLConnection http, Class<T> kind) throws Exception {
        assertEquals(http.getURL().getPath(), 200, http.getResponseCode());
        T value = new Gson().fromJson(body(http.getInputStream()), kind);
        assertNotNull(value);
        return value;
    }

    /**
     * Opens a fresh data source on "main" for each insert and closes and destroys it afterwards,
     * so a failed insert is reported here, where it happened.
     */
    private static void insert(String table, ContentValues values) {
        fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
        source.activateDataConnection(Boolean.FALSE);
        assertTrue(source.insert(table, values));
        source.closeDataConnection();
        source.destroy();
    }

    /**
     * Opens the shared "main" connection only when it is closed and leaves it open afterwards;
     * returns the first column of the first row, or null when there are no rows.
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
     * Sets the header only for a non-null key, so null sends a request with no apiKey at all.
     */
    private static HttpURLConnection request(String apiKey) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + PORT + "/getclouddata").openConnection();
        http.setConnectTimeout(5000);
        http.setReadTimeout(15000);
        if (apiKey != null)
            http.setRequestProperty("apiKey", apiKey);
        return http;
    }

    /**
     * Reads until read returns -1 at the end of the stream, then decodes the bytes as UTF-8; the
     * stream is closed here.
     */
    private static String body(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            out.write(buffer, 0, n);
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /** The threads Core runs the REST and socket servers and the announcement on. */
    private static boolean serverThreadsAlive() {
        // Matches the threads by name, so any other thread that uses one of these names would also
        // count as alive.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.isAlive() && (thread.getName().equals("ServerService") || thread.getName().equals("SocketsThread")
                    || thread.getName().equals("ServerAnnounce")))
                return true;
        return false;
    }

    /**
     * True as soon as a connection is accepted; any failure to connect counts as nothing
     * listening. The try-with-resources block closes the probe socket right away.
     */
    private static boolean listening() {
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
