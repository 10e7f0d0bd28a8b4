package com.selvorix.pos;

import android.content.ContentValues;
import android.widget.Button;
import android.widget.Spinner;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.net.Socket;

import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.host.Host;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.reports.aReportZ;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.google.android.material.navigation.NavigationView;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * What the host does as Android does it, on a set-up install logged in as ADMIN: the main menu's buttons follow
 * what the set-up install stored and ADMIN's permissions (documents also the stocks licence); a spinner calls its listener only
 * when its selection changes (pPark's zone spinner, which selects inside its own listener); the program's exit ends
 * the program (its screens and services), not the run; text is measured as Android measures it (the Z report's
 * preview sizes its text until it fills the paper).
 */
@RunWith(RobolectricTestRunner.class)
public class HostTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    private pMainMenu mainMenu() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.launch();
        host.run(1000);
        host.pressText("Aceptar");                         // what's new
        host.logIn("ADMIN");
        return host.awaitScreen(pMainMenu.class);
    }

    @Test
    public void theTablePlanOpensFromTheMainMenuWithTheTableModel() throws Exception {
        host.setUpInstall();
        fpConfigData.setConfig("CLNT", "MODELO", "1");
        for (String zone : new String[]{"Z1", "Z2"}) {
            ContentValues values = new ContentValues();
            values.put("Codigo", zone);
            values.put("Nombre", "Sala " + zone);
            fpGenericDataSource zones = DataSourceFactory.createDataSource(null, "main");
            zones.activateDataConnection(Boolean.FALSE);
            assertTrue(zones.insert("tm_Zonas", values));
            zones.closeDataConnection();
            zones.destroy();
        }
        mainMenu().findViewById(R.id.buttonSalesLayout).performClick();
        pPark park = host.awaitScreen(pPark.class);
        assertNotNull(park);
        host.run(1000);
        assertEquals(pPark.class, host.top().getClass());

        Spinner zones = park.findViewById(R.id.plano_toolbar_zona);    // the user picks the other zone
        int other = zones.getItemAtPosition(zones.getSelectedItemPosition()).toString().equals("Z2") ? 1 : 2;
        String picked = zones.getItemAtPosition(other).toString();
        zones.setSelection(other);
        host.run(1000);
        assertEquals(picked, park.ZONA);
    }

    @Test
    public void aSetUpInstallsMainMenuEnablesItsButtonsAndConfigurationOpens() throws Exception {
        host.setUpInstall();
        pMainMenu menu = mainMenu();
        assertTrue(cCommon.IsConfigured());                            // a set-up install: the configured menu
        for (int button : new int[]{R.id.buttonSalesLayout, R.id.buttonDailyLayout, R.id.buttonReportsLayout,
                R.id.buttonConfigurationLayout})
            assertTrue(menu.getResources().getResourceEntryName(button), menu.findViewById(button).isEnabled());
        // documents: the install kind, the documents setting and ADMIN's purchases permission let it on, the stocks
        // licence check of an unlicensed core edition keeps it off (it stays in force)
        assertEquals("1", fpConfigData.getConfig("CAJA", "TIPOINSTALACION"));
        assertTrue(cCommon.IsDocumentsEnabled() && cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_COMPRAS));
        assertTrue(cLicenseManager.isLicenseCore());
        assertFalse(cLicenseManager.isLicenseCoreAddedFunctionality(
                cLicenseManager.CoreAddedFunctionalityEnum.stocks_upgrade));
        assertFalse(menu.findViewById(R.id.buttonDocumentsLayout).isEnabled());

        menu.findViewById(R.id.buttonConfigurationLayout).performClick();
        assertNotNull(host.awaitScreen(pConfiguration.class));
    }

    @Test
    public void salirOnTheMainMenusExitQuestionEndsTheProgramAndTheRunGoesOn() throws Exception {
        host.setUpInstall();
        pMainMenu menu = mainMenu();
        NavigationView drawer = menu.findViewById(R.id.nav_view);      // the drawer's Salir item
        drawer.getMenu().performIdentifierAction(R.id.mainmenu_item_exit, 0);
        Button salir = host.await(() -> ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok));
        assertTrue(salir.getText().toString().startsWith(cCommon.getLanguageString("Boton_Salir")));  // with its countdown
        salir.performClick();                                          // the exit question's Salir
        host.run(1000);
        assertEquals(Integer.valueOf(0), host.exitStatus);           // pMainMenu.onDestroy's System.exit(0)
        assertNull(host.top());
        try (Socket server = new Socket("localhost", 8080)) {         // the embedded server stopped with it
            fail("the server still answers");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void theZReportsPreviewOfTheDayCompletes() throws Exception {
        host.setUpInstall();
        mainMenu();
        pDateRange today = new pDateRange();                   // the day, as cContentProviderAutoEmailZ asks it
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        today.FromDate = day.getTime();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.SECOND, -1);
        today.ToDate = day.getTime();
        List<TemplateManager.TemplatePreview> previews = new ArrayList<>();
        aReportZ.PreviewZ(false, false, today, previews::add);      // as the Z page's preview asks it
        assertNotNull(host.await(() -> previews.isEmpty() ? null : previews.get(0)));
        assertTrue(previews.get(0).normalCharWidth > 10f);          // 40 characters fill the paper's width
    }

    /** The view's char map that Create saves reads back by the map's own reader (getCharMapper). */
    @Test
    public void theViewCharMapThatCreateSavesReadsBack() throws Exception {
        host.setUpInstall();
        new com.selvorix.base.components.viewlib.StringConverterHelper().Create();
        com.selvorix.base.components.viewlib.StringConverterHelper.CharMapper map = new com.selvorix.base.components.viewlib.StringConverterHelper()
                .new CharMapper().getCharMapper(host.app().openFileInput("AInternationalChars.xml"));
        assertEquals(23, map.size());
        assertEquals('\u00f1', map.get(0).OrigChar);
    }
}
