package com.selvorix.pos.server;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.host.Host;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.pConfigurationLauncher;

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
    private final Host host = new Host();
    private ServiceController<Core> core;

    @Before
    public void startServer() throws Exception {
        System.setProperty(Core.ANNOUNCE_SETTING, "127.0.0.1");
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        core = Robolectric.buildService(Core.class, new Intent(host.app(), Core.class)).create();
        // The test's network namespace has no network but its loopback: the server's address on this machine.
        if (Common.SERVERIP == null)
            Common.SERVERIP = "127.0.0.1";
        core.startCommand(0, 1);
        long end = System.currentTimeMillis() + 60000;
        while (!listening(8080) || !listening(8081)) {
            assertTrue("the server does not listen", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    @After
    public void stop() {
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
        View search = find(launcher.getWindow().getDecorView(), cCommon.getLanguageString(R.string.List_Android_Servers));
        assertNotNull("no search button", search);
        search.performClick();

        long end = System.currentTimeMillis() + 20000;
        ListView servers = null;
        while (System.currentTimeMillis() < end) {
            host.run(300);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                servers = ((AlertDialog) dialog).getListView();
                if (servers != null && servers.getCount() > 0 && "127.0.0.1".equals(servers.getAdapter().getItem(0)))
                    break;
            }
        }
        assertNotNull(servers);
        assertEquals("127.0.0.1", servers.getAdapter().getItem(0));
        servers.performItemClick(servers.getAdapter().getView(0, null, servers), 0, 0);   // the user picks it
        host.run(3000);
        assertEquals("127.0.0.1/", launcher.androidServer.getDataViewByIdNoCreate("main")
                .EditorCollectionFindByName("Edt_Servidor").GetCurrentValue());

        // the user leaves the page (its back key): the server and the code are checked, and the page saves them
        launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(3000);
        host.press(R.id.common_button_ok);    // "Caja En Uso": an unlicensed terminal's code is not free on the server
        host.press(R.id.common_button_ok);    // save the changes
        host.pressText(cCommon.getLanguageString("Main_NoSincronizar"));
        assertTrue(launcher.isFinishing());
        assertEquals("127.0.0.1/", fpConfigData.getConfig("CAJA", "ANDROIDSERVER"));
        assertEquals("02", fpConfigData.getConfig("CAJA", "CAJA"));
        assertEquals("127.0.0.1:8080", com.selvorix.base.syncro.cCommon.URL);
    }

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

    private static boolean listening(int port) {
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
