package com.selvorix.pos;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selvorix.base.common.pPragma;
import com.selvorix.base.common.psCommon;
import com.selnedex.agoramarketsdk.AgoraClientSDK;
import com.selnedex.agoramarketsdk.AgoraSessionSDK;
import com.selnedex.agoramarketsdk.standin.AgoraMarketStandIn;
import com.selvorix.host.Host;
import com.selvorix.pos.bundles.marketplaces.agora.cAgora;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The demo gate of the main menu (pMainMenu.checkAllLicenses, run on its first resume): an unlicensed
 * install of this build's edition runs as a demo and goes on; an install that may not run as a demo
 * is asked to license, and the exit and license choices end the program as the code says. The
 * marketplace (its stand-in) answers unpaid, so its activation unlocks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
    private final Host host = new Host();

    @Before
    public void newProcess() throws Exception {
        LicenseServerStandIn.start();
        // Robolectric keeps static state between the tests of a class; a new process has seen no screen yet
        Field seen = cCommon.class.getDeclaredField("clearedScreens");
        seen.setAccessible(true);
        ((Map<?, ?>) seen.get(null)).clear();
        cMainObject.INSTANCE.setDemoLicenseChecked(false);
    }

    @Test
    public void demoWithinItsPeriodGoesOn() {
        Activity menu = host.launch();
        host.run(3000);

        // the gate ran: an unlicensed install is a demo; this edition's demo has no end (no period),
        // so there is no prompt and no message of days left
        assertTrue(cMainObject.INSTANCE.isDemoLicenseChecked());
        assertTrue(cLicenseManager.isDemo());
        assertTrue(cMainObject.INSTANCE.isDemo());
        assertFalse(buyPromptShown());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // past the gate: the menu goes on to the language choice
        assertTrue(host.started.contains(pLanguage.class.getName()));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void expiredDemoExitEndsTheProgram() {
        runAsEditionWithoutDemo();
        host.launch();
        host.run(1500);

        TextView body = buyPrompt();
        assertEquals(cCommon.getLanguageString("Boton_Salir"), button(body, R.id.common_button_cancel));
        body.getRootView().findViewById(R.id.common_button_cancel).performClick();
        host.run(500);

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(host.started.contains(pLanguage.class.getName()));
    }

    @Test
    public void expiredDemoLicenseChoiceLeftUnlicensedEndsTheProgram() {
        host.setUpInstall();
        runAsEditionWithoutDemo();
        host.launch();
        host.run(1500);

        TextView body = buyPrompt();
        assertEquals(cCommon.getLanguageString("Demo_Licenciar"), button(body, R.id.common_button_ok));
        body.getRootView().findViewById(R.id.common_button_ok).performClick();

        // the licence page opens (pConfigurationLauncher, LAUNCH=Licencia, request 32); the user leaves it
        // without a licence (the program goes on: nothing ended it on the way)
        Activity page = host.awaitScreen(pConfigurationLauncher.class);
        assertNotNull(page);
        host.run(1500);
        assertEquals(cCommon.AssistPagesEnum.Licencia.value(), page.getIntent().getIntExtra("LAUNCH", -1));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(host.awaitScreen(pMainMenu.class));
        host.run(1500);
        assertFalse(cMainObject.INSTANCE.isLicensed());
        assertTrue(cLicenseManager.isDemo());

        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals(cCommon.getLanguageString(R.string.DemoFinalizada),
                ((TextView) end.findViewById(R.id.common_question_body)).getText().toString());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        end.findViewById(R.id.common_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void forgedLicenceIsADemo() {
        // a licence written into the preferences without its activation (KEY) for this hardware
        host.app().getSharedPreferences("licensedef", 0).edit().putBoolean("LICENSED", true)
                .putString("LICENSE", "1234-3511-0000-0001").putString("KEY", "0123456789abcdef").commit();
        host.launch();
        host.run(1500);

        assertEquals("", cLicenseManager.getLicense());
        assertTrue(cLicenseManager.isDemo());
        assertTrue(cMainObject.INSTANCE.isDemo());
        assertFalse(cMainObject.INSTANCE.isLicensed());
    }

    @Test
    public void storeAnswersUnpaidSoNothingUnlocks() {
        // a marketplace payments device, whose marketplace app is its stand-in, which has not been paid
        ShadowBuild.setManufacturer("Selnedex");
        Intent store = new Intent("com.selnedex.agoramarket.services.ClientService")
                .setPackage(AgoraSessionSDK.INSTANCE.getAGORA_MARKET_PACKAGE_NAME());
        shadowOf(host.app()).setComponentNameAndServiceForBindServiceForIntent(store,
                new ComponentName(store.getPackage(), "ClientService"), new AgoraMarketStandIn());
        host.setUpInstall();
        host.launch();
        host.pressText("Aceptar");                         // what's new

        // the splash asks the marketplace for the activation (pSplash.executeAssistant); each refusal is told in a
        // message, and once the user closes it the activation is tried again (five times); then the splash goes on
        for (int i = 1; i <= 6; i++) {
            int told = i;
            host.await(() -> refusals() >= told ? Boolean.TRUE : null);
            host.press(R.id.common_button_ok);
        }
        host.run(1500);
        assertEquals(6, refusals());
        assertFalse(cAgora.Companion.getAgoraActivated());
        assertEquals("", cLicenseManager.getLicense());
        assertTrue(cLicenseManager.isDemo());
    }

    @Test
    public void adminIsNotAuthenticatedWithoutASession() {
        // no marketplace session started in this process (the store test of this class may have left one)
        AgoraSessionSDK.INSTANCE.setSessionActive(false);
        AgoraSessionSDK.INSTANCE.setClientService(null);
        Boolean[] reported = {null};
        AgoraClientSDK.INSTANCE.authenticateAdm(success -> reported[0] = success);
        assertEquals(Boolean.FALSE, reported[0]);
    }

    private static int refusals() {
        String refused = cCommon.getLanguageString(R.string.AGORA_ACTIVATE_ERROR) + "\n" + AgoraMarketStandIn.UNPAID;
        int messages = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView body = d.findViewById(R.id.common_question_body);
            if (body != null && refused.equals(body.getText().toString()))
                messages++;
        }
        return messages;
    }

    /** The build as the edition that may not run as a demo (cMain's own list), as cMain.onCreate sets it. */
    private static void runAsEditionWithoutDemo() {
        pPragma edition = cMain.getPragma(pPragma.PragmaKindEnum.selvorix_ecr_market);
        assertTrue(edition.noDemoForced);
        cMainObject.INSTANCE.setCurrentPragma(edition);
        psCommon.INSTANCE.setCurrentPragma(edition);
    }

    private static boolean buyPromptShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView body = d.findViewById(R.id.common_question_body);
            if (body != null && body.getText().toString().equals(cCommon.getLanguageString(R.string.BUY_APP_QUESTION)))
                return true;
        }
        return false;
    }

    private static TextView buyPrompt() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        TextView body = d.findViewById(R.id.common_question_body);
        assertEquals(cCommon.getLanguageString(R.string.BUY_APP_QUESTION), body.getText().toString());
        return body;
    }

    private static String button(TextView body, int id) {
        return ((TextView) body.getRootView().findViewById(id)).getText().toString();
    }
}
