/*
 * Checks that the schema holds what the code reads and writes, along three paths: the Core
 * service's HTTP routes on localhost, purchase documents through cDocument, and cashless accounts
 * through cPersistCashLess. Rows are put in place with insert(), which opens the "main" data
 * source, inserts, asserts and closes it. request() prepares a connection that carries the apiKey
 * header, and body() reads a response in full. query() returns one value from raw SQL on a given
 * connection.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.commons.persistence.sdDocumentLine;
import com.selvorix.pos.server.Core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The schema holds what the code reads and writes: the server's product, employee and loyalty-card routes
 * answer what is stored, a purchase document of two lines saves and loads back, a cashless account is created, charged
 * and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaTest {
    /**
     * This is the fixed port that both listening() and request() connect to, so the Core service
     * must listen there.
     */
    private static final int PORT = 8080;

    @Test
    public void theServersProductEmployeeAndLoyaltyCardRoutesAnswerStoredData() throws Exception {
        new Host().setUpInstall();
        ContentValues product = new ContentValues();
        product.put("Codigo", "P1");
        product.put("Nombre", "Cafe");
        product.put("Estado", "A");
        product.put("Tipo", "1");
        insert("tm_Articulos", product);
        ContentValues employee = new ContentValues();
        employee.put("Codigo", "E1");
        employee.put("Nombre", "Ana");
        employee.put("Estado", "A");
        insert("ts_Usuarios", employee);

        // create() and then startCommand(0, 1) bring the service up. The finally block destroys it
        // even when an assertion fails.
        ServiceController<Core> core = Robolectric.buildService(Core.class,
                new Intent(RuntimeEnvironment.getApplication(), Core.class)).create().startCommand(0, 1);
        try {
            long end = System.currentTimeMillis() + 60000;
            // Polls every 200 ms for up to 60 s until a socket connects, failing with the port in
            // the message.
            while (!listening()) {
                assertTrue("nothing listens on " + PORT, System.currentTimeMillis() < end);
                Thread.sleep(200);
            }
            HttpURLConnection one = request("GET", "/products/1/P1", null);
            // getResponseCode is what sends the prepared request and waits for its answer.
            assertEquals(200, one.getResponseCode());
            assertTrue(body(one.getInputStream()).contains("Cafe"));
            // Page 0 with a page size of 10 covers the single stored product.
            HttpURLConnection page = request("GET", "/products/1/page/0/pagesize/10", null);
            assertEquals(200, page.getResponseCode());
            assertTrue(body(page.getInputStream()).contains("Cafe"));
            HttpURLConnection employees = request("GET", "/employees/1", null);
            assertEquals(200, employees.getResponseCode());
            assertTrue(body(employees.getInputStream()).contains("Ana"));

            HttpURLConnection created = request("POST", "/loyaltycards",
                    "{\"code\":\"L1\",\"customerCode\":\"C1\",\"kind\":\"POINTS\",\"creationDate\":\"20261213\",\"expirationDate\":\"20991231\",\"balance\":12}");
            // Reading the response code here sends the POST, along with the body already written
            // in request().
            assertEquals(200, created.getResponseCode());
            HttpURLConnection card = request("GET", "/loyaltycards/1/L1", null);
            assertEquals(200, card.getResponseCode());
            String stored = body(card.getInputStream());
            // The body is passed as the failure message, so a wrong answer shows what the server
            // returned.
            assertTrue(stored, stored.contains("C1") && stored.contains("20991231"));
        } finally {
            core.destroy();
        }
    }

    /** The save and load of the documents screen (pDocument.CrearNuevoDocumento, cDocument.saveDocument), called directly. */
    @Test
    public void aPurchaseDocumentOfTwoLinesSavesAndLoadsBack() {
        new Host().setUpInstall();
        ContentValues product = new ContentValues();
        product.put("Codigo", "P1");
        product.put("Nombre", "Cafe");
        insert("tm_Articulos", product);
        cDocument.setConnectionId(false);                       // as pMainMenu sets it after the login
        sdDocument document = new sdDocument();
        document.GetCabecera().Freeze();
        document.GetCabecera().setClase("PC");
        // The number comes from getNextDocumentNumber and is kept on the header, then reused to
        // load the document back.
        document.GetCabecera().setNumDocumento(cDocument.getNextDocumentNumber("PC"));
        document.GetCabecera().setEstado("A");
        document.GetCabecera().UnFreeze();
        for (String code : new String[]{"P1", "P2"}) {
            sdDocumentLine line = document.AddLineaDocumento();
            line.setCodigoArticulo(code);
            line.setUnidades(2d);
            // Each line has 2 units at 1.5. P2 has no product row, yet the save is still expected
            // to return true.
            line.setImporteArticulo(1.5d);
        }
        assertTrue(cDocument.saveDocument(document));
        sdDocument loaded = cDocument.getDocumentByCode("PC", document.GetCabecera().getNumDocumento());
        assertNotNull(loaded);
        assertEquals(2, loaded.GetLineasDocumento().size());
        // The loaded lines come back in the order they were added, P1 first.
        assertEquals("P1", loaded.GetLineasDocumento().get(0).getCodigoArticulo());
    }

    @Test
    public void aCashlessAccountIsCreatedChargedAndReadBack() {
        new Host().setUpInstall();
        cPersistCashLess.Account account = new cPersistCashLess.Account();
        account.id = "A1";
        account.code = "0001";
        account.kind = "M";
        account.customerId = "C1";
        account.status = "A";
        account.stores = new String[]{"S1"};
        account.expirationDate = "20991231";
        account.balance = 10;
        // A one-element array lets the lambdas store their result. result[0] is read right after
        // each call, so the test relies on the callback having run by then.
        cPersistCashLess.CashLessAccountResultData[] result = new cPersistCashLess.CashLessAccountResultData[1];
        cPersistCashLess.createAccount(account, r -> result[0] = r);
        assertEquals(cPersistCashLess.CashLessOperationResult.Success, result[0].result);
        cPersistCashLess.updateAccountBalance("A1", -2.5, r -> result[0] = r);
        assertEquals(cPersistCashLess.CashLessOperationResult.Success, result[0].result);
        cPersistCashLess.getAccount("A1", r -> result[0] = r);
        // The balance goes from 10 to 10 - 2.5 = 7.5.
        assertEquals(7.5, result[0].account.balance, 0.001);
        assertEquals("S1", result[0].account.stores[0]);
    }

    static void insert(String table, ContentValues values) {
        fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
        source.activateDataConnection(Boolean.FALSE);
        assertTrue(source.insert(table, values));
        source.closeDataConnection();
        source.destroy();
    }

    /**
     * Opens the connection only when it is not already open, and returns the first column of the
     * first row as a double, or -1 when there are no rows.
     */
    static double query(String connectionId, String sql) {
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById(connectionId);
        if (!connection.isConnectionOpened)
            connection.openDataConnection();
        Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, null);
        double value = cursor.moveToFirst() ? cursor.getDouble(0) : -1;
        cursor.close();
        return value;
    }

    private static HttpURLConnection request(String method, String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + PORT + path).openConnection();
        // The connect and read timeouts of 5 s and 15 s keep a server that never answers from
        // hanging the test.
        http.setConnectTimeout(5000);
        http.setReadTimeout(15000);
        http.setRequestMethod(method);
        http.setRequestProperty("apiKey", com.selvorix.base.syncro.cCommon.apiKey);
        // Output mode and the JSON content type are set only when there is a body, so GET requests
        // send no body.
        if (json != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = http.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return http;
    }

    private static String body(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4096-byte chunks until read returns -1 at the end of the stream, then closes it
        // and decodes the bytes as UTF-8.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            out.write(buffer, 0, n);
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static boolean listening() {
        // A connection that succeeds means something is listening. Any exception counts as not
        // yet, and try-with-resources closes the probe socket.
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
