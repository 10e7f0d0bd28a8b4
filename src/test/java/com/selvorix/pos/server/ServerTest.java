package com.selvorix.pos.server;

import android.app.Application;
import android.content.Intent;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The embedded server as the program runs it: the application (cMain) with the database the route reads created, the service Core
 * started as Android starts it, and a client terminal's request on localhost:8080 for /getclouddata, the route that
 * RestfulServerGetCloudInformation reads, with and without the apiKey header the clients send.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private static final int PORT = 8080;
    private ServiceController<Core> core;

    @Before
    public void startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the database the route reads (cMain has registered the connections), created as cSequence.initialize does
        assertTrue(cCreateStruct.CreateStruct("local"));
        psCommon.INSTANCE.setDATABASE_BINDED(true);
        core = Robolectric.buildService(Core.class, new Intent(app, Core.class)).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 60000;
        while (!listening()) {
            assertTrue("nothing listens on " + PORT, System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    @After
    public void stopServer() throws Exception {
        core.destroy();
        long end = System.currentTimeMillis() + 20000;
        while ((listening() || serverThreadsAlive()) && System.currentTimeMillis() < end)
            Thread.sleep(200);
        assertFalse("port " + PORT + " still taken after the service stopped", listening());
        assertFalse("the server threads still run after the service stopped", serverThreadsAlive());
    }

    @Test
    public void cloudDataWithApiKey() throws Exception {
        cCloudCommon.setSelectedCompany("C-17");
        cCloudCommon.setSelectedStore("S-3");
        cCloudCommon.setLoginEmail("shop@example.com");
        fpConfigData.setLicenseProperty("server_login", "http://127.0.0.1:9/login");

        HttpURLConnection http = request(com.selvorix.base.syncro.cCommon.apiKey);
        assertEquals(200, http.getResponseCode());
        CloudInfo info = new Gson().fromJson(body(http.getInputStream()), CloudInfo.class);
        assertEquals("C-17", info.company);
        assertEquals("S-3", info.store);
        assertEquals("shop@example.com", info.email);
        assertEquals("http://127.0.0.1:9/login", info.loginServer);
        assertFalse(info.setupLinkEstablishedOnServer);
    }

    @Test
    public void cloudDataRefusedWithoutRightApiKey() throws Exception {
        HttpURLConnection missing = request(null);
        assertEquals(403, missing.getResponseCode());
        assertEquals("Missing apiKey", body(missing.getErrorStream()));
        HttpURLConnection wrong = request("not-the-key");
        assertEquals(403, wrong.getResponseCode());
        assertEquals("Invalid apiKey", body(wrong.getErrorStream()));
    }

    private static HttpURLConnection request(String apiKey) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + PORT + "/getclouddata").openConnection();
        http.setConnectTimeout(5000);
        http.setReadTimeout(15000);
        if (apiKey != null)
            http.setRequestProperty("apiKey", apiKey);
        return http;
    }

    private static String body(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            out.write(buffer, 0, n);
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /** The threads Core runs the REST and socket servers on. */
    private static boolean serverThreadsAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.isAlive() && (thread.getName().equals("ServerService") || thread.getName().equals("SocketsThread")))
                return true;
        return false;
    }

    private static boolean listening() {
        try (Socket socket = new Socket("localhost", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
