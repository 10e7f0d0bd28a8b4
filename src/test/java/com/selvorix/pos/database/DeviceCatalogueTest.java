/*
 * Checks data shipped in the install's databases: model codes in the device catalogue lists, the
 * business model rows read from "glo", and the languages defined for the kitchen and for printing.
 * The gateway test saves a payment gateway, relaunches through the splash, clicks any visible
 * Aceptar button and backs out of the preferences screen until the login shows, then loads the
 * gateway back. button() and codes() are search helpers for these checks.
 */
package com.selvorix.pos.database;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.persistence.fpCore;
import com.selvorix.base.persistence.fpDeviceModel;
import com.selvorix.base.persistence.fpDeviceModels;
import com.selvorix.host.Host;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.pPreferences;
import com.selvorix.pos.pUserLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import com.selvorix.base.data.QueryDataSourceOpener;
import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What ships with the program's databases: the device catalogue ("dev") that the devices page
 * offers and that a saved device is loaded from, the business models of the wizard ("glo"), and the install's
 * language as the language of the kitchen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCatalogueTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theCatalogueOffersTheModelsAndASavedGatewayLoadsBackAfterARestart() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        // codes() collects the device code of every model in a catalogue list, so each check only
        // needs the code to be present.
        assertTrue(codes(fpCore.DeviceModels_PRINTER).contains("PRT90001"));
        assertTrue(codes(fpCore.DeviceModels_CASHDRAWER).contains("DRA90001"));
        assertTrue(codes(fpCore.DeviceModels_VFD).contains("VFD00027"));

        // an Adyen terminal: the splash removes the other gateways of an install whose licence lacks the
        // payment gateway option (this unlicensed demo), as pSplash's licence checks do
        fpDevicePaymentGateway gateway = new fpDevicePaymentGateway();    // as the devices page saves it
        gateway.setDeviceKind(pEnum.DeviceKindEnum.TEF);
        gateway.setDeviceName("TEF00040");
        gateway.setPort("127.0.0.1");
        dDevices.saveDevicePaymentGateway(gateway);

        // Clearing the flag makes the launch run the start-up sequence again, and the assertion at
        // the end checks that it did.
        cSequence.isInitialized = false;                                  // a new process: the splash starts it again
        host.launch();
        // The loop gives the splash up to 40 s, handling one dialog or one preferences screen per
        // pass of 500 ms.
        long end = System.currentTimeMillis() + 40000;
        while (!(host.top() instanceof pUserLogin) && System.currentTimeMillis() < end) {
            host.run(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that is currently showing is searched, since the latest dialog may be
            // one that has already closed.
            View ok = dialog == null || !dialog.isShowing() ? null : button(dialog.getWindow().getDecorView(), "Aceptar");
            if (ok != null)
                ok.performClick();                                        // what's new, the setup notices
            else if (host.top() instanceof pPreferences)
                host.top().onBackPressed();                               // the device settings
        }
        // An exact class match ensures the login itself is on top, not some other screen.
        assertEquals(pUserLogin.class, host.top().getClass());
        assertTrue(cSequence.isInitialized);
        fpDevicePaymentGateway stored = dDevices.loadDevicePaymentGateway();
        assertNotNull(stored);
        // The stored gateway is read back through its device model's code, so TEF00040 must still
        // resolve to a model in the catalogue after the restart.
        assertEquals("TEF00040", stored.getDeviceModel().getDeviceCode());
        assertEquals(pEnum.DeviceConnectionKindEnum.Network, stored.getConnectionKind());
        assertEquals("127.0.0.1", stored.getPort());
    }

    /** The wizard's model page (aModels.CreateModelos) reads the business models from "glo". */
    @Test
    public void theWizardsModelPageFindsTheBusinessModels() {
        host.setUpInstall();
        // This is the same query the wizard's model page runs: active rows only, ordered by Orden.
        fpGenericDataSource models = QueryDataSourceOpener.open(null, "glo", "SELECT * FROM CatalogoModelos where Estado = 'A' order by Orden asc");
        List<String> found = new ArrayList<>();
        // The loop runs from the first row until the inner cursor is after the last row, so an
        // empty result leaves found empty.
        for (models.getCursor().moveToFirst(); !models.getCursor().getCursor().isAfterLast(); models.getCursor().moveToNext())
            found.add(models.getCursor().getString("Codigo"));
        models.closeDataConnection();
        models.destroy();
        // Six codes in Orden order are expected, so both the rows and their order are checked.
        assertEquals(List.of("1", "2", "3", "4", "5", "6"), found);
    }

    @Test
    public void aSetUpInstallHasItsLanguageForTheKitchen() {
        host.setUpInstall();
        cTranslations.clearLanguagesText();
        // Exactly one language is defined for each use right after the install.
        assertEquals(1, cTranslations.GetDefinedLanguagesForKitchen().size());
        assertEquals(1, cTranslations.GetDefinedLanguagesForPrinting().size());
    }

    /**
     * Searches the view tree depth first and returns the first visible Button whose text equals
     * the given text, or null. contentEquals lets the String be compared with the button's
     * CharSequence.
     */
    private static View button(View view, String text) {
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static List<String> codes(fpDeviceModels models) {
        List<String> codes = new ArrayList<>();
        for (fpDeviceModel model : models.getModels()) codes.add(model.getDeviceCode());
        return codes;
    }
}
