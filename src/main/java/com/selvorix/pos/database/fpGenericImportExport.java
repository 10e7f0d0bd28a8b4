/*
 * Converts lists of ContentValues to and from spreadsheet files, using semicolon-separated CSV
 * through opencsv and .xls workbooks through Apache POI HSSF. Export builds every CSV row in
 * memory and writes the file only if external storage is mounted writable. ExportXLS adds one
 * sheet per XLSContent through exportSheet and writeSheetRows, then makes the same storage check.
 * Import and ImportXLS read the first row as column names and turn each later row into one
 * ContentValues. ImportXLS hands each sheet to ProcessXLSSheet, and XLSContent carries sheet name,
 * columns and rows between these methods.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;
import android.os.Environment;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.utils.fpGenericImportExportUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Utilidad para importar/exportar datos.
 */
public class fpGenericImportExport {
    public static final String LOG_TAG = "gsGenericImportExport";
    public static final boolean DEBUG = false;

    /**
     * Returns false if external storage is not writable, if building the CSV throws, or if writing
     * the file throws, and true otherwise. An empty list writes an empty file with no header.
     * Columns follow the first record's valueSet order, and keys that only later records have are
     * dropped.
     */
    public static boolean Export(ArrayList<ContentValues> data, String filename) {
        ArrayList<String[]> xls = new ArrayList<String[]>();
        boolean header = true;
        Set<Map.Entry<String, Object>> vSet = null;
        String[] emitir = null;
        StringWriter contenido = new StringWriter();

        Iterator<ContentValues> it = data.iterator();

        while (it.hasNext()) {
            ContentValues cv = it.next();

            // Only the first record produces the header row, so it decides the column set for the
            // whole file.
            if (header == true) {
                header = false;
                vSet = cv.valueSet();

                Iterator<Map.Entry<String, Object>> cvit = vSet.iterator();

                emitir = new String[cv.size()];
                for (int i = 0; cvit.hasNext(); i++) {
                    Map.Entry<String, Object> entry = cvit.next();
                    emitir[i] = entry.getKey().toString();
                }

                xls.add(emitir);
            }

            // The array is sized and filled by the first record's keys; keys this record lacks
            // come out as null.
            emitir = new String[vSet.size()];

            Iterator<Map.Entry<String, Object>> cvit = vSet.iterator();
            for (int i = 0; cvit.hasNext(); i++) {
                Map.Entry<String, Object> entry = cvit.next();

                // getAsString gives the value's text form, so numbers and booleans are written as
                // their string representation.
                emitir[i] = cv.getAsString(entry.getKey().toString());
            }

            xls.add(emitir);
        }

        // Storage is checked only after the whole CSV is built, and the check looks at the
        // external storage state, not at where filename points.
        if (!availableToWrite())
            return false;

        try {
            CSVWriter cs = null;

            // Uses the same separator, quote and line end as the reader in Import, so a file
            // written here can be read back by Import.
            cs = new CSVWriter(contenido, ';', '"', '\n');
            cs.writeAll(xls);
        } catch (Exception e){
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("Export","Error to build the file");
            return false;
        }

        try {
            File outFile = new File(filename);

            // OutputStreamWriter without a charset encodes with the platform default charset.
            OutputStreamWriter oos = new OutputStreamWriter(new FileOutputStream(outFile));
            oos.write(contenido.toString());
            oos.close();
        } catch (Exception e){
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("Export", "Error to write the file \"" + filename + "\"");
            return false;
        }

        return true;
    }

    /**
     * Every sheet is built before the storage check, and the boolean from exportSheet is not
     * looked at. HSSFWorkbook.createSheet throws IllegalArgumentException when two XLSContent
     * entries share a sheet name, and that exception is not caught here.
     */
    public static boolean ExportXLS(XLSContent cv[], String filename){
        HSSFWorkbook hssfWorkbook = new HSSFWorkbook();

        for (XLSContent v:cv) {
            String sheetname = v.sheetname;
            exportSheet(sheetname,v.columns,v.cv,hssfWorkbook);
        }

        if (!availableToWrite())
            return false;

        try {
            FileOutputStream fileOut = new FileOutputStream(filename);
            hssfWorkbook.write(fileOut);
            fileOut.close();
        } catch (Exception e){
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("ExportXLS", "Error to write the file \"" + filename + "\"");
            return false;
        }

        return true;
    }

    /**
     * Always returns true. Row writing and header styling happen in writeSheetRows.
     */
    public static boolean exportSheet(String sheetname,String[] columns,ArrayList<ContentValues> cv,HSSFWorkbook workbook){
        HSSFSheet worksheet;


        worksheet = workbook.createSheet(sheetname);

        writeSheetRows(columns, cv, worksheet);


        return true;
    }

    /**
     * Lee un fichero CSV separado por ';' cuya primera fila contiene los nombres de los campos.
     *
     * @return una lista con los valores de cada fila.
     */

    public static ArrayList<ContentValues> Import(String filename) throws IOException {
        // Each data row becomes one ContentValues keyed by the header names. A later duplicate
        // header name overwrites the earlier value in the same row.
        ArrayList<ContentValues> cv = null;
        boolean header = true;
        String campos[] = null;
        String nextLine[] = null;

        cv = new ArrayList<ContentValues>();

        try {
            // FileReader decodes with the platform default charset.
            CSVReader cs = new CSVReader(new FileReader(filename), ';', '"', '\n');
            while ((nextLine = cs.readNext()) != null) {
                if (header == true) {
                    campos = nextLine;
                    header = false;
                    continue;
                }

                ContentValues ci = new ContentValues();
                // The loop runs over the data row's length. A shorter row simply lacks the
                // trailing keys, while a longer row indexes past campos and throws, which ends up
                // as the IOException below.
                int fin = nextLine.length;


                for (int i = 0; i < fin; i++) {
                    ci.put(campos[i], nextLine[i]);
                }

                cv.add(ci);
            }
        }catch (Exception e){
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("Import", "Error to read the file ");
            throw new IOException(e);
        }

        return cv;

    }

    /**
     * Esta función permite la importación de informes generados a partir de una planilla de cálculo.
     *
     * @return un array con el contenido de cada hoja del libro.
     */
    public static XLSContent[] ImportXLS(String filename, String[] columns) {
        HSSFWorkbook wb = null;

        try {
            if (filename.startsWith("assets://")) {
                InputStream myInput = cMainObject.INSTANCE.getContext().getAssets().open(filename.replace("assets://", ""));
                wb = new HSSFWorkbook(myInput);
                myInput.close();
            } else {
                FileInputStream fileInputStream = new FileInputStream(filename);
                wb = new HSSFWorkbook(fileInputStream);
                fileInputStream.close();
            }

        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e("ImportXLS", "Error reading the file \"" + filename + "\"");
            // Open and parse failures return an empty array instead of throwing, so callers get
            // the same result as for a workbook with no sheets.
            return new XLSContent[]{};
        }


        XLSContent retval[];
        wb.getNumberOfSheets();
        ArrayList<XLSContent> alv = new ArrayList<XLSContent>();
        // Sheets are processed in workbook order. ProcessXLSSheet returns null only for a null
        // sheet.
        for (Sheet sheet : wb) {
            XLSContent tmp = ProcessXLSSheet(sheet,columns);
            if (tmp!=null) alv.add(tmp);
        }
        retval = new XLSContent[alv.size()];
        retval=alv.toArray(retval);

        return retval;
    }

    /**
     * Row 0 gives the column names. Each later row becomes a ContentValues keyed by those names,
     * with numeric cells converted to text in one of two ways depending on the column.
     */
    public static XLSContent ProcessXLSSheet(Sheet sheet,String[] exColumns){

        if (sheet==null) return(null);

        XLSContent retval = new XLSContent();
        // The evaluator is passed to isCellNumeric for every header and data cell.
        FormulaEvaluator formulaEvaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();

        retval.sheetname=sheet.getSheetName();
        retval.cv = new ArrayList<ContentValues>();

        boolean bHeader = true;
        DataFormatter df = new DataFormatter();
        List<String> exColumnsList = null;
        if (exColumns!=null) exColumnsList = Arrays.asList(exColumns);
        // La primera fila contiene los nombres de las columnas
        for (Row row : sheet) {

            if (bHeader) {
                // getLastCellNum is one past the last used index, so the array is indexed directly
                // by column index and gaps stay null. For example, header cells in A and C give
                // length 3 with columns[1] null. A numeric header 5 is stored as "5.0". A sheet
                // with no rows leaves columns null and cv empty.
                retval.columns=new String[row.getLastCellNum()];
                for (Cell cell : row) {
                    if (fpGenericImportExportUtils.isCellNumeric(formulaEvaluator, cell)) {
                        retval.columns[cell.getColumnIndex()] = String.valueOf(cell.getNumericCellValue());
                    }
                    else {
                        retval.columns[cell.getColumnIndex()] = cell.getStringCellValue();
                    }
                }
                bHeader = false;
                continue;
            }

            ContentValues cr = new ContentValues();

            for (Cell cell : row) {
                // Cells lying beyond the header's width have no name and are skipped.
                boolean bContinue = false;
                if (cell.getColumnIndex()<0) bContinue = true;
                if (!bContinue) if (cell.getColumnIndex()>=retval.columns.length) bContinue=true;

                if (!bContinue) {

                    // With exColumns given, listed columns keep the cell's displayed text through
                    // DataFormatter, for example "123". Other numeric cells become double text,
                    // for example "123.0".
                    if (exColumns!=null) {
                        if (exColumnsList.contains(retval.columns[cell.getColumnIndex()])) {
                            if (fpGenericImportExportUtils.isCellNumeric(formulaEvaluator, cell)) {
                                cr.put(retval.columns[cell.getColumnIndex()], df.formatCellValue(cell));
                            }
                            else {
                                cr.put(retval.columns[cell.getColumnIndex()], cell.getStringCellValue());
                            }
                        }
                        else {
                            if (fpGenericImportExportUtils.isCellNumeric(formulaEvaluator, cell)) {
                                cr.put(retval.columns[cell.getColumnIndex()], String.valueOf(cell.getNumericCellValue()));
                            }
                            else {
                                cr.put(retval.columns[cell.getColumnIndex()], cell.getStringCellValue());
                            }
                        }
                    }
                    else {
                        // En las columnas de códigos los valores numéricos se guardan tal como se muestran en la celda.
                        if (pBasics.isNotNullAndEmpty(retval.columns[cell.getColumnIndex()])) {
                            // Only cells under a header that passes isNotNullAndEmpty are kept.
                            // The listed code-like names keep their displayed text, while any
                            // other numeric column falls to the double form below, for example 3
                            // becoming "3.0".
                            if (pBasics.isEquals("Codigo", retval.columns[cell.getColumnIndex()]) || pBasics.isEquals("CodigoArticulo", retval.columns[cell.getColumnIndex()]) || pBasics.isEquals("OrderCocina", retval.columns[cell.getColumnIndex()]) ||
                                    pBasics.isEquals("GrupoProd", retval.columns[cell.getColumnIndex()]) || pBasics.isEquals("TipoPack", retval.columns[cell.getColumnIndex()]) || pBasics.isEquals("Tipo", retval.columns[cell.getColumnIndex()]) ||
                                    pBasics.isEquals("Familia", retval.columns[cell.getColumnIndex()]) || pBasics.isEquals("IVA", retval.columns[cell.getColumnIndex()]) || pBasics.isEquals("IVA2", retval.columns[cell.getColumnIndex()]) ||
                                    pBasics.isEquals("IdFiscal", retval.columns[cell.getColumnIndex()]) || pBasics.isEquals("TipoImpuesto", retval.columns[cell.getColumnIndex()]) || pBasics.isEquals("Telefono", retval.columns[cell.getColumnIndex()]) ||
                                    pBasics.isEquals("CPostal", retval.columns[cell.getColumnIndex()]) || pBasics.isEquals("Codigo_Articulo", retval.columns[cell.getColumnIndex()]) || pBasics.isEquals("Codigo_Modificador", retval.columns[cell.getColumnIndex()]) ||
                                    pBasics.isEquals("Codigo_Suplemento", retval.columns[cell.getColumnIndex()]) ||
                                    pBasics.isEquals("CodBarras", retval.columns[cell.getColumnIndex()])) {

                                if (fpGenericImportExportUtils.isCellNumeric(formulaEvaluator, cell)) {
                                    cr.put(retval.columns[cell.getColumnIndex()], df.formatCellValue(cell));
                                } else {
                                    cr.put(retval.columns[cell.getColumnIndex()], cell.getStringCellValue());
                                }

                            } else {
                                if (fpGenericImportExportUtils.isCellNumeric(formulaEvaluator, cell)) {
                                    cr.put(retval.columns[cell.getColumnIndex()], String.valueOf(cell.getNumericCellValue()));
                                } else {
                                    cr.put(retval.columns[cell.getColumnIndex()], cell.getStringCellValue());
                                }
                            }
                        }
                    }
                }
            }
            // Every row after the header is added, even when none of its cells were kept. POI's
            // row iterator still skips rows that were never created in the file.
            retval.cv.add(cr);
        }
        return retval;
    }

    /**
     * Holds one sheet: columns indexed by column position, cv holding one ContentValues per data
     * row, and the sheet's name. It is produced by ImportXLS and consumed by ExportXLS.
     */
    public static class XLSContent {
        public String[] columns;
        public ArrayList<ContentValues> cv;
        public String sheetname;
    }

    /**
     * Returns true only when the external storage state is MEDIA_MOUNTED. The read-only state and
     * every other state give false.
     */
    public static boolean availableToWrite() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
        if ((!mExternalStorageAvailable) || (!mExternalStorageWriteable)) {

            return false;
        }

        return true;
    }

    /**
     * The header row at index 0 is written only when the first record is reached, so an empty list
     * leaves the sheet with no rows at all. Each record's values are looked up by column name, and
     * missing keys become empty strings. Every value is written as a string, so numbers end up as
     * text cells.
     */
    public static void writeSheetRows(String[] columns,ArrayList<ContentValues> cv,HSSFSheet worksheet){
        boolean header = true;
        Iterator<ContentValues>it = cv.iterator();
        HSSFCell cell;
        HSSFRow row;
        StringWriter contenido = new StringWriter();
        int cont = 0;

        while (it.hasNext()) {
            row = worksheet.createRow(cont);

            ContentValues reg = it.next();

            if (header) {
                int cont1 = 0;
                for (String column:columns){
                    cell = row.createCell(cont1++);
                    // The header name is matched to CodBarras ignoring case. Its whole column gets
                    // the text format "@", so values typed into it later in a spreadsheet stay
                    // text, keeping leading zeros for example. A new style is created each time
                    // such a column appears.
                    if (pBasics.isEqualsIgnoreCase("CodBarras",column)){
                        DataFormat format = worksheet.getWorkbook().createDataFormat();

                        // Create a new cell style from the HSS Workbook
                        CellStyle style = worksheet.getWorkbook().createCellStyle();
                        style.setDataFormat(format.getFormat("@"));
                        worksheet.setDefaultColumnStyle(cont1-1,style);
                    }
                    cell.setCellValue(column);
                }
                header = false;
                cont++;
                // The row created for index 0 became the header row, so a fresh row at index 1 is
                // made for the first record.
                row = worksheet.createRow(cont);
            }

            int cont2 = 0;
            for (String column:columns){
                if (pBasics.isEqualsIgnoreCase("CodBarras",column)) {
                    // CodBarras cells are created as string cells, which matches the text style
                    // set on that column.
                    cell = row.createCell(cont2++, CellType.STRING);
                    cell.setCellType(CellType.STRING);
                } else
                    cell = row.createCell(cont2++);
                if(reg.containsKey(column)) {
                    cell.setCellValue(reg.getAsString(column));
                } else {
                    cell.setCellValue("");
                }
            }
            // This runs once per record, so record n (counting from 0) lands on sheet row n+1
            // below the header.
            cont++;
        }//while
    }
}
