package com.selvorix.pos;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.EditText;

import com.selvorix.base.components.fpEditGridViewRVItems;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Import and export, from the configuration's Exportacion de Datos and Importacion de Datos: the two products exported
 * (its own format) to a file of the shared storage named in the file chooser (SELECTDIRECTORYANDFILE) and imported
 * back (FILENAME1) after they were removed. The import item is off on this demo install (pConfiguration's licence
 * check, cLicenseManager.isDemo): the licence check stays, the test begins behind it with what the item's select
 * calls for an enabled item (the launcher on its page).
 */
@RunWith(RobolectricTestRunner.class)
public class ImportExportTest {
    private final Till till = new Till();
    private final Host host = till.host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void twoProductsExportedToTheSharedStorageComeBackWithTheImport() throws Exception {
        till.open();
        File folder = new File(Environment.getExternalStorageDirectory(), "datos");
        assertTrue(folder.mkdirs());
        String root = folder.getPath() + "/";

        pConfiguration configuration = configuration();
        assertTrue(item(configuration, "EXP").isEnabled());
        assertFalse(item(configuration, "IMM").isEnabled());    // a demo install imports nothing
        // the second product has a picture: its record lacks the image column that the first one's holds (null)
        ((SQLiteDatabase) fpGenericDataConnections.INSTANCE.getDataConnectionById("main").database)
                .execSQL("UPDATE tm_Articulos SET Imagen = x'89504E47' WHERE Codigo = 'P2'");
        configuration.controlSelectListener.onSelect(null, "EXP", false, 0);
        pConfigurationLauncher launcher = host.awaitScreen(pConfigurationLauncher.class);
        host.run(1500);
        launcher.findViewById(R.id.ll_export_articulos).performClick();
        host.pressText("Aceptar");                         // export the data?
        choose(root, "");                                  // no file name: the chooser stays
        choose(null, "articulos.txt");
        till.until(() -> message(cCommon.getLanguageString(R.string.EXPORTACIONSUCCESS)));
        host.press(R.id.common_button_ok);
        assertTrue(new File(folder, "articulos.txt").length() > 0);

        ((SQLiteDatabase) fpGenericDataConnections.INSTANCE.getDataConnectionById("main").database)
                .execSQL("DELETE FROM tm_Articulos");
        assertEquals(0d, Till.query("SELECT COUNT(*) FROM tm_Articulos"), 0);
        launcher.onBackPressed();
        host.run(1500);
        configuration.controlSelectListener.onSelect(null, "IMM", false, 0);   // behind the licence check
        launcher = host.awaitScreen(pConfigurationLauncher.class);
        host.run(1500);
        assertNotNull(launcher.dataImport);
        launcher.findViewById(R.id.ll_import_articulos).performClick();
        host.pressText("Aceptar");                         // import the data?
        choose(root, "articulos.txt");
        till.until(() -> message(cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS)));
        assertEquals(2d, Till.query("SELECT COUNT(*) FROM tm_Articulos"), 0);
        assertEquals("Tostada", Till.text("SELECT Nombre FROM tm_Articulos WHERE Codigo = 'P2'"));
        host.press(R.id.common_button_ok);

        // the xls import that the splash's runImport does with the program's ecr_spain.xls, from a copy on the shared storage
        try (java.io.InputStream xls = host.app().getAssets().open("ecr_spain.xls")) {
            java.nio.file.Files.copy(xls, new File(folder, "ecr_spain.xls").toPath());
        }
        launcher.findViewById(R.id.ll_import_excel).performClick();
        host.run(1000);                                    // no board excel for this device's serial
        host.pressText("Aceptar");                         // import an excel file?
        choose(root, "ecr_spain.xls");
        host.pressText("Aceptar");                         // regular import (the first choice)
        till.until(() -> message(cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS)));
        assertEquals("General", Till.text("SELECT Nombre FROM tm_Familias WHERE Codigo = '1'"));
        assertEquals(2d, Till.query("SELECT COUNT(*) FROM tm_Articulos"), 0);
        host.press(R.id.common_button_ok);

        // an xls of the values of two modifiers, each with a value of code 1: each modifier keeps its own
        try (org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
             java.io.FileOutputStream out = new java.io.FileOutputStream(new File(folder, "modificadores.xls"))) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet("modifiersvalues");
            String[][] rows = {{"Codigo_Modificador", "Codigo", "Nombre"}, {"TAM", "1", "Grande"}, {"PAN", "1", "Integral"}};
            for (int r = 0; r < rows.length; r++)
                for (int c = 0; c < rows[r].length; c++)
                    (c == 0 ? sheet.createRow(r) : sheet.getRow(r)).createCell(c).setCellValue(rows[r][c]);
            book.write(out);
        }
        launcher.findViewById(R.id.ll_import_excel).performClick();
        host.run(1000);
        host.pressText("Aceptar");                         // import an excel file?
        choose(root, "modificadores.xls");
        host.pressText("Aceptar");                         // regular import
        till.until(() -> message(cCommon.getLanguageString(R.string.IMPORTACIONSUCCESS)));
        assertEquals("Grande", Till.text("SELECT Nombre FROM t0_ModificadoresValores WHERE Codigo_Modificador = 'TAM' AND Codigo = '1'"));
        assertEquals("Integral", Till.text("SELECT Nombre FROM t0_ModificadoresValores WHERE Codigo_Modificador = 'PAN' AND Codigo = '1'"));
        host.press(R.id.common_button_ok);

        // a file that is no xls, picked as the excel: the import says it failed
        launcher.findViewById(R.id.ll_import_excel).performClick();
        host.run(1000);
        host.pressText("Aceptar");                         // import an excel file?
        choose(root, "articulos.txt");
        host.pressText("Aceptar");                         // regular import
        till.until(() -> message(cCommon.getLanguageString(R.string.IMPORTACIONFAILURE)));
    }

    /** An import of a file that is not there says it failed and leaves the products as they were. */
    @Test
    public void anImportOfAMissingFileFailsAndKeepsTheProducts() throws Exception {
        till.open();
        File folder = new File(Environment.getExternalStorageDirectory(), "datos");
        assertTrue(folder.mkdirs());
        configuration().controlSelectListener.onSelect(null, "IMM", false, 0);   // behind the licence check
        pConfigurationLauncher launcher = host.awaitScreen(pConfigurationLauncher.class);
        host.run(1500);
        launcher.findViewById(R.id.ll_import_articulos).performClick();
        host.pressText("Aceptar");                         // import the data?
        choose(folder.getPath() + "/", "nada.txt");
        till.until(() -> message(cCommon.getLanguageString(R.string.IMPORTACIONFAILURE)));
        assertEquals(2d, Till.query("SELECT COUNT(*) FROM tm_Articulos"), 0);
    }

    /**
     * The file chooser's browse button opens the file explorer at the chooser's folder; the properties of an image
     * there 250 pixels wide (its row's menu, Propiedades) show its preview, a bitmap still usable.
     */
    @Test
    public void theExplorersPropertiesOfAnImage250PixelsWideShowItsPreview() throws Exception {
        till.open();
        File folder = new File(Environment.getExternalStorageDirectory(), "fotos");
        assertTrue(folder.mkdirs());
        File image = new File(folder, "logo.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(250, 100, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", image);
        configuration().controlSelectListener.onSelect(null, "EXP", false, 0);
        pConfigurationLauncher launcher = host.awaitScreen(pConfigurationLauncher.class);
        host.run(1500);
        launcher.findViewById(R.id.ll_export_articulos).performClick();
        host.pressText("Aceptar");                         // export the data?
        Dialog chooser = host.await(() -> ShadowDialog.getLatestDialog().findViewById(com.selvorix.base.components.R.id.btDirectorio) != null ? ShadowDialog.getLatestDialog() : null);
        ((EditText) chooser.findViewById(com.selvorix.base.components.R.id.edDirectorio)).setText(folder.getPath());
        chooser.findViewById(com.selvorix.base.components.R.id.btDirectorio).performClick();
        com.selvorix.base.components.fileexplorer.FileExplorerActivity explorer =
                host.awaitScreen(com.selvorix.base.components.fileexplorer.FileExplorerActivity.class);
        host.run(1500);
        int position = explorer.entryPaths.indexOf(image.getPath());
        explorer.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(com.selvorix.base.components.R.id.opcion_properties) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {   // Propiedades, on the image's row held down
                return new android.widget.AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        });
        host.run(500);
        android.widget.ImageView preview = (android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(com.selvorix.base.components.R.id.imagePreview);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(250, shown.getWidth());
        assertFalse(shown.isRecycled());
    }

    /**
     * The German DSFinV-K export of a region DE install (CLNT/REGION_ISO as the wizard's region page stores it), from its
     * fiscal parameters page in the configuration, into a folder of the shared storage: the index, its DTD and the
     * CSV files it names. An unlicensed DE install sells nothing (the fiscal module's licence check refuses the sales
     * screen, which stays in force): two receipts sold before the region was set carry their fiscal numbers 1 and 2.
     * The page's export button is a gateway editor with no view of its own here: the test calls its click listener.
     */
    @Test
    public void theGermanExportWritesItsIndexAndFiles() throws Exception {
        till.open();
        Till.taxes();
        till.sell("P1", "P2");                             // two receipts, 1 and 2, sold before the region is DE
        com.selvorix.base.data.fpConfigData.setConfig("CLNT", "REGION_ISO", "DE");
        till.press(R.id.buttonSalesLayout);
        till.until(() -> message(cCommon.getLanguageString("FISCAL_MODULE_NOT_LICENSED")));
        host.press(R.id.common_button_ok);
        host.run(2000);
        for (int i = 0; i < 3 && !(host.top() instanceof pMainMenu); i++) {
            host.top().onBackPressed();                    // back from the screen the refused sales left
            host.run(1500);
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "dsfinvk");
        assertTrue(folder.mkdirs());

        pConfiguration configuration = configuration();
        assertTrue(item(configuration, "FISCAL").isEnabled());
        configuration.controlSelectListener.onSelect(null, "FISCAL", false, 0);
        pConfigurationLauncher launcher = host.awaitScreen(pConfigurationLauncher.class);
        host.run(1500);
        com.selvorix.pos.assist.fiscalparameters.aFiscalParametersGERMANY germany = launcher.fiscalizationParameters.germanyParameters;
        germany.getDataViewById("main").EditorCollectionFindByName("Ed_Directory").SetCurrentValue(folder.getPath());
        germany.exportClickListener.onClick(null, null);
        till.until(() -> message(cCommon.getLanguageString(R.string.GERMANY_EXPORT_OK)));
        String index = new String(java.nio.file.Files.readAllBytes(new File(folder, "index.xml").toPath()), "UTF-8");
        for (String file : new String[]{"Users.csv", "ReceiptHeaders.csv", "ReceiptLines.csv", "ReceiptTaxes.csv", "ReceiptPayments.csv", "Logs.csv", "ZReports.csv"}) {
            assertTrue(file, index.contains(file));
            assertTrue(file, new File(folder, file).length() > 0);
        }
        assertTrue(new File(folder, "gdpdu-01-08-2002.dtd").length() > 0);
        java.util.List<String> users = java.nio.file.Files.readAllLines(new File(folder, "Users.csv").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(users.toString(), users.toString().contains("ADMIN"));
        java.util.List<String> receipts = java.nio.file.Files.readAllLines(new File(folder, "ReceiptHeaders.csv").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertEquals(receipts.toString(), 3, receipts.size());
        assertEquals("1", receipts.get(1).split(";")[2]);     // their fiscal numbers, after the till
        assertEquals("2", receipts.get(2).split(";")[2]);
        java.util.List<String> taxes = java.nio.file.Files.readAllLines(new File(folder, "ReceiptTaxes.csv").toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(taxes.toString(), taxes.size() == 3 && taxes.get(1).endsWith(";IVA 21;2.07;0.43")
                && taxes.get(2).endsWith(";IVA 10;2.73;0.27"));   // each receipt's tax (Cafe 2.50 at 21%, Tostada 3.00 at 10%), its base and amount
    }

    private pConfiguration configuration() {
        till.press(R.id.buttonConfigurationLayout);
        pConfiguration configuration = host.awaitScreen(pConfiguration.class);
        host.run(1500);
        return configuration;
    }

    private static fpEditGridViewRVItems.rvItem item(pConfiguration configuration, String code) {
        for (com.selvorix.base.persistence.fpEditor editor : configuration.editors) {
            if (!(editor.getComponentReference() instanceof fpGatewayEditGridView)) continue;
            fpEditGridViewRVItems items = (fpEditGridViewRVItems) ((fpGatewayEditGridView) editor.getComponentReference()).getRVButtons();
            if (items != null && items.getItemByCode(code) != null) return items.getItemByCode(code);
        }
        throw new AssertionError("no item " + code);
    }

    /** The file chooser: the folder (when given) and the file name typed into its fields, Aceptar pressed. */
    private void choose(String directory, String file) {
        Dialog dialog = host.await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing()
                    && latest.findViewById(com.selvorix.base.components.R.id.edFile) != null ? latest : null;
        });
        assertNotNull("no file chooser", dialog);
        if (directory != null)
            ((EditText) dialog.findViewById(com.selvorix.base.components.R.id.edDirectorio)).setText(directory);
        ((EditText) dialog.findViewById(com.selvorix.base.components.R.id.edFile)).setText(file);
        host.pressText("Aceptar");
        host.run(500);
    }

    private static boolean message(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && Till.shows(dialog.getWindow().getDecorView(), text);
    }
}
