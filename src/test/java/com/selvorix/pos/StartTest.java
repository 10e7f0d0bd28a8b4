package com.selvorix.pos;


import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericDataView;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.host.Host;
import com.selvorix.pos.assist.EditorComponentByNameLookup;
import com.selvorix.pos.assist.EditorComponentIndexedLookup;
import com.selvorix.pos.assist.aDevicesSimple;
import com.selvorix.pos.cCommon.AssistPagesEnum;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.licensemgr.cLicenseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;
import standins.NetworkPrinterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start of a new install, as README's start command runs it: language choice (Spanish, on a device in English:
 * the program's language and the tickets' are the one chosen) and the restart it asks for,
 * EULA, what's new, the splash with its configuration screen and the databases, then the setup wizard (pAssist)
 * through every page of its route to the end, with input on each: licence (left a demo), demo data (none), region
 * (Spain, from the cloud's regions: it brings the euro, so the currencies page is passed by), model 1, two payment
 * media (a card left without its name refused), two taxes, a network printer and drawer, the company's data, two
 * users, two sales price levels, two kinds of pack, two families, a zone of three tables, the discounts page (its
 * insert refused by the region), the parameters and the end, which stores ASISTENTEFINALIZADO and the terminal's
 * code CAJA/CAJA and restarts the program to the login and, as the administrator created, the main menu of an
 * unlicensed demo. Each page that takes a list refuses to go on without an item. Behind a rule: the region brings
 * no taxes (the program names none) and a tax is created only where the region's property EDIT_TAXES allows it,
 * one of the cloud's region properties (keyValue) of which the program names no value: the test gives the cloud's
 * stand-in that property for region 1, which the splash's information sync (cCommon.PerformInformationSync) stores.
 * An install whose setup is done starts to the login and, logged in, the main menu, as a demo, whose licence page
 * refuses an entered licence.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance for each test method, so each test has its own host.
     */
    private final Host host = new Host();

    @After
    public void stop() {
        // This also runs after a failed test, so no host outlives its test.
        host.stop();
    }

    @Test
    @Config(qualifiers = "en")
    public void newInstallGoesThroughTheSetupWizardToTheMainMenuAsADemo() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        // the cloud's region properties (of which the program names no value): editing taxes, off but in region 1
        CloudServerStandIn.addRegionProperty("{\"code\": \"EDIT_TAXES\", \"isDefault\": false, \"regions\": [\"1\"]}");
        host.launch();
        host.run(1000);
        assertEquals(pLanguage.class, host.top().getClass());

        // the device's language is English (the method's qualifiers); the user chooses Spanish in the screen's list
        host.top().findViewById(R.id.currentLanguageLayout).performClick();
        host.run(1000);
        View spanish = find(root(), "Spanish");
        assertNotNull("no Spanish", spanish);
        // A list's rows take the click, not their text, so the click goes to the first clickable
        // ancestor.
        while (!spanish.isClickable() && spanish.getParent() instanceof View)
            spanish = (View) spanish.getParent();
        spanish.performClick();
        host.run(500);
        host.top().findViewById(R.id.selectButton).performClick();
        host.run(500);
        host.press(R.id.common_button_ok);                 // save the language
        host.press(R.id.common_button_ok);                 // the program restarts for it
        assertTrue(host.started.contains("com.jakewharton.processphoenix.ProcessPhoenix"));
        assertEquals(pMainMenu.class, host.top().getClass());
        assertEquals(0, cCommon.GetIdioma());              // Spanish, the language chosen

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
        // refused only closes the message. The next line checks that the refusal left the wizard
        // on the same page.
        refused(R.string.Debe_seleccionar_primero_una_Region);
        onPage(wizard, AssistPagesEnum.Region);
        // The region's whole shown text must match.
        tap("España");                                    // the regions named in the language chosen
        next(wizard);                                      // the region's taxes, payment media and currencies
        host.pressText("Aceptar");
        assertEquals("ES", fpConfigData.getConfig("CLNT", "REGION_ISO"));
        assertEquals("0", fpConfigData.getConfig("CLNT", "TICKETLANG"));   // the tickets in Spanish, the language chosen

        onPage(wizard, AssistPagesEnum.Modelo);
        next(wizard);                                      // no model chosen: refused
        refused(R.string.Debe_seleccionar_primero_un_Modelo);
        tap(cCommon.getLanguageString("Modelo 1"));
        next(wizard);
        assertEquals("1", fpConfigData.getConfig("CLNT", "MODELO"));

        // the region brought its currency (the euro, the cloud's region of Spain), so the currencies page is passed by
        assertEquals("1", fpConfigData.getConfig("CLNT", "DIVISA"));
        assertEquals("EUR", text("SELECT CurrencyCode FROM tm_Divisas WHERE Codigo = '1'"));

        onPage(wizard, AssistPagesEnum.MediosPago);
        next(wizard);                                      // no payment medium: refused
        refused(R.string.Debe_crear_como_minimo_un_Medio_de_Pago_);
        insert(R.string.Insertar_Medio_de_Pago);
        // The card stays open after the refusal, so the name typed next goes into this same card.
        accept();                         // no name: the card refuses it
        refused(R.string.Debe_rellenar_todos_los_campos_antes_de_poder_continuar_);
        typeIn(cCommon.getLanguageString(R.string.Nombre), "Efectivo");
        accept();
        insert(R.string.Insertar_Medio_de_Pago);
        typeIn(cCommon.getLanguageString(R.string.Nombre), "Tarjeta");
        accept();
        // The ordered subquery fixes the order of the joined names to the media's codes.
        assertEquals("Efectivo,Tarjeta", text("SELECT group_concat(Nombre) FROM (SELECT Nombre FROM tm_MediosPago ORDER BY Codigo)"));
        next(wizard);

        onPage(wizard, AssistPagesEnum.Impuestos);
        next(wizard);                                      // no tax: refused
        refused(R.string.Debe_crear_al_menos_un_impuesto);
        // the region brought no tax (the program names none), and a tax is created only where the region's property
        // EDIT_TAXES allows it: the splash's information sync stored the cloud's region properties (keyValue)
        assertEquals("S", text("glo", "SELECT VALOR FROM t0_Parametros WHERE REGION = '1' AND CLAVE = 'EDIT_TAXES'"));
        insert(R.string.Insertar_Impuesto);
        typeIn(cCommon.getLanguageString(R.string.Nombre), "General");
        typeIn(cCommon.getLanguageString(R.string.__Impuesto), "21");
        accept();
        insert(R.string.Insertar_Impuesto);
        typeIn(cCommon.getLanguageString(R.string.Nombre), "Reducido");
        typeIn(cCommon.getLanguageString(R.string.__Impuesto), "10");
        accept();
        // PorImpuesto reads back as a real, so the "21" typed comes back as "21.0".
        assertEquals("General 21.0,Reducido 10.0", text("SELECT group_concat(Nombre || ' ' || PorImpuesto) FROM (SELECT * FROM tm_Impuestos ORDER BY Codigo)"));
        next(wizard);

        onPage(wizard, AssistPagesEnum.DispositivosSimple);
        NetworkPrinterStandIn printer = new NetworkPrinterStandIn();
        NetworkPrinterStandIn drawer = new NetworkPrinterStandIn();
        // Each device gets its own listener's address. The port read back then shows which device
        // was stored with which address.
        device(wizard.devicesSimple, "PRT", "PRT90001", printer.address());
        device(wizard.devicesSimple, "DRA", "DRA00001", drawer.address());
        next(wizard);
        accept();                         // create the devices entered
        accept();                         // created
        // The cache is cleared so the devices read next come from the stored rows.
        dDevices.clearCachedDevices();
        assertEquals(printer.address(), dDevices.loadDevicePrinter().getPort());
        assertEquals(drawer.address(), dDevices.loadDeviceDrawer().getPort());

        onPage(wizard, AssistPagesEnum.InfoEmpresa);
        // These labels are plain text, matched by their beginning against the page's labels. They
        // are not language strings.
        typeIn("Nombre comercial", "Bar Sol");
        typeIn("Direccion", "Calle Mayor 1");
        typeIn("Poblacion", "Madrid");
        typeIn("Provincia", "Madrid");
        typeIn("Cod Postal", "28001");
        typeIn("Telefono", "910000000");
        next(wizard);

        assertEquals("Bar Sol", text("SELECT NombreComercial FROM t0_Empresa"));

        onPage(wizard, AssistPagesEnum.UsuariosSimple);   // two users, the first an administrator
        // Rows 0 and 1 are filled. The query below expects them stored under codes 1 and 2, in
        // that order.
        user(wizard, 0, "Ana", "A");
        user(wizard, 1, "Luis", "U");
        next(wizard);
        host.pressText("Aceptar");                         // create the users entered
        host.pressText("Aceptar");                         // created
        assertEquals("Ana,Luis", text("SELECT group_concat(Nombre) FROM (SELECT Nombre FROM ts_Usuarios WHERE Codigo IN ('1', '2') ORDER BY Codigo)"));

        onPage(wizard, AssistPagesEnum.TarifasSimple);    // the purchase level and two sales levels, renamed
        tap(cCommon.getLanguageString(R.string.Crear_nueva_Tarifa));   // a second sales level
        host.pressText("Aceptar");
        // The rows renamed are 1 and 2. The level expected as "100 Compra" keeps its name.
        fpGenericDataView levels = wizard.priceLevelsSimple.getDataViewById("main");
        ((fpGatewayEditBaseControl) EditorComponentIndexedLookup.findIndexedComponent("Ed_Nombre_", 1, levels)).SetValue("Sala");
        ((fpGatewayEditBaseControl) EditorComponentIndexedLookup.findIndexedComponent("Ed_Nombre_", 2, levels)).SetValue("Terraza");
        host.run(300);
        next(wizard);
        host.pressText("Aceptar");                         // create the price levels entered
        host.pressText("Aceptar");                         // created
        // Codes are ordered as numbers: as text, "100" would sort before "2".
        assertEquals("1 Sala,2 Terraza,100 Compra", text("SELECT group_concat(Codigo || ' ' || Nombre) FROM (SELECT * FROM tm_Tarifas ORDER BY CAST(Codigo AS INTEGER))"));

        onPage(wizard, AssistPagesEnum.Packs);            // two kinds of pack
        for (String name : new String[]{"Menu del dia", "Combinado"}) {
            insert(R.string.Crear_nuevo_Tipo_de_Pack);
            typeIn(cCommon.getLanguageString(R.string.Nombre), name);
            accept();
        }
        assertEquals("2", text("SELECT COUNT(*) FROM t0_Packs"));
        next(wizard);

        onPage(wizard, AssistPagesEnum.Articulos);        // two families
        for (String name : new String[]{"Bebidas", "Postres"}) {
            insert(R.string.Crear_nueva_Familia);
            typeIn(cCommon.getLanguageString(R.string.Nombre), name);
            accept();
        }
        assertEquals("Bebidas,Postres", text("SELECT group_concat(Nombre) FROM (SELECT Nombre FROM tm_Familias ORDER BY Codigo)"));
        next(wizard);

        onPage(wizard, AssistPagesEnum.Puestos);          // a zone of three tables on the first sales level
        for (String name : new String[]{"Sala"}) {
            insert(R.string.Crear_nueva_Zona);
            typeIn(cCommon.getLanguageString(R.string.Nombre), name);
            typeIn("Numero de Puestos", "3");
            fpEditComboBox level = (fpEditComboBox) labelled("Tarifa");
            // the level picked in its list, as the list's selection handler passes it on (TablesTest: the list
            // itself comes up empty under the host)
            level.selectedValue = "1";
            level.ControlChangeValue("1");
            host.run(300);
            accept();
        }
        // The zone is found by its name, because the page gives it its code.
        assertEquals("3", text("SELECT COUNT(*) FROM tm_PuestosConsumo WHERE Zona_Codigo = (SELECT Codigo FROM tm_Zonas WHERE Nombre = 'Sala')"));
        next(wizard);

        onPage(wizard, AssistPagesEnum.Descuentos);
        // a discount is created only where the region's property ALLOW_GLOBAL_DISCOUNTS allows it (the cloud's
        // region properties, which the program names no value of): refused, and the page goes on without one
        byClass(host.top().getWindow().getDecorView(), "fpFloatingActionButton").performClick();
        host.run(1500);
        refused(R.string.DISCOUNTS_NOT_ALLOWED_CURRENT_REGION);
        next(wizard);

        onPage(wizard, AssistPagesEnum.Parametros);       // the product grid's size shown (the sales screen's default)
        next(wizard);
        // The save question shows only when a parameter changed, so the test passes either way.
        Dialog save = ShadowDialog.getLatestDialog();
        if (save != null && save.isShowing())
            host.pressText("Aceptar");                     // save the parameters changed

        onPage(wizard, AssistPagesEnum.End);
        // The terminal code is empty before the end page's button and "01" after it.
        assertEquals("", fpConfigData.getConfig("CAJA", "CAJA"));   // no terminal code before the end
        next(wizard);                                      // Comenzar: the program restarts
        assertEquals("S", fpConfigData.getConfig("CLNT", "ASISTENTEFINALIZADO"));
        assertEquals("01", fpConfigData.getConfig("CAJA", "CAJA"));
        // after its notice's countdown the program restarts to the login, whose list has the users created
        assertNotNull(host.awaitScreen(pUserLogin.class));
        // The login takes the user's code, not the name.
        host.logIn("1");                                  // Ana, the administrator created
        assertEquals(pMainMenu.class, host.top().getClass());
        assertEquals("1", cMainObject.INSTANCE.getUSUARIO());
        assertTrue(cCore.INSTANCE.isDemo());
        assertFalse(cMainObject.INSTANCE.isLicensed());
    }


    /** The user presses the page's add button; its card with this caption shows. */
    private void insert(int caption) {
        byClass(host.top().getWindow().getDecorView(), "fpFloatingActionButton").performClick();
        host.run(1500);
        assertNotNull(startsWith(root(), cCommon.getLanguageString(caption)));
    }

    /** The user fills a row of the users page: its name and access kind (the page's own editors). */
    private void user(pAssist wizard, int row, String name, String access) {
        fpGenericDataView view = wizard.employeesSimple.getDataViewById("main");
        ((fpGatewayEditBaseControl) EditorComponentIndexedLookup.findIndexedComponent("Ed_Nombre_", row, view)).SetValue(name);
        ((fpGatewayEditBaseControl) EditorComponentIndexedLookup.findIndexedComponent("Ed_TipoAcceso_", row, view)).SetValue(access);
        host.run(300);
    }

    /** The user adds a device on the devices page: its icon, yes to the question, its connection, model and address. */
    private void device(aDevicesSimple page, String device, String model, String address) {
        // A bare view carrying the device's code as its tag is passed to the page's click listener
        // in place of the icon.
        View icon = new View(host.app());
        icon.setTag(device);
        page.addSectionClickListener.onClick(icon);        // the device's icon (its click listener)
        host.run(500);
        host.press(R.id.common_button_ok);
        set(page, "Ed_Tipo_", device, String.valueOf(pEnum.DeviceConnectionKindEnum.Network.ordinal()));
        set(page, "Ed_Device_", device, model);
        set(page, "Ed_PortFree_", device, address);
    }

    private void set(aDevicesSimple page, String editor, String device, Object value) {
        ((fpGatewayEditBaseControl) EditorComponentByNameLookup.findComponentByName(editor, device, page.getDataViewById("main"))).SetValue(value);
        host.run(500);
    }

    /** The first column of the first row this query on the program's main database gives. */
    private static String text(String sql) {
        return text("main", sql);
    }

    /** The first column of the first row this query on this database of the program gives. */
    private static String text(String database, String sql) {
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById(database);
        // The connection is opened if needed and left open. A query with no row gives null.
        if (!connection.isConnectionOpened)
            connection.openDataConnection();
        // The cursor is closed by try-with-resources even when reading fails.
        try (Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, new String[0])) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The user presses Aceptar on the card or message on top. */
    private void accept() {
        View v = find(root(), "Aceptar");
        assertNotNull("no Aceptar", v);
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        host.run(1500);
    }

    /** The editor whose label begins so, on the card on top. */
    private View labelled(String label) {
        View labelView = startsWith(root(), label);
        assertNotNull("no field " + label, labelView);
        View v = labelView;
        while (v.getParent() instanceof View && byClass(v, "fpEditComboBox") == null)
            v = (View) v.getParent();
        return byClass(v, "fpEditComboBox");
    }

    /** The card or message on top (the last shown that still shows), else the screen on top. */
    private View root() {
        // The search runs from the last dialog shown to the first. When later dialogs are closed,
        // an older one still showing is used, unlike SalesUser.find, which looks only at the
        // latest.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing())
                return shown.get(i).getWindow().getDecorView();
        return host.top().getWindow().getDecorView();
    }

    /** The user types this text into the field whose label begins so, on the card on top or else the page. */
    private void typeIn(String label, String text) {
        View labelView = startsWith(root(), label);
        // A label not on the card is looked for on the screen itself.
        if (labelView == null)
            labelView = startsWith(host.top().getWindow().getDecorView(), label);
        assertNotNull("no field " + label, labelView);
        // The editor is looked for only under the label's parent, so the label and its editor must
        // share that parent.
        EditText edit = editText((View) labelView.getParent());
        assertNotNull("no field " + label, edit);
        edit.requestFocus();
        edit.setText(text);
        host.run(300);
    }

    private static View startsWith(View v, String text) {
        // Editors are excluded so that text typed into one is never taken for a label. isShown
        // also requires every ancestor to be visible.
        if (v instanceof TextView && !(v instanceof EditText) && v.isShown() && ((TextView) v).getText().toString().startsWith(text))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = startsWith(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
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
        // A missing extra reads as -1 and fails the check.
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
        // The stored preference, the licence manager and the main object are each checked, so
        // nothing of the refused licence is kept.
        assertFalse(host.app().getSharedPreferences("licensedef", 0).getBoolean("LICENSED", false));
        assertEquals("", cLicenseManager.getLicense());
        assertTrue(cLicenseManager.isDemo());
        assertFalse(cMainObject.INSTANCE.isLicensed());
    }

    /** The view of this class shown under v (the first). */
    private static View byClass(View v, String name) {
        // Only a view shown, with all its ancestors visible, is returned.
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
        // The await gets null until the wizard's current page is the one expected.
        assertEquals(page, host.await(() -> wizard.currentPage == page ? page : null));
    }

    /** The message on top tells this refusal; the user closes it. */
    private void refused(int message) {
        assertNotNull(host.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // No showing dialog, or no matching text in it, gives null, so the wait goes on. Only
            // the latest dialog is searched.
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
        // The whole text must be equal, whereas startsWith matches only the beginning.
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
