/*
 * Drives the update check from the main menu against local servers started by the test: first with
 * nothing published, then with a build one higher than the running one. The update request
 * recorded by the server supplies the path names under which the new version is published, so the
 * publication matches exactly what the app asks for. notice() reads the caption of the dialog
 * currently showing and is polled through host.await. The install step is detected as the next
 * activity started on the application.
 */
package com.selvorix.pos;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvorix.components.core.GenericPersistence;
import com.selvorix.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Software updates, from the main menu's Actualizaciones: the request goes to the vendor's
 * accessories server (the cloud's setting points it at the stand-in); no newer version shows nothing; a newer one
 * shows the notice, "later" stores the one-day dismissal, "update" downloads the file and hands it to the installer
 * through the updatefileprovider.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    /** The notice's caption, when the update notice is showing. */
    private static String notice() {
        // getLatestDialog can return an earlier dialog that has already closed, so a dialog that
        // is not showing counts as no notice at all.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView caption = dialog == null || !dialog.isShowing() ? null
                : dialog.findViewById(com.selvorix.components.updates.R.id.common_question_caption);
        return caption == null ? null : caption.getText().toString();
    }

    @Test
    public void aNewerVersionIsNoticedDismissedForADayAndInstalled() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        PrintTest.logIn(host);
        pMainMenu main = host.awaitScreen(pMainMenu.class);

        shadowOf(main).clickMenuItem(R.id.mainmenu_item_updates);   // no version published: nothing shown
        host.run(2000);
        List<String> asked = CloudServerStandIn.getRequests();
        // The last recorded request is the update check just sent by the menu item.
        String request = asked.get(asked.size() - 1);
        assertTrue(request, request.startsWith("GET /api/accessories/v1/updates/"));
        assertEquals(null, notice());
        // The first two segments after the prefix become names[0] and names[1]. The second is used
        // both as the flavour and in the dismissal key.
        String[] names = request.substring("GET /api/accessories/v1/updates/".length()).split("/");

        JsonObject version = new JsonObject();
        // One above the running build, so the published version is newer.
        version.addProperty("build", cCommon.GetBuild() + 1);
        version.addProperty("longname", "Selvorix 2.0");
        version.addProperty("version", "2.0");
        version.addProperty("flavour", names[1]);
        version.addProperty("enabled", true);
        // These bytes are published as the file and later compared byte for byte with the
        // downloaded file.
        byte[] apk = "the new build".getBytes();
        CloudServerStandIn.publishUpdate(names[0], names[1], version, apk);

        shadowOf(main).clickMenuItem(R.id.mainmenu_item_updates);
        assertEquals("Selvorix 2.0", host.await(UpdatesTest::notice));
        host.press(com.selvorix.components.updates.R.id.common_button_cancel);   // later
        // The key joins the flavour and the new build: with flavour f and a running build of 100
        // it reads "dismiss-f-101".
        String dismissal = "dismiss-" + names[1] + "-" + (cCommon.GetBuild() + 1);
        // A missing key returns 0, which would make the difference below far larger than a minute
        // and fail the assertion.
        long dismissed = GenericPersistence.INSTANCE.GetConfig(null, dismissal, 0L);
        assertTrue(System.currentTimeMillis() - dismissed < 60000);
        host.press(R.id.common_button_ok);                 // the reminder: tomorrow

        shadowOf(main).clickMenuItem(R.id.mainmenu_item_updates);   // asked from the menu, it shows again
        assertEquals("Selvorix 2.0", host.await(UpdatesTest::notice));
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(com.selvorix.components.updates.R.id.common_button_ok).performClick();
        Intent install = null;                             // the installer's screen, as the program starts it
        // Up to 400 rounds of a 50 ms looper idle plus a 50 ms sleep, about 40 s, stopping as soon
        // as an activity start has been recorded.
        for (int i = 0; i < 400 && install == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);                              // the download runs on its own thread
            install = shadowOf(host.app()).peekNextStartedActivity();
        }
        // On failure the message lists every request the server saw, which shows whether the
        // download was ever asked for.
        assertNotNull(CloudServerStandIn.getRequests().toString(), install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's authority is the application's package name with ".updatefileprovider"
        // appended.
        assertEquals(host.app().getPackageName() + ".updatefileprovider", install.getData().getAuthority());
        // The downloaded file is looked for in the public Downloads folder, under the last path
        // segment of the URI given to the installer.
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                install.getData().getLastPathSegment());  // the file the provider's address names, as downloaded
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }
}
