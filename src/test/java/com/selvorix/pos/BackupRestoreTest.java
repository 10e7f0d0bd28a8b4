package com.selvorix.pos;

import com.selvorix.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Backup and restore, from the main menu's Copia de seguridad: the screen opens and its shared storage tile too. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theBackupScreenAndItsSharedStorageTileOpen() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        host.launch();
        host.pressText("Aceptar");                         // what's new
        host.logIn("ADMIN");
        shadowOf(host.awaitScreen(pMainMenu.class)).clickMenuItem(R.id.mainmenu_item_backuprestore);
        pBackupRestore backup = host.awaitScreen(pBackupRestore.class);
        assertNotNull(backup);

        backup.findViewById(R.id.ll_sdcard).performClick();
        assertNotNull(host.awaitScreen(pBackupRestoreSDCARD.class));
    }
}
