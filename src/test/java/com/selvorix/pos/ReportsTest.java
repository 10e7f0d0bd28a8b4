/*
 * Drives the till under Robolectric through the reports. Each test opens the till, sells fixed
 * products and presses the reports button. It then opens a report page by its grid code through
 * report(), which returns the launcher left on top. Assertions read three things: a page's data
 * source cursor (rows, taxes), the printer's text sliced from the byte count taken just before the
 * action, or the dialog on top (message, text, choose). openReports must run before report(), and
 * the Z helpers answer the close's dialogs in the order they appear.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.ui.dateselector.Card_Selector_Week;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reports, from the main menu's reports button after three cash sales (Cafe 2.50 twice, Tostada 3.00): sales
 * by product and by family list one row per product / family with its units and amount; the X report
 * (CLNT/USE_INFORMEZ = A), printed with its products, prints their total, the tickets and each product with its units
 * and amount, then its employee copy with each seller's tickets and amount (two sellers); the Z close (the Z report's
 * close button) closes Z 1 and marks each paid ticket with it, and the closed Z is written as a PDF file (the print
 * popup's PDF, a file name given) and e-mailed (see theClosedZIsEMailed).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Till and
     * database state.
     */
    private final Till till = new Till();

    @After
    public void stop() {
        // Stops the host after every test, so a running host never carries into the next test.
        till.host.stop();
    }

    /** The reports screen's grid button with this code, as its press selects it. */
    private pReportsLauncher report(String code) {
        ((pReports) till.host.top()).controlSelectListener.onSelect(null, code, false, 0);
        // The wait lets the launcher open; if it is not on top yet, the cast below throws
        // ClassCastException instead of returning the reports screen.
        till.host.run(3000);
        return (pReportsLauncher) till.host.top();
    }

    /**
     * Set only by openReports and the tax test, and null before that, so any test reading it must
     * open the till first.
     */
    private standins.NetworkPrinterStandIn printer;

    private void openReports() throws Exception {
        // One seller: all three sales belong to ADMIN.
        openReports(false);
    }

    /** With anotherSeller the third sale (Cafe) is Ana's (user 2, no reports), logged in with the main menu's user button. */
    private void openReports(boolean anotherSeller) throws Exception {
        till.open();
        // Taken once the till is open; the printer's byte count from here on includes the sales'
        // receipts.
        printer = Till.printer();
        fpConfigData.setConfig("CLNT", "USE_INFORMEZ", "A");
        android.content.ContentValues company = new android.content.ContentValues();   // the company's data, which the Z heads with
        company.put("NombreComercial", "Cafeteria");
        company.put("NombreFiscal", "Cafeteria SL");
        // The company row is inserted before any sale, so the X and Z have their heading data.
        SalesUser.insert("t0_Empresa", company);
        // Two sales of 2.50 and 3.00 by the user logged in at open; with the sale below the total
        // is 2.50 + 3.00 + 2.50 = 8.00.
        till.sell("P1", "P2");
        if (anotherSeller) {
            // User 2, whose permissions come from createPermissionsForUser below.
            SalesUser.insert("ts_Usuarios", PrintTest.row("Codigo", "2", "Nombre", "Ana", "Estado", "A", "TipoAcceso", "N"));
            com.selvorix.pos.database.cDBUsers.createPermissionsForUser("2");   // a seller's, as the employees page gives them
            // The user button logs out so the next login switches seller; the third sale then
            // becomes Ana's 2.50.
            till.press(R.id.backUserLayout);
            till.host.logIn("2");
        }
        // With anotherSeller, ADMIN keeps 2.50 + 3.00 = 5.50 over two tickets and Ana has 2.50
        // over one.
        till.sell("P1");
        if (anotherSeller) {                                           // ADMIN again, for the reports
            till.press(R.id.backUserLayout);
            till.host.logIn("ADMIN");
        }
        // Leaves the reports screen on top, which report() requires.
        till.press(R.id.buttonReportsLayout);
    }

    /**
     * Each row is the named columns' string values joined by single spaces, for example "P1 2 5".
     * An empty cursor gives an empty list, since moveToFirst leaves it after the last row. A
     * column name missing from the cursor throws IllegalArgumentException from
     * getColumnIndexOrThrow.
     */
    private static List<String> rows(fpGenericDataSource source, String... columns) {
        List<String> rows = new ArrayList<>();
        Cursor c = source.getCursor().getCursor();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (String column : columns)
                row.append(row.length() > 0 ? " " : "").append(c.getString(c.getColumnIndexOrThrow(column)));
            rows.add(row.toString());
        }
        return rows;
    }

    /**
     * The date range's week page (Card_Selector_Week) in Spanish, where weeks start on Monday: for Sunday 13-12-2026 this
     * week is Monday 7 to Sunday 13, and last week Monday 30-11 to Sunday 6-12 (not the week that follows).
     */
    @Test
    public void theWeekOfASundayIsTheOneItEnds() throws Exception {
        // The default locale is saved and restored in finally, because the first day of the week
        // depends on it and other tests must not see Spanish.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            // A real activity supplies the context that CommonVariables and the week card need.
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            CommonVariables.setCurrentContext(screen);
            Card_Selector_Week week = new Card_Selector_Week(screen, null, null);
            // The pattern uses digits only, so the Spanish default locale does not change the
            // parsed or formatted dates.
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            Date sunday = day.parse("20261213");
            assertEquals("20261207", day.format(week.GetBeginDayOfWeek(sunday)));
            assertEquals("20261213", day.format(week.GetEndDayOfWeek(sunday)));
            assertEquals("20261130", day.format(week.GetBeginDayOfLastWeek(sunday)));
            assertEquals("20261206", day.format(week.GetEndDayOfLastWeek(sunday)));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void salesByProductAndByFamilyHaveOneRowEach() throws Exception {
        openReports();
        // VAR is the sales-by-product page: P1 sold twice at 2.50 gives 2 units and 5, and P2 once
        // at 3.00 gives 1 unit and 3.
        pReportsLauncher product = report("VAR");
        assertEquals(List.of("P1 2 5", "P2 1 3"), rows(product.salesByProductReport.getDataSourceById("main"), "ARTICULO", "UNI", "IMP"));
        product.onBackPressed();
        // The wait brings the reports screen back on top before report() selects the next code.
        till.host.run(2000);

        // VFA is sales by family: P1 counts under Bebidas (2 units, 5) and P2 under Comida (1
        // unit, 3).
        pReportsLauncher family = report("VFA");
        assertEquals(List.of("BEB Bebidas 2 5", "COM Comida 1 3"), rows(family.salesByDepartmentReport.getDataSourceById("resultado"), "Codigo", "Nombre", "Unidades", "Importe"));
    }

    @Test
    public void theXReportPrintsTheSales() throws Exception {
        openReports(true);
        // The bytes printed so far are the sales' receipts; the X's text is read from this offset
        // on.
        int receipts = printer.bytes().length;
        pReportsLauncher x = report("INX");
        x.ShowPrint(cCommon.InformePagesEnum.ReportX, com.selvorix.base.common.pEnum.PrintAction.PrintTicket);   // the print popup's ticket choice
        till.host.run(1000);
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The list's checked position is the choice the OK button takes.
        options.getListView().setItemChecked(1, true);                                     // with products (Con artículos)
        options.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The employee copy is printed last, so its heading means the whole X has started to
        // print; the extra run lets it finish.
        till.until(() -> printer.text().contains("INFORME X - EMPLEADOS"));
        till.host.run(2000);
        String printed = printer.text().substring(receipts);
        // Worked: 2.50 + 3.00 + 2.50 = 8.00 over 3 tickets.
        assertTrue(printed, printed.contains("INFORME X") && printed.contains("total: 8.00\r\n") && printed.contains("numTickets: 3.0\r\n"));
        assertTrue(printed, printed.contains("articulo: Cafe\r\nunidades: 2.0\r\nimporte: 5.00\r\n"));      // each product sold
        assertTrue(printed, printed.contains("articulo: Tostada\r\nunidades: 1.0\r\nimporte: 3.00\r\n"));
        printsOnlyTheSales(printed);   // no value that nothing computes
        assertTrue(printed, printed.contains("medio_pago: Efectivo\r\n"));   // the cash medium, by its name
        int employees = printed.indexOf("INFORME X - EMPLEADOS\r\n");     // then the employee copy, each seller's
        // Math.max keeps substring from throwing when the heading is missing (-1); the check below
        // then fails because -1 is not after the total.
        String part = printed.substring(Math.max(employees, 0));
        // Per seller: Ana's one ticket of 2.50, and ADMIN's two tickets of 2.50 + 3.00 = 5.50; the
        // employee copy lists no products.
        assertTrue(printed, employees > printed.indexOf("total: 8.00\r\n") && !part.contains("articulo: ")
                && part.indexOf("codigovendedor: 2\r\nvendedor: Ana\r\nimporte: 2.50\r\ntickets: 1.0\r\n") >= 0
                && part.indexOf("codigovendedor: ADMIN\r\nvendedor: ADMIN\r\nimporte: 5.50\r\ntickets: 2.0\r\n") >= 0);
    }

    /**
     * Cafe at the install's IVA 21 and Tostada at a 10% tax (stored as the taxes page stores it, the product
     * given it) sold three times: "Ventas por impuesto", "Impuestos por dia" and "Ventas fiscales" show each tax's base
     * and amount, and the Z printed from the Z screen (INZ) prints each tax as that screen (aReportZ) sums it.
     */
    @Test
    public void theTaxReportsAndTheZShowEachTax() throws Exception {
        till.open();
        printer = Till.printer();
        // Gives Cafe the 21% tax and Tostada the 10% tax before the sales.
        Till.taxes();
        till.sell("P1", "P2", "P1");
        till.press(R.id.buttonReportsLayout);
        pReportsLauncher page = report("VIM");                          // Cafe twice: 2.07 and 0.43 each; Tostada
        // Worked, per line: 2.50 / 1.21 = 2.066 gives base 2.07 and tax 0.43, twice 4.14 and 0.86;
        // 3.00 / 1.10 = 2.727 gives 2.73 and 0.27.
        assertEquals(List.of("1 4.14 0.86", "2 2.73 0.27"), taxes(page.salesByTaxReport.getDataSourceById("main"), "IMPUESTO", "BASE", "CUOTA"));
        page.onBackPressed();
        till.host.run(2000);
        page = report("IDI");
        // The same sums by tax name on the day's page.
        assertEquals(List.of("IVA 21 4.14 0.86", "IVA 10 2.73 0.27"), taxes(page.taxesByDayReport.getDataSourceById("comp_any"), "Nombre", "BaseImponible", "CuotaIVA"));
        page.onBackPressed();
        till.host.run(2000);
        page = report("VFI");                                           // from each tax's total at its rate
        // Worked: Cafe's total 5.00 / 1.21 = 4.132 gives base 4.13 and tax 0.87, one cent apart
        // from the per-line sums above.
        assertEquals(List.of("1 4.13 0.87", "2 2.73 0.27"), taxes(page.fiscalSalesReport.getDataSourceById("main"), "IMPUESTO", "BASE", "CUOTA"));
        page.onBackPressed();
        till.host.run(2000);
        page = report("INZ");
        // The offset of the Z's own text, after the receipts.
        int before = printer.bytes().length;
        page.ShowPrint(cCommon.InformePagesEnum.ReportZ, com.selvorix.base.common.pEnum.PrintAction.PrintTicket);   // the print popup's ticket
        choose(0);                                                      // without products or bands
        // Waits for the first new byte; the run after it lets the rest of the Z print.
        till.until(() -> printer.bytes().length > before);
        till.host.run(2000);
        String printed = printer.text().substring(before);
        // Each tax line carries the per-line sums, 4.14 and 0.86 at 21%, not the 4.13 and 0.87
        // computed from the total.
        assertTrue(printed, printed.contains("base_imponible: 4.14\r\nporcentaje: 21.00%\r\ncuota_impuesto: 0.86\r\nnombre_impuesto: IVA 21\r\n")
                && printed.contains("base_imponible: 2.73\r\nporcentaje: 10.00%\r\ncuota_impuesto: 0.27\r\nnombre_impuesto: IVA 10\r\n"));
    }

    /** A tax report's rows: the tax and its base and amount, to the cent. */
    private static List<String> taxes(fpGenericDataSource source, String tax, String base, String amount) {
        // Values are formatted with Locale.ROOT so the decimal point is always '.', and %.2f
        // rounds to the cent; for example 4.135 would show as 4.14.
        List<String> rows = new ArrayList<>();
        Cursor c = source.getCursor().getCursor();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
            rows.add(String.format(java.util.Locale.ROOT, "%s %.2f %.2f", c.getString(c.getColumnIndexOrThrow(tax)),
                    c.getDouble(c.getColumnIndexOrThrow(base)), c.getDouble(c.getColumnIndexOrThrow(amount))));
        return rows;
    }

    // ---- the Z with its products; the X and Z print only computed values ----

    /** Values the reports hold but no code computes: the X and Z print no line for them. */
    private static final String[] UNCOMPUTED = {"averageTicket", "averageGuest", "numGuests", "totalCashInDrawer", "totalCardInDrawer",
            "totalInDrawer", "totalDiscounts", "totalFees", "totalTips", "totalTraining", "valesemitidos", "totalingresos", "totalpagos",
            "totalAperturasCajon", "tipamount", "NS_TOTAL", "TOTAL_IMPORTE_DESCUENTOS", "insz", "letra_impuesto", "horasTrabajadas"};

    /** The X or Z of the three sales (Cafe 2.50 twice, Tostada 3.00 in cash) with its products: each printed value as sold. */
    private static void printsOnlyTheSales(String printed) {
        // A failure message names the value found and shows the whole print.
        for (String name : UNCOMPUTED)
            assertTrue(name + " in " + printed, !printed.contains(name));
        assertTrue(printed, printed.contains("total: 8.00\r\n") && printed.contains("numTickets: 3.0\r\n")
                && printed.contains("totalPayments: 8.00\r\n") && printed.contains("totalProducts: 8.00\r\n")
                && printed.contains("totalDepartments: 8.00\r\n"));
        // Cash payments: 8.00 over 3 units, one for each ticket.
        assertTrue(printed, printed.contains("importe: 8.00\r\nunidades: 3.0\r\n"));                      // the cash payments
        assertTrue(printed, !printed.contains("imprimir_"));                                            // no flag as text
        assertTrue(printed, printed.contains("familia: Bebidas\r\nunidades: 2.0\r\nimporte: 5.00\r\n")
                && printed.contains("familia: Comida\r\nunidades: 1.0\r\nimporte: 3.00\r\n"));
        assertTrue(printed, printed.contains("numtickets: 3.0\r\nimptickets: 8.00\r\n"));              // the tickets' range
        assertTrue(printed, printed.contains("articulo: Cafe\r\nunidades: 2.0\r\nimporte: 5.00\r\n")
                && printed.contains("articulo: Tostada\r\nunidades: 1.0\r\nimporte: 3.00\r\n"));
    }

    /** The closed Z 1 once (its total), then its employee copy: Z 1 and the seller ADMIN's 3 tickets of 8.00, no more. */
    private static void printsTheZOnceThenItsEmployees(String printed) {
        // The heading's position splits the print into the Z itself and its employee copy.
        int employees = printed.indexOf("INFORME Z CERRADO - EMPLEADOS\r\n");
        String part = printed.substring(Math.max(employees, 0));
        // indexOf equal to lastIndexOf means "total: 8.00" appears exactly once, so the Z body is
        // not printed twice; employees > 0 also means the heading exists and does not start the
        // print. ADMIN made all three sales: 8.00 over 3 tickets.
        assertTrue(printed, employees > 0 && printed.indexOf("total: 8.00\r\n") == printed.lastIndexOf("total: 8.00\r\n")
                && printed.indexOf("total: 8.00\r\n") < employees && part.contains("CODIGO_Z: 1\r\n")
                && part.contains("codigovendedor: ADMIN\r\nvendedor: ADMIN\r\nimporte: 8.00\r\ntickets: 3.0\r\n")
                && !part.contains("articulo: ") && !part.contains("medio_pago: "));
    }

    /**
     * The Z close, printed when the close asks (its print question, then "Con artículos"), prints the closed Z 1 with each
     * product, its units and amount, and only computed values; so does its reprint from the closed Z list (the print
     * popup's ticket, the selected Z, "Con artículos").
     */
    @Test
    public void theClosedZPrintsItsProductsAtTheCloseAndReprinted() throws Exception {
        // A single seller, so the employee copy lists only ADMIN.
        openReports();
        pReportsLauncher z = report("INZN");
        com.selvorix.base.persistence.fpAction close = new com.selvorix.base.persistence.fpAction();
        // The button's code and the Custom toolbar action are what executeAction receives when the
        // "close Z" button is pressed.
        close.setCode("Bt_ButtonCierreZ");
        close.setToolBarAction(com.selvorix.base.common.pEnum.ToolBarAction.Custom);
        z.zClosedReport.ActionExecuteListener.executeAction(close);     // the Z actions' "close Z" button
        till.host.press(R.id.common_button_ok);                         // close up to today
        till.host.press(R.id.common_button_ok);                         // the pending day
        String question = cCommon.getLanguageString(R.string.print_z_report_question);
        // Each message before the print question is answered with OK; the loop stops only once the
        // print question shows.
        for (String shown = message(); !question.equals(shown); shown = message()) {   // the close's messages, each taken with its OK
            till.host.press(R.id.common_button_ok);
            till.host.run(1000);
        }
        // The offset of the Z's text, after the receipts and anything printed before.
        int before = printer.bytes().length;
        till.host.press(R.id.common_button_ok);                         // print the Z
        choose(1);                                                      // with products (Con artículos)
        // The run after the first byte lets the whole Z, employee copy included, reach the
        // printer.
        till.until(() -> printer.bytes().length > before);
        till.host.run(2000);
        String printed = printer.text().substring(before);
        assertTrue(printed, printed.contains("INFORME Z CERRADO\r\n") && printed.contains("CODIGO_Z: 1\r\n"));
        printsOnlyTheSales(printed);
        printsTheZOnceThenItsEmployees(printed);

        z.onBackPressed();                                              // the list again, with the closed Z
        till.host.run(2000);
        // A fresh launcher, because the list was left with onBackPressed and reopened.
        z = report("INZN");
        // The reprint is read from here, apart from the close's print.
        int reprint = printer.bytes().length;
        z.ShowPrint(cCommon.InformePagesEnum.ReportZClosed, com.selvorix.base.common.pEnum.PrintAction.PrintTicket);   // the print popup's ticket
        till.host.run(1000);
        z.zClosedReport.getDataSourceById("main").getCursor().moveToFirst();   // the Z's row pressed in the list
        // The first choice takes the row the cursor points to, Z 1.
        choose(0);                                                       // the selected Z
        choose(1);                                                       // with products (Con artículos)
        till.until(() -> printer.bytes().length > reprint);
        till.host.run(2000);
        String reprinted = printer.text().substring(reprint);
        assertTrue(reprinted, reprinted.contains("CODIGO_Z: 1\r\n"));
        printsOnlyTheSales(reprinted);
        printsTheZOnceThenItsEmployees(reprinted);
    }
    // ---- end of the Z with its products and the computed values ----

    @Test
    public void theZCloseMarksTheSalesWithTheirZAndWritesItAsPdf() throws Exception {
        // A single seller with three sales, then the full close through closeZ.
        openReports();
        pReportsLauncher z = closeZ();

        // Exactly one Z row, code 1 and state A, joined as "code:state".
        assertEquals("1:A", Till.text("SELECT group_concat(Codigo_Z || ':' || Estado_Z) FROM td_InformesZ"));
        // All three active tickets are marked with Z 1; the count comes back as a number compared
        // with no tolerance.
        assertEquals(3, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND ReportZ = 1"), 0);
        // ifnull counts a ticket with no ReportZ as unmarked, so none may be left outside Z 1.
        assertEquals(0, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND ifnull(ReportZ, 0) <> 1"), 0);

        // printZ1 below names the file "z1", and the file is expected in the downloads folder as
        // z1.pdf.
        File pdf = new File(com.selvorix.base.common.pExternalStorage.getDownloadsPath(), "z1.pdf");
        z.ShowPrint(cCommon.InformePagesEnum.ReportZClosed, com.selvorix.base.common.pEnum.PrintAction.ExportPDF);   // the print popup's PDF
        printZ1(z, "z1");
        // The question asking to open the file carries its full path after a blank line.
        assertEquals(cComponentsCommon.INSTANCE.getMasterLanguageString("deseaabrirelarchivo_") + "\n\n" + pdf.getPath(), message());
        byte[] written = Files.readAllBytes(pdf.toPath());
        // A PDF starts with the bytes "%PDF-".
        assertEquals("%PDF-", new String(written, 0, 5, StandardCharsets.US_ASCII));
        // ISO-8859-1 maps every byte to one character, so binary content decodes without error;
        // trim drops whitespace after the final "%%EOF".
        assertTrue(new String(written, StandardCharsets.ISO_8859_1).trim().endsWith("%%EOF"));
    }

    /** The closed Z list (INZN) and its "close Z" action, up to today, with the pending day. */
    private pReportsLauncher closeZ() {
        // From the reports screen on top; the caller must have run openReports.
        pReportsLauncher z = report("INZN");
        com.selvorix.base.persistence.fpAction close = new com.selvorix.base.persistence.fpAction();
        close.setCode("Bt_ButtonCierreZ");
        close.setToolBarAction(com.selvorix.base.common.pEnum.ToolBarAction.Custom);
        z.zClosedReport.ActionExecuteListener.executeAction(close);     // the Z actions' "close Z" button
        till.host.run(1000);
        // The first question names the closing date that cZReport computes.
        assertEquals(String.format(cCommon.getLanguageString("CIERRE_Z_WITH_TODAY"), com.selvorix.pos.commons.persistence.cZReport.GetClosingDate()), text());
        till.host.press(R.id.common_button_ok);                 // close up to today
        till.host.run(2000);
        // The second message lists the days still to close; only its beginning is fixed.
        assertTrue(text().startsWith(cCommon.getLanguageString(R.string.Cerrar_Z_Pendientes)));
        till.host.press(R.id.common_button_ok);                 // the pending day
        // The longer run gives the close time to mark the tickets before its result shows.
        till.host.run(5000);
        // no card terminal on this install: the close ends with its OK message, without the payments' warning
        assertEquals(cComponentsCommon.INSTANCE.getMasterLanguageString("InformesZ_Cerrados_OK"), text());
        // Dismisses the result so the list can be left.
        till.host.press(R.id.common_button_ok);
        z.onBackPressed();                                      // the list again, with the closed Z
        till.host.run(2000);
        // The list reopened holds the closed Z, and the launcher returned is that new one.
        return report("INZN");
    }

    /**
     * The closed Z e-mailed from the list's print popup (its e-mail choice): the Z's PDF is written and, as the code
     * names no recipient, the recipient card asks for one; an empty address is refused there (invalidemailaddress) and
     * the card stays. With an address, this unlicensed install sends through the vendor's notification service
     * (cRestfulSendNotificationBatch: the licence has no sionotifications property), whose login needs SecureVault's
     * hidden values, absent here: the test does not send from the card. The licensed branch (the SMTP path of
     * cGenericActivity.SendEmailFileAttach) is begun behind that licence check: the test calls the branch's own code,
     * cMailSender, as the branch does, with the licence's SMTP server and port (here their defaults, pointed at the
     * mail stand-in by the setting selvorix.mail.server); a licensed install's sender and login (LP_smtp-from,
     * LP_smtp-user, else SecureVault's values) are not here: the test gives a sender and no login.
     */
    @Test
    public void theClosedZIsEMailed() throws Exception {
        openReports();
        // The Z is closed first, so the list has a closed Z to send.
        pReportsLauncher z = closeZ();
        // Started before the send, so the sender below can connect to it.
        standins.MailServerStandIn.start();
        File downloads = new File(com.selvorix.base.common.pExternalStorage.getDownloadsPath());
        z.ShowPrint(cCommon.InformePagesEnum.ReportZClosed, com.selvorix.base.common.pEnum.PrintAction.SendEmail);   // the print popup's e-mail
        // No name is given: the e-mail path asks for no file name.
        printZ1(z, null);
        // The latest dialog that is showing and has a text field is taken as the recipient card;
        // the wait ends once it appears.
        android.app.Dialog card = till.host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class) != null ? ShadowDialog.getLatestDialog() : null);
        assertTrue(Till.shows(card.getWindow().getDecorView(), cCommon.getLanguageString(R.string.DIRECCION_EMAIL)));   // the recipient card
        till.host.pressText("Aceptar");                                 // no address
        // The empty address is refused with this message, over the card.
        assertEquals(cCommon.getLanguageString(R.string.invalidemailaddress), message());
        till.host.press(R.id.common_button_ok);
        // Dismissing the refusal leaves the card open for another address.
        assertTrue(card.isShowing());

        // Only the Z's PDF may be in downloads; listFiles filters by extension.
        File[] pdfs = downloads.listFiles((dir, name) -> name.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        // A null user and password mean no login; the server, port and STARTTLS come from the SMTP
        // settings.
        com.selvorix.base.components.cMailSender sender = new com.selvorix.base.components.cMailSender(
                fpConfigData.SMTP_GetServer(), fpConfigData.SMTP_GetPort(), null, null, "tienda@tienda.example", fpConfigData.SMTP_GetStartTls());
        // The address string becomes the recipient list; the mail is checked below to reach
        // exactly one recipient.
        sender.setTo(cGenericActivity.GetSendToRecipients("caja@tienda.example").toArray(new String[0]));
        sender.setSubject(cCommon.getLanguageString(R.string.InformeEmailSubject));
        sender.setBody(cCommon.getLanguageString(R.string.InformeEmailBody));
        // The folder is passed with a trailing '/' and the file name separately.
        sender.addAttachment(pdfs[0].getParent() + "/", pdfs[0].getName());
        assertTrue(sender.send(false));
        // The first mail the server received, read after send returned true.
        standins.MailServerStandIn.Mail mail = standins.MailServerStandIn.mails().get(0);
        assertEquals(List.of("caja@tienda.example"), mail.recipients);
        assertEquals(cCommon.getLanguageString(R.string.InformeEmailSubject), mail.subject);
        assertEquals(List.of(pdfs[0].getName()), new ArrayList<>(mail.attachments.keySet()));
        // The attachment's bytes must still start as a PDF.
        assertEquals("%PDF-", new String(mail.attachments.get(pdfs[0].getName()), 0, 5, StandardCharsets.US_ASCII));
    }

    /**
     * The closed Z list's print choices for Z 1: the selected Z (its row pressed) and the detail (0: without products
     * or bands); a name, when the PDF asks for one.
     */
    private void printZ1(pReportsLauncher z, String name) {
        // Lets the print popup open before its choices are taken.
        till.host.run(1000);
        z.zClosedReport.getDataSourceById("main").getCursor().moveToFirst();   // the Z's row pressed in the list
        choose(0);                                                       // the selected Z
        choose(0);                                                       // without products or bands
        // Only the PDF export asks for a file name; its dialog's text field gets the name, so "z1"
        // gives z1.pdf.
        if (name != null) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Lets the export or send finish before the caller checks its result.
        till.host.run(3000);
    }

    /** The option at this position of the choice dialog on top, taken with its Aceptar. */
    private void choose(int option) {
        // Waits for a choice dialog: a showing AlertDialog with a list view, so a plain message is
        // never taken for it.
        AlertDialog dialog = till.host.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        dialog.getListView().setItemChecked(option, true);
        // The positive button applies the checked position.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the next dialog or the print start before the next step.
        till.host.run(1000);
    }

    /**
     * Depth-first search that returns the view itself when it matches, otherwise the first match
     * among its children in order, or null if none; a view that is not a ViewGroup ends the loop
     * at once.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The text of the message on top (a question's or an information's body). */
    private String message() {
        // Waits for a showing dialog and takes its question body; a dialog with no such body gives
        // null to the wait.
        TextView body = till.host.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().findViewById(R.id.common_question_body) : null);
        // Null when no body was found.
        return body == null ? null : body.getText().toString();
    }

    private static String text() {
        // Reads the dialog on top now, without waiting.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView body = d == null ? null : d.findViewById(R.id.common_question_body);
        // With no dialog, or one without a question body, this returns String.valueOf(d), "null"
        // or the dialog's description, so a comparison fails while showing what was on top.
        return body == null ? String.valueOf(d) : body.getText().toString();
    }
}
