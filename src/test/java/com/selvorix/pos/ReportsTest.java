package com.selvorix.pos;

import android.database.Cursor;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reports, from the main menu's reports button after three cash sales (Cafe 2.50 twice, Tostada 3.00): sales
 * by product and by family list one row per product / family with its units and amount; the X report
 * (CLNT/USE_INFORMEZ = A) prints their total; the Z close (the Z report's close button) closes Z 1 and marks each
 * paid ticket with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private final Till till = new Till();

    @After
    public void stop() {
        till.host.stop();
    }

    /** The reports screen's grid button with this code, as its press selects it. */
    private pReportsLauncher report(String code) {
        ((pReports) till.host.top()).controlSelectListener.onSelect(null, code, false, 0);
        till.host.run(3000);
        return (pReportsLauncher) till.host.top();
    }

    private standins.NetworkPrinterStandIn printer;

    private void openReports() throws Exception {
        till.open();
        printer = Till.printer();
        fpConfigData.setConfig("CLNT", "USE_INFORMEZ", "A");
        till.sell("P1", "P2", "P1");
        till.press(R.id.buttonReportsLayout);
    }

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

    @Test
    public void salesByProductAndByFamilyHaveOneRowEach() throws Exception {
        openReports();
        pReportsLauncher product = report("VAR");
        assertEquals(List.of("P1 2 5", "P2 1 3"), rows(product.salesByProductReport.getDataSourceById("main"), "ARTICULO", "UNI", "IMP"));
        product.onBackPressed();
        till.host.run(2000);

        pReportsLauncher family = report("VFA");
        assertEquals(List.of("BEB Bebidas 2 5", "COM Comida 1 3"), rows(family.salesByDepartmentReport.getDataSourceById("resultado"), "Codigo", "Nombre", "Unidades", "Importe"));
    }

    @Test
    public void theXReportPrintsTheSales() throws Exception {
        openReports();
        int receipts = printer.bytes().length;
        pReportsLauncher x = report("INX");
        x.ShowPrint(cCommon.InformePagesEnum.ReportX, com.selvorix.base.common.pEnum.PrintAction.PrintTicket);   // the print popup's ticket choice
        till.host.run(1000);
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        options.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();   // without products or bands
        till.until(() -> printer.bytes().length > receipts);
        till.host.run(2000);
        String printed = printer.text().substring(receipts);
        assertTrue(printed, printed.contains("INFORME X") && printed.contains("total: 8.0"));
    }

    @Test
    public void theZCloseMarksTheSalesWithTheirZ() throws Exception {
        openReports();
        pReportsLauncher z = report("INZN");
        com.selvorix.base.persistence.fpAction close = new com.selvorix.base.persistence.fpAction();
        close.setCode("Bt_ButtonCierreZ");
        close.setToolBarAction(com.selvorix.base.common.pEnum.ToolBarAction.Custom);
        z.zClosedReport.ActionExecuteListener.executeAction(close);     // the Z actions' "close Z" button
        till.host.run(1000);
        assertEquals(String.format(cCommon.getLanguageString("CIERRE_Z_WITH_TODAY"), com.selvorix.pos.commons.persistence.cZReport.GetClosingDate()), text());
        till.host.press(R.id.common_button_ok);                 // close up to today
        till.host.run(2000);
        assertTrue(text().startsWith(cCommon.getLanguageString(R.string.Cerrar_Z_Pendientes)));
        till.host.press(R.id.common_button_ok);                 // the pending day
        till.host.run(5000);

        assertEquals("1:A", Till.text("SELECT group_concat(Codigo_Z || ':' || Estado_Z) FROM td_InformesZ"));
        assertEquals(3, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND ReportZ = 1"), 0);
        assertEquals(0, Till.query("SELECT COUNT(*) FROM td_CabecerasTicket WHERE Estado = 'A' AND ifnull(ReportZ, 0) <> 1"), 0);
    }

    private static String text() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView body = d == null ? null : d.findViewById(R.id.common_question_body);
        return body == null ? String.valueOf(d) : body.getText().toString();
    }
}
