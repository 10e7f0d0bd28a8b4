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
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.structs.cRegion;
import com.selvorix.pos.assist.aRegions;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does Android's part for the program under Robolectric: launches the launcher activity, starts the activities and
 * services the program asks for, hands a finished activity's result back to the one that asked for it, and keeps
 * the main looper turning. The tests and ProgramHost run the program through it.
 */
public class Host {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An activity intent to this class is the program restarting its process: turn() hands it to
     * restartProcess, never shows it.
     */
    private static final String PHOENIX = "com.jakewharton.processphoenix.ProcessPhoenix";
    /**
     * The top screen is at the head, where push, peek and pop work.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /**
     * What the program started, in order: activity and service class names, PHOENIX for a restart,
     * a system screen's action ("null" when it has none).
     */
    public final List<String> started = new ArrayList<>();
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** The status the program ended its process with (System.exit), or null while it runs. */
    public volatile Integer exitStatus;

    static {
        // A spinner calls its OnItemSelectedListener when its selection changes (the real AbsSpinner's layout), not on
        // every setSelection as Robolectric's ShadowAbsSpinner does by default: listeners that select inside
        // onItemSelected (pPark's zones, fpEditComboBox) would recurse. Robolectric's own switch; surefire sets it too.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    public Host() {
        // The latest Host gets the exit status; the security manager is set once for the JVM.
        ProcessExit.install(this);
    }

    /**
     * The program ends its process (System.exit): Android ends the app's process only, here the program's screens
     * and services; the JVM, which is the test run's, goes on. The host records the status (Host.exitStatus).
     * The test runner's own exit (JUnit, surefire) passes.
     */
    static final class ProcessExit extends SecurityManager {
        static volatile Host host;

        /**
         * A SecurityException, so it unwinds out of System.exit through the program's code; pump
         * and stop catch it. Code that catches SecurityException itself also catches this.
         */
        static final class Ended extends SecurityException {
            Ended(int status) {
                super("the program ended its process with status " + status);
            }
        }

        @SuppressWarnings("removal")
        static synchronized void install(Host current) {
            host = current;
            // A later Host only takes over host.
            if (!(System.getSecurityManager() instanceof ProcessExit))
                System.setSecurityManager(new ProcessExit());
        }

        @Override
        public void checkExit(int status) {
            // The first frame outside java.* and this class is the one that called System.exit;
            // caller stays null if there is none.
            StackTraceElement caller = null;
            for (StackTraceElement frame : new Throwable().getStackTrace()) {
                String c = frame.getClassName();
                if (c.startsWith("java.") || c.equals(ProcessExit.class.getName()))
                    continue;
                // The test runner's own exit: returning lets the JVM end.
                if (c.startsWith("org.junit.") || c.startsWith("org.apache.maven.surefire."))
                    return;
                caller = frame;
                break;
            }
            System.out.println("host: the program ended its process (System.exit(" + status + ") in " + caller + ")");
            Host current = host;
            // Only the first status is kept.
            if (current != null && current.exitStatus == null)
                current.exitStatus = status;
            // System.exit never returns normally, so the program's code after it does not run.
            throw new Ended(status);
        }

        /**
         * Every check but exit passes: the inherited ones could refuse operations under the
         * default policy.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkPermission(java.security.Permission perm, Object context) {
        }
    }

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        /**
         * The flags keep each lifecycle call from reaching the controller twice.
         */
        boolean paused, stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        void pause() {
            if (!paused)
                controller.pause();
            paused = true;
        }

        /** Covered by another screen: Android pauses it, then stops it. */
        void stop() {
            // Android's order: paused before stopped, and stopped before destroyed (destroy calls
            // stop).
            pause();
            if (!stopped)
                controller.stop();
            stopped = true;
        }

        /** Back on top: a stopped screen restarts (onRestart, onStart), then it resumes. */
        void restart() {
            if (stopped)
                controller.restart();
            stopped = false;
        }

        void resume() {
            restart();
            if (paused)
                controller.resume();
            paused = false;
        }

        void destroy() {
            stop();
            controller.destroy();
        }
    }

    public Application app() {
        return app;
    }

    /**
     * An install that went through its first start and its setup wizard, as a user who finished the wizard leaves it:
     * the databases as the splash's task creates them, Spanish chosen and the EULA accepted (pLanguage, pMainMenu);
     * the region page's import of region 1 (Spain, as cCommon names it) with its currency, the euro of the
     * program's currencies_full.json, as the default and its cash payment medium (aRegions.importRegionData, which
     * stores CLNT/REGION, REGION_ISO and CLNT/DIVISA); the installation kind a demo's route stores (CAJA/TIPOINSTALACION
     * 1); the store page's receipt format (aInfoStore: CLNT/FORMATO 1); a sales and the purchase price level as
     * aPriceLevelsSimple saves them; and the last page's work (pAssist, Comenzar): the
     * wizard finished, the terminal's code CAJA/CAJA, the till's open parts (cTicket.Create_Parte_Caja), the
     * permission table. The licence is left as it is: none.
     */
    public void setUpInstall() {
        // A nonzero result means the databases were not created.
        if (cSequence.initialize(null, app.getResources()) != 0)
            throw new IllegalStateException("the databases could not be created");
        // commit, not apply, so the preferences are written before the program reads them.
        app.getSharedPreferences("languagedef", 0).edit().putInt("IDIOMA", 0).putBoolean("EULA", true)
                .putBoolean("CONFIGURED", true).commit();
        psCommon.INSTANCE.setCURRENT_LANGUAGE(0);        // the language page (pLanguage.SetIdioma): the region is imported in it

        cRegion region = new cRegion();                  // the region page: the chosen region, imported
        region.code = "1";
        region.iso = "ES";
        region.lang = "es";
        cRegion.cRegionCurrency euro = new cRegion.cRegionCurrency();
        euro.currencyCode = "1";
        euro.iso = "EUR";
        euro.cName = "euro";
        euro.symbol = "€";
        euro.decimals = 2;
        euro.conversion = 1;
        euro.status = "A";
        euro.right = "S";
        euro.isDefault = true;
        region.currencies = new cRegion.cRegionCurrency[]{euro};
        cRegion.cRegionPaymentMethod cash = new cRegion.cRegionPaymentMethod();
        cash.paymentMethodCode = "1";
        cash.kind = "C";
        cash.status = "A";
        cash.print = "N";
        cash.openDrawer = "N";
        cRegion.cRegionPaymentMethodName name = new cRegion.cRegionPaymentMethodName();
        name.key = "es";
        name.value = "Efectivo";
        cash.names = new cRegion.cRegionPaymentMethodName[]{name};
        region.paymentMethods = new cRegion.cRegionPaymentMethod[]{cash};
        boolean[] imported = {false};
        // The result is read right after the call: if the callback has not run by then, imported
        // stays false and setup fails.
        aRegions.importRegionData(region, aRegions.RegionDataKind.Taxes, 0, success -> imported[0] = success);
        if (!imported[0])
            throw new IllegalStateException("the region was not imported");

        fpConfigData.setConfig("CAJA", "TIPOINSTALACION", "1");   // the wizard's route for a demo

        ContentValues tax = new ContentValues();         // the taxes page (aTaxes' TaxCard, a tax of kind N), which
        tax.put("Codigo", "1");                          // does not finish without one (canClose)
        tax.put("Nombre", "IVA 21");
        tax.put("PorImpuesto", 21d);
        tax.put("PorRecargo", 0d);
        tax.put("PorFicheRepas", 0d);
        tax.put("TIPO_IMPUESTO", "N");
        tax.put("CALCULO_IMPUESTO", "B");
        tax.put("IMPUESTO_LINEAL", 0d);
        // The ten tax group columns get empty text.
        for (int group = 1; group <= 10; group++)
            tax.put("ImpuestoGrupo_" + group, "");
        insert("tm_Impuestos", tax);
        // Each cache is loaded after its rows are inserted, so it holds them.
        cCacheTaxes.intializeCache();

        ContentValues level = new ContentValues();       // the price levels page (aPriceLevelsSimple.saveTariffs)
        level.put("Codigo", "1");
        level.put("Tipo", "1");
        level.put("Estado", "A");
        level.put("Nombre", "Venta");
        level.put("ImpuestoIncluido", "S");
        level.put("DefaultComensales", 1);
        level.put("AskComensales", "N");
        level.put("AskCustomer", "N");
        level.put("ChangePrices", "P");
        insert("tm_Tarifas", level);
        // The same values are reused: every column not set again (state, tax included, diners, the
        // asks) is the sales level's.
        level.put("Codigo", "100");                      // with the purchase level (its first row: code 100, kind 2)
        level.put("Tipo", "2");
        level.put("Nombre", "Compra");
        insert("tm_Tarifas", level);
        cCachePriceLevel.IntializeCache();
        fpConfigData.setConfig("CLNT", "FORMATO", "1");   // the store page's receipt format (aInfoStore, default 1)

        fpConfigData.setConfig("CLNT", "ASISTENTEFINALIZADO", "S");   // the last page (pAssist, Comenzar)
        // A terminal code already computed is kept; 01 is set only when there is none.
        if (!pBasics.isNotNullAndEmpty(cCore.INSTANCE.getComputedCajaAdvanced(true)))
            fpConfigData.setConfig("CAJA", "CAJA", "01");
        cTicket.Create_Parte_Caja(Boolean.FALSE);
        cTicket.Create_Parte_Caja(Boolean.TRUE);
        cDBUsers.checkPermissionTable();
        fpConfigData.setConfig("CAJA", "IMPRACTIVA", "S");
    }

    /** A row inserted into this table of the program's main database, as its pages' data sources insert it. */
    private static void insert(String table, ContentValues row) {
        // Each insert opens and closes its own connection, so none stays open between rows.
        fpGenericDataSource source = new fpGenericDataSource(null);
        source.setConnectionId("main");
        source.setQuery("SELECT * FROM " + table);
        source.activateDataConnection();
        source.insert(table, row);
        source.closeDataConnection();
        source.destroy();
    }

    /** The launcher activity, as the home screen starts it, in a new process, on a device with its shared storage mounted. */
    public Activity launch() {
        // Before launch, so the launcher starts as in a fresh process.
        newProcess();
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        if (info == null)
            throw new IllegalStateException("no launcher activity in the manifest");
        // target() gives an alias's target class, which is what can be built; -1: not started for
        // a result.
        return show(launcher.setComponent(new ComponentName(app, target(info.activityInfo))), -1);
    }

    /**
     * The program's process starts anew: what an earlier test's process kept in the program's statics (one JVM runs
     * every test) is not there, as in a process of its own: the screens it saw (cCommon's cleared screens, which
     * cMain's start marks for a reload of the program, as if its data had been cleared).
     */
    private static void newProcess() {
        try {
            // Reached by reflection: a renamed field fails here as IllegalStateException.
            Field cleared = cCommon.class.getDeclaredField("clearedScreens");
            cleared.setAccessible(true);
            ((Map<?, ?>) cleared.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Android ends the program: its screens and services are destroyed (the server's ports are freed). */
    public void stop() {
        // Top first; an exit during one destroy does not keep the rest from going.
        while (!screens.isEmpty())
            try {
                screens.pop().destroy();
            } catch (ProcessExit.Ended e) {
                // the program's exit while its screens go: they go on going
            }
        for (ServiceController<? extends Service> service : services)
            try {
                service.destroy();
            } catch (ProcessExit.Ended e) {
                // as above
            }
        // Cleared so a second stop does not destroy them again.
        services.clear();
    }

    /** The program ended its process (System.exit), as Host.exitStatus tells. */
    public boolean ended() {
        return exitStatus != null;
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
        // Each turn moves the looper's clock 50 ms: run(1500) turns at least 30 times, then on
        // until the wall clock passes; it stops early once the program ended.
        do {
            pump();
        } while ((--turns > 0 || System.currentTimeMillis() < end) && !ended());
    }

    public void pump() {
        // Once ended, the screens and services are already stopped and nothing more runs.
        if (ended())
            return;
        try {
            turn();
        } catch (ProcessExit.Ended e) {
            // recorded by ProcessExit
        }
        // An exit during the turn stops every screen and service in the same pump.
        if (ended()) {
            System.out.println("host: the program's process ended: its screens and services stop");
            stop();
        }
    }

    private void turn() {
        // The paused main looper's clock moves 50 ms and the tasks due by then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowApplication shadow = shadowOf(app);
        for (Intent i = shadow.getNextStartedService(); i != null; i = shadow.getNextStartedService())
            if (i.getComponent() != null)           // a service of another app (bound by package) is not ours to start
                startService(i);
        for (Intent i = shadow.getNextStartedActivity(); i != null; i = shadow.getNextStartedActivity()) {
            int requestCode = -1;
            if (!screens.isEmpty()) {
                ShadowActivity parent = shadowOf(top());
                // Only the top activity's next request for a result is looked at, and it is taken
                // only when its intent matches (filterEquals); otherwise the new screen gets -1.
                ShadowActivity.IntentForResult forResult = parent.peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(i)) {
                    parent.getNextStartedActivityForResult();
                    requestCode = forResult.requestCode;
                }
            }
            // Checked before resolving, so PHOENIX never becomes a screen. An intent with no
            // component that nothing resolves is a system screen.
            if (i.getComponent() != null && PHOENIX.equals(i.getComponent().getClassName()))
                restartProcess(i);
            else if (i.getComponent() == null && app.getPackageManager().resolveActivity(i, 0) == null)
                systemScreen(i, requestCode);
            else
                show(i, requestCode);
        }
        // After the new screens are shown: one that starts another and finishes is gone by the end
        // of the turn.
        finishScreens();
    }

    /**
     * Android's part when screens finish: a finished screen is paused, the one below it comes back (restarted, given
     * the finished one's result if it asked for one, resumed), then the finished one is stopped and destroyed.
     */
    private void finishScreens() {
        boolean back = false;
        // Goes on while the new top is finishing too, so a chain of finished screens goes in one
        // turn.
        while (!screens.isEmpty() && top().isFinishing()) {
            Screen done = screens.pop();
            done.pause();
            Screen below = screens.peek();
            // A screen below that is finishing too gets no result and is not brought back.
            if (below != null && !below.controller.get().isFinishing()) {
                // Restarted before the result, resumed only after the finished one is destroyed:
                // onActivityResult runs before onResume.
                below.restart();
                if (done.requestCode >= 0) {
                    ShadowActivity result = shadowOf(done.controller.get());
                    shadowOf(below.controller.get()).receiveResult(done.intent, result.getResultCode(),
                            result.getResultIntent());
                }
                back = true;
            }
            System.out.println("host: finished " + done.controller.get().getClass().getName() + " (result "
                    + shadowOf(done.controller.get()).getResultCode() + ")");
            done.destroy();
        }
        // a screen that finished below the top one is destroyed where it is
        for (Screen s : new ArrayList<>(screens))
            if (s != screens.peek() && s.controller.get().isFinishing()) {
                screens.remove(s);
                s.destroy();
                System.out.println("host: finished " + s.controller.get().getClass().getName());
            }
        // Only a screen that came back is resumed.
        if (back && !screens.isEmpty() && !top().isFinishing())
            screens.peek().resume();
    }

    /** The user presses the button with this id in the message on top (waiting for it to show, as a user does). */
    public void press(int id) {
        // Waits for a showing dialog holding that id, at most a minute; the assert fails if none
        // comes.
        View button = await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        });
        assertNotNull("no button " + app.getResources().getResourceEntryName(id), button);
        button.performClick();
        // The click's effects (dialogs closing, screens starting) play out before the caller goes
        // on.
        run(1500);
    }

    /** The user presses the button with this text in the message on top. */
    public void pressText(String text) {
        View button = await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), text);
        });
        assertNotNull("no button " + text, button);
        button.performClick();
        run(1500);
    }

    /** Turns the looper until what is looked for shows (at most a minute); null if it doesn't. */
    public <T> T await(Supplier<T> look) {
        long end = System.currentTimeMillis() + 60000;   // a loaded machine is slow
        // Looked for once before any turn: what already shows is returned without pumping.
        T found = look.get();
        while (found == null && System.currentTimeMillis() < end) {
            pump();
            found = look.get();
        }
        return found;
    }

    /** Turns the looper until a screen of this class is on top (at most a minute); that screen, or null. */
    public <A extends Activity> A awaitScreen(Class<A> screen) {
        // Null when no such screen comes; casting null gives null.
        return screen.cast(await(() -> screen.isInstance(top()) ? top() : null));
    }

    /** On the login screen on top, the user picks the user with this code and logs in (no password). */
    public void logIn(String code) {
        logIn(code, null);
    }

    /** On the login screen on top, the user picks the user with this code, types the password (if any), logs in. */
    public void logIn(String code, String password) {
        RecyclerView users = await(() -> top() == null ? null : top().findViewById(R.id.login_users_list));
        assertNotNull("no login screen", users);
        View user = null;
        // Only rows the RecyclerView has laid out are its children, so a user scrolled out of view
        // is not found. Every child is taken as a cUsersAdapterItem.
        for (int i = 0; i < users.getChildCount(); i++)
            if (code.equals(((cUsersAdapterItem) users.getChildAt(i)).getCodigo()))
                user = users.getChildAt(i);
        assertNotNull("no user " + code + " on the login screen", user);
        user.performClick();
        run(1500);
        if (password != null)
            ((EditText) top().findViewById(R.id.login_password)).setText(password);
        top().findViewById(R.id.login_button).performClick();
        run(1500);
    }

    private static View find(View view, String text) {
        // Depth-first: the first shown Button whose text matches character for character.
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
            screens.pop().destroy();
        // The intents the restart carries, each shown as a fresh start, not for a result.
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
            // A new int array is all zeros, PackageManager.PERMISSION_GRANTED, so every permission
            // reads granted. No activity result follows.
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            return;
        }
        // Any other system screen grants nothing.
        if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(intent.getAction()))
            shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // The caller gets RESULT_CANCELED with no data even after the grant; the grant shows only
        // in the permission itself.
        if (requestCode >= 0)
            shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // An intent nothing resolves is built from its component's class name.
        String name = info != null ? target(info.activityInfo) : intent.getComponent().getClassName();
        System.out.println("host: activity " + name);
        started.add(name);
        try {
            Screen below = screens.peek();
            // Android's order: the screen below is paused, the new one created, started and
            // resumed (setup), then the one below stopped.
            if (below != null)
                below.pause();
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
            screens.push(new Screen(controller, intent, requestCode));
            if (below != null)
                below.stop();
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
            // Created, then started once with flags 0 and start id 1; every service gets start id
            // 1.
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("service not in the build: " + name, e);
        }
    }

    private static String target(ActivityInfo info) {
        // An activity-alias names its target class; the alias itself is no class.
        return info.targetActivity != null ? info.targetActivity : info.name;
    }
}
