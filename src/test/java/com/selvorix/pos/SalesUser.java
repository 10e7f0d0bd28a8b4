package com.selvorix.pos;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;

import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.host.Host;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The sales tests' user: a set-up install with two products on a sales price level and a cash and a card medium,
 * the start through the splash to the main menu as ADMIN, presses on the screens' own views, and reads of what the
 * program stored.
 */
class SalesUser {
    /**
     * The sales price level the install's prices are set on. Both products' prices below are
     * stored for this level only.
     */
    static final String LEVEL = "1";
    final Host host = new Host();

    /** The set-up install (its sales price level 1 and cash medium 1), two products (Cafe 2.50, Tarta 4.00) and a card medium (2). */
    void install() throws java.io.IOException {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        product("P1", "Cafe", null);
        product("P2", "Tarta", null);
        // The product codes must match those inserted just above. Each price is keyed by LEVEL and
        // the code.
        cTicket.SetImporteArticulo(LEVEL, "P1", 2.5d);
        cTicket.SetImporteArticulo(LEVEL, "P2", 4d);
        medium("2", "Tarjeta", "T");
    }

    /** An article with the columns cDBUsers gives its own, in the family given (none if null). */
    static void product(String code, String name, String family) {
        ContentValues product = new ContentValues();
        product.put("Codigo", code);
        product.put("Nombre", name);
        // With no family, the column is left out of the row rather than stored as null.
        if (family != null)
            product.put("Familia", family);
        product.put("Estado", "A");
        product.put("Visible", "S");
        product.put("Tipo", "1");
        product.put("PrecioLibre", "N");
        product.put("Balanza", "N");
        product.put("ControlaStock", "N");
        product.put("UnidadDefecto", 1d);
        insert("tm_Articulos", product);
    }

    static void medium(String code, String name, String kind) {
        ContentValues medium = new ContentValues();
        medium.put("Codigo", code);
        medium.put("Nombre", name);
        medium.put("Tipo", kind);
        medium.put("Estado", "A");
        medium.put("AbrirCajon", "N");
        medium.put("Imprimir", "N");
        insert("tm_MediosPago", medium);
    }

    /** From the launcher through the what's-new message (and any setup notice) to the login, as ADMIN. */
    void startAsAdmin() {
        startAsAdmin(host);
    }

    static void startAsAdmin(Host host) {
        host.launch();
        host.pressText("Aceptar");                         // what's new
        // Pressing goes on while the latest dialog still shows and has an OK button, so any number
        // of notices is closed, none included. A dialog without that button ends the loop.
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok) != null)
            host.press(R.id.common_button_ok);             // the setup notices
        host.logIn("ADMIN");
        // A login that leaves any other screen on top fails here, before any test step runs.
        assertEquals(pMainMenu.class, host.top().getClass());
    }

    /** The main menu's sales button pressed: the sales screen. */
    pSales openSales() {
        top().findViewById(R.id.buttonSalesLayout).performClick();
        // The sales screen comes up only after the program runs. The wait is 10 seconds of real
        // time.
        until(() -> top() instanceof pSales, 10000);
        return (pSales) top();
    }

    /** Each product put into the sales screen's ticket, as its product button press does. */
    void add(pSales sales, String... products) {
        for (String code : products) {
            // The codes go in one at a time, each with 1.5 s of running before the next, so the
            // ticket gets them in the order given.
            sales.AddProducto(code, cPersistProducts.generateProduct(code), null);
            host.run(1500);
        }
    }

    /** Runs the program until the condition holds, failing after millis. */
    void until(BooleanSupplier condition, long millis) {
        // The deadline is in real time, not the host's. A condition that already holds returns
        // without running the program at all.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            host.run(200);
        }
    }

    /** The first shown view of the screen on top (or of its message, if one shows) that matches. */
    @SuppressWarnings("unchecked")
    <T extends View> T find(Class<T> kind, Predicate<T> match) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched instead of the screen under it. Only the latest dialog
        // counts: if it is closed, the screen is searched even when an older dialog still shows.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : host.top().getWindow().getDecorView();
        return (T) find(root, v -> kind.isInstance(v) && match.test((T) v));
    }

    static View find(View view, Predicate<View> match) {
        // An invisible or gone view is skipped along with everything under it. The search goes
        // depth first, parent before children, and returns the first match in child order.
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

    /** The user presses the key with this code on the keyboard of the screen on top. */
    void key(String code) {
        fpKeyboardPanelKey key = host.await(() -> find(fpKeyboardPanelKey.class, k -> code.equals(k.getCode())));
        assertNotNull("no key " + code + " on " + host.top().getClass().getSimpleName(), key);
        key.performClick();
        host.run(1200);
    }

    /** The user presses what shows this text: the text's nearest clickable view. */
    void press(String text) {
        // The whole text must be equal, whereas field matches only the beginning of a label.
        View label = find(android.widget.TextView.class, t -> text.contentEquals(t.getText()));
        assertNotNull("no " + text + " on " + host.top().getClass().getSimpleName(), label);
        View v = label;
        // The click goes to the first clickable ancestor. If none is clickable, the topmost view
        // is clicked.
        while (!v.isClickable() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        host.run(1500);
    }

    /** The editor of the card or page on top whose label begins with label. */
    <T extends View> T field(String label, Class<T> kind) {
        // The label is matched by its beginning, so "Nombre" also matches "Nombre comercial". A
        // kind that is not a ViewGroup never matches.
        T editor = find(kind, e -> e instanceof ViewGroup && find(e, t -> t instanceof android.widget.TextView
                && !(t instanceof android.widget.EditText) && ((android.widget.TextView) t).getText().toString().startsWith(label)) != null);
        assertNotNull("no field " + label, editor);
        return editor;
    }

    /** The user types text into the field with this label. */
    void type(String label, String text) {
        android.widget.EditText edit = (android.widget.EditText) find(field(label, com.selvorix.base.components.fpEditText.class),
                v -> v instanceof android.widget.EditText);
        edit.setText(text);
        host.run(300);
    }

    Activity top() {
        return host.top();
    }

    static void insert(String table, ContentValues values) {
        fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
        source.activateDataConnection(Boolean.FALSE);
        // An insert that reports failure fails the test here.
        assertTrue(source.insert(table, values));
        source.closeDataConnection();
        source.destroy();
    }

    static double query(String sql, String... args) {
        return Till.query(sql, args);
    }
}
