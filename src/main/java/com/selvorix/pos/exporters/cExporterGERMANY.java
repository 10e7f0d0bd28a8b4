/*
 * Writes an export package into the directory sPath. The package holds an XML index that describes
 * the tables, a DTD copied from the app assets, and seven semicolon-separated CSV files. The CSV
 * files are filled by database queries over users, ticket headers, ticket lines, taxes, payments,
 * the programming log and Z reports. ExportInformation runs these steps in a fixed order, stops at
 * the first step that returns false, and reports that step through an ExportResultCodes value. The
 * static bundledFiles list holds the table and column metadata written into the index, and each
 * CSV writer writes a header row with the same column names. Every CSV row goes through
 * AddCSVLine, and the four receipt files take rows from the "main" connection and then the
 * "training" connection.
 */
package com.selvorix.pos.exporters;

import android.content.ContentValues;
import android.util.Xml;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.structs.ZData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class cExporterGERMANY extends cExporterSkeleton {

    /**
     * Holds one failure code per export step plus OK. The value ExportInformation returns names
     * only the first step that failed, because no later step runs after a failure.
     */
    public enum ExportResultCodes {
        OK, XMLFAIL, DTDFAIL, RECIPTHEADERSERROR, RECEIPTLINESERROR, RECEIPTTAXESERROR, RECEIPTPAYMENTSERROR, LOGERROR, USERERROR, ZERROR;
    }

    /**
     * Tags the aggregated Z report totals. GenerateCSVFileZ prints each kind in its own pass, in
     * the order Ingresos, Pagos, Ventas, under the concept labels "Einnahmen", "Zahlungen" and
     * "Vertrieb".
     */
    public enum ZTotalKind {
        Ingresos,
        Pagos,
        Ventas;
    }

    /**
     * Accumulates totals for one (kind, label) pair of a single Z report. addToTotals creates one
     * per new pair and adds later matches into it. Being an inner class, it needs an enclosing
     * exporter instance, which addToTotals supplies.
     */
    public class TotalEntry {
        public ZTotalKind kind;
        public String label;
        public double units=0.0;
        public double amount=0.0;
    }

    @Override
    public String getFieldHeader() {
        return "GERMANY_";
    }

    /**
     * Sets the encoding for every CSV byte AddCSVLine writes and for each DTD line copyStream
     * writes. index.xml is encoded separately in GenerateXMLFile. String.getBytes turns characters
     * this charset cannot represent into '?'.
     */
    public static String charset = "ISO-8859-1";
    /**
     * Stays null until defineBundledFiles runs. GenerateXMLString calls defineBundledFiles on
     * every run, so the list is rebuilt rather than appended to, and repeated exports do not
     * duplicate tables.
     */
    public static cExporterGERMANY.BundledFiles bundledFiles;

    /**
     * The constructor only calls defineFields, which is empty here. bundledFiles is built later,
     * when the XML is generated.
     */
    public cExporterGERMANY() {
        super();
        defineFields();
    }

    /**
     * Describes each CSV file for the index, in the order the tables appear in index.xml. Each
     * AddTable returns the new table so the AddField calls can chain. The URL is the file name a
     * CSV writer creates in the same directory. Column order here must match the header row and
     * value order of that writer, so any change must be made in both places. Numeric columns
     * created with the four-argument AddField keep the default accuracy of 2.
     */
    public static void defineBundledFiles() {
        bundledFiles = new cExporterGERMANY.BundledFiles();
        bundledFiles.AddTable("Logs.csv", "Program logs", "List of all modifications done on Setup Mode.")
                .AddField("Datum", "Event date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Event time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("Benutzer", "User that creates the event", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 20)
                .AddField("Aktion", "Program modification done", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 1024);
        bundledFiles.AddTable("Users.csv", "Users List", "List of all users in the system.")
                .AddField("Code", "User code", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Name", "User name", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 60)
                .AddField("Zugriffstyp", "User type", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50);
        bundledFiles.AddTable("ReceiptHeaders.csv", "Receipt Totals", "List of all issued receipts with the total amounts.")
                .AddField("Typ", "Receipt type", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("Benutzer", "User that finalizes the receipt", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("Wert", "Amount of the receipt with taxes included", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Steuerpflichtig", "Amount of the receipt without taxes", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Steuern", "Taxes of the receipt", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Rabatt", "Amount of discounts", BundledFiles.BundledTable.ColumnKind.Numeric, 0);
        bundledFiles.AddTable("ReceiptLines.csv", "Receipt Lines", "List of all lines of the issued receipts.")
                .AddField("Typ", "Receipt type", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("Linie", "Receipt line", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Artikel", "Name of the article of the line", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Einheiten", "Units sold", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Betrag", "Unit price", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("LinieBetrag", "Total amount of the line", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Steuern", "Tax applied to the line", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("RabattProzent", "Discount percentage applied to the line", BundledFiles.BundledTable.ColumnKind.Numeric, 0);
        bundledFiles.AddTable("ReceiptTaxes.csv", "Receipt Taxes", "List of all taxes of the issued receipts.")
                .AddField("Typ", "Receipt type", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("Steuern", "Applied tax", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Steuerpflichtig", "Taxable Amount", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Betrag", "Tax amount", BundledFiles.BundledTable.ColumnKind.Numeric, 0);
        bundledFiles.AddTable("ReceiptPayments.csv", "Receipt payment media", "List of all payment media of the issued receipts.")
                .AddField("Typ", "Receipt type", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 20)
                .AddField("Terminal", "Terminal code of the receipt", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("Rechnung", "Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Datum", "Receipt Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Zeit", "Receipt time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("Zahlungsmittel", "Payment media", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Wert", "Amount paid", BundledFiles.BundledTable.ColumnKind.Numeric, 0);
        // ZNummer and Zahler use the five-argument AddField with accuracy 0. writeTable then omits
        // their Accuracy element, so these two counters are declared without decimals, while the
        // other Numeric columns declare 2.
        bundledFiles.AddTable("ZReports.csv", "Closed Z Reports", "List of all closed Z reports.")
                .AddField("ZNummer", "Z report number", BundledFiles.BundledTable.ColumnKind.Numeric, 0, 0)
                .AddField("Terminal", "Terminal number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 2)
                .AddField("VonDatum", "Z report Initial Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("VonZeit", "Z report Initial Time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("BisDatum", "Z report End Date", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("BisZeit", "Z report End Time", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 5)
                .AddField("VonRechnung", "Initial Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("BisRechnung", "End Receipt number", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 8)
                .AddField("Konzept", "Information concept", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Zahlungsmittel", "Payment media used", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Zahler", "Payment media counter", BundledFiles.BundledTable.ColumnKind.Numeric, 0, 0)
                .AddField("Betrag", "Payment media amount", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("SteuerTyp", "Applied Tax", BundledFiles.BundledTable.ColumnKind.Alphanumeric, 50)
                .AddField("Steuerpflichtig", "Taxable amount", BundledFiles.BundledTable.ColumnKind.Numeric, 0)
                .AddField("Steuer", "Tax amount", BundledFiles.BundledTable.ColumnKind.Numeric, 0);
    }

    /**
     * Builds one record by removing every ";" inside each value and then joining the values with
     * ";". For example ("a;b", "c") becomes "ab;c\r\n", so a value can never add an extra column.
     * A null fos writes nothing and returns false. A null argument throws from replace, and that
     * exception reaches the caller. With no arguments, line stays empty and the substring call
     * throws.
     */
    public boolean AddCSVLine(FileOutputStream fos, String... args) {
        boolean value = false;

        if (fos!=null) {
            String line = "";
            for (String arg : args) {
                String sArg = arg.replace(";", "");
                line = line + sArg + ";";
            }
            // Drops the trailing ";" left by the loop and ends the record with CR LF, which is the
            // RecordDelimiter that writeTable declares in the index.
            line = line.substring(0, line.length() -1) + "\r\n";

            try {
                fos.write(line.getBytes(charset));
                value = true;
            } catch (UnsupportedEncodingException e) {
                try {
                    fos.write(("Character conversion failure using " + charset).getBytes());
                } catch (Exception err) {

                }
                value = false;
            } catch (IOException e) {

            }
        }
        return value;
    }

    /**
     * sPath must be an existing writable directory. Otherwise the first FileOutputStream throws,
     * GenerateXMLFile returns false, and the result is XMLFAIL. The range r reaches the receipt,
     * log and Z writers, while the index, DTD and users file ignore it. Files written before a
     * failing step stay on disk, and files of later steps are not created or updated.
     */
    public ExportResultCodes ExportInformation(String sPath, pDateRange r) {
        ExportResultCodes value = ExportResultCodes.OK;

        if (psCommon.INSTANCE.isExtendedLog()) {
            String aqui = pBasics.getStringFromTimeHHMMSS(new Date());
        }

        // Each nested step runs only if all earlier ones succeeded, so the order is index, DTD,
        // users, receipt headers, lines, taxes, payments, logs, Z reports.
        if (GenerateXMLFile(sPath)) {


            if (psCommon.INSTANCE.isExtendedLog()) {
                String aqui = pBasics.getStringFromTimeHHMMSS(new Date());
            }

            if (copyDtd(sPath)) {

                if (psCommon.INSTANCE.isExtendedLog()) {
                    String aqui = pBasics.getStringFromTimeHHMMSS(new Date());
                }

                if (GenerateCSVFileUsers(sPath)) {

                    if (psCommon.INSTANCE.isExtendedLog()) {
                        String aqui = pBasics.getStringFromTimeHHMMSS(new Date());
                    }

                    if (GenerateCSVFileReceiptsHeaders(sPath,r)) {

                        if (psCommon.INSTANCE.isExtendedLog()) {
                            String aqui = pBasics.getStringFromTimeHHMMSS(new Date());
                        }

                        if (GenerateCSVFileReceiptsLines(sPath,r)) {

                            if (psCommon.INSTANCE.isExtendedLog()) {
                                String aqui = pBasics.getStringFromTimeHHMMSS(new Date());
                            }

                            if (GenerateCSVFileReceiptsTaxes(sPath,r)) {

                                if (psCommon.INSTANCE.isExtendedLog()) {
                                    String aqui = pBasics.getStringFromTimeHHMMSS(new Date());
                                }

                                if (GenerateCSVFileReceiptsCobros(sPath,r)) {

                                    if (psCommon.INSTANCE.isExtendedLog()) {
                                        String aqui = pBasics.getStringFromTimeHHMMSS(new Date());
                                    }

                                    if (GenerateCSVFileLogs(sPath,r)) {

                                        if (psCommon.INSTANCE.isExtendedLog()) {
                                            String aqui = pBasics.getStringFromTimeHHMMSS(new Date());
                                        }

                                        // The Z report step runs last. It can write regenerated
                                        // report data back to td_InformesZ, so a run that fails
                                        // earlier leaves that table untouched.
                                        if (GenerateCSVFileZ(sPath, r)) {

                                            if (psCommon.INSTANCE.isExtendedLog()) {
                                                String aqui = pBasics.getStringFromTimeHHMMSS(new Date());
                                            }

                                        } else {
                                            value = ExportResultCodes.ZERROR;
                                        }
                                    } else {
                                        value = ExportResultCodes.LOGERROR;
                                    }
                                } else {
                                    value = ExportResultCodes.RECEIPTPAYMENTSERROR;
                                }
                            } else {
                                value = ExportResultCodes.RECEIPTTAXESERROR;
                            }
                        } else {
                            value = ExportResultCodes.RECEIPTLINESERROR;
                        }
                    } else {
                        value = ExportResultCodes.RECIPTHEADERSERROR;
                    }
                } else {
                    value = ExportResultCodes.USERERROR;
                }
            } else {
                value = ExportResultCodes.DTDFAIL;
            }
        } else {
            value = ExportResultCodes.XMLFAIL;
        }
        return value;
    }

    /**
     * Serializes DataSet, then DataSupplier, then one Media element that holds a Table element for
     * each entry of bundledFiles. The writer exists before the try block, so it is returned even
     * when the serializer throws partway. In that case the caller receives the XML produced up to
     * that point.
     */
    public StringWriter GenerateXMLString() {
        StringWriter value = null;

        defineBundledFiles();

        XmlSerializer xmlSerializer = Xml.newSerializer();
        value = new StringWriter();
        try {

            xmlSerializer.setOutput(value);
            xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // The declaration announces UTF-8, but GenerateXMLFile encodes the text with the
            // platform default. On Android that default is UTF-8.
            xmlSerializer.startDocument("UTF-8", false);
            // The doctype refers to the DTD by file name. copyDtd writes a file with exactly this
            // name next to index.xml, so the two names must stay equal.
            xmlSerializer.docdecl(" DataSet SYSTEM \"gdpdu-01-08-2002.dtd\"");
            xmlSerializer.startTag("", "DataSet");
            // GenerateAtribute writes a child element, so this produces <Version>1.0</Version>
            // inside DataSet rather than an XML attribute.
            GenerateAtribute(xmlSerializer,"","Version", "1.0");

            writeDataSupplier(xmlSerializer);
            xmlSerializer.startTag("","Media");
            GenerateAtribute(xmlSerializer,"","Name","CD Nummer 1");

            for (cExporterGERMANY.BundledFiles.BundledTable table : bundledFiles.BundledTables) {
                writeTable(xmlSerializer,table);
            }

            xmlSerializer.endTag("","Media");
            xmlSerializer.endTag("", "DataSet");
            xmlSerializer.endDocument();
        } catch (IOException e) {

        }
        return value;
    }


    /**
     * Opens index.xml for overwriting before serializing, then writes the serialized text. It
     * returns true whenever opening, writing and closing succeed. Because GenerateXMLString
     * swallows serializer errors, a truncated document can still give true.
     */
    public boolean GenerateXMLFile(String sPath) {
        boolean value = false;

        File xmlFile = new File(sPath,"index.xml");
        try {
            FileOutputStream fos = new FileOutputStream(xmlFile,false);
            StringWriter strWriter = GenerateXMLString();
            if (strWriter!=null) {
                String b = strWriter.toString();
                // This undoes the escaping of every "&amp;" in the document, not only the one in
                // RecordDelimiter. Any "&" in a table name or description also reaches the file
                // unescaped.
                if (pBasics.isNotNullAndEmpty(b)) b = b.replace("&amp;","&");
                // The text is encoded with the platform default charset, not with charset as the
                // CSV files are.
                fos.write(b.getBytes());
            }
            fos.close();
            value = true;
        } catch (IOException e) {

        }
        return value;
    }

    /**
     * Writes <sName>sValue</sName> in the empty namespace, and sNameSpace is not used. A null
     * serializer writes nothing. An IOException is printed and not rethrown, so writeTable and
     * writeDataSupplier carry on with the next element.
     */
    public void GenerateAtribute(XmlSerializer xmlSerializer, String sNameSpace, String sName, String sValue) {
        if (xmlSerializer!=null) {
            try {
                xmlSerializer.startTag("", sName);
                xmlSerializer.text(sValue);
                xmlSerializer.endTag("", sName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Name is a fixed product string followed by the version from pBasics.GetVersion. Location and
     * Comment are written as empty elements.
     */
    public final void writeDataSupplier(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag("","DataSupplier");
        String sVersion = "SelvoRix " + pBasics.GetVersion();
        GenerateAtribute(xmlSerializer,"","Name",sVersion);
        GenerateAtribute(xmlSerializer,"","Location","");
        GenerateAtribute(xmlSerializer,"","Comment","");
        xmlSerializer.endTag("","DataSupplier");
    }

    /**
     * Writes one Table element: file URL, name, description, number symbols, the data range, and a
     * VariableLength block with one VariableColumn per column in list order. That order is what
     * ties each CSV field to its declared name.
     */
    public final void writeTable(XmlSerializer xmlSerializer, cExporterGERMANY.BundledFiles.BundledTable table) throws IOException {
        xmlSerializer.startTag("","Table");
        GenerateAtribute(xmlSerializer, "","URL", table.URL);
        GenerateAtribute(xmlSerializer,"","Name", table.NAME);
        GenerateAtribute(xmlSerializer,"","Description", table.DESCRIPTION);
        // Both symbols come from the BundledTable defaults: "," for decimals and "." for grouping.
        // The CSV amounts use DecimalFormat patterns with no grouping, such as "0.00", so a
        // grouping symbol never appears in them. The declared decimal symbol only matches the data
        // when getPosDecimalFormatSymbols uses a comma.
        GenerateAtribute(xmlSerializer,"","DecimalSymbol",table.DECIMALSYMBOL);
        GenerateAtribute(xmlSerializer,"","DigitGroupingSymbol",table.DIGITGROUPINGSYMBOL);
        xmlSerializer.startTag("","Range");
        // Data starts at record 2 because every CSV writer puts its header row first.
        GenerateAtribute(xmlSerializer,"","From", "2");
        xmlSerializer.endTag("","Range");
        xmlSerializer.startTag("","VariableLength");
        // Matches the ";" that AddCSVLine puts between fields.
        GenerateAtribute(xmlSerializer,"","ColumnDelimiter", ";");
        // The serializer escapes "&" in text to "&amp;". GenerateXMLFile turns it back into "&"
        // after serializing, so the index ends up with the CR LF character references. These match
        // the "\r\n" that AddCSVLine ends each record with.
        GenerateAtribute(xmlSerializer,"","RecordDelimiter","&#13;&#10;");
        for (cExporterGERMANY.BundledFiles.BundledTable.BundledTableColumn column : table.COLUMNS) {
            xmlSerializer.startTag("", "VariableColumn");
            GenerateAtribute(xmlSerializer,"","Name", column.NAME);
            GenerateAtribute(xmlSerializer,"","Description", column.DESCRIPTION);
            switch (column.KIND) {
                case Alphanumeric: {
                    xmlSerializer.startTag("","AlphaNumeric");
                    xmlSerializer.endTag("","AlphaNumeric");
                    break;
                }
                case Numeric: {
                    xmlSerializer.startTag("","Numeric");
                    // The default accuracy 2 gives <Numeric><Accuracy>2</Accuracy></Numeric>.
                    // Accuracy 0, as set for ZNummer and Zahler, gives an empty Numeric element.
                    if (column.ACCURACY!=0) GenerateAtribute(xmlSerializer,"","Accuracy",String.valueOf(column.ACCURACY));
                    xmlSerializer.endTag("","Numeric");
                    break;
                }
            }
            xmlSerializer.endTag("", "VariableColumn");
        }
        xmlSerializer.endTag("","VariableLength");
        xmlSerializer.endTag("", "Table");
    }

    @Override
    public String getConfigurationCaption() {
        return null;
    }

    @Override
    public void defineFields() {

    }

    /**
     * Copies the DTD asset, read through the cCore context, into sPath and overwrites any previous
     * copy. If the asset cannot be opened, the method returns false before creating the target
     * file. Otherwise the result is copyStream's result. A failure while closing the asset is only
     * printed and does not change the result.
     */
    public final boolean copyDtd(String sPath) {
        boolean value = false;

        InputStream fileIn;

        try {
            fileIn = cCore.INSTANCE.getContext().getAssets().open("gdpdu-01-08-2002.dtd");
        } catch (IOException e) {
            return value;
        }

        // The target name equals the system id in the doctype written by GenerateXMLString.
        File xmlFile = new File(sPath,"gdpdu-01-08-2002.dtd");
        try {
            FileOutputStream fos = new FileOutputStream(xmlFile,false);
            value =copyStream(fileIn,fos);
            fos.close();
        } catch (IOException e) {
            return value;
        }

        try {
            fileIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Reads the input as UTF-8 text line by line and writes each line in charset followed by CR
     * LF. Any line ending in the asset therefore becomes CR LF, and a last line without a newline
     * gets one. Returns true only if the whole stream was read and written. Neither stream is
     * closed here, and copyDtd closes both.
     */
    public final boolean copyStream(InputStream fileIn, FileOutputStream fos) {
        boolean value = false;

        try {
            BufferedReader buffreader = new BufferedReader(new InputStreamReader(fileIn,"UTF-8"));
            String currentLine=null;
            value = true;
            do {
                currentLine=buffreader.readLine();
                if (currentLine!=null) {
                    try {
                        fos.write((currentLine+"\r\n").getBytes(charset));
                    } catch (UnsupportedEncodingException e) {
                        // No debería ocurrir nunca
                        e.printStackTrace();
                        value = false;
                        break;
                    }
                }
            } while (currentLine != null);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            value = false;
        } catch (IOException e) {
            e.printStackTrace();
            value = false;
        }
        return value;
    }

    /**
     * Exports every row of ts_Usuarios with no date filter, after the header row. Any exception,
     * including one from the data source, is printed and leaves the result false. The file may
     * then hold only part of its rows.
     */
    public boolean GenerateCSVFileUsers (String sPath) {
        boolean value = false;

        File csvFile = new File(sPath,"Users.csv");
        try {
            FileOutputStream fos = new FileOutputStream(csvFile,false);

            AddCSVLine(fos, "Code", "Name", "Zugriffstyp");

            // Every writer uses the same pattern. It creates a data source on a named connection,
            // sets the query, activates it, walks the rows with moveToFirst and moveToNext until
            // the wrapped cursor reports after-last, and then closes and destroys the source.
            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery("SELECT * FROM ts_Usuarios");
            ds.activateDataConnection(true);
            ds.getCursor().moveToFirst();
            String sAccess = "";
            while (!ds.getCursor().getCursor().isAfterLast()) {
                // Only TipoAcceso "T" gives "Training User", and every other value gives "Regular
                // User". sAccess is assigned on both branches, so no value carries over from an
                // earlier row.
                if (pBasics.isEquals("T", ds.getCursor().getString("TipoAcceso"))) sAccess = "Training User"; else sAccess = "Regular User";
                AddCSVLine(fos,ds.getCursor().getString("Codigo"), ds.getCursor().getString("Nombre"),sAccess);
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();
            fos.close();
            value = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return value;
    }

    /**
     * Shared number formats for the receipt writers, reassigned at the start of each of them. The
     * *Internal helpers read amountFormat, so they rely on their calling writer having set it
     * first. GenerateCSVFileZ declares a local amountFormat that hides this field.
     */
    public static DecimalFormat amountFormat;
    public static DecimalFormat integerFormat;

    /**
     * Writes one block of rows per Z report. It loads the report data from the cached JSON column
     * Generated, and regenerates the data through cZReport when the cache is empty or a range
     * lacks dates. Regenerated data is written back. Then come range rows, grouped totals,
     * discounts, discarded tickets, taxes and a TOTAL row. A JSON parse error or any other
     * exception ends the whole file with false.
     */
    public boolean GenerateCSVFileZ (String sPath, pDateRange range) {
        boolean value = false;

        File csvFile = new File(sPath,"ZReports.csv");
        // For example, with a comma decimal separator amountFormat turns 12.5 into "12,50".
        // decimalFormat2 rounds half-even with no decimals, so 3.0 gives "3" and 2.5 gives "2".
        DecimalFormat amountFormat= new DecimalFormat("0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        NumberFormat decimalFormat2 = new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        try {
            FileOutputStream fos = new FileOutputStream(csvFile,false);

            AddCSVLine(fos, "ZNummer", "Terminal", "VonDatum", "VonZeit", "BisDatum", "BisZeit", "VonRechnung", "BisRechnung", "Konzept", "Zahlungsmittel", "Zahler", "Betrag", "SteuerTyp", "Steuerpflichtig", "Steuer");

            String sQuery = "";
            // With a date filter, only reports that start on or after FromDate and end on or
            // before ToDate are kept, so a report crossing either bound is left out. Rows come in
            // ascending Codigo_Z order.
            if (range.AllDates) sQuery = "SELECT * FROM td_InformesZ order by Codigo_Z asc"; else sQuery = "SELECT * FROM td_InformesZ where DeFecha_Z >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and AFecha_Z <= '" + pBasics.getFieldFromDate(range.ToDate) + "' order by Codigo_Z asc";

            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery(sQuery);
            ds.activateDataConnection(true);
            ds.getCursor().moveToFirst();
            while (!ds.getCursor().getCursor().isAfterLast()) {

                String sGenerated = ds.getCursor().getString("Generated");

                ZData zz = null;

                boolean mustUpdateInDB = false;

                // A null or empty Generated value skips parsing and goes straight to regeneration
                // below.
                if (pBasics.isNotNullAndEmpty(sGenerated)) {
                    zz = new GsonBuilder().create().fromJson(sGenerated, ZData.class);
                }

                if (zz==null) {
                    // Rebuilds the closed Z report for the current Codigo_Z. A non-null result is
                    // marked for storing back into the table.
                    zz = cZReport.generateZInsideThread(cZReport.ZKIND.ClosedZ,true,true,new pDateRange(),ds.getCursor().getInt("Codigo_Z"),false);
                    mustUpdateInDB = true;
                }
                if (zz!=null) {
                    // A Z report with a range lacking dates is regenerated
                    boolean isRecalculate = false;
                    // Checks every range for an empty start or end date field. A cached report
                    // with such a range is rebuilt, since those fields feed the date and time
                    // columns below.
                    if (zz.Rangos!=null){
                        for (ZData.ZRangosData rr: zz.Rangos) {
                            if (!pBasics.isNotNullAndEmpty(rr.defechafield)) isRecalculate=true;
                            if (!pBasics.isNotNullAndEmpty(rr.afechafield)) isRecalculate=true;
                        }
                    }
                    if (isRecalculate) {
                        if (psCommon.INSTANCE.isExtendedLog()) {
                            int codigoZ = ds.getCursor().getInt("Codigo_Z");
                        }
                        zz = cZReport.generateZInsideThread(cZReport.ZKIND.ClosedZ,true,true,new pDateRange(),ds.getCursor().getInt("Codigo_Z"),false);
                        mustUpdateInDB = true;
                    }
                }

                if (zz!=null) {
                    // Stores the regenerated report as JSON in Generated for the row with this
                    // Codigo_Z, through a second data source, while the main cursor is still open.
                    // Later exports then read the cache instead of regenerating.
                    if (mustUpdateInDB) {
                        if (psCommon.INSTANCE.isExtendedLog()) {
                            int codigoZ = ds.getCursor().getInt("Codigo_Z");
                        }
                        fpGenericDataSource dsUpdate = new fpGenericDataSource(null);
                        dsUpdate.setConnectionId("main");
                        Gson gson = new GsonBuilder().create();
                        String s = gson.toJson(zz,ZData.class);
                        ContentValues cvInt = new ContentValues();
                        cvInt.put("Generated",s);
                        dsUpdate.modify("td_InformesZ", cvInt, "Codigo_Z = ?", new String[]{String.valueOf(ds.getCursor().getInt("Codigo_Z"))});
                        dsUpdate.closeDataConnection();
                        dsUpdate.destroy();
                    }
                    String sDeFechaDDMMYY = "";
                    String sAFechaDDMMYY = "";
                    String sDeHora = "";
                    String sAHora = "";
                    // Writes one row per range: report code, terminal from caja, start date and
                    // time, end date and time, first and last receipt numbers, and seven empty
                    // fields. That makes 15 fields, matching the ZReports.csv header.
                    for (ZData.ZRangosData rango: zz.Rangos) {
                        sDeFechaDDMMYY = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(rango.defechafield));
                        sAFechaDDMMYY = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(rango.afechafield));
                        sDeHora = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(rango.defechafield));
                        sAHora = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(rango.afechafield));
                        AddCSVLine(fos,ds.getCursor().getString("Codigo_Z"), rango.caja, sDeFechaDDMMYY, sDeHora, sAFechaDDMMYY, sAHora, rango.denumero, rango.anumero, "", "", "", "", "", "", "");
                    }
                    // Income and payment entries count 1 unit each, and sales media add their own
                    // unidades. For example, two Ingresos entries for the same medium with totals
                    // 10 and 5 merge into one "Einnahmen" row with units "2" and amount "15,00".
                    ArrayList<TotalEntry> totales = new ArrayList<TotalEntry>();
                    if (zz.Ingresos!=null){
                        for (ZData.ZIngresosData i: zz.Ingresos) {
                            addToTotals(totales, ZTotalKind.Ingresos,i.mediopago,1,i.total);
                        }
                    }
                    if (zz.Pagos!=null){
                        for (ZData.ZPagosData p: zz.Pagos) {
                            addToTotals(totales, ZTotalKind.Pagos,p.mediopago,1,p.total);
                        }
                    }
                    if (zz.Medios!=null){
                        for (ZData.ZEntData e: zz.Medios) {
                            addToTotals(totales, ZTotalKind.Ventas,e.medio_pago, e.unidades, e.importe);
                        }
                    }
                    // Three separate passes group the rows by kind in a fixed order. Within each
                    // kind, labels keep the order in which addToTotals first saw them.
                    for (TotalEntry entry: totales) {
                        if (entry.kind==ZTotalKind.Ingresos)
                            AddCSVLine(fos,ds.getCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "Einnahmen", entry.label, decimalFormat2.format(entry.units),amountFormat.format(entry.amount),"","","");
                    }
                    for (TotalEntry entry: totales) {
                        if (entry.kind==ZTotalKind.Pagos)
                            AddCSVLine(fos,ds.getCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "Zahlungen", entry.label, decimalFormat2.format(entry.units),amountFormat.format(entry.amount),"","","");
                    }
                    for (TotalEntry entry: totales) {
                        if (entry.kind==ZTotalKind.Ventas)
                            AddCSVLine(fos,ds.getCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "Vertrieb", entry.label, decimalFormat2.format(entry.units),amountFormat.format(entry.amount),"","","");
                    }
                    // All discount entries are summed into a single "Rabatte" row. A non-null
                    // empty list still writes that row with "0" and "0,00", while a null list
                    // writes none.
                    if (zz.Descuentos!=null){
                        double unidades = 0.0;
                        double importes = 0.0;
                        for (ZData.ZDtoData d: zz.Descuentos) {
                            unidades += d.unidades_descuento;
                            importes += d.importe_descuento;
                        }
                        AddCSVLine(fos,ds.getCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "Rabatte", "", decimalFormat2.format(unidades), amountFormat.format(importes), "", "", "");
                    }
                    // Each discarded ticket counts as one unit, and their totals are summed into
                    // one row.
                    if (zz.TDescartados!=null){
                        double unidades = 0.0;
                        double importes = 0.0;
                        for (ZData.ZTicketDescartadoData t: zz.TDescartados) {
                            unidades += 1.0;
                            importes += t.total;
                        }
                        AddCSVLine(fos,ds.getCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "Abgebrochene bon", "", decimalFormat2.format(unidades), amountFormat.format(importes),"","","");
                    }
                    // Tax rows fill only the last three columns: tax name, taxable base and tax
                    // amount.
                    if (zz.Imps!=null) {
                        for (ZData.ZImpData z: zz.Imps) {
                            AddCSVLine(fos,ds.getCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "", "", "", "", z.nombre_impuesto,amountFormat.format(z.base_imponible),amountFormat.format(z.cuota_impuesto));
                        }
                    }
                    AddCSVLine(fos, ds.getCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "TOTAL", "", "", amountFormat.format(zz.total), "", "", "");
                } else {
                    // Reached only when regeneration returned null. The report still gets one row,
                    // holding just its code.
                    AddCSVLine(fos, ds.getCursor().getString("Codigo_Z"), "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                }

                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();
            fos.close();
            value = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return value;
    }

    /**
     * Finds an entry with the same kind and a label equal by pBasics.isEquals, adds the units and
     * amount to it, and returns. Without a match, it appends a new entry. The same label under two
     * different kinds stays as two entries. A null list is ignored.
     */
    public final void addToTotals(ArrayList<TotalEntry> totales, ZTotalKind kind, String mediopago, double unidades, double importes) {
        if (totales==null) return;
        for (TotalEntry h: totales) {
            if (h.kind==kind) if (pBasics.isEquals(h.label, mediopago)){
                h.units+=unidades;
                h.amount+=importes;
                return;
            }
        }
        TotalEntry tt = new TotalEntry();
        tt.kind = kind;
        tt.label = mediopago;
        tt.units = unidades;
        tt.amount = importes;
        totales.add(tt);
    }

    /**
     * Exports ts_ProgrammingLog rows, ordered by Date and filtered on that same column with
     * inclusive bounds. The single Date value is split into a date column and a time column, both
     * in the German format helpers' layout.
     */
    public boolean GenerateCSVFileLogs (String sPath, pDateRange range) {
        boolean value = false;

        File csvFile = new File(sPath,"Logs.csv");
        try {
            FileOutputStream fos = new FileOutputStream(csvFile,false);

            AddCSVLine(fos, "Datum", "Zeit", "Benutzer", "Aktion");

            String sQuery = "";
            if (range.AllDates) sQuery = "SELECT * FROM ts_ProgrammingLog order by Date"; else sQuery = "SELECT * FROM ts_ProgrammingLog where Date >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and Date <= '" + pBasics.getFieldFromDate(range.ToDate) + "' order by Date";

            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery(sQuery);
            ds.activateDataConnection(true);
            ds.getCursor().moveToFirst();
            String sEventDate = "";
            String sEventTime = "";
            while (!ds.getCursor().getCursor().isAfterLast()) {
                sEventDate = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(ds.getCursor().getString("Date")));
                sEventTime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(ds.getCursor().getString("Date")));
                AddCSVLine(fos, sEventDate, sEventTime, ds.getCursor().getString("User"), ds.getCursor().getString("Action"));
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();
            fos.close();
            value = true;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return value;
    }

    /**
     * The result starts as the header row's outcome, and any later row that fails to write turns
     * it false. Writing still continues through all rows. Only headers with Estado 'A' are
     * exported. A negative Importe marks a credit ("Gutschrift") and zero or more marks "Normal".
     */
    public boolean GenerateCSVFileReceiptsHeaders (String sPath, pDateRange range) {
        boolean value = true;

        File csvFile = new File(sPath,"ReceiptHeaders.csv");
        amountFormat = new DecimalFormat("0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        integerFormat = new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols());

        try {
            FileOutputStream fos = new FileOutputStream(csvFile,false);

            value = AddCSVLine(fos, "Typ", "Terminal", "Rechnung", "Datum", "Zeit", "Benutzer", "Wert", "Steuerpflichtig", "Steuern", "Rabatt");

            String sQuery = "";
            if (range.AllDates) sQuery = "SELECT * FROM td_CabecerasTicket where Estado = 'A' order by FechaCobro asc"; else sQuery = "SELECT * FROM td_CabecerasTicket where Estado = 'A' and FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and Fechacobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "' order by FechaCobro asc";

            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery(sQuery);
            ds.activateDataConnection(true);
            ds.getCursor().moveToFirst();
            boolean isOk = false;
            while (!ds.getCursor().getCursor().isAfterLast()) {
                if (ds.getCursor().getDouble("Importe") >= 0.0) {
                    isOk = GenerateCSVFileReceiptsHeadersInternal(fos, ds.getCursor(), "Normal");
                } else {
                    isOk = GenerateCSVFileReceiptsHeadersInternal(fos, ds.getCursor(), "Gutschrift");
                }
                if (!isOk) value = false;
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            // Runs the same query on the "training" connection and appends those rows after the
            // main ones. The file is therefore sorted by FechaCobro within each block, not across
            // both blocks.
            fpGenericDataSource dsT = new fpGenericDataSource(null);
            dsT.setConnectionId("training");
            dsT.setQuery(sQuery);
            dsT.activateDataConnection(true);
            dsT.getCursor().moveToFirst();
            isOk = false;
            while (!dsT.getCursor().getCursor().isAfterLast()) {
                if (dsT.getCursor().getDouble("Importe") >= 0.0) {
                    isOk = GenerateCSVFileReceiptsHeadersInternal(fos, dsT.getCursor(), "Training");
                } else {
                    isOk = GenerateCSVFileReceiptsHeadersInternal(fos, dsT.getCursor(), "Gutschrift Training");
                }
                if (!isOk) value = false;
                dsT.getCursor().moveToNext();
            }
            dsT.closeDataConnection();
            dsT.destroy();

            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            value=false;
        } catch (Exception e2) {
            e2.printStackTrace();
            value=false;
        }
        return value;
    }

    /**
     * Discounts strictly between -0.02 and 0.02 are treated as zero. The discount is then negated,
     * so, with a comma decimal separator, a stored -3.5 becomes "3,50" in Rabatt.
     */
    public boolean GenerateCSVFileReceiptsHeadersInternal (FileOutputStream fos, pCursor c, String description) {
        boolean value = false;

        String sEventDate = "";
        String sEventTime = "";
        sEventDate = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(c.getString("FechaCobro")));
        sEventTime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(c.getString("FechaCobro")));
        double discountAmount = c.getDouble("Importe_Descuentos");
        if (discountAmount<0.02 && discountAmount>-0.02) discountAmount = 0.0;

        value = AddCSVLine(fos,description, c.getString("CajaFiscal"), c.getString("CodigoFiscal"), sEventDate, sEventTime, c.getString("UsuarioCobro"), amountFormat.format(c.getDouble("Importe")), amountFormat.format(c.getDouble("BaseImponible")), amountFormat.format(c.getDouble("Impuestos")), amountFormat.format(discountAmount * -1.0));

        return value;
    }

    /**
     * The main-connection query gets article and tax names by joining tm_Articulos and
     * tm_Impuestos, so a line whose article or tax code has no match there is left out. The
     * training query has no such joins and looks the names up per row instead. Both connections
     * are opened read-only here.
     */
    public boolean GenerateCSVFileReceiptsLines (String sPath, pDateRange range) {
        boolean value = true;

        File csvFile = new File(sPath,"ReceiptLines.csv");

        amountFormat = new DecimalFormat("0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        integerFormat = new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols());

        try {
            FileOutputStream fos = new FileOutputStream(csvFile,false);

            value = AddCSVLine(fos, "Typ", "Terminal", "Rechnung", "Datum", "Zeit", "Linie", "Artikel", "Einheiten", "Betrag", "LinieBetrag", "Steuern", "RabattProzent");

            String sQuery = "";

            // Union con tm_Articulos para sacar el Nombre.
            // Y selecciono el máximo impuesto para evitar el tema aquel de 2 o más líneas en td_LineasTicketImpuestos.
            if (range.AllDates) sQuery = "SELECT LT.*, CT.*, LI.*, AR.Nombre as \"ArtNombre\", IM.Nombre as \"TaxNombre\" FROM td_LineasTicket LT join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea join tm_Articulos AR on AR.Codigo = LT.Articulo join tm_Impuestos IM on IM.Codigo = LI.Impuesto where CT.Estado = 'A' and LT.Estado = 'A' order by CT.FechaCobro asc"; else sQuery = "SELECT LT.*, CT.*, LI.*, AR.Nombre as \"ArtNombre\", IM.Nombre as \"TaxNombre\" FROM td_LineasTicket LT join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket and CT.FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "' inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea join tm_Articulos AR on AR.Codigo = LT.Articulo join tm_Impuestos IM on IM.Codigo = LI.Impuesto where CT.Estado = 'A' and LT.Estado = 'A' order by CT.FechaCobro asc";

            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery(sQuery);
            ds.setIsReadOnly(true);
            ds.activateDataConnection(true);
            ds.getCursor().moveToFirst();
            boolean isOk = false;
            while (!ds.getCursor().getCursor().isAfterLast()) {
                String taxName = ds.getCursor().getString("TaxNombre");
                String articleName = ds.getCursor().getString("ArtNombre");
                if (ds.getCursor().getDouble("Importe") >= 0.0) {
                    isOk = GenerateCSVFileReceiptsLinesInternal(fos, ds.getCursor(), "Normal", taxName, articleName);
                } else {
                    isOk = GenerateCSVFileReceiptsLinesInternal(fos, ds.getCursor(), "Gutschrift", taxName, articleName);
                }
                if (!isOk) value = false;
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            // Same line and header join as above, but without the name tables, for the "training"
            // connection.
            if (range.AllDates) sQuery = "SELECT LT.*, CT.*, LI.* FROM td_LineasTicket LT join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea where CT.Estado = 'A' and LT.Estado = 'A' order by CT.FechaCobro asc"; else sQuery = "SELECT LT.*, CT.*, LI.* FROM td_LineasTicket LT join td_CabecerasTicket CT on CT.Caja = LT.CodigoCaja and CT.Codigo = LT.CodigoTicket and CT.FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "' inner join (SELECT max(Impuesto), * from td_LineasTicketImpuestos group by CodigoCaja, CodigoTicket, CodigoLinea) LI on LI.CodigoCaja = LT.CodigoCaja and LI.CodigoTicket = LT.CodigoTicket and LI.CodigoLinea = LT.Linea where CT.Estado = 'A' and LT.Estado = 'A' order by CT.FechaCobro asc";

            fpGenericDataSource dsT = new fpGenericDataSource(null);
            dsT.setConnectionId("training");
            dsT.setQuery(sQuery);
            dsT.setIsReadOnly(true);
            dsT.activateDataConnection(true);
            dsT.getCursor().moveToFirst();
            isOk = false;
            while (!dsT.getCursor().getCursor().isAfterLast()) {
                // Names come from cTicket lookups by code, standing in for the joined columns of
                // the main query.
                String taxName = cTicket.GetNombreImpuesto(dsT.getCursor().getString("Impuesto"));
                String articleName = cTicket.GetNombreArticulo(dsT.getCursor().getString("Articulo"));
                if (dsT.getCursor().getDouble("Importe") >= 0.0) {
                    isOk = GenerateCSVFileReceiptsLinesInternal(fos, dsT.getCursor(), "Training", taxName, articleName);
                } else {
                    isOk = GenerateCSVFileReceiptsLinesInternal(fos, dsT.getCursor(), "Gutschrift Training", taxName, articleName);
                }
                if (!isOk) value = false;
                dsT.getCursor().moveToNext();
            }
            dsT.closeDataConnection();
            dsT.destroy();

            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            value=false;
        } catch (Exception e2) {
            e2.printStackTrace();
            value=false;
        }
        return value;
    }

    /**
     * Units are formatted with amountFormat, so 2 units become "2,00" with a comma decimal
     * separator. The discount percentage is negated before formatting, and Linea is written as the
     * text the cursor returns.
     */
    public boolean GenerateCSVFileReceiptsLinesInternal (FileOutputStream fos, pCursor c, String description, String taxName, String articleName) {
        boolean value = false;

        String sEventDate = "";
        String sEventTime = "";
        sEventDate = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(c.getString("FechaCobro")));
        sEventTime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(c.getString("FechaCobro")));
        double porcenteajeDescuento = c.getDouble("PorcentajeDescuento") * -1.0;

        value = AddCSVLine(fos, description, c.getString("CajaFiscal"), c.getString("CodigoFiscal"), sEventDate, sEventTime, c.getString("Linea"), articleName, amountFormat.format(c.getDouble("Unidades")), amountFormat.format(c.getDouble("ImporteUnitario")), amountFormat.format(c.getDouble("ImporteTotal")), taxName, amountFormat.format(porcenteajeDescuento));

        return value;
    }

    /**
     * Writes one row per tax entry of each active receipt, joined to its header by cash register
     * and ticket code. The tax name is looked up from the tax code, and the taxable base and tax
     * amount come from BaseCalculo and ImporteCuota. Main rows come first, then training rows with
     * the same query.
     */
    public boolean GenerateCSVFileReceiptsTaxes (String sPath, pDateRange range) {
        boolean value = true;

        File csvFile = new File(sPath,"ReceiptTaxes.csv");
        amountFormat = new DecimalFormat("0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        integerFormat = new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols());

        try {
            FileOutputStream fos = new FileOutputStream(csvFile,false);

            value = AddCSVLine(fos, "Typ", "Terminal", "Rechnung", "Datum", "Zeit", "Steuern", "Steuerpflichtig", "Betrag");

            String sQuery = "";
            if (range.AllDates) sQuery = "SELECT IT.*, CT.* FROM td_ImpuestosTicket IT, td_CabecerasTicket CT where CT.Estado = 'A' and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket  order by CT.FechaCobro asc"; else sQuery = "SELECT IT.*, CT.* FROM td_ImpuestosTicket IT, td_CabecerasTicket CT where CT.Estado = 'A' and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket and CT.FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "'  order by CT.FechaCobro asc";

            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery(sQuery);
            ds.activateDataConnection(true);
            ds.getCursor().moveToFirst();
            boolean isOk = false;
            while (!ds.getCursor().getCursor().isAfterLast()) {
                if (ds.getCursor().getDouble("Importe") >= 0.0) {
                    isOk = GenerateCSVFileReceiptsTaxesInternal(fos, ds.getCursor(), "Normal");
                } else {
                    isOk = GenerateCSVFileReceiptsTaxesInternal(fos, ds.getCursor(), "Gutschrift");
                }
                if (!isOk) value = false;
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            fpGenericDataSource dsT = new fpGenericDataSource(null);
            dsT.setConnectionId("training");
            dsT.setQuery(sQuery);
            dsT.activateDataConnection(true);
            dsT.getCursor().moveToFirst();
            isOk = false;
            while (!dsT.getCursor().getCursor().isAfterLast()) {
                if (dsT.getCursor().getDouble("Importe") >= 0.0) {
                    isOk = GenerateCSVFileReceiptsTaxesInternal(fos, dsT.getCursor(), "Training");
                } else {
                    isOk = GenerateCSVFileReceiptsTaxesInternal(fos, dsT.getCursor(), "Gutschrift Training");
                }
                if (!isOk) value = false;
                dsT.getCursor().moveToNext();
            }
            dsT.closeDataConnection();
            dsT.destroy();

            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            value=false;
        } catch (Exception e2) {
            e2.printStackTrace();
            value=false;
        }
        return value;
    }

    public boolean GenerateCSVFileReceiptsTaxesInternal (FileOutputStream fos, pCursor c, String description) {
        boolean value = false;

        String sEventDate = "";
        String sEventTime = "";
        sEventDate = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(c.getString("FechaCobro")));
        sEventTime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(c.getString("FechaCobro")));
        value = AddCSVLine(fos,description, c.getString("CajaFiscal"), c.getString("CodigoFiscal"), sEventDate, sEventTime, cTicket.GetNombreImpuesto(c.getString("Impuesto")), amountFormat.format(c.getDouble("BaseCalculo")), amountFormat.format(c.getDouble("ImporteCuota")));

        return value;
    }

    /**
     * The payment amount is aliased as ImporteDelPago so it cannot be confused with the receipt
     * total CT.Importe. That total alone decides between "Normal" and "Gutschrift". Both the
     * payment and its receipt must have Estado 'A'.
     */
    public boolean GenerateCSVFileReceiptsCobros (String sPath, pDateRange range) {
        boolean value = true;

        File csvFile = new File(sPath,"ReceiptPayments.csv");
        amountFormat = new DecimalFormat("0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        integerFormat = new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols());

        try {
            FileOutputStream fos = new FileOutputStream(csvFile,false);

            value = AddCSVLine(fos, "Typ", "Terminal", "Rechnung", "Datum", "Zeit", "Zahlungsmittel", "Wert");

            String sQuery = "";
            if (range.AllDates) sQuery = "SELECT CT.CajaFiscal, CT.CodigoFiscal, IT.MedioPago, IT.Importe as \"ImporteDelPago\", CT.FechaCobro, CT.Importe FROM td_CobrosTicket IT, td_CabecerasTicket CT where IT.Estado = 'A' and CT.Estado = 'A' and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket  order by CT.FechaCobro asc"; else sQuery = "SELECT CT.CajaFiscal, CT.CodigoFiscal, IT.MedioPago, IT.Importe as \"ImporteDelPago\", CT.FechaCobro, CT.Importe FROM td_CobrosTicket IT, td_CabecerasTicket CT where IT.Estado = 'A' and CT.Estado = 'A' and CT.Caja = IT.CodigoCaja and CT.Codigo = IT.CodigoTicket and CT.FechaCobro >= '" + pBasics.getFieldFromDate(range.FromDate) + "' and FechaCobro <= '" + pBasics.getFieldFromDate(range.ToDate) + "'  order by CT.FechaCobro asc";

            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery(sQuery);
            ds.activateDataConnection(true);
            ds.getCursor().moveToFirst();
            boolean isOk = false;
            while (!ds.getCursor().getCursor().isAfterLast()) {

                if (ds.getCursor().getDouble("Importe") >= 0.0) {
                    isOk = GenerateCSVFileReceiptsCobrosInternal(fos, ds.getCursor(), "Normal");
                } else {
                    isOk = GenerateCSVFileReceiptsCobrosInternal(fos, ds.getCursor(), "Gutschrift");
                }

                if (!isOk) value = false;
                ds.getCursor().moveToNext();
            }
            ds.closeDataConnection();
            ds.destroy();

            // The training block reuses sQuery, so the same date filter and order apply to it.
            fpGenericDataSource dsT = new fpGenericDataSource(null);
            dsT.setConnectionId("training");
            dsT.setQuery(sQuery);
            dsT.activateDataConnection(true);
            dsT.getCursor().moveToFirst();
            isOk = false;
            while (!dsT.getCursor().getCursor().isAfterLast()) {

                if (dsT.getCursor().getDouble("Importe") >= 0.0) {
                    isOk = GenerateCSVFileReceiptsCobrosInternal(fos, dsT.getCursor(), "Training");
                } else {
                    isOk = GenerateCSVFileReceiptsCobrosInternal(fos, dsT.getCursor(), "Gutschrift Training");
                }

                if (!isOk) value = false;
                dsT.getCursor().moveToNext();
            }
            dsT.closeDataConnection();
            dsT.destroy();

            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            value=false;
        } catch (Exception e2) {
            e2.printStackTrace();
            value=false;
        }
        return value;
    }

    /**
     * Resolves the payment medium code to its name through cTicket and writes the payment amount,
     * not the receipt total.
     */
    public boolean GenerateCSVFileReceiptsCobrosInternal (FileOutputStream fos, pCursor c, String description) {
        boolean value = false;

        String sEventDate = "";
        String sEventTime = "";
        sEventDate = pBasics.getStringFromDateDDMMYYGermany(pBasics.getDateFromField(c.getString("FechaCobro")));
        sEventTime = pBasics.getStringFromTimeHHMMGermany(pBasics.getDateFromField(c.getString("FechaCobro")));
        value = AddCSVLine(fos,description, c.getString("CajaFiscal"), c.getString("CodigoFiscal"), sEventDate, sEventTime, cTicket.GetNombreMedioPagoByCodigo(c.getString("MedioPago")), amountFormat.format(c.getDouble("ImporteDelPago")));

        return value;
    }

    /**
     * In-memory description of the exported tables. The list order is the order of Table elements
     * in index.xml.
     */
    public static class BundledFiles {
        public ArrayList<BundledTable> BundledTables = new ArrayList<>();

        /**
         * Appends a new table and returns it so AddField calls can chain. The method does no
         * duplicate check, so calling it twice with the same URL lists that file twice.
         */
        public BundledTable AddTable(String sUrl, String sName, String sDescription) {
            BundledTable table = new BundledTable();
            table.URL = sUrl;
            table.NAME = sName;
            table.DESCRIPTION = sDescription;
            BundledTables.add(table);
            return table;
        }

        public static class BundledTable {
            public String DESCRIPTION;
            public String NAME;
            public String URL;
            /**
             * Neither symbol is changed by defineBundledFiles, so every table declares "," as
             * decimal symbol and "." as grouping symbol.
             */
            public String DECIMALSYMBOL = ",";
            public String DIGITGROUPINGSYMBOL = ".";
            public ArrayList<BundledTableColumn> COLUMNS = new ArrayList<>();

            /**
             * Keeps ACCURACY at its default of 2 and returns this table for chaining. writeTable
             * writes accuracy only for Numeric columns.
             */
            public BundledTable AddField(String sName, String sDescription, ColumnKind kind, int maxLength) {
                BundledTableColumn column = new BundledTableColumn();
                column.DESCRIPTION = sDescription;
                column.NAME = sName;
                column.KIND = kind;
                column.MAXLENGTH = maxLength;
                COLUMNS.add(column);
                return this;
            }

            /**
             * Sets an explicit accuracy. A value of 0 makes writeTable leave out the Accuracy
             * element.
             */
            public BundledTable AddField(String sName, String sDescription, ColumnKind kind, int maxLength, int accuracy) {
                BundledTableColumn column = new BundledTableColumn();
                column.DESCRIPTION = sDescription;
                column.NAME = sName;
                column.KIND = kind;
                column.MAXLENGTH = maxLength;
                column.ACCURACY = accuracy;
                COLUMNS.add(column);
                return this;
            }

            public static class BundledTableColumn {
                public String DESCRIPTION;
                public ColumnKind KIND;
                public int MAXLENGTH;
                public String NAME;
                /**
                 * The default of 2 matches the two decimals that the "0.00" amount format writes.
                 */
                public int ACCURACY = 2;
            }

            /**
             * Decides which element writeTable puts inside VariableColumn: AlphaNumeric, or
             * Numeric with an optional accuracy.
             */
            public enum ColumnKind {
                Alphanumeric,
                Numeric;
            }
        }
    }
}
