package com.selvorix.pos;


import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start of a new install, as README's start command runs it: language choice (and the restart it asks for),
 * EULA, what's new, the splash with its configuration screen and the databases; the install stays unlicensed. An
 * install whose setup is done starts to the login and, logged in, the main menu, as a demo.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void newInstallChoosesLanguageAcceptsEulaAndReachesTheSplash() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.launch();
        host.run(1000);
        assertEquals(pLanguage.class, host.top().getClass());

        host.top().findViewById(R.id.selectButton).performClick();
        host.run(500);
        host.press(R.id.common_button_ok);                 // save the language
        host.press(R.id.common_button_ok);                 // the program restarts for it
        assertTrue(host.started.contains("com.jakewharton.processphoenix.ProcessPhoenix"));
        assertEquals(pMainMenu.class, host.top().getClass());

        host.pressText("Aceptar");                         // EULA
        assertTrue(host.app().getSharedPreferences("languagedef", 0).getBoolean("EULA", false));
        host.pressText("Aceptar");                         // what's new
        assertEquals(pPreferences.class, host.top().getClass());
        host.top().onBackPressed();                   // the device settings, as the splash asks on an unknown device
        host.await(() -> host.app().getDatabasePath("devices.sqlite").exists() ? true : null);

        // the splash created the databases; its backup listing failed (the cloud login's values are in the absent
        // native library) and it went on to the setup wizard
        assertTrue(host.started.contains(pSplash.class.getName()));
        assertTrue(host.app().getDatabasePath("sg_v2.sqlite").exists());
        assertTrue(host.app().getDatabasePath("devices.sqlite").exists());
        assertFalse(com.selvorix.pos.licensemgr.cLicenseManager.isCoreDatabaseUpgrade());
        assertEquals(pAssist.class, until(pAssist.class, 10000).getClass());
    }

    /** Runs the program until the screen on top is of this class (or the time is up); that screen. */
    private android.app.Activity until(Class<?> screen, long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end
                && (host.top() == null || host.top().getClass() != screen); )
            host.run(100);
        return host.top();
    }

    @Test
    public void setUpInstallStartsToTheMainMenuBehindTheLicenceGate() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        host.launch();
        host.run(1000);
        host.pressText("Aceptar");                         // what's new (a configured install asks no device settings)
        assertNotNull(host.awaitScreen(pUserLogin.class));
        assertTrue(host.started.contains(com.selvorix.pos.server.Core.class.getName()));
        host.logIn("ADMIN");

        assertEquals(pMainMenu.class, host.top().getClass());
        assertEquals("ADMIN", cMainObject.INSTANCE.getUSUARIO());
        assertTrue(cCore.INSTANCE.isDemo());
    }
}
