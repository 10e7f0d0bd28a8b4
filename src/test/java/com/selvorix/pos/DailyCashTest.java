/*
 * Tests the daily cash screens through a Till harness that opens the app, sells through it and
 * owns a receipt printer whose output can be read back. The action helper finds a named fpAction
 * on cDailyCash's main data action, and press asserts it is enabled and runs it as the action
 * bar's button does. movement fills the cash movement form dialog by its spinners and edit texts
 * in on-screen order, so it depends on the form's field order. After each flow, Till.text and
 * Till.query read the part, line, medium and payment tables.
 */
package com.selvorix.pos;

import android.app.Dialog;

import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.helpers.cDailyCash;
import com.selvorix.pos.helpers.cDailyCashClose;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The daily cash, from the main menu's daily cash button after two cash sales (2.50 and 3.00): the till's open part
 * is listed and can be closed; the close counts 5.50 in cash, takes the sales' payments into the part (its payment
 * lines hold them), marks it closed and opens a new part; the closed part prints on the receipt printer (a network
 * printer's stand-in) with the sales' total, its sales by medium and no flag as text. Two
 * cash movements of the open part, one in (20) and one out (5), entered in the movement form (its own spinners and
 * fields) and saved with its Aceptar, are the part's lines, and the close counts them in the part's tickets total as
 * sdDailyCash computes it (in less out).
 */
@RunWith(RobolectricTestRunner.class)
public class DailyCashTest {
    /**
     * A new Till per test, as JUnit makes a new instance per method; its host is stopped in stop.
     */
    private final Till till = new Till();

    @After
    public void stop() {
        till.host.stop();
    }

    private static fpAction action(cDailyCash caja, String code) {
        // Looks an action up by its code in the main data action's collection of the cajaHelper on
        // screen.
        return caja.getDataActionById("main").actionCollectionFindByName(code);
    }

    /** The action bar's button of this action, pressed (its click calls the action's doAction). */
    private void press(fpAction action) {
        assertTrue(action.getCode() + " enabled", action.isEnabled);
        // The action is passed to its own doAction, as its button's click passes it, and then gets
        // 3 seconds for the screens and dialogs it opens.
        action.doAction(action);
        till.host.run(3000);
    }

    @Test
    public void theCloseOfThePartTakesTheSalesAndOpensANewPart() throws Exception {
        till.open();
        standins.NetworkPrinterStandIn printer = Till.printer();
        till.sell("P1", "P2");
        // The bytes printed so far are the two sale receipts; the close's print is read from this
        // offset on.
        int receipts = printer.bytes().length;
        till.press(R.id.buttonDailyLayout);
        till.host.run(3000);
        cDailyCash caja = ((pDailyCash) till.host.top()).cajaHelper;
        // Exactly one part, and its state P marks it open.
        assertEquals(1, caja.getDataSourceById("main").getCursor().getCursor().getCount());
        assertEquals("P", caja.getDataSourceById("main").getCursor().getString("Estado"));
        assertFalse(action(caja, "Email").isEnabled);   // an open part is not e-mailed

        press(action(caja, "Cerrar"));
        cDailyCashClose closing = (cDailyCashClose) till.host.top();
        // The keys 5 . 5 enter 5.5, and choosing the cash medium "1" books it as counted: 2.50 +
        // 3.00 of sales make the part's 5.50.
        for (String key : new String[]{"5", ".", "5"})
            fpKeyboardPanel.pressKey(closing.keyboard, key);
        closing.paymentMethods.listener.onMedioPagoSelect("1");        // the cash medium's button
        till.host.run(1000);
        assertEquals(5.5, closing.PARTE.GetCabecera().getImporteParte(), 0.001);
        closing.Finalizar();                                           // the Finalizar key
        till.host.run(1000);
        till.host.press(R.id.common_button_ok);                        // "close the part? it can't be undone"
        till.host.run(3000);
        // After the confirmation the close screen is gone, and pDailyCash asks whether to print
        // the closed part.
        assertEquals(pDailyCash.class, till.host.top().getClass());
        assertEquals(cCommon.getLanguageString(R.string._Desea_imprimir_el_parte_de_caja_cerrado_), question());
        till.host.press(R.id.common_button_ok);                        // print it
        // Waits until the printer has more bytes than the receipts, that is, until the part has
        // printed.
        till.until(() -> printer.bytes().length > receipts);
        String printed = printer.text().substring(receipts);
        // The print's lines end in CR LF, so each expected line is matched with its ending.
        assertTrue(printed, printed.contains("PARTE DE CAJA") && printed.contains("total_ventas: 5.50\r\n"));
        assertTrue(printed, printed.contains("medio_pago: Efectivo\r\nimporte: 5.50\r\n") && printed.contains("total_caja: 5.50\r\n"));
        for (String flag : new String[]{"ISNOTCIEGO", "ISTIPS", "ISFEES", "ISCASHDISCOUNTS", "CABECERALIBRE", "imprimir_", "cargar_logotipo", "Articulos"})
            assertFalse(flag + " in " + printed, printed.contains(flag));   // its sales, no flag, nothing unfilled

        // Part 1 is closed (A) with a close date, and part 2 has been opened (P).
        assertEquals("A", Till.text("SELECT Estado FROM td_CabecerasParte WHERE Codigo = 1"));
        assertTrue(Till.text("SELECT FechaCierre FROM td_CabecerasParte WHERE Codigo = 1").length() > 0);
        assertEquals("P", Till.text("SELECT Estado FROM td_CabecerasParte WHERE Codigo = 2"));
        // Both sales' payments now belong to part 1.
        assertEquals(2, Till.query("SELECT COUNT(*) FROM td_CobrosTicket WHERE CodigoParte = 1"), 0);
        // Part 1's medium lines in state A and those in any other state each total 5.50, the
        // amount counted and the amount sold.
        assertEquals(5.5, Till.query("SELECT SUM(Importe) FROM td_MediosParte WHERE CodigoParte = 1 AND Estado = 'A'"), 0.001);
        assertEquals(5.5, Till.query("SELECT SUM(Importe) FROM td_MediosParte WHERE CodigoParte = 1 AND Estado <> 'A'"), 0.001);

    }

    @Test
    public void cashMovementsInAndOutAreSavedInThePart() throws Exception {
        till.open();
        till.press(R.id.buttonDailyLayout);
        cDailyCash caja = ((pDailyCash) till.host.top()).cajaHelper;
        // Editar on the open part shows its movements page, whose helper movementsHelper holds.
        press(action(caja, "Editar"));                                  // the open part's movements
        com.selvorix.pos.helpers.cDailyCashMovements movements = ((pDailyCash) till.host.top()).movementsHelper;
        movement(movements, "I", "Cambio inicial", "20");
        // A movement in asks whether to print a collection receipt; cancel prints none.
        assertEquals(cCommon.getLanguageString(R.string._Desea_imprimir_un_recibo_del_cobro_), question());
        till.host.press(R.id.common_button_cancel);                    // no receipt
        movement(movements, "P", "Proveedor", "5");
        // A movement out asks whether to print a payment receipt instead.
        assertEquals(cCommon.getLanguageString(R.string.Desea_imprimir_un_recibo_del_pago), question());
        till.host.press(R.id.common_button_cancel);
        assertEquals("1 I Cambio inicial 20.0 1 A ADMIN,2 P Proveedor 5.0 1 A ADMIN", Till.text("SELECT group_concat(Linea || ' ' || Tipo || ' ' || Nombre"
                + " || ' ' || ImporteTotal || ' ' || MedioPago || ' ' || Estado || ' ' || UsuarioCreacion) FROM (SELECT * FROM td_LineasParte"
                + " WHERE CodigoCaja = '01' AND CodigoParte = 1 ORDER BY Linea)"));
        assertEquals(2, movements.getDataSourceById("main").getCursor().getCursor().getCount());   // the page lists both

        till.host.top().onBackPressed();                                // back to the parts
        till.host.run(2000);
        press(action(caja, "Cerrar"));
        cDailyCashClose closing = (cDailyCashClose) till.host.top();
        // The part's tickets total is 20 in minus 5 out, which is 15.
        assertEquals(15, closing.PARTE.GetCabecera().getImporteTickets(), 0.001);   // in 20, out 5
    }

    @Test
    public void aCountEqualToDecimalMovementsReadsAsBalanced() throws Exception {
        till.open();
        till.press(R.id.buttonDailyLayout);
        cDailyCash caja = ((pDailyCash) till.host.top()).cajaHelper;
        press(action(caja, "Editar"));
        com.selvorix.pos.helpers.cDailyCashMovements movements = ((pDailyCash) till.host.top()).movementsHelper;
        // As doubles, 0.1 + 0.2 is 0.30000000000000004, not exactly the 0.3 counted below, yet the
        // close must read as balanced.
        movement(movements, "I", "Cambio", "0.1");
        // Cancels the receipt question each movement asks.
        till.host.press(R.id.common_button_cancel);
        movement(movements, "I", "Cambio", "0.2");
        till.host.press(R.id.common_button_cancel);
        till.host.top().onBackPressed();
        till.host.run(2000);
        press(action(caja, "Cerrar"));
        cDailyCashClose closing = (cDailyCashClose) till.host.top();
        for (String key : new String[]{"0", ".", "3"})
            fpKeyboardPanel.pressKey(closing.keyboard, key);
        closing.paymentMethods.listener.onMedioPagoSelect("1");        // 0.30 counted for 0.1 + 0.2 in
        till.host.run(1000);
        assertEquals(closing.getString(R.string.Caja_Cuadrada_), closing.pendingLabelView.getText().toString());
    }

    /** A movement of this kind (I in, P out) entered in the movement form and saved with its Aceptar. */
    private void movement(com.selvorix.pos.helpers.cDailyCashMovements movements, String kind, String name, String amount) {
        // The Insert action opens the movement form as a dialog, read through ShadowDialog below.
        fpAction insert = movements.getDataActionById("main").actionCollectionFindByName("Insert");
        insert.doAction(insert);                                        // the action bar's new line
        till.host.run(2000);
        android.view.View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<android.widget.Spinner> combos = views(form, android.widget.Spinner.class);    // Tipo, Cliente, Medio de pago
        List<android.widget.EditText> edits = views(form, android.widget.EditText.class);   // Descripcion, Deuda, Importe
        android.widget.Spinner tipo = combos.get(0);
        for (int i = 0; i < tipo.getCount(); i++)
            if (kind.equals(((com.selvorix.base.persistence.fpDataDomainLookUpValue) tipo.getItemAtPosition(i)).getKey()))
                tipo.setSelection(i);
        // The first edit gets the name and the third the amount; the middle one is left empty.
        edits.get(0).setText(name);
        edits.get(2).setText(amount);
        till.host.run(500);
        till.host.pressText("Aceptar");
    }

    private static <V extends android.view.View> List<V> views(android.view.View view, Class<V> type) {
        List<V> found = new ArrayList<>();
        // A visible view of the type is kept and not searched further; other views are searched,
        // except AdapterViews, whose rows are skipped, so a hidden match inside a group is never
        // returned.
        if (type.isInstance(view) && view.isShown())
            found.add(type.cast(view));
        else if (view instanceof android.view.ViewGroup && !(view instanceof android.widget.AdapterView))
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                found.addAll(views(((android.view.ViewGroup) view).getChildAt(i), type));
        return found;
    }

    private static String question() {
        // The body text of the most recently shown question dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) d.findViewById(R.id.common_question_body)).getText().toString();
    }
}
