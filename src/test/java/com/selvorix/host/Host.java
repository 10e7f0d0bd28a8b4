package com.selvorix.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cSequence;
import com.selvorix.pos.components.cUsersAdapterItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does Android's part for the program under Robolectric: launches the launcher activity, starts the activities and
 * services the program asks for, hands a finished activity's result back to the one that asked for it, and keeps
 * the main looper turning. The tests and ProgramHost run the program through it.
 */
public class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String PHOENIX = "com.jakewharton.processphoenix.ProcessPhoenix";
    private final Deque<Screen> screens = new ArrayDeque<>();
    public final List<String> started = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    public Application app() {
        return app;
    }

    /**
     * An install that went through its first start: the databases as the splash's task creates them, Spanish chosen,
     * the EULA accepted and the device configured as pLanguage, pMainMenu and pSplash store them, and the setup
     * wizard finished as its last page records it. The licence is left as it is: none.
     */
    public void setUpInstall() {
        if (cSequence.initialize(null, app.getResources()) != 0)
            throw new IllegalStateException("the databases could not be created");
        fpConfigData.setConfig("CLNT", "ASISTENTEFINALIZADO", "S");
        app.getSharedPreferences("languagedef", 0).edit().putInt("IDIOMA", 0).putBoolean("EULA", true)
                .putBoolean("CONFIGURED", true).commit();
    }

    /** The launcher activity, as the home screen starts it, on a device with shared storage. */
    public Activity launch() {
        ShadowEnvironment.addExternalDir("sdcard");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        if (info == null)
            throw new IllegalStateException("no launcher activity in the manifest");
        return show(launcher.setComponent(new ComponentName(app, target(info.activityInfo))), -1);
    }

    /** Android ends the program: its screens and services are destroyed (the server's ports are freed). */
    public void stop() {
        while (!screens.isEmpty())
            screens.pop().controller.pause().stop().destroy();
        for (ServiceController<? extends Service> service : services)
            service.destroy();
        services.clear();
    }

    /** The activity on top, or null. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /** Runs the main looper for about millis, doing Android's part between its turns. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        // the looper's clock goes on by millis at least, however slowly a loaded machine turns it
        long turns = millis / 50;
        do {
            pump();
        } while (--turns > 0 || System.currentTimeMillis() < end);
    }

    /** Runs the main looper until what the user waits for is there (a loaded machine is slow), up to a minute. */
    public <T> T await(java.util.function.Supplier<T> what) {
        T found = what.get();
        for (long end = System.currentTimeMillis() + 60000; found == null && System.currentTimeMillis() < end; ) {
            run(200);
            found = what.get();
        }
        return found;
    }

    public void pump() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowApplication shadow = shadowOf(app);
        for (Intent i = shadow.getNextStartedService(); i != null; i = shadow.getNextStartedService())
            startService(i);
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            int requestCode = -1;
            if (!screens.isEmpty()) {
                ShadowActivity parent = shadowOf(top());
                ShadowActivity.IntentForResult forResult = parent.peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(i)) {
                    parent.getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
            }
            if (i.getComponent() != null && PHOENIX.equals(i.getComponent().getClassName()))
                restartProcess(i);
            else if (i.getComponent() == null && app.getPackageManager().resolveActivity(i, 0) == null)
                systemScreen(i, requestCode);
            else
                show(i, requestCode);
        }
        while (!screens.isEmpty() && top().isFinishing()) {
            Screen done = screens.pop();
            ShadowActivity result = shadowOf(done.controller.get());
            done.controller.pause().stop().destroy();
            System.out.println("host: finished " + done.controller.get().getClass().getName());
            if (done.requestCode >= 0 && !screens.isEmpty())
                shadowOf(top()).receiveResult(done.intent, result.getResultCode(), result.getResultIntent());
        }
    }

    /** The user presses the button with this id in the message on top. */
    public void press(int id) {
        View button = await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        });
        assertNotNull("no button " + id, button);
        button.performClick();
        run(1500);
    }

    /** The user presses the button with this text in the message on top. */
    public void pressText(String text) {
        View button = await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        });
        assertNotNull("no button " + text, button);
        button.performClick();
        run(1500);
    }

    /** On the login screen on top, the user picks the user with this code and logs in (no password). */
    public void logIn(String code) {
        RecyclerView users = await(() -> top() == null ? null : top().findViewById(R.id.login_users_list));
        for (int i = 0; i < users.getChildCount(); i++)
            if (code.equals(((cUsersAdapterItem) users.getChildAt(i)).getCodigo()))
                users.getChildAt(i).performClick();
        run(1500);
        top().findViewById(R.id.login_button).performClick();
        run(1500);
    }

    private static View find(View view, String text) {
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The program restarts its process (process-phoenix): every screen goes, and the intents it restarts with are
     * started anew. The Application object stays (one process here), as do the statics the program did not reset.
     */
    private void restartProcess(Intent phoenix) {
        System.out.println("host: process restart");
        started.add(PHOENIX);
        while (!screens.isEmpty())
            screens.pop().controller.pause().stop().destroy();
        ArrayList<Intent> restart = phoenix.getParcelableArrayListExtra("phoenix_restart_intents");
        for (Intent i : restart)
            show(i, -1);
    }

    /**
     * A screen of the system (settings, another app): the user does there what the program asks for, which for the
     * all-files access screen is granting that access, and comes back.
     */
    private void systemScreen(Intent intent, int requestCode) {
        System.out.println("host: system screen " + intent.getAction());
        started.add(String.valueOf(intent.getAction()));
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // the permission dialog: the user allows what is asked
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            return;
        }
        if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(intent.getAction()))
            shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        if (requestCode >= 0)
            shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        String name = info != null ? target(info.activityInfo) : intent.getComponent().getClassName();
        System.out.println("host: activity " + name);
        started.add(name);
        try {
            if (!screens.isEmpty())
                screens.peek().controller.pause();
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
            screens.push(new Screen(controller, intent, requestCode));
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("activity not in the build: " + name, e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        System.out.println("host: service " + name);
        started.add(name);
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("service not in the build: " + name, e);
        }
    }

    private static String target(ActivityInfo info) {
        return info.targetActivity != null ? info.targetActivity : info.name;
    }
}
