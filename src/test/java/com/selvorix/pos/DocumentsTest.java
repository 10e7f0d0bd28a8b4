package com.selvorix.pos;

import android.content.ContentValues;

import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.cPersistDocArticulos;
import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.commons.persistence.sdDocumentTax;
import com.selvorix.pos.documents.aDocumentSelection;
import com.selvorix.pos.documents.pDocument;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Documents, from the main menu's documents button: a purchase delivery note (Albaranes de Compra, CAC) inserted
 * with a supplier and two lines, saved, reopened from its list and printed on the receipt printer (its lines and
 * totals, no flag as text); a note saved with no lines is not kept.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private final Till till = new Till();

    @After
    public void stop() {
        till.host.stop();
    }

    @Test
    public void aDeliveryNoteWithASupplierAndTwoLinesIsSavedAndReopened() throws Exception {
        till.open();
        standins.NetworkPrinterStandIn printer = Till.printer();     // no company row: printDocument reads its fax from a hidden column
        supplier("PR1", "Cafes del Sur");
        aDocumentSelection list = deliveryNotes();

        pDocument document = insert(list);
        document.AddProducto("P1", cPersistDocArticulos.generateArticulo("P1", "AC"));   // as a product's press does
        till.host.run(1500);
        document.AddProducto("P2", cPersistDocArticulos.generateArticulo("P2", "AC"));
        till.host.run(1500);
        assertEquals(2, pDocument.getDocument(document).GetLineasDocumento().size());
        key(document, "Save");
        till.until(() -> till.host.top() instanceof pDocumentsLauncher);

        assertEquals(1d, Till.query("SELECT COUNT(*) FROM td_CabecerasDocumento WHERE Clase = 'AC' AND Analitica = 'PR1' AND Estado <> 'D'"), 0);
        String code = Till.text("SELECT Codigo FROM td_CabecerasDocumento WHERE Clase = 'AC'");
        assertEquals(2d, Till.query("SELECT COUNT(*) FROM td_LineasDocumento WHERE CodigoClase = 'AC' AND CodigoDocumento = ?", code), 0);
        assertEquals(1, list.getDataSourceById("main").getCursor().getCursor().getCount());   // the list shows it

        list.getDataSourceById("main").getCursor().getCursor().moveToFirst();              // the row selected, edited
        list.ActionExecuteListener.executeAction(list.getDataActionById("main").actionCollectionFindByName("Edit"));
        pDocument reopened = till.host.awaitScreen(pDocument.class);
        till.until(() -> pDocument.getDocument(reopened) != null);
        assertEquals("PR1", pDocument.getDocument(reopened).GetCabecera().getAnalitica());
        assertEquals(2, pDocument.getDocument(reopened).GetLineasDocumento().size());

        action(reopened, "Imprimir");                                   // its print button, then the ticket printer's item
        fpAction ticket = reopened.printActionBar.getActionByCode("TICKET");
        ticket.doAction(ticket);
        till.until(() -> printer.text().contains("base_imponible: "));
        String printed = printer.text();
        assertTrue(printed, printed.contains("Unidades: 1.0\r\nNombre_Articulo: Cafe\r\nCodigo_Articulo: P1\r\nPrecio_Unitario: 2.50\r\n"));
        assertTrue(printed, printed.contains("Unidades: 1.0\r\nNombre_Articulo: Tostada\r\nCodigo_Articulo: P2\r\nPrecio_Unitario: 3.00\r\n"));
        assertTrue(printed, printed.contains("Total: 5.50\r\n") && printed.contains("base_imponible: 5.50\r\n"));
        assertFalse(printed, printed.matches("(?s).*(imprimir_|cargar_logotipo|BetType|IS[A-Z]|MUST[A-Z]).*"));   // no flag as text
    }

    @Test
    public void aDeliveryNoteSavedWithNoLinesIsNotKept() throws Exception {
        till.open();
        supplier("PR1", "Cafes del Sur");
        aDocumentSelection list = deliveryNotes();

        pDocument document = insert(list);
        assertEquals(1d, Till.query("SELECT COUNT(*) FROM td_CabecerasDocumento WHERE Clase = 'AC' AND Estado <> 'D'"), 0);
        key(document, "Save");
        till.until(() -> till.host.top() instanceof pDocumentsLauncher);
        assertEquals(0d, Till.query("SELECT COUNT(*) FROM td_CabecerasDocumento WHERE Clase = 'AC' AND Estado <> 'D'"), 0);
        assertEquals(0, list.getDataSourceById("main").getCursor().getCursor().getCount());
    }

    @Test
    public void aLineSurchargeAddsItsAmountNotItsPercentageToTheTaxes() throws Exception {
        till.open();
        supplier("PR1", "Cafes del Sur");
        pDocument document = insert(deliveryNotes());
        document.AddProducto("P1", cPersistDocArticulos.generateArticulo("P1", "AC"));
        till.host.run(1500);
        sdDocument doc = pDocument.getDocument(document);
        doc.GetLineasDocumento().get(0).setPorcentajeRecargo(5.2d);   // a surcharge of 5.2%, as a stored line brings it
        doc.UnFreeze();                                               // the document's own recalculation
        sdDocumentTax tax = doc.GetImpuestosDocumento().get(0);
        assertEquals(tax.getCuota() + tax.getBase_Imponible() * 0.052, doc.GetCabecera().getImpuestos(), 0.01);
    }

    @Test
    public void theStockBeforeAnInventoryTakesOffTheUnitsSold() throws Exception {
        till.open();
        deliveryNotes();
        long day = 86400000L, now = System.currentTimeMillis();
        cDocument.registrarMovimiento("IN", 1, new java.util.Date(now - 3 * day), "P1", 10d, "Acumula");   // counted 10
        cDocument.registrarMovimiento("TK", 1, new java.util.Date(now - 2 * day), "P1", 4d, "Acumula");    // sold 4
        assertEquals(6d, cDocument.GetArticuloStock("P1"), 0.001);                                         // the recalculated stock
        assertEquals(6d, cDocument.GetStockAntesInventario("P1", new java.util.Date(now - day)), 0.001);
    }

    @Test
    public void theStockBeforeAFirstInventoryCountsEveryEarlierMovement() throws Exception {
        till.open();
        deliveryNotes();
        long day = 86400000L, now = System.currentTimeMillis();
        cDocument.registrarMovimiento("AC", 1, new java.util.Date(now - 3 * day), "P1", 10d, "Acumula");   // bought 10, never counted
        cDocument.registrarMovimiento("TK", 1, new java.util.Date(now - 2 * day), "P1", 4d, "Acumula");    // sold 4
        assertEquals(6d, cDocument.GetStockAntesInventario("P1", new java.util.Date(now - day)), 0.001);
    }

    private static void supplier(String code, String name) {
        ContentValues supplier = new ContentValues();
        supplier.put("Codigo", code);
        supplier.put("Nombre", name);
        supplier.put("Estado", "A");
        supplier.put("Tarifa", "1");
        SalesUser.insert("tm_Proveedores", supplier);
    }

    /** The main menu's documents button, then the Albaranes de Compra item of its grid (as its select handler takes it). */
    private aDocumentSelection deliveryNotes() {
        // an unlicensed core install: the documents button stays off (its licence check, in force); the test begins
        // behind it, with the method the button's click calls
        assertFalse(till.host.top().findViewById(R.id.buttonDocumentsLayout).isEnabled());
        ((pMainMenu) till.host.top()).showDocumentsOptions();
        till.host.run(3000);
        pDocuments documents = till.host.awaitScreen(pDocuments.class);
        assertNotNull(documents);
        documents.gridSelectListener.onSelect(null, "CAC", false, 0);
        pDocumentsLauncher launcher = till.host.awaitScreen(pDocumentsLauncher.class);
        assertNotNull(launcher);
        till.host.run(1500);
        return launcher.documentSelection;
    }

    /**
     * The list's insert action, as the page's action listener takes it: a new document of the class, which asks its
     * supplier at once; the selector's first supplier taken with its Seleccionar action.
     */
    private pDocument insert(aDocumentSelection list) {
        list.ActionExecuteListener.executeAction(list.getDataActionById("main").actionCollectionFindByName("Insert"));
        pConfigurationSelector selector = till.host.awaitScreen(pConfigurationSelector.class);
        assertNotNull(selector);
        till.host.run(1500);
        assertEquals(1, selector.suppliers.getDataSourceById("main").getCursor().getCursor().getCount());
        selector.suppliers.getDataSourceById("main").getCursor().getCursor().moveToFirst();   // its row selected
        action(selector, "Aplicar");
        pDocument document = till.host.awaitScreen(pDocument.class);
        assertNotNull(document);
        till.until(() -> pDocument.getDocument(document) != null && pDocument.isAcceptingInput(document)
                && "PR1".equals(pDocument.getDocument(document).GetCabecera().getAnalitica()));
        return document;
    }

    /** The action bar's button of this action, pressed (its click calls the action's doAction). */
    private void action(cGenericActivity screen, String code) {
        fpAction action = screen.GenericActionBar.getActionByCode(code);
        assertNotNull(code, action);
        action.doAction(action);
        till.host.run(1500);
    }

    /** The document keyboard's key with this code, pressed. */
    private void key(pDocument document, String code) {
        for (fpKeyboardPanelKey key : pDocument.getKeyboard(document).getButtons())
            if (code.equals(key.getCode()) && key.isShown()) {
                key.performClick();
                till.host.run(2000);
                return;
            }
        throw new AssertionError("no key " + code);
    }
}
