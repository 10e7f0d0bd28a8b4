/*
 * Report output helpers that send the rows behind an fpEditGrid or an IntraListado to a receipt
 * printer, a PDF or CSV file, the platform print service or an e-mail attachment. doPrintCommand
 * picks one of these paths from a PrintAction. doDirectPrint builds a GenericPrintData receipt
 * itself: it sizes columns to the printer's line length, walks the data source cursor row by row,
 * accumulates totals, and restores the cursor afterwards. The export paths delegate rendering to
 * the grid and, when no file name is given, first ask the user for a target file through the
 * activity's file selector, then call themselves again with the chosen path.
 */
package com.selvorix.pos.reports;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.text.format.DateFormat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cGenericPrint;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.structs.GenericPrintData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class aReportFramework {

    /**
     * Callback for the report actions; status is true after a finished print, export or e-mail
     * hand-off and false when a failure is caught.
     */
    public interface OnFrameworkListener {
        void ListadoFinished(boolean status);
    }
    /**
     * Adds the region-specific branch flags and branch lists to a receipt before it is printed.
     * When the selected region equals "25", the FSC_TAX_HONDURAS_SUCURSAL config is read; when it
     * equals "6", FSC_TAX_COLOMBIA_SUCURSAL is read. A non-empty value sets the "Yes"/"No" flag
     * pair and adds each parsed entry. For any other region nothing is touched. A null locData is
     * ignored.
     */
    public static void FillPrintWithLocalData(GenericPrintData locData){
        if(locData != null) {
            String region = fpRegionData.getSelectedRegion();

            // The flags are stored as paired "Yes"/"No" strings, so the print template can test
            // either form.
            if (pBasics.isEquals("25", region)){
                String sucHN = fpConfigData.getConfig("CLNT","FSC_TAX_HONDURAS_SUCURSAL");
                if (pBasics.isNotNullAndEmpty(sucHN)){
                    locData.ISHONDURASSUCURSAL = "Yes";
                    locData.ISNOTHONDURASSUCURSAL = "No";
                    ArrayList<String> sucs = pBasics.StringToArrayList(sucHN);
                    for (String suc : sucs){
                        locData.addHONDURAS_SUCURSAL(suc);
                    }
                }else{
                    locData.ISHONDURASSUCURSAL = "No";
                    locData.ISNOTHONDURASSUCURSAL = "Yes";
                }
            }

            if (pBasics.isEquals("6", region)){
                String sucCO = fpConfigData.getConfig("CLNT","FSC_TAX_COLOMBIA_SUCURSAL");
                if (pBasics.isNotNullAndEmpty(sucCO)){
                    locData.ISCOLOMBIASUCURSAL = "Yes";
                    locData.ISNOTCOLOMBIASUCURSAL = "No";
                    ArrayList<String> sucs = pBasics.StringToArrayList(sucCO);
                    for (String suc : sucs){
                        locData.addCOLOMBIA_SUCURSAL(suc);
                    }
                }else{
                    locData.ISCOLOMBIASUCURSAL = "No";
                    locData.ISNOTCOLOMBIASUCURSAL = "Yes";
                }
            }
        }
    }
    /**
     * Returns the translated label of a totals field, or an empty string for null.
     */
    public static String getSumarizeFieldLabel (IntraListado.PrintSumarizeField field){
        if (field != null)
            return cCommon.getLanguageString(field.label);

        return "";
    }

    /**
     * Builds one column header: the translated label is truncated or padded to the field's width,
     * on the side given by alignRight. Null gives an empty string.
     */
    public static String getFieldHeader (IntraListado.PrintField field){
        String data = "";

        if (field != null){
            data = cCommon.getLanguageString(field.label);
            if (field.alignRight==false)
                data = padText (data,field.width,false);
            else
                data = padText (data,field.width,true);

        }
        return data;
    }

    // Truncates or pads the text with spaces up to the given length
    public static String padText (String text, int len, boolean alignRight){
        // Text rejected by pBasics.isNotNullAndEmpty becomes an empty string, so the result is
        // always exactly len spaces or characters when len is zero or more.
        if (!pBasics.isNotNullAndEmpty(text)) text = "";

        // A negative len is clamped to 0 here, which gives an empty string, and the padding loop
        // below then never runs. Example: padText("abcdef", 4, false) returns "abcd".
        if (text.length()>len){
            text = text.substring(0,Math.max(len, 0));
        }

        // Pads one space at a time on the right for left alignment, or on the left for right
        // alignment. Example: padText("abc", 5, true) returns "  abc".
        while (text.length()<len){
            if (alignRight==false)
                text = text + " ";
            else
                text = " " + text;
        }

        return text;
    }

    /**
     * Prints a listing on the configured receipt printer. Only listado and its data source are
     * used for the content; sender and activity are not read. If either is null, the listener gets
     * false and nothing prints.
     */
    public static void doDirectPrint(final fpEditGrid sender, cGenericActivity activity, String titulo, String subtitulo, IntraListado listado, OnFrameworkListener listener) {
        if (listado == null || listado.dataSource == null) {
            if (listener != null)
                listener.ListadoFinished(false);
            return;
        }
        GenericPrintData data = new GenericPrintData();

        fpDevicePrinter printDev = null;
        // The line length defaults to 40 columns and stays at 40 when no printer is loaded or its
        // command length matches none of the values checked below.
        int lineLength = 40;

        printDev = dDevices.loadDevicePrinter();

        if (printDev != null) {
            // The checks run in order, and later matches override earlier ones: "57" gives 31,
            // "60" gives 56, "80NOCOMPRESS" gives 40, "57NOCOMPRESS" gives 31. Any other value
            // gives 40.
            if (pBasics.isEqualsIgnoreCase("57", printDev.Get_Command_Length()))
                lineLength = 31;
            else
                lineLength = 40;

            if (pBasics.isEqualsIgnoreCase("60", printDev.Get_Command_Length()))
                lineLength = 56;

            if (pBasics.isEqualsIgnoreCase("80NOCOMPRESS", printDev.Get_Command_Length()))
                lineLength = 40;

            if (pBasics.isEqualsIgnoreCase("57NOCOMPRESS", printDev.Get_Command_Length()))
                lineLength = 31;
        }

        // The separator line is a row of dashes exactly lineLength long.
        data.LINE = "";
        while (data.LINE.length() < lineLength)
            data.LINE = data.LINE + "-";

        int width = 0;
        for (IntraListado.PrintField field : listado.fields) {
            if (field.line == 1)
                if (field.width >= 0)
                    width = width + field.width + 1;
        }
        // The computed width is written back into the field, so a later call on the same listado
        // keeps that width instead of -1.
        for (IntraListado.PrintField field : listado.fields) {
            if (field.line == 1)
                if (field.width == -1)
                    field.width = lineLength - width;
        }

        // The same width fill is repeated for the second print line.
        width = 0;
        for (IntraListado.PrintField field : listado.fields) {
            if (field.line == 2)
                if (field.width >= 0)
                    width = width + field.width + 1;
        }
        for (IntraListado.PrintField field : listado.fields) {
            if (field.line == 2)
                if (field.width == -1)
                    field.width = lineLength - width;
        }

        String content = "";
        for (IntraListado.PrintField field : listado.fields) {
            if (field.line == 1) {
                content = content + aReportFramework.getFieldHeader(field) + " ";
            }
        }
        if (content.length()>0)
            content = content.substring(0, content.length() - 1);

        data.HeaderLinea1 = content;

        content = "";
        for (IntraListado.PrintField field : listado.fields) {
            if (field.line == 2) {
                content = content + aReportFramework.getFieldHeader(field) + " ";
            }
        }

        if (content.length()>0)
            content = content.substring(0, content.length() - 1);

        data.HeaderLinea2 = content;
        ArrayList<IntraListado.PrintSumarizeField> sumFields = null;

        // Totals start at zero on every call, so repeated prints of the same listado don't add up.
        // A totals width of -1 means the full line.
        sumFields = listado.sumarizeFields;
        if (sumFields != null)
            if (sumFields.size() > 0) {
                for (IntraListado.PrintSumarizeField field : listado.sumarizeFields) {
                    field.total = 0;
                    if (field.width == -1)
                        field.width = lineLength;
                }
            }

        // The cursor's current position is saved here and restored after the loop, so the grid
        // bound to this data source keeps its row.
        int oldPointer = listado.dataSource.getCursor().internalPosition;
        listado.dataSource.getCursor().moveToFirst();
        while (!listado.dataSource.getCursor().getCursor().isAfterLast()) {
            String linea1 = "";
            String linea2 = "";

            for (IntraListado.PrintField field : listado.fields) {
                // Each field's data domain is looked up through the column's field definition. A
                // field whose domain is not found is left out of that row entirely, so the columns
                // after it shift left.
                fpDataDomain domain = fpCommonDomains.GetDataDomainFindById(listado.dataSource.fieldCollectionFindByName(field.columnName).getFieldDomain());
                if (domain != null) {
                    // AsIs and any other non-lookup kind use the grid's display value, translated
                    // when the domain requires it. LookupData prints the raw column string
                    // instead.
                    if (domain.getDomain_Kind() == pEnum.DataDomainKind.AsIs) {
                        content = fpEditGrid.getDisplayValue(domain, field.columnName, listado.dataSource.getCursor(), null);
                        if (domain.getMustBeTranstated()) {
                            content = cCommon.getLanguageString(content);
                        }
                        content = aReportFramework.padText(content, field.width, field.alignRight);
                        if (field.line == 1)
                            linea1 = linea1 + content + " ";
                        else
                            linea2 = linea2 + content + " ";
                    } else {
                        if (domain.getDomain_Kind() == pEnum.DataDomainKind.LookupData) {
                            content = aReportFramework.padText(listado.dataSource.getCursor().getString(field.columnName), field.width, field.alignRight);
                            if (field.line == 1)
                                linea1 = linea1 + content + " ";
                            else
                                linea2 = linea2 + content + " ";
                        } else {
                            content = fpEditGrid.getDisplayValue(domain, field.columnName, listado.dataSource.getCursor(), null);
                            if (domain.getMustBeTranstated()) {
                                content = cCommon.getLanguageString(content);
                            }
                            content = aReportFramework.padText(content, field.width, field.alignRight);
                            if (field.line == 1)
                                linea1 = linea1 + content + " ";
                            else
                                linea2 = linea2 + content + " ";
                        }
                    }
                }
            }

            // Removes the separator space after the last column, as was done for the headers.
            if (linea1.length() > 0)
                linea1 = linea1.substring(0, linea1.length() - 1);

            if (linea2.length() > 0)
                linea2 = linea2.substring(0, linea2.length() - 1);


            // Each cursor row becomes one receipt leg with its two text lines.
            GenericPrintData.ReceiptLegData legData = data.new ReceiptLegData();
            legData.TextoLinea1 = linea1;
            legData.TextoLinea2 = linea2;
            data.AddLeg(legData);

            if (sumFields != null && sumFields.size() > 0) {
                for (IntraListado.PrintSumarizeField field : listado.sumarizeFields) {
                    // A total only accumulates when the column exists in the cursor and the row's
                    // value is not null, so missing columns and nulls count as zero.
                    if (listado.dataSource.getCursor().getCursor().getColumnIndex(field.columnName) >= 0)
                        if (!listado.dataSource.getCursor().isNull(field.columnName)) {
                            field.total = field.total + listado.dataSource.getCursor().getDouble(field.columnName);
                        }
                }
            }

            listado.dataSource.getCursor().moveToNext();
        }

        // The totals section is flagged off unless at least one totals field is defined.
        data.ISPRINTTOTALES = "No";
        if (sumFields != null && sumFields.size() > 0) {
            data.ISPRINTTOTALES = "Yes";
            for (IntraListado.PrintSumarizeField field : listado.sumarizeFields) {
                fpDataDomain domain = fpCommonDomains.GetDataDomainFindById(listado.dataSource.fieldCollectionFindByName(field.columnName).getFieldDomain());
                String valor = fpEditGrid.getDisplayValue(domain, field.columnName, field.total);
                // The total's display value is right-aligned in 12 columns after the label and a
                // space, then fitted to the field width. Example: "Total" and "123.45" give 18
                // characters, padded to 40 with 22 trailing spaces.
                valor = aReportFramework.padText(valor, 12, true);
                String txtVal = aReportFramework.getSumarizeFieldLabel(field) + " " + valor;
                txtVal = aReportFramework.padText(txtVal, field.width, field.alignRight);

                GenericPrintData.ReceiptPieData pieData = data.new ReceiptPieData();
                pieData.TextoLinea = txtVal;
                data.AddPie(pieData);
            }
        }

        listado.dataSource.getCursor().moveToPosition(oldPointer);

        cCore currCore = cCore.INSTANCE;
        // Que aparezca el nombre del usuario, si se puede...
        ContentValues cvUser = cTicket.GetUsuarioByCodigo(currCore.getCodigoUsuario());
        if (cvUser != null) {
            data.Empleado = cvUser.getAsString("Nombre");
        } else {
            data.Empleado = currCore.getCodigoUsuario();
        }

        data.titulo = titulo;
        data.rango = subtitulo;

        // Date and time are taken at print time, formatted with the culture-specific helpers.
        data.Fecha = pBasics.getStringFromDateDDMMYYYYCulture(new Date());
        data.Hora = pBasics.getStringFromTimeHHMMCulture(new Date());

        if (listado.print2Lines) {
            data.ISPRINT2LINEAS = "Yes";
            data.ISNOTPRINT2LINEAS = "No";
        } else {
            data.ISPRINT2LINEAS = "No";
            data.ISNOTPRINT2LINEAS = "Yes";
        }

        // Region data is added last, after all other receipt fields are set.
        FillPrintWithLocalData(data);

        // An IOException from the printer path reports false to the listener and returns.
        // Otherwise the listener gets true once GenericPrint returns.
        try {
            cGenericPrint.GenericPrint(data, true, cMainObject.INSTANCE.getCURRENT_IDIOMA());
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null)
                listener.ListadoFinished(false);

            return;
        }

        if (listener != null)
            listener.ListadoFinished(true);
    }

    /**
     * Exports the grid to CSV. A null sender returns without calling the listener. With a file
     * name, the export runs at once and reports true. Without one, a file selector opens, and this
     * method is called again with the chosen path.
     */
    public static void doExportToCsv(final fpEditGrid sender, String fileName, final OnFrameworkListener listener){
        if (sender == null)
            return;

        if (pBasics.isNotNullAndEmpty(fileName)){
            sender.ExportToCsv(fileName);
            if (listener != null)
                listener.ListadoFinished(true);
        }else {
            // The file selector is opened on the main object's current context, which is cast to
            // cGenericActivity.
            cGenericActivity gAct = (cGenericActivity) cMainObject.INSTANCE.getContext();
            gAct.LaunchFileSelectorDirectory("",
                    pEnum.fposFileSelectorKind.SelectFileToWrite, new cGenericActivity.FileSelectorListener() {
                @Override
                public void FileSelected(int result, String path, String fileName, String fullPath) {
                    // If the selector result is not RESULT_OK, nothing is exported and the
                    // listener is never called.
                    if (result == Activity.RESULT_OK) {
                        String sRet = path + fileName;
                        // The path and the file name are joined directly, and ".csv" is appended
                        // when missing. Example: "/docs/" and "sales" give "/docs/sales.csv".
                        if (!sRet.endsWith(".csv")) sRet = sRet + ".csv";

                        aReportFramework.doExportToCsv(sender, sRet, listener);
                    }
                }
            });
        }
    }

    /**
     * Exports the grid to PDF with the title, subtitle, and company trade name and address in the
     * header. It follows the same two-step pattern as the CSV export: export directly when a file
     * name is given, otherwise ask for one and call itself again.
     */
    public static void doExportToPDF(final fpEditGrid sender, String fileName, final String titulo, final String subtitulo, final OnFrameworkListener listener){
        if (sender == null)
            return;

        if (pBasics.isNotNullAndEmpty(fileName)){
            sender.ExportToPDF(fileName, true, titulo, subtitulo, cTicket.GetEmpresaNombreComercial(),cTicket.GetEmpresaDireccion());
            if (listener != null)
                listener.ListadoFinished(true);
        }else {
            cGenericActivity gAct = (cGenericActivity) cMainObject.INSTANCE.getContext();
            gAct.LaunchFileSelectorDirectory("",
                    pEnum.fposFileSelectorKind.SelectFileToWrite, new cGenericActivity.FileSelectorListener() {
                @Override
                public void FileSelected(int result, String path, String fileName, String fullPath) {
                    if (result == Activity.RESULT_OK) {
                        String sRet = path + fileName;
                        // Adds ".pdf" when the chosen name lacks it, then re-enters with a
                        // non-empty name, so the export branch runs.
                        if (!sRet.endsWith(".pdf")) sRet = sRet + ".pdf";

                        aReportFramework.doExportToPDF(sender, sRet, titulo, subtitulo, listener);
                    }
                }
            });
        }
    }

    /**
     * Renders the grid to a temporary PDF in the app cache directory and hands it to the
     * activity's print launcher. Printing only starts when the export reports success. An
     * IOException is only logged, and no listener is involved.
     */
    public static void doGooglePrint(final fpEditGrid sender, cGenericActivity activity, String titulo, String subtitulo) {
        if (sender == null)
            return;

        File tmp = activity.getCacheDir();
        File tmpFile;
        try {
            tmpFile = File.createTempFile(psCommon.currentPragma.filePrefix, ".pdf", tmp);

            if (sender.ExportToPDFGoogle(tmpFile.getAbsolutePath(), false, titulo, subtitulo, cTicket.GetEmpresaNombreComercial(), cTicket.GetEmpresaDireccion())) {
                // Start the print activity here
                activity.LaunchGooglePrint(tmpFile, titulo);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exports the grid to a PDF under the external storage "tmp" path and opens an e-mail with it
     * attached, addressed to the EMAIL_RECIPIENTS config value.
     */
    public static void doSendEmail(final fpEditGrid sender, cGenericActivity activity, String titulo, String subtitulo, final OnFrameworkListener listener) {
        if (sender == null)
            return;

        File tmp = activity.getCacheDir();

        try {
            final String fileName;
            File pdfFile;

            CharSequence dateFormatted;

            // The timestamp goes down to the second, giving each export its own file name within
            // that second.
            dateFormatted = DateFormat.format("yyyyMMddhhmmss", new Date());
            fileName = psCommon.currentPragma.filePrefix + dateFormatted + ".pdf";

            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            pdfFile = new File(pExternalStorage.getExternalStoragePath("tmp") + "/" + fileName);

            sender.ExportToPDF(pdfFile.getAbsolutePath(), false, titulo, subtitulo, cTicket.GetEmpresaNombreComercial(), cTicket.GetEmpresaDireccion());

            String toAddress = fpConfigData.getConfig("CLNT","EMAIL_RECIPIENTS");

            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery("SELECT * from t0_Empresa");
            ds.activateDataConnection();
            pCursor cursor = ds.getCursor();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
            ds.closeDataConnection();
            ds.destroy();

            // Success is reported only from the onSafe callback of the e-mail hand-off. Any
            // exception before that reports false.
            activity.SendEmailFileAttach(toAddress, cCommon.getLanguageString(R.string.InformeEmailSubject), cCommon.getLanguageString(R.string.InformeEmailBody), pdfFile, true, new cGenericActivity.OnSendEmailSafeHandler() {
                @Override
                public void onSafe() {
                    if (listener != null)
                        listener.ListadoFinished(true);
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
            if (listener != null)
                listener.ListadoFinished(false);
        }
    }

    /**
     * Shorthand overload without a listado or listener; a DirectPrint call through it reports
     * failure only to a null listener, so it prints nothing.
     */
    public static void doPrintCommand(pEnum.PrintAction kind, fpEditGrid sender, cGenericActivity activity, String titulo, String subtitulo){
        doPrintCommand(kind, sender, activity, titulo, subtitulo, null,null);
    }

    public static void doPrintCommand(pEnum.PrintAction kind, fpEditGrid sender, cGenericActivity activity, String titulo, String subtitulo, IntraListado listado){
        doPrintCommand(kind, sender, activity, titulo, subtitulo, listado,null);
    }

    /**
     * Dispatches one print action. PDF and CSV exports are given a null file name, so they always
     * open the file selector first. GooglePrint ignores the listener. A kind not listed here does
     * nothing.
     */
    public static void doPrintCommand(pEnum.PrintAction kind, fpEditGrid sender, cGenericActivity activity, String titulo, String subtitulo, IntraListado listado, final OnFrameworkListener listener){
        switch (kind) {
            case ExportPDF:
                doExportToPDF(sender,null,titulo,subtitulo,listener);
                break;
            case DirectPrint:
                doDirectPrint(sender,activity,titulo,subtitulo,listado,listener);
                break;
            case SendEmail:
                doSendEmail(sender,activity,titulo,subtitulo,listener);
                break;
            case ExportCSV:
                doExportToCsv(sender,null,listener);
                break;
            case GooglePrint:
                doGooglePrint(sender,activity,titulo,subtitulo);
                break;
        }
    }

    /**
     * Formats a date range as "(from - to)". If either date is null, it returns the translated
     * "all dates" text in parentheses.
     */
    public static String getParsedDates(Date dateFrom, Date dateTo){
        if (dateFrom != null && dateTo != null){
            String fromStr = pBasics.getStringFromDate(dateFrom);
            String toStr = pBasics.getStringFromDate(dateTo);
            return "(" + fromStr + " - " + toStr + ")";
        }else{
            return "(" + cCommon.getLanguageString("Todas_las_Fechas") + ")";
        }
    }
    /**
     * Formats two ranges as "(a - b) vs (c - d)". All four dates must be non-null; otherwise only
     * the single "all dates" text is returned.
     */
    public static String getParsedDates(Date dateFrom, Date dateTo, Date dateFrom2, Date dateTo2){
        if (dateFrom != null && dateTo != null && dateFrom2 != null && dateTo2 != null){
            String fromStr = pBasics.getStringFromDate(dateFrom);
            String toStr = pBasics.getStringFromDate(dateTo);
            String fromStr2 = pBasics.getStringFromDate(dateFrom2);
            String toStr2 = pBasics.getStringFromDate(dateTo2);
            return "(" + fromStr + " - " + toStr + ") vs (" + fromStr2 + " - " + toStr2 + ")";
        }else{
            return "(" + cCommon.getLanguageString("Todas_las_Fechas") + ")";
        }
    }

    public static class IntraListado {
        public boolean print2Lines;
        public fpGenericDataSource dataSource;
        public ArrayList<PrintField> fields = new ArrayList<>();
        public ArrayList<PrintSumarizeField> sumarizeFields = new ArrayList<>();

        /**
         * Inner, non-static class, so instances belong to an IntraListado and are normally created
         * through AddPrintField.
         */
        public class PrintField {
            public String columnName;
            public String label;
            public int width;
            public int line;
            public boolean alignRight;

            public PrintField(){
                super();
                this.alignRight = false;
            }
        }

        /**
         * Column to total. total is reset and accumulated by doDirectPrint, and a width of -1
         * means the full line.
         */
        public class PrintSumarizeField {
            public String columnName;
            public String label;
            public int width;
            public int line;
            public boolean alignRight;
            public double total;

            public PrintSumarizeField(){
                super();
                this.total = 0;
                this.alignRight = false;
            }
        }

        /**
         * Creates a column, appends it in print order, and returns it for further tweaks. The
         * order of calls sets the column order on each line.
         */
        public PrintField AddPrintField(String columnName, String label, int width, boolean alignRight, int line){
            IntraListado.PrintField nFld = new IntraListado.PrintField();
            nFld.columnName = columnName;
            nFld.width = width;
            nFld.line = line;
            nFld.label = label;
            nFld.alignRight = alignRight;
            this.fields.add(nFld);

            return nFld;
        }

        /**
         * Creates a totals column, appends it, and returns it. The totals print in the order they
         * were added.
         */
        public PrintSumarizeField AddPrintSumarizeField(String columnName, String label, int width, boolean alignRight, int line){
            PrintSumarizeField nFld = new IntraListado.PrintSumarizeField();
            nFld.columnName = columnName;
            nFld.width = width;
            nFld.line = line;
            nFld.label = label;
            nFld.total = 0;
            nFld.alignRight = alignRight;
            this.sumarizeFields.add(nFld);

            return nFld;
        }
    }
}
