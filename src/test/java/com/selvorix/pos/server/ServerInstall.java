package com.selvorix.pos.server;

import android.app.Dialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.components.fpEditText;
import com.selvorix.base.components.fpFloatingActionButton;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.host.Host;
import com.selvorix.pos.R;
import com.selvorix.pos.pConfiguration;
import com.selvorix.pos.pConfigurationLauncher;
import com.selvorix.pos.pMainMenu;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The server terminal of NewClientTest, in a process of its own (its own databases): a set-up install started from
 * the launcher, ADMIN logged in (the main menu starts the server, Core), whose user stores the company (COMPANY) on
 * the configuration's company page and creates the family Bebidas and
 * the product Cafe at 2.50 on the configuration's product page (as MasterDataTest does). Then it serves, and answers
 * the test's lines on its input: "SQL <query>" gets "SQL= <first column of the first row>" from its main database,
 * "PRODUCT <name> <price>" has its user create that product on the page ("PRODUCT= <name>" when stored), "SEND <name>
 * <price>" creates it too, goes back to the main menu and sends the data to the clients ("SEND= <name>" when answered
 * OK; the page is gone after it); the end of its input ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerInstall {
    public static final String READY = "SERVER READY";
    /** The company's data that its user types on the company page. */
    private static final String[][] COMPANY = {{"Nombre comercial", "Bar Sol"}, {"Nombre fiscal", "Sol Hosteleria SL"},
            {"NIF", "B12345678"}, {"Direccion", "Calle Mayor 1"}, {"Poblacion", "Madrid"}, {"Provincia", "Madrid"},
            {"Cod Postal", "28001"}, {"Telefono", "910000000"}};
    private final Host host = new Host();
    /**
     * This is the insert dialog that ok() presses Aceptar on. Each insert() replaces it.
     */
    private Dialog card;
    /**
     * type(), choose() and field() search only inside form, so form must point at the company page
     * or at the current card before they are used.
     */
    private View form;                                     // the card's or the page's views

    public static void main(String[] args) {
        // JUnitCore.main ends the process with the run's exit code, and the test reads that
        // process's end as the server being gone.
        JUnitCore.main(ServerInstall.class.getName());      // its exit is the test runner's, which the host lets pass
    }

    @Test
    public void serve() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();                               // with its sales tax (IVA 21)
        // the region's properties from the cloud, which the splash stores: the company page asks the NIF (NIF)
        CloudServerStandIn.addRegionProperty("{\"code\": \"NIF\", \"isDefault\": true, \"regions\": []}");
        host.launch();
        host.pressText("Aceptar");                         // what's new
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok) != null)
            host.press(R.id.common_button_ok);             // the setup notices
        host.logIn("ADMIN");
        pMainMenu menu = host.awaitScreen(pMainMenu.class);
        assertNotNull(menu);

        menu.findViewById(R.id.buttonConfigurationLayout).performClick();
        pConfiguration configuration = host.awaitScreen(pConfiguration.class);
        assertNotNull(configuration);
        host.run(1500);
        configuration.controlSelectListener.onSelect(null, "EMP", false, 0);   // the company page, stored on leaving it
        pConfigurationLauncher company = host.awaitScreen(pConfigurationLauncher.class);
        assertNotNull(company);
        host.run(1500);
        form = company.getWindow().getDecorView();
        for (String[] entry : COMPANY)
            type(entry[0], entry[1]);
        // Pressing BACK is what stores the company, so it must happen before the product page is
        // opened.
        company.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(configuration, host.awaitScreen(pConfiguration.class));
        host.run(1500);
        configuration.controlSelectListener.onSelect(null, "ART", false, 0);   // the grid's item, as its listener takes it
        pConfigurationLauncher page = host.awaitScreen(pConfigurationLauncher.class);
        assertNotNull(page);
        host.run(1500);
        insert(page);                                      // the families' list
        type("Nombre", "Bebidas");
        ok();
        View family = find(page.getWindow().getDecorView(), v -> v instanceof TextView && "Bebidas".contentEquals(((TextView) v).getText()));
        // The family's label sits several levels inside its cell, so the walk goes up to the
        // GridView's direct child, whose position performItemClick needs.
        while (!(family.getParent() instanceof android.widget.GridView))
            family = (View) family.getParent();
        android.widget.GridView families = (android.widget.GridView) family.getParent();
        families.performItemClick(family, families.getPositionForView(family), 0);   // the family, then its products' list
        host.run(1000);
        ((ViewPager) find(page.getWindow().getDecorView(), v -> v instanceof ViewPager)).setCurrentItem(1);
        host.run(1000);
        product(page, "Cafe", "2.50");                     // the products' list

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine())
                    lines.add(line);
            } catch (Exception e) {
                // the test is gone
            }
            // An empty line marks the end of input. It matches no command, so the loop breaks; a
            // blank line sent by the test ends the server the same way.
            lines.add("");
        });
        input.setDaemon(true);
        input.start();
        System.out.println(READY);
        while (true) {
            String line = lines.poll();
            if (line == null) {
                // While no line waits, the install's looper keeps turning in 100 ms steps, so it
                // goes on serving between commands.
                host.run(100);
                continue;
            }
            if (line.startsWith("SQL "))
                System.out.println("SQL= " + query(line.substring(4)));
            else if (line.startsWith("PRODUCT ")) {
                // Fields are split on single spaces: a name or price must not contain spaces, and
                // any further words are ignored.
                product(page, line.split(" ")[1], line.split(" ")[2]);
                System.out.println("PRODUCT= " + line.split(" ")[1]);
            } else if (line.startsWith("SEND ")) {
                product(page, line.split(" ")[1], line.split(" ")[2]);
                // After this the products' page is closed while page still refers to it, so SEND
                // has to be the last product command.
                page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                host.run(1500);                            // the products' page is left
                configuration.onBackPressed();             // and the configuration: the main menu
                assertSame(menu, host.awaitScreen(pMainMenu.class));
                host.run(1000);
                // the drawer's "Enviar datos", which shows only under a server licence (this install has none): what its
                // listener calls, pressed behind that check
                menu.onNavigationItemSelected(menu.navigationView.getMenu().findItem(R.id.mainmenu_item_senddata));
                host.pressText("Aceptar");                 // SEND_DATA_TO_SECONDARIES
                System.out.println("SEND= " + line.split(" ")[1]);
            } else
                break;
        }
        host.stop();
    }

    private static String query(String sql) {
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        if (!connection.isConnectionOpened)
            connection.openDataConnection();
        Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, null);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** A product of the family Bebidas and the sales tax, at this price, inserted on the products' list. */
    private void product(pConfigurationLauncher page, String name, String price) {
        insert(page);
        type("Nombre", name);
        type("Venta", price);
        choose("Familia", "Bebidas");
        choose("IVA Venta", "IVA 21");
        choose("IVA Compra", "IVA 21");
        ok();
    }

    /** The page's floating insert button, pressed: its card shows. */
    private void insert(pConfigurationLauncher page) {
        find(page.getWindow().getDecorView(), v -> v instanceof fpFloatingActionButton).performClick();
        host.run(2000);
        card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        // From here on, fields are looked up in the card, not in the page behind it.
        form = card.getWindow().getDecorView();
    }

    /** The card's (or page's) editor whose label begins with label. */
    private View field(Class<? extends View> kind, String label) {
        View field = find(form, v -> kind.isInstance(v)
                && ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString().startsWith(label));
        assertNotNull("no field " + label, field);
        return field;
    }

    private void type(String label, String text) {
        ((EditText) find(field(fpEditText.class, label), e -> e instanceof EditText)).setText(text);
        host.run(300);
    }

    private void choose(String label, String text) {
        Spinner spinner = (Spinner) find(field(fpEditComboBox.class, label), e -> e instanceof Spinner);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (text.contentEquals(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText())) {
                spinner.setSelection(i);
                host.run(300);
                return;
            }
        // A choice that is missing fails the set-up, and the server never reaches READY.
        throw new AssertionError("no " + text + " in " + label);
    }

    /** The card's Aceptar. */
    private void ok() {
        find(card.getWindow().getDecorView(), v -> v instanceof android.widget.Button && "Aceptar".contentEquals(((TextView) v).getText())).performClick();
        host.run(1500);
    }

    private static View find(View view, Predicate<View> match) {
        if (view.getVisibility() == View.VISIBLE && match.test(view))
            return view;
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }
}
