package com.selvorix.pos;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulCreateCompany;
import com.selvorix.cloud.commons.restful.cRestfulCreateStore;
import com.selvorix.cloud.commons.structs.cCompanyCreate;
import com.selvorix.cloud.commons.structs.cStoreCreate;
import com.selvorix.host.Host;
import com.selvorix.pos.cloud.pSingInPageLoginActivity;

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
    /**
     * The till owns the host, so this test reaches the host through it; one pair per test, stopped
     * after each.
     */
    private final Till till = new Till();
    private final Host host = till.host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void twoSalesBackedUpToTheSharedStorageComeBackWithItsRestore() throws Exception {
        // A till opened and two sales made; both must be paid (FechaCobro set) before anything is
        // backed up.
        till.open();
        till.sell("P1", "P2");
        assertEquals(2d, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE FechaCobro IS NOT NULL"), 0);
        File folder = new File(Environment.getExternalStorageDirectory(), "copias");
        // mkdirs is false for a folder that already exists, so this also proves the folder is new
        // and that the listing below sees only this test's backup.
        assertTrue(folder.mkdirs());
        String root = folder.getPath() + "/";

        pBackupRestoreSDCARD screen = sdcard();
        // The backup runs from the SD-card screen's backup tile; the same screen object is kept
        // for the restore.
        screen.findViewById(R.id.ll_backup).performClick();
        host.pressText("Aceptar");                         // make a backup?
        chooseDirectory(root);
        till.until(() -> message(cCommon.getLanguageString(R.string.Copia_de_seguridad_realizada_con_exito_)));
        host.press(R.id.common_button_ok);
        File[] backups = folder.listFiles();
        assertEquals(1, backups.length);
        // Each backup is a folder named backup01 followed by fourteen digits, inside the chosen
        // directory.
        assertTrue(backups[0].getName(), backups[0].getName().matches("backup01\\d{14}"));
        // The licences database goes into the backup under a second name, the working copy that
        // the restore takes up.
        assertTrue(new File(backups[0], "licensesback.sqlite").exists());

        // The rows are deleted straight through the main connection's database, not through the
        // program, so only the restore can bring them back.
        fpGenericDataConnection main = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        for (String table : new String[]{"td_CabecerasTicket", "td_LineasTicket", "td_CobrosTicket"})
            ((SQLiteDatabase) main.database).execSQL("DELETE FROM " + table);   // the sales cleared
        // With the headers at zero, the counts after the restore can only come from the backup.
        assertEquals(0d, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket"), 0);

        screen.findViewById(R.id.ll_restore).performClick();
        host.pressText("Aceptar");                         // restore a backup?
        chooseDirectory(root);                             // the backup's folder, as the backup left it
        // The list of backups is the latest AlertDialog; the wait returns null until it is
        // showing.
        AlertDialog list = host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull("no list of backups", list);
        // Exactly one entry, the backup made above.
        assertEquals(1, list.getListView().getCount());
        list.getListView().performItemClick(null, 0, 0);   // the backup of today
        // Gives the confirmation time to show before it is answered.
        host.run(1500);
        host.pressText("Aceptar");                         // restore the copy of that day?
        till.until(() -> message(cCommon.getLanguageString(
                R.string.Copia_de_seguridad_restaurada_con_exito__El_programa_se_reiniciara_automaticamente_)));
        host.press(R.id.common_button_ok);                 // the program restarts
        // Gives the restart time to finish before the data is read again.
        host.run(3000);
        assertEquals(2d, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE FechaCobro IS NOT NULL"), 0);
        // Checks the restored payment rows as well as the headers; payments are held in a separate
        // table.
        assertEquals(5.5d, Till.query("SELECT SUM(Importe) FROM td_CobrosTicket"), 0.001);
        // The main database is back in place after the restore.
        assertTrue(host.app().getDatabasePath("sg_v2.sqlite").exists());
        // The restore's working copy of the licences is removed once it has been taken up.
        assertFalse(host.app().getDatabasePath("licensesback.sqlite").exists());
    }

    /**
     * The cloud tile is hidden on this unlicensed install, cloud-linked as it is: the company licence property SC_BACKUP
     * (fpConfigData.isBackupModuleEnabled) is off, and CloudBackup.start checks it again before each operation (without
     * it, it logs in with the vendor's hidden account for the licence's store). The licence check stays: the test begins
     * behind it, with what the tile's click calls (do_CloudBackup) and each operation as start continues for a licensed
     * install (runOperation); the backup's zip is the eight files the restore requires, zipped with the screen's own
     * compressFiles, as cCallBackupFiles names them.
     */
    @Test
    public void aBackupUploadedToTheCloudIsListedAndRestored() throws Exception {
        till.open();
        till.sell("P1", "P2");
        linkToTheCloud();
        shadowOf(host.top()).clickMenuItem(R.id.mainmenu_item_backuprestore);
        pBackupRestore backup = host.awaitScreen(pBackupRestore.class);
        assertTrue(cCloudCommon.isConfigured());
        // With SC_BACKUP off, the cloud tile must stay hidden even though the install is
        // cloud-linked.
        assertFalse(com.selvorix.base.data.fpConfigData.isBackupModuleEnabled());
        assertEquals(View.GONE, backup.findViewById(R.id.ll_cloudbackup).getVisibility());
        // Called directly, since the tile cannot be clicked while it is GONE.
        backup.do_CloudBackup();
        assertNotNull(host.awaitScreen(pBackupRestoreCLOUD.class));

        File databases = host.app().getDatabasePath("sg_v2.sqlite").getParentFile();
        java.util.List<String> files = new java.util.ArrayList<>();
        // Seven databases plus the licences copy make the eight files the restore requires.
        for (String name : new String[]{"sg_v2", "sg_tra", "global", "devices", "catalog", "language", "tr_log"})
            files.add(new File(databases, name + ".sqlite").getPath());
        // The licences are copied under the backup's name for them, the same name the SD-card
        // backup uses.
        File licences = new File(com.selvorix.base.common.pExternalStorage.getExternalStoragePath(), "licensesback.sqlite");
        java.nio.file.Files.copy(new File(databases, "licenses.sqlite").toPath(), licences.toPath());
        files.add(licences.getPath());
        // The zip's name follows the SD-card backups' pattern: backup01 followed by fourteen
        // digits.
        String zip = com.selvorix.base.common.pExternalStorage.getExternalStoragePath() + "backup0120261213101500.zip";
        assertTrue(pBackupRestoreCLOUD.compressFiles(files.toArray(new String[0]), zip));

        // operation returns the result first and its data second.
        assertEquals(pBackupRestoreCLOUD.CloudBackupOperationResult.Success, operation(pBackupRestoreCLOUD.CloudBackup.OperationEnum.Backup, zip)[0]);
        assertEquals(1, CloudServerStandIn.getKept("backups").size());
        assertEquals("backup0120261213101500.zip", CloudServerStandIn.getKept("backups").get(0).get("fName").getAsString());
        // A List operation's data is the array of backups the cloud holds.
        Object[] listed = operation(pBackupRestoreCLOUD.CloudBackup.OperationEnum.List, null);
        com.selvorix.cloud.commons.structs.cBackupElement[] backups = (com.selvorix.cloud.commons.structs.cBackupElement[]) listed[1];
        assertEquals(1, backups.length);
        assertEquals("backup0120261213101500.zip", backups[0].fName);

        fpGenericDataConnection main = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        for (String table : new String[]{"td_CabecerasTicket", "td_LineasTicket", "td_CobrosTicket"})
            ((SQLiteDatabase) main.database).execSQL("DELETE FROM " + table);   // the sales cleared
        // A Restore operation's data is the download link, which the restore task is then given.
        Object[] link = operation(pBackupRestoreCLOUD.CloudBackup.OperationEnum.Restore, backups[0].id);
        assertEquals(pBackupRestoreCLOUD.CloudBackupOperationResult.Success, link[0]);
        // A one-element array, so that the completion lambda can set a value the wait then reads.
        Integer[] restored = {null};
        pBackupRestoreCLOUD.cCallRestoreFiles restore = new pBackupRestoreCLOUD.cCallRestoreFiles();
        restore.setOnTaskCompleted(result -> restored[0] = result);   // what restoreFromCloud does with the link
        restore.execute((com.selvorix.cloud.commons.structs.cDownloadFileLink) link[1]);
        // The restore runs off the main thread; the wait lasts until the task reports a result.
        till.until(() -> restored[0] != null);
        assertEquals(pBackupRestoreCLOUD.cCallRestoreFiles.RESTORE_SUCCESS, (int) restored[0]);
        assertEquals(2d, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE FechaCobro IS NOT NULL"), 0);
    }

    /** One cloud backup operation as CloudBackup.start runs it on a licensed, cloud-linked install: its result and data. */
    private Object[] operation(pBackupRestoreCLOUD.CloudBackup.OperationEnum kind, String file) {
        Object[] result = new Object[2];
        pBackupRestoreCLOUD.CloudBackup operation = new pBackupRestoreCLOUD.CloudBackup(kind, file);
        // The data is set before the status, because the wait polls the status; once it is seen,
        // the data is already in place.
        operation.setCompletionListener((status, data) -> {
            result[1] = data;
            result[0] = status;
        });
        // Called directly, skipping start's licence check and the vendor account it would
        // otherwise log in with.
        operation.runOperation();
        till.until(() -> result[0] != null);
        return result;
    }

    /** Signed in to the cloud with the sign-in page's own call, a company and a store made by the program's requests. */
    private void linkToTheCloud() throws Exception {
        // The sign-in page's static call logs in with no page shown; its success message is then
        // acknowledged.
        pSingInPageLoginActivity.attemptLoginUser(host.top(), "ana@example.com", "secreta1", false, null);
        till.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok) != null);
        host.press(R.id.common_button_ok);                 // signed in
        cCompanyCreate company = new cCompanyCreate();
        company.cName = "Cafeteria Ana";
        // Not checked: the company is kept even when the program's parse of the reply does not
        // report success.
        send(new cRestfulCreateCompany(company), false);   // the stand-in keeps it (the reply's parse is the cloud's)
        String companyId = CloudServerStandIn.getKept("companies").get(0).get("id").getAsString();
        cStoreCreate store = new cStoreCreate();
        cStoreCreate.cCompany owner = new cStoreCreate.cCompany();
        // The store belongs to the company just kept, by its id, with the value OWN.
        owner.key = companyId;
        owner.value = "OWN";
        store.companies = new cStoreCreate.cCompany[]{owner};
        store.sName = "Tienda Centro";
        store.code = "TC";
        send(new cRestfulCreateStore(store), true);
        // Selecting both the company and the store is what makes cCloudCommon.isConfigured true.
        cCloudCommon.setSelectedCompany(companyId);
        cCloudCommon.setSelectedStore(CloudServerStandIn.getKept("stores").get(0).get("id").getAsString());
    }

    private void send(cRestfulBase request, boolean check) throws InterruptedException {
        final Object[] result = new Object[1];
        request.setReturnInMainThread(false);
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object data) {
                result[0] = status;
            }

            @Override
            public void onStep(String step) {
            }
        });
        request.run();                                     // a first request renews the session, then runs again
        // The request runs off the main thread; the wait is up to 100 rounds of 100 ms, about ten
        // seconds.
        for (int i = 0; i < 100 && result[0] == null; i++)
            host.run(100);
        if (check) assertEquals(cRestfulBase.RequestResultStatus.Successful, result[0]);
    }

    private pBackupRestoreSDCARD sdcard() {
        shadowOf(host.awaitScreen(pMainMenu.class)).clickMenuItem(R.id.mainmenu_item_backuprestore);
        host.awaitScreen(pBackupRestore.class).findViewById(R.id.ll_sdcard).performClick();
        pBackupRestoreSDCARD screen = host.awaitScreen(pBackupRestoreSDCARD.class);
        // Gives the screen time to settle before its tiles are clicked.
        host.run(1500);
        return screen;
    }

    /** The directory selector: the folder typed into its directory field, Aceptar pressed. */
    private void chooseDirectory(String path) {
        // Returns null until a dialog holding the directory field is showing.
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
        // Only the latest dialog is checked, so a message hidden behind a newer dialog is not
        // found.
        return dialog != null && dialog.isShowing() && Till.shows(dialog.getWindow().getDecorView(), text);
    }
}
