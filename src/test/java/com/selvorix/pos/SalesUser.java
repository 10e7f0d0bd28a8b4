package com.selvorix.pos;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.database.fpGenericDataConnection;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.host.Host;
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
    static final String LEVEL = "1";
    final Host host = new Host();

    /** The install, its two products (Cafe 2.50, Tarta 4.00), the price level and the cash (1) and card (2) media. */
    void install() throws java.io.IOException {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        product("P1", "Cafe");
        product("P2", "Tarta");
        ContentValues level = new ContentValues();      // a sales price level as aPriceLevelsSimple saves it
        level.put("Codigo", LEVEL);
        level.put("Tipo", "1");
        level.put("Estado", "A");
        level.put("Nombre", "Venta");
        level.put("ImpuestoIncluido", "S");
        level.put("DefaultComensales", 1);
        level.put("AskComensales", "N");
        level.put("AskCustomer", "N");
        level.put("ChangePrices", "P");
        insert("tm_Tarifas", level);
        cTicket.SetImporteArticulo(LEVEL, "P1", 2.5d);
        cTicket.SetImporteArticulo(LEVEL, "P2", 4d);
        medium("1", "Efectivo", "C");
        medium("2", "Tarjeta", "T");
    }

    private static void product(String code, String name) {
        ContentValues product = new ContentValues();    // an article with the columns cDBUsers gives its own
        product.put("Codigo", code);
        product.put("Nombre", name);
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

    /** From the launcher through the what's-new message, the device settings and the setup notices to the login, as ADMIN. */
    void startAsAdmin() {
        host.launch();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(android.widget.Button.class, b -> "Aceptar".contentEquals(b.getText())) != null, 20000);
        host.pressText("Aceptar");                         // what's new
        host.top().onBackPressed();                        // the device settings
        host.run(1500);
        long end = System.currentTimeMillis() + 30000;
        while (!(host.top() instanceof pUserLogin)) {                 // the setup notices: no currency, no price level
            Dialog notice = ShadowDialog.getLatestDialog();
            if (notice != null && notice.isShowing() && notice.findViewById(R.id.common_button_ok) != null)
                host.press(R.id.common_button_ok);
            assertTrue("no login", System.currentTimeMillis() < end);
            host.run(200);
        }
        host.logIn("ADMIN");
        assertEquals(pMainMenu.class, host.top().getClass());
    }

    /** Runs the program until the condition holds, failing after millis. */
    void until(BooleanSupplier condition, long millis) {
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
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : host.top().getWindow().getDecorView();
        return (T) find(root, v -> kind.isInstance(v) && match.test((T) v));
    }

    static View find(View view, Predicate<View> match) {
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
        fpKeyboardPanelKey key = find(fpKeyboardPanelKey.class, k -> code.equals(k.getCode()));
        assertNotNull("no key " + code + " on " + host.top().getClass().getSimpleName(), key);
        key.performClick();
        host.run(1200);
    }

    Activity top() {
        return host.top();
    }

    static void insert(String table, ContentValues values) {
        fpGenericDataSource source = DataSourceFactory.createDataSource(null, "main");
        source.activateDataConnection(Boolean.FALSE);
        assertTrue(source.insert(table, values));
        source.closeDataConnection();
        source.destroy();
    }

    static double query(String sql, String... args) {
        fpGenericDataConnection connection = fpGenericDataConnections.INSTANCE.getDataConnectionById("main");
        if (!connection.isConnectionOpened)
            connection.openDataConnection();
        Cursor cursor = fpGenericDataConnection.rawQuery(connection.database, sql, args);
        double value = cursor.moveToFirst() ? cursor.getDouble(0) : -1;
        cursor.close();
        return value;
    }
}
