package com.selvorix.pos;


import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.host.Host;
import com.selvorix.pos.cCommon.AssistPagesEnum;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.licensemgr.cLicenseManager;

import org.junit.After;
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
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of a new install, as README's start command runs it: language choice (and the restart it asks for),
 * EULA, what's new, the splash with its configuration screen and the databases, then the setup wizard (pAssist),
 * whose pages refuse to go on without their choice and save it; the install stays unlicensed. An install whose setup
 * is done starts to the login and, logged in, the main menu, as a demo, whose licence page refuses an entered licence.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void newInstallGoesThroughTheSplashIntoTheSetupWizard() throws Exception {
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

        // the splash created the databases; its backup listing failed (the cloud login's values are in the absent
        // native library) and it went on to the setup wizard
        pAssist wizard = host.awaitScreen(pAssist.class);
        assertNotNull(wizard);
        assertTrue(host.started.contains(pSplash.class.getName()));
        assertTrue(host.app().getDatabasePath("sg_v2.sqlite").exists());
        assertTrue(host.app().getDatabasePath("devices.sqlite").exists());
        assertFalse(cLicenseManager.isCoreDatabaseUpgrade());

        onPage(wizard, AssistPagesEnum.Bienvenido);
        next(wizard);
        onPage(wizard, AssistPagesEnum.Licencia);   // unlicensed: the licence page, left as a demo
        next(wizard);
        onPage(wizard, AssistPagesEnum.Demo);       // no demo data loaded
        next(wizard);

        onPage(wizard, AssistPagesEnum.Region);
        next(wizard);                                      // no region chosen: refused
        refused(R.string.Debe_seleccionar_primero_una_Region);
        onPage(wizard, AssistPagesEnum.Region);
        tap("Spain");
        next(wizard);                                      // the region's taxes, payment media and currencies
        host.pressText("Aceptar");
        assertEquals("ES", fpConfigData.getConfig("CLNT", "REGION_ISO"));

        onPage(wizard, AssistPagesEnum.Modelo);
        next(wizard);                                      // no model chosen: refused
        refused(R.string.Debe_seleccionar_primero_un_Modelo);
        tap(cCommon.getLanguageString("Modelo 1"));
        next(wizard);
        assertEquals("1", fpConfigData.getConfig("CLNT", "MODELO"));

        for (int k = 0; k < 25; k++) {
            System.out.println("PAGE " + wizard.currentPage + " top=" + host.top().getClass().getSimpleName());
            System.out.println("TEXTS " + texts(host.top().getWindow().getDecorView()));
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) { System.out.println("DIALOG " + texts(d.getWindow().getDecorView())); host.pressText("Aceptar"); }
            if (host.top() instanceof pAssist) next(wizard); else break;
        }
    }

    @Test
    public void setUpInstallStartsToTheMainMenuAndItsLicencePageRefusesALicence() throws Exception {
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

        host.top().findViewById(R.id.buttonConfigurationLayout).performClick();
        assertNotNull(host.awaitScreen(pConfiguration.class));
        // the configuration grid's licence item (LIC): the grid's items are not laid out under the host, so the test
        // calls what their click calls
        ((pConfiguration) host.top()).controlSelectListener.onSelect(null, "LIC", false, 1);
        pConfigurationLauncher page = host.awaitScreen(pConfigurationLauncher.class);
        assertNotNull(page);
        assertEquals(AssistPagesEnum.Licencia.value(), page.getIntent().getIntExtra("LAUNCH", -1));
        // the licence server's login values are in the absent native library: the page finds it unreachable
        assertNotNull(toast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible)));

        tap(cCommon.getLanguageString("Demo"));           // the licence kind: licensed
        type(cCommon.getLanguageString(R.string.Numero_de_licencia_), "1234-3511-0000-0001");
        type(cCommon.getLanguageString(R.string.Clave_de_Registro_), "0123456789abcdef0123456789abcdef");
        tap(cCommon.getLanguageString(R.string.Activar));

        // the code's own offline check refuses the key; nothing is stored or unlocked
        assertNotNull(toast(cCommon.getLanguageString(
                R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_)));
        assertFalse(host.app().getSharedPreferences("licensedef", 0).getBoolean("LICENSED", false));
        assertEquals("", cLicenseManager.getLicense());
        assertTrue(cLicenseManager.isDemo());
        assertFalse(cMainObject.INSTANCE.isLicensed());
    }

    /** The view of this class shown under v (the first). */
    private static View byClass(View v, String name) {
        if (v.getClass().getSimpleName().equals(name) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byClass(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        return null;
    }

    /** The user presses the wizard's next button. */
    private void next(pAssist wizard) {
        ((View) wizard.buttonNext).performClick();
        host.run(2000);
    }

    /** The wizard shows this page (waiting for it, as a user does). */
    private void onPage(pAssist wizard, AssistPagesEnum page) {
        assertEquals(page, host.await(() -> wizard.currentPage == page ? page : null));
    }

    /** The message on top tells this refusal; the user closes it. */
    private void refused(int message) {
        assertNotNull(host.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing() ? null
                    : find(dialog.getWindow().getDecorView(), cCommon.getLanguageString(message));
        }));
        host.pressText("Aceptar");
    }

    /** The user taps the view that shows this text (its clickable parent, as a list's item). */
    private void tap(String text) {
        View v = find(host.top().getWindow().getDecorView(), text);
        assertNotNull("no " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        host.run(1000);
    }

    /** The user types this text into the field with this label. */
    private void type(String label, String text) {
        View labelView = find(host.top().getWindow().getDecorView(), label);
        assertNotNull("no field " + label, labelView);
        EditText edit = editText((View) labelView.getParent());
        assertNotNull("no field " + label, edit);
        edit.requestFocus();
        edit.setText(text);
        host.run(300);
    }

    /** Waits for a toast that tells this text; the toast, or null. */
    private Toast toast(String text) {
        return host.await(() -> {
            for (Toast t : shadowOf(host.app()).getShownToasts())
                if (t.getView() != null && texts(t.getView()).contains("[" + text + "]"))
                    return t;
            return null;
        });
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static EditText editText(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView)
            b.append("[").append(((TextView) v).getText()).append("]");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
