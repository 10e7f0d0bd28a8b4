package com.selvorix.host;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

/**
 * The program's host here: Robolectric plays Android. It builds the real Application (the manifest's
 * com.selvorix.pos.cMain) and the launcher activity, then does what Android does for the program (Host): it starts
 * the activities and services the program asks for (the embedded server's service among them) and keeps the main
 * looper turning, for -Dhost.seconds (60 by default). The licence server the program asks is its stand-in on this
 * machine, which refuses every licence. With -Dhost.installed=true the program starts as an install whose first
 * start and setup are done (Host.setUpInstall) and its user reads what's new and logs in as ADMIN; at the end the
 * host prints the state of the main menu's buttons. Not a test: surefire runs it only when asked by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramHost {

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("host.seconds", 60);
        // The servers run before the program starts, so it reaches them from its first screen.
        System.out.println("host: licence server stand-in at " + LicenseServerStandIn.start());
        System.out.println("host: cloud stand-in at " + CloudServerStandIn.start());
        Host host = new Host();
        // Before launch, so the first start finds the install done.
        if (Boolean.getBoolean("host.installed"))
            host.setUpInstall();
        System.out.println("host: application " + host.app().getClass().getName());
        // Counted from before launch, so launching and logging in use part of the time.
        long end = System.currentTimeMillis() + seconds * 1000;
        host.launch();
        if (Boolean.getBoolean("host.installed")) {
            host.pressText("Aceptar");                     // the user: what's new read, ADMIN logs in
            host.logIn("ADMIN");
        }
        // At least one more second, even when logging in used up the time.
        host.run(Math.max(1000, end - System.currentTimeMillis()));
        System.out.println("host: stopped after " + seconds + " s, on " + (host.top() == null ? "no screen"
                : host.top().getClass().getName()));
        if (host.top() != null)
            for (String button : new String[]{"buttonSalesLayout", "buttonDailyLayout", "buttonReportsLayout",
                    "buttonConfigurationLayout", "buttonDocumentsLayout"}) {
                // An unknown name gives id 0, which finds no view; that button is left out.
                View view = host.top().findViewById(host.app().getResources().getIdentifier(button, "id",
                        host.app().getPackageName()));
                if (view != null)
                    System.out.println("host: " + button + (view.isEnabled() ? " enabled" : " disabled"));
            }
        // Destroys the screens and services, freeing the server's ports.
        host.stop();
    }
}
