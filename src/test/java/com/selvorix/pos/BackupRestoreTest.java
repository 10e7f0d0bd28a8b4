package com.selvorix.pos;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Backup and restore, from the main menu's Copia de seguridad: two sales backed up to a folder of the shared storage
 * (pBackupRestoreSDCARD) come back with its restore after they were cleared; the restore's working copy of the
 * licences database is taken up and removed.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private final Till till = new Till();
    private final Host host = till.host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void twoSalesBackedUpToTheSharedStorageComeBackWithItsRestore() throws Exception {
        till.open();
        till.sell("P1", "P2");
        assertEquals(2d, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE FechaCobro IS NOT NULL"), 0);
        File folder = new File(Environment.getExternalStorageDirectory(), "copias");
        assertTrue(folder.mkdirs());
        String root = folder.getPath() + "/";

        pBackupRestoreSDCARD screen = sdcard();
        screen.findViewById(R.id.ll_backup).performClick();
        host.pressText("Aceptar");                         // make a backup?
        chooseDirectory(root);
        till.until(() -> message(cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_)));
        host.press(R.id.common_button_ok);
        File[] backups = folder.listFiles();
        assertEquals(1, backups.length);
        assertTrue(backups[0].getName(), backups[0].getName().matches("backup01\\d{14}"));
        assertTrue(new File(backups[0], "licensesback.sqlite").exists());

        fpGenericDataConnection main = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        for (String table : new String[]{"td_CabecerasTicket", "td_LineasTicket", "td_CobrosTicket"})
            ((SQLiteDatabase) main.database).execSQL("DELETE FROM " + table);   // the sales cleared
        assertEquals(0d, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket"), 0);

        screen.findViewById(R.id.ll_restore).performClick();
        host.pressText("Aceptar");                         // restore a backup?
        chooseDirectory(root);                             // the backup's folder, as the backup left it
        AlertDialog list = host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull("no list of backups", list);
        assertEquals(1, list.getListView().getCount());
        list.getListView().performItemClick(null, 0, 0);   // the backup of today
        host.run(1500);
        host.pressText("Aceptar");                         // restore the copy of that day?
        till.until(() -> message(cCommon.getLanguageString(
                R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_)));
        host.press(R.id.common_button_ok);                 // the program restarts
        host.run(3000);
        assertEquals(2d, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE FechaCobro IS NOT NULL"), 0);
        assertEquals(5.5d, Till.query("SELECT SUM(Importe) FROM td_CobrosTicket"), 0.001);
        assertTrue(host.app().getDatabasePath("sg_v2.sqlite").exists());
        assertFalse(host.app().getDatabasePath("licensesback.sqlite").exists());
    }

    private pBackupRestoreSDCARD sdcard() {
        shadowOf(host.awaitScreen(pMainMenu.class)).clickMenuItem(R.id.mainmenu_item_backuprestore);
        host.awaitScreen(pBackupRestore.class).findViewById(R.id.ll_sdcard).performClick();
        pBackupRestoreSDCARD screen = host.awaitScreen(pBackupRestoreSDCARD.class);
        host.run(1500);
        return screen;
    }

    /** The directory selector: the folder typed into its directory field, Aceptar pressed. */
    private void chooseDirectory(String path) {
        EditText directory = host.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing() ? null
                    : (EditText) dialog.findViewById(com.selvorix.base.components.R.id.edDirectorio);
        });
        assertNotNull("no directory selector", directory);
        directory.setText(path);
        host.pressText("Aceptar");
    }

    /** A message with this text shows. */
    private static boolean message(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && Till.shows(dialog.getWindow().getDecorView(), text);
    }
}
