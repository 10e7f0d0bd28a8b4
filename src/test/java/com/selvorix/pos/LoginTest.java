/*
 * Checks the login screen against a user inserted straight into ts_Usuarios through a "main" data
 * source. setUp also clears the current user, so afterwards only a successful login can set it.
 * One test tries wrong passwords and then the right one; the other turns clocking on and checks
 * that its buttons stay hidden and that no clock record is written on an unlicensed install.
 */
package com.selvorix.pos;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.host.Host;
import com.selvorix.pos.database.cDBInOut;
import com.selvorix.pos.licensemgr.cLicenseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Login: on a set-up install, a user of ts_Usuarios with a password, on the login screen that the
 * main menu opens at start.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String CODE = "U7";
    private static final String PASSWORD = "4321";
    private final Host host = new Host();

    @Before
    public void setUp() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        ContentValues user = new ContentValues();
        user.put("Codigo", CODE);
        user.put("Nombre", "Ana");
        user.put("Estado", "A");
        user.put("Password", PASSWORD);
        user.put("TipoAcceso", "N");
        // The data source is opened, used for one insert and released, all before the program is
        // launched.
        fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
        source.activateDataConnection(Boolean.FALSE);
        assertTrue(source.insert("ts_Usuarios", user));
        source.closeDataConnection();
        source.destroy();
        // With the current user empty, an empty getUSUARIO after a login attempt means the attempt
        // failed.
        cMainObject.INSTANCE.setUSUARIO("");
    }

    @After
    public void stop() {
        host.stop();
    }

    /** The program starts to its login screen (what's new read). */
    private pUserLogin loginScreen() {
        // launch() starts the program; its first dialog is the what's new message, which must be
        // accepted before the login screen can be reached.
        host.launch();
        host.run(1000);
        host.pressText("Aceptar");                         // what's new
        pUserLogin login = host.awaitScreen(pUserLogin.class);
        assertNotNull(login);
        return login;
    }

    @Test
    public void onlyTheRightPasswordLogsTheUserIn() {
        loginScreen();
        // A wrong password and an empty one must each leave the login screen on top, the user
        // unset and the password error showing; dismissing it keeps the next attempt's message the
        // latest dialog.
        for (String wrong : new String[]{"1111", ""}) {
            host.logIn(CODE, wrong);
            assertTrue(host.top() instanceof pUserLogin);
            assertEquals("", cMainObject.INSTANCE.getUSUARIO());
            Dialog message = ShadowDialog.getLatestDialog();           // the wrong password's message
            assertTrue(message != null && message.isShowing()
                    && shows(message.getWindow().getDecorView(), cCommon.getLanguageString(R.string.passworderror)));
            host.press(R.id.common_button_ok);
        }
        host.logIn(CODE, PASSWORD);
        assertNotNull(host.awaitScreen(pMainMenu.class));
        assertEquals(CODE, cMainObject.INSTANCE.getUSUARIO());
    }

    @Test
    public void clockingOnAnUnlicensedInstallIsHiddenAndRecordsNothing() {
        // The setting turns clocking on, while the install lacks the core database upgrade, as the
        // assert below confirms.
        fpConfigData.setConfig("CLNT", "USE_MARCAJES", "A");
        assertFalse(cLicenseManager.isCoreDatabaseUpgrade());
        pUserLogin login = loginScreen();
        assertEquals(View.GONE, login.findViewById(R.id.login_clockin_button).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_clockout_button).getVisibility());
        host.logIn(CODE, PASSWORD);
        assertNotNull(host.awaitScreen(pMainMenu.class));
        // An empty array from GetLastInOutDateTime shows that logging in wrote no clock record for
        // the user.
        assertEquals(0, cDBInOut.GetLastInOutDateTime(10, CODE).length);
    }

    /**
     * Depth-first search of the view tree: true as soon as a visible TextView contains the text,
     * false once every child has been searched.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
