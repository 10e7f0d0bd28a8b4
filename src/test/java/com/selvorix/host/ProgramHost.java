package com.selvorix.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import standins.LicenseServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's host here: Robolectric plays Android. It builds the real Application (the manifest's
 * com.selvorix.pos.cMain) and the launcher activity, then does what Android does for the program: it starts the
 * activities and services the program asks for (the embedded server's service among them) and keeps the main looper
 * turning, for -Dhost.seconds (60 by default). The licence server the program asks is its stand-in on this machine,
 * which refuses every licence. Not a test: surefire runs it only when asked by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramHost {

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("host.seconds", 60);
        System.out.println("host: licence server stand-in at " + LicenseServerStandIn.start());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("host: application " + app.getClass().getName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        if (info == null)
            throw new IllegalStateException("no launcher activity in the manifest");
        show(app, launcher.setComponent(new ComponentName(app, target(info.activityInfo))));
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            pump(app);
            Thread.sleep(50);
        }
        System.out.println("host: stopped after " + seconds + " s");
    }

    /** Runs what the main looper has due, then starts what the program asked Android to start. */
    public static void pump(Application app) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowApplication shadow = shadowOf(app);
        for (Intent i = shadow.getNextStartedService(); i != null; i = shadow.getNextStartedService())
            startService(app, i);
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity())
            show(app, i);
    }

    @SuppressWarnings("unchecked")
    public static Activity show(Application app, Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = info != null ? target(info.activityInfo) : intent.getComponent().getClassName();
        System.out.println("host: activity " + name);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("activity not in the build: " + name, e);
        }
    }

    @SuppressWarnings("unchecked")
    static void startService(Application app, Intent intent) {
        String name = intent.getComponent().getClassName();
        System.out.println("host: service " + name);
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("service not in the build: " + name, e);
        }
    }

    private static String target(ActivityInfo info) {
        return info.targetActivity != null ? info.targetActivity : info.name;
    }
}
