package com.selvorix.pos;

import android.app.Dialog;
import android.content.ContentValues;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.components.fpFloatingActionButton;
import com.selvorix.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import standins.CloudServerStandIn;
import standins.LicenseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Master data, from the main menu's configuration button: pConfiguration's items (as its grid's select listener
 * takes them) open pConfigurationLauncher's list pages (ART products and families, IMP taxes, MED payment media, USR
 * users, TAR price levels), whose floating insert button opens a card, whose editors are typed into or picked from
 * (the lookup combos list the families and taxes) and whose Aceptar saves; a row is edited from its list with a long
 * press. The rows are read back by SQL; a product made there with the install's tax is sold with it on pSales with its
 * key and FastCash; a medium with no name is refused by the card's own check (in the second test, which shares its
 * launch).
 */
@RunWith(RobolectricTestRunner.class)
public class MasterDataTest {
    private final Host host = new Host();

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void twoProductsAndTheirFamilyAreCreatedEditedAndSold() throws Exception {
        pMainMenu menu = start();                         // with the install's tax (IVA 21, its taxes page's)
        pConfiguration configuration = configuration(menu);
        pConfigurationLauncher page = list(configuration, "ART");

        insert(page);                                     // the families' list first
        type("Nombre", "Bebidas");
        ok();
        assertEquals("1|Bebidas", Till.text("SELECT Codigo || '|' || Nombre FROM tm_Familias"));

        tap(page, "Bebidas");                             // the family, then its products' list
        view(page).setCurrentItem(1);
        host.run(1000);
        product(page, "Cafe", "2.50");
        product(page, "Tostada", "3.00");
        assertEquals("1|Cafe|1|1|1,2|Tostada|1|1|1", Till.text("SELECT group_concat(Codigo || '|' || Nombre || '|' || Familia"
                + " || '|' || IVA || '|' || IVA2) FROM (SELECT * FROM tm_Articulos ORDER BY Codigo)"));
        assertEquals(2.5, Till.query("SELECT Importe FROM tm_TarifasArticulos WHERE Codigo_Tarifa = '1' AND Codigo_Articulo = '1'"), 0);
        assertEquals(3, Till.query("SELECT Importe FROM tm_TarifasArticulos WHERE Codigo_Tarifa = '1' AND Codigo_Articulo = '2'"), 0);

        edit(page, "Cafe");
        type("Nombre", "Cafe solo");
        ok();
        assertEquals("Cafe solo", Till.text("SELECT Nombre FROM tm_Articulos WHERE Codigo = '1'"));
        view(page).setCurrentItem(0);
        host.run(1000);
        edit(page, "Bebidas");
        type("Nombre", "Bebidas calientes");
        ok();
        assertEquals("Bebidas calientes", Till.text("SELECT Nombre FROM tm_Familias WHERE Codigo = '1'"));

        page.onKeyDown(KeyEvent.KEYCODE_BACK, null);    // back to the configuration, then to the main menu
        host.awaitScreen(pConfiguration.class).onBackPressed();
        menu = host.awaitScreen(pMainMenu.class);
        assertNotNull(menu);
        menu.findViewById(R.id.buttonSalesLayout).performClick();
        pSales sales = host.awaitScreen(pSales.class);
        assertNotNull(sales);
        host.run(2000);
        View key = find(sales.getWindow().getDecorView(), v -> v instanceof TextView && "Cafe solo".contentEquals(((TextView) v).getText()));
        assertNotNull("no key Cafe solo", key);
        while (!key.isClickable())
            key = (View) key.getParent();
        key.performClick();                                // the product's key
        host.run(1500);
        View fastCash = find(sales.getWindow().getDecorView(), v -> v instanceof com.selvorix.base.components.fpKeyboardPanelKey
                && "FastCash".equals(((com.selvorix.base.components.fpKeyboardPanelKey) v).getCode()));
        assertNotNull("no FastCash key", fastCash);
        fastCash.performClick();
        host.run(4000);
        assertEquals(2.5, Till.query("SELECT SUM(ImporteTotal) FROM td_LineasTicket WHERE Articulo = '1'"), 0.001);
        assertEquals(1, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Importe = 2.5 AND FechaCobro IS NOT NULL"), 0);
        assertEquals("1|21.0|2.07|0.43", Till.text("SELECT Impuesto || '|' || Porcentaje || '|' || round(BaseCalculo, 2)"
                + " || '|' || round(ImporteCuota, 2) FROM td_ImpuestosTicket"));   // sold with its tax: 2.50 is 2.07 and 21% of it

        sales.onBackPressed();                             // the products moved to a new tax, the sold one
        configuration = configuration(host.awaitScreen(pMainMenu.class));   // is refused by its receipts
        page = list(configuration, "IMP");
        insert(page);
        type("Nombre", "IVA 10");
        type("Impuesto", "10");
        ok();
        com.selvorix.base.persistence.fpAction change = new com.selvorix.base.persistence.fpAction();
        change.setCode("Cambiar");
        change.setToolBarAction(com.selvorix.base.common.pEnum.ToolBarAction.Custom);
        page.taxes.getDataSourceById("main").getCursor().moveToFirst();   // a row selected
        page.taxes.ActionExecuteListener.executeAction(change);   // the top bar's Cambiar
        host.run(1500);
        card = ShadowDialog.getLatestDialog();
        choose("Del impuesto", "IVA 21");
        choose("Al impuesto", "IVA 10");
        ok();
        host.pressText("Aceptar");                        // changed
        assertEquals("2,2", Till.text("SELECT group_concat(IVA) FROM tm_Articulos"));
        edit(page, "IVA 21");
        delete();
        assertTrue(shows("Se ha utilizado en varios tickes de venta"));
        assertEquals("1,2", Till.text("SELECT group_concat(Codigo) FROM (SELECT * FROM tm_Impuestos ORDER BY Codigo)"));

        back(page);                                       // on the price levels' page a product's row, long
        page = list(configuration, "TAR");                // pressed, opens its edit dialog; closed with the back key,
        tap(page, "Venta");                               // the next long press opens it again
        view(page).setCurrentItem(1);
        host.run(1000);
        edit(page, "Cafe solo");
        card.onBackPressed();
        host.run(500);
        edit(page, "Cafe solo");
        type("Importe", "2.80");
        ok();
        assertEquals(2.8, Till.query("SELECT Importe FROM tm_TarifasArticulos WHERE Codigo_Tarifa = '1' AND Codigo_Articulo = '1'"), 0.001);
    }

    /**
     * A modifier with two values on a product (rows as the modifiers page and the product card store them), the product
     * sold with one value picked on the sales screen's modifiers panel (the line's Modificadores key): the sold value is
     * stored where the modifiers page's check reads it. On that page (MO1) the modifier tapped shows its values; the
     * sold value's card (a long press) Eliminar is refused, the unsold one's deletes it.
     */
    @Test
    public void aSoldModifierValueMayNotBeDeletedAndAnUnsoldOneMay() throws Exception {
        pMainMenu menu = start();
        com.selvorix.base.data.fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "S");   // as the page MO0 stores it
        SalesUser.insert("t0_Modificadores", PrintTest.row("Codigo", "1", "Nombre", "Punto"));
        SalesUser.insert("t0_ModificadoresValores", PrintTest.row("Codigo_Modificador", "1", "Codigo", "1", "Nombre", "Poco hecho"));
        SalesUser.insert("t0_ModificadoresValores", PrintTest.row("Codigo_Modificador", "1", "Codigo", "2", "Nombre", "Al punto"));
        SalesUser.product("P9", "Filete", null);
        com.selvorix.pos.commons.persistence.cTicket.SetImporteArticulo("1", "P9", 12d);
        SalesUser.insert("tm_ArticulosModificadores", PrintTest.row("Codigo_Articulo", "P9", "Codigo_Modificador", "1"));

        menu.findViewById(R.id.buttonSalesLayout).performClick();
        pSales sales = host.awaitScreen(pSales.class);
        host.run(2000);
        sales.AddProducto("P9", com.selvorix.pos.commons.persistence.cPersistProducts.generateProduct("P9"), null);   // as its key does
        host.run(1500);
        find(pSales.getTicketView(sales).recyclerView, v -> v instanceof com.selvorix.pos.components.sales.cTicketViewAdapterItemV3
                && "P9".equals(((com.selvorix.pos.components.sales.cTicketViewAdapterItemV3) v).getTicketLinea().getCodigoArticulo())).performClick();
        host.run(1500);                                   // the line, tapped: its keys
        find(sales.getWindow().getDecorView(), v -> v instanceof com.selvorix.base.components.fpKeyboardPanelKey
                && "Modificadores".equals(((com.selvorix.base.components.fpKeyboardPanelKey) v).getCode())).performClick();
        host.run(2000);
        View value = find(sales.getWindow().getDecorView(), v -> v instanceof TextView && "Poco hecho".contentEquals(((TextView) v).getText()));
        View panel = value;
        while (!value.isClickable())
            value = (View) value.getParent();
        value.performClick();                             // the panel's value, then its Aceptar
        host.run(1000);
        while (button(panel) == null)
            panel = (View) panel.getParent();
        button(panel).performClick();
        host.run(1500);
        sales.startQuickPayment();
        host.run(3000);
        assertEquals("1|1", Till.text("SELECT Modificador || '|' || ModificadorValor FROM td_LineasTicketModificadores"));
        sales.onBackPressed();
        host.run(2000);

        pConfigurationLauncher page = list(configuration(host.awaitScreen(pMainMenu.class)), "MO1");
        tap(page, "Punto");                               // the modifier: its two values show
        assertNotNull(find(page.getWindow().getDecorView(), v -> v instanceof TextView && "Al punto".contentEquals(((TextView) v).getText())));
        tap(page, "Poco hecho");                          // the sold value, its card's Eliminar: refused
        edit(page, "Poco hecho");
        delete();                                         // do you want to delete it? yes
        assertTrue(shows("No se puede eliminar el valor. Se ha utilizado en varios tickets."));
        host.pressText("Aceptar");
        assertEquals("1,2", Till.text("SELECT group_concat(Codigo) FROM (SELECT Codigo FROM t0_ModificadoresValores ORDER BY Codigo)"));
        button(card, "Cancelar").performClick();
        host.run(1000);
        tap(page, "Al punto");                            // the unsold value: deleted
        edit(page, "Al punto");
        delete();
        assertEquals("1", Till.text("SELECT group_concat(Codigo) FROM t0_ModificadoresValores"));
    }

    /** The page's grid item showing this text, tapped (the grid's own item click). */
    private void tap(pConfigurationLauncher page, String text) {
        View row = find(page.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertNotNull("no item " + text, row);
        while (!(row.getParent() instanceof GridView))
            row = (View) row.getParent();
        GridView grid = (GridView) row.getParent();
        int position = grid.getPositionForView(row);
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
        host.run(1500);
    }

    private static View button(View in) {
        return find(in, v -> v instanceof android.widget.Button && "Aceptar".contentEquals(((TextView) v).getText()));
    }

    private static View button(Dialog card, String text) {
        return find(card.getWindow().getDecorView(), v -> v instanceof android.widget.Button && text.contentEquals(((TextView) v).getText()));
    }

    @Test
    public void aTaxAMediumAUserAndAPriceLevelAreCreatedAndANameLeftEmptyIsRefused() throws Exception {
        pConfiguration configuration = configuration(start());
        pConfigurationLauncher page = list(configuration, "IMP");
        insert(page);
        type("Nombre", "IVA reducido");
        type("Impuesto", "10");
        ok();
        edit(page, "IVA reducido");
        type("Impuesto", "11");
        ok();
        assertEquals("1|IVA 21|21.0|N,2|IVA reducido|11.0|N", Till.text("SELECT group_concat(Codigo || '|' || Nombre || '|' || PorImpuesto || '|' || TIPO_IMPUESTO) FROM (SELECT * FROM tm_Impuestos ORDER BY Codigo)"));   // the install's, then the new one
        edit(page, "IVA reducido");
        delete();                                         // used nowhere: deleted
        assertEquals("1", Till.text("SELECT group_concat(Codigo) FROM tm_Impuestos"));
        back(page);

        page = list(configuration, "MED");
        double media = Till.query("SELECT COUNT(*) FROM tm_MediosPago");
        insert(page);
        ok();                                             // no name: refused by the card's own check
        assertTrue(shows("Debe rellenar todos los campos"));
        host.pressText("Aceptar");
        assertEquals(media, Till.query("SELECT COUNT(*) FROM tm_MediosPago"), 0);
        type("Nombre", "Tarjeta");
        ok();
        edit(page, "Tarjeta");
        type("Nombre", "Tarjeta credito");
        ok();
        assertEquals("Tarjeta credito|C|A", Till.text("SELECT Nombre || '|' || Tipo || '|' || Estado FROM tm_MediosPago WHERE Codigo = '2'"));
        back(page);

        page = list(configuration, "USR");
        insert(page);
        type("Nombre", "Ana");
        ok();
        edit(page, "Ana");
        type("Nombre", "Ana Ruiz");
        ok();
        assertEquals("Ana Ruiz|N|A", Till.text("SELECT Nombre || '|' || TipoAcceso || '|' || Estado FROM ts_Usuarios WHERE Codigo <> 'ADMIN'"));
        back(page);

        page = list(configuration, "TAR");
        insert(page);
        type("Nombre", "Terraza");
        type("Codigo", "");                               // the code left empty: the next one is filled in
        ok();
        edit(page, "Terraza");
        type("Nombre", "Terraza verano");
        ok();
        assertEquals("Terraza verano|1|S", Till.text("SELECT Nombre || '|' || Tipo || '|' || ImpuestoIncluido FROM tm_Tarifas WHERE Codigo NOT IN ('1', '100')"));   // not the install's sales and purchase levels
        assertEquals("101", Till.text("SELECT Codigo FROM tm_Tarifas WHERE Nombre = 'Terraza verano'"));   // a whole number, as the code the card offers
    }

    /** A product card's family combo reads its own query of the families: the card closed, that query is closed. */
    @Test
    public void aProductCardClosedClosesItsFamilyComboQuery() throws Exception {
        pConfigurationLauncher page = list(configuration(start()), "ART");
        insert(page);
        type("Nombre", "Bebidas");
        ok();
        tap(page, "Bebidas");
        view(page).setCurrentItem(1);
        host.run(1000);
        insert(page);
        Spinner spinner = (Spinner) find(field(fpEditComboBox.class, "Familia"), e -> e instanceof Spinner);
        com.selvorix.base.common.pCursor families = ((fpEditComboBox.DatabaseAdapter) spinner.getAdapter()).cursor;
        assertNotNull(families.getCursor());
        type("Nombre", "Cafe");
        type("Venta", "2.50");
        choose("Familia", "Bebidas");
        choose("IVA Venta", "IVA 21");
        choose("IVA Compra", "IVA 21");
        ok();
        assertEquals("Cafe", Till.text("SELECT Nombre FROM tm_Articulos"));
        assertTrue("the family combo's query is left open", families.getCursor() == null || families.getCursor().isClosed());
    }

    /** The message on top shows a text that begins with this. */
    private static boolean shows(String text) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    private void back(pConfigurationLauncher page) {
        page.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        host.run(1500);
    }

    /** A set-up install, ADMIN logged in on the main menu. */
    private pMainMenu start() throws Exception {
        LicenseServerStandIn.start();
        CloudServerStandIn.start();
        host.setUpInstall();
        host.launch();
        host.pressText("Aceptar");                         // what's new
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.common_button_ok) != null)
            host.press(R.id.common_button_ok);             // the setup notices
        host.await(() -> host.top() instanceof pUserLogin ? host.top() : null);
        host.logIn("ADMIN");
        // a tax is created or deleted only where the region's property EDIT_TAXES allows it (the cloud's region
        // properties, none of whose values the program names): region 1 is given it as
        // cDBRegionsProperties.writeProperties stores it
        ContentValues property = new ContentValues();
        property.put("REGION", "1");
        property.put("CLAVE", "EDIT_TAXES");
        property.put("VALOR", "S");
        com.selvorix.base.data.database.fpGenericDataSource glo = com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory.createDataSource(null, "glo");
        glo.activateDataConnection(Boolean.FALSE);
        assertTrue(glo.insert("t0_Parametros", property));
        glo.closeDataConnection();
        glo.destroy();
        return host.awaitScreen(pMainMenu.class);
    }

    /** The main menu's configuration button. */
    private pConfiguration configuration(pMainMenu menu) {
        View button = menu.findViewById(R.id.buttonConfigurationLayout);
        assertTrue(button.isEnabled());
        button.performClick();
        pConfiguration configuration = host.awaitScreen(pConfiguration.class);
        assertNotNull(configuration);
        host.run(1500);
        return configuration;
    }

    /** The configuration grid's item with this code, as its select listener takes it: its list page. */
    private pConfigurationLauncher list(pConfiguration configuration, String code) {
        configuration.controlSelectListener.onSelect(null, code, false, 0);
        pConfigurationLauncher launcher = host.awaitScreen(pConfigurationLauncher.class);
        assertNotNull(launcher);
        host.run(1500);
        return launcher;
    }

    /** A product of the family Bebidas and the install's tax, at this price, inserted on the products' list. */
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
        View fab = find(page.getWindow().getDecorView(), v -> v instanceof fpFloatingActionButton);
        assertNotNull(fab);
        fab.performClick();
        host.run(2000);
        card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
    }

    /** A long press on the row showing this text in the page's list: its card shows. */
    private void edit(pConfigurationLauncher page, String text) {
        View label = find(page.getWindow().getDecorView(), t -> t instanceof TextView && !(t instanceof EditText)
                && text.contentEquals(((TextView) t).getText()));
        assertNotNull("no row " + text, label);
        View row = label;
        while (!(row.getParent() instanceof GridView) && !row.isLongClickable())
            row = (View) row.getParent();
        if (row.getParent() instanceof GridView) {     // the grid's own item long-click
            GridView grid = (GridView) row.getParent();
            int position = grid.getPositionForView(row);
            grid.getOnItemLongClickListener().onItemLongClick(grid, row, position, grid.getItemIdAtPosition(position));
        } else
            row.performLongClick();
        host.run(2000);
        card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
    }

    private ViewPager view(pConfigurationLauncher page) {
        return (ViewPager) find(page.getWindow().getDecorView(), v -> v instanceof ViewPager);
    }

    private Dialog card;

    /** The card the last insert or edit opened. */
    private Dialog card() {
        return card;
    }

    /** The card's editor whose label begins with label. */
    private View field(Class<? extends View> kind, String label) {
        View field = find(card().getWindow().getDecorView(), v -> kind.isInstance(v)
                && ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString().startsWith(label));
        assertNotNull("no field " + label, field);
        return field;
    }

    /** The user types text into the card's field whose label begins with label. */
    private void type(String label, String text) {
        ((EditText) find(field(com.selvorix.base.components.fpEditText.class, label), e -> e instanceof EditText)).setText(text);
        host.run(300);
    }

    /** The user picks the entry showing this text in the card's combo whose label begins with label. */
    private void choose(String label, String text) {
        Spinner spinner = (Spinner) find(field(fpEditComboBox.class, label), e -> e instanceof Spinner);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (text.contentEquals(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText())) {
                spinner.setSelection(i);
                host.run(300);
                return;
            }
        throw new AssertionError("no " + text + " in " + label);
    }

    /** The card's Eliminar, and Aceptar to its question. */
    private void delete() {
        button(card, "Eliminar").performClick();
        host.run(1500);
        host.press(R.id.common_button_ok);
        host.run(1500);
    }

    /** The card's Aceptar. */
    private void ok() {
        find(card.getWindow().getDecorView(), v -> v instanceof android.widget.Button && "Aceptar".contentEquals(((TextView) v).getText())).performClick();
        host.run(1500);
    }

    private static View find(View view, Predicate<View> match) {
        return SalesUser.find(view, match);
    }
}
