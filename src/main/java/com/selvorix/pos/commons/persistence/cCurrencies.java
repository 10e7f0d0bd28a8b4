/*
 * Builds a DecimalFormat for showing amounts in a currency. An empty code falls back to the
 * configured CLNT/DIVISA. When a code is known, its tm_Divisas row supplies the decimals, the
 * symbol and whether the symbol follows the number. When no code or row exists, the device
 * locale's currency supplies decimals and symbol. The symbol is kept inside single quotes so
 * DecimalFormat prints it literally, and the separators come from the POS decimal format symbols.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.assist.DataConnectionCounter;
import com.selvorix.pos.ColumnAppender;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class cCurrencies {
    /**
     * Decimal counts of 0 to 3 choose that many fraction digits in the pattern, and any other
     * count uses 2. Each call that reads tm_Divisas opens and closes its own data connection.
     */
    public static DecimalFormat formatCurrency(String cCode) {
        String moneda = cCode;
        String pattern = "";

        if (!pBasics.isNotNullAndEmpty(moneda)) moneda = fpConfigData.getConfig("CLNT","DIVISA");

        String mainMoneda = fpConfigData.getConfig("CLNT","DIVISA");

        // Reached only when neither the argument nor the configuration gives a currency code.
        if (!pBasics.isNotNullAndEmpty(moneda)) {
            // leemos el default de android
            cCore core = cCore.INSTANCE;
            int DecimalesSys = core.getCurrentLocaleCurrency().getDefaultFractionDigits();
            switch (DecimalesSys) {
                case 0:
                    // The trailing quote starts a quoted literal in DecimalFormat syntax, and the
                    // closing quote handed to CurrencySymbolAppender ends it.
                    pattern = "#,###,##0'";
                    pattern = CurrencySymbolAppender.appendCurrencySymbol(core,new StringBuilder(pattern),"'");
                    break;
                case 1:
                    pattern = "#,###,##0.0'";
                    pattern = CurrencySymbolAppender.appendCurrencySymbol(core,new StringBuilder(pattern),"'");
                    break;
                case 2:
                    pattern = "#,###,##0.00'";
                    pattern = CurrencySymbolAppender.appendCurrencySymbol(core,new StringBuilder(pattern),"'");
                    break;
                case 3:
                    pattern = "#,###,##0.000'";
                    pattern = CurrencySymbolAppender.appendCurrencySymbol(core,new StringBuilder(pattern),"'");
                    break;
                default:
                    pattern = "#,###,##0.00'";
                    pattern = CurrencySymbolAppender.appendCurrencySymbol(core,new StringBuilder(pattern),"'");
                    break;
            }
            int decimales = core.getCurrentLocaleCurrency().getDefaultFractionDigits();
            String simbolo = core.getCurrentLocaleCurrency().getSymbol();
        } else {
            // leemos de los decimales de la divisa

            fpGenericDataSource ds;

            ds = DataSourceFactory.createDataSource(null,"main");
            // Quotes in the code are doubled before it is joined into the query, as in the tax
            // lookups.
            QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Divisas where Codigo = '",moneda.replace("'", "''"),"'",ds);
            // With no matching row, the locale fallback below is used instead, and the connection
            // is still closed afterwards.
            if (DataConnectionCounter.activateAndCountRows(ds,false)>0) {
                ds.getCursor().moveToFirst();
                String derecha = ds.getCursor().getCursor().getString(ds.getCursor().getCursor().getColumnIndex("Derecha"));
                // Derecha "S" puts the symbol after the digits. Any other value puts it before
                // them: the pattern then starts with the opening quote and the digits follow the
                // closing one. For Decimales 2 the digit part is #,###,##0.00, so 1234.5 prints as
                // 1,234.50 before the POS symbols replace the separator characters.
                if (pBasics.isEquals(derecha,"S")) {
                    int Decimales = ds.getCursor().getCursor().getInt(ds.getCursor().getCursor().getColumnIndex("Decimales"));
                    switch (Decimales) {
                        case 0:
                            pattern = "#,###,##0'";
                            pattern = ColumnAppender.appendColumnValue(ds,"Simbolo",ds.getCursor().getCursor(),new StringBuilder(pattern),"'");
                            break;
                        case 1:
                            pattern = "#,###,##0.0'";
                            pattern = ColumnAppender.appendColumnValue(ds,"Simbolo",ds.getCursor().getCursor(),new StringBuilder(pattern),"'");
                            break;
                        case 2:
                            pattern = "#,###,##0.00'";
                            pattern = ColumnAppender.appendColumnValue(ds,"Simbolo",ds.getCursor().getCursor(),new StringBuilder(pattern),"'");
                            break;
                        case 3:
                            pattern = "#,###,##0.000'";
                            pattern = ColumnAppender.appendColumnValue(ds,"Simbolo",ds.getCursor().getCursor(),new StringBuilder(pattern),"'");
                            break;
                        default:
                            pattern = "#,###,##0.00'";
                            pattern = ColumnAppender.appendColumnValue(ds,"Simbolo",ds.getCursor().getCursor(),new StringBuilder(pattern),"'");
                            break;
                    }
                } else {
                    int Decimales = ds.getCursor().getCursor().getInt(ds.getCursor().getCursor().getColumnIndex("Decimales"));
                    switch (Decimales) {
                        case 0:
                            // The leading quote opens the literal that holds Simbolo; the suffix
                            // closes it and then supplies the digit part.
                            pattern = "'";
                            pattern = ColumnAppender.appendColumnValue(ds,"Simbolo",ds.getCursor().getCursor(),new StringBuilder(pattern),"'#,###,##0");
                            break;
                        case 1:
                            pattern = "'";
                            pattern = ColumnAppender.appendColumnValue(ds,"Simbolo",ds.getCursor().getCursor(),new StringBuilder(pattern),"'#,###,##0.0");
                            break;
                        case 2:
                            pattern = "'";
                            pattern = ColumnAppender.appendColumnValue(ds,"Simbolo",ds.getCursor().getCursor(),new StringBuilder(pattern),"'#,###,##0.00");
                            break;
                        case 3:
                            pattern = "'";
                            pattern = ColumnAppender.appendColumnValue(ds,"Simbolo",ds.getCursor().getCursor(),new StringBuilder(pattern),"'#,###,##0.000");
                            break;
                        default:
                            pattern = "'";
                            pattern = ColumnAppender.appendColumnValue(ds,"Simbolo",ds.getCursor().getCursor(),new StringBuilder(pattern),"'#,###,##0.00");
                            break;
                    }
                }
                String simbolo = ds.getCursor().getCursor().getString(ds.getCursor().getCursor().getColumnIndex("Simbolo"));
                double conversion = ds.getCursor().getCursor().getDouble(ds.getCursor().getCursor().getColumnIndex("Conversion"));
            } else {
                // leemos el default de android
                cCore core = cCore.INSTANCE;
                int DecimalesSys = core.getCurrentLocaleCurrency().getDefaultFractionDigits();
                switch (DecimalesSys) {
                    case 0:
                        pattern = "#,###,##0'";
                        pattern = CurrencySymbolAppender.appendCurrencySymbol(core,new StringBuilder(pattern),"'");
                        break;
                    case 1:
                        pattern = "#,###,##0.0'";
                        pattern = CurrencySymbolAppender.appendCurrencySymbol(core,new StringBuilder(pattern),"'");
                        break;
                    case 2:
                        pattern = "#,###,##0.00'";
                        pattern = CurrencySymbolAppender.appendCurrencySymbol(core,new StringBuilder(pattern),"'");
                        break;
                    case 3:
                        pattern = "#,###,##0.000'";
                        pattern = CurrencySymbolAppender.appendCurrencySymbol(core,new StringBuilder(pattern),"'");
                        break;
                    default:
                        pattern = "#,###,##0.00'";
                        pattern = CurrencySymbolAppender.appendCurrencySymbol(core,new StringBuilder(pattern),"'");
                        break;
                }
                int decimales = core.getCurrentLocaleCurrency().getDefaultFractionDigits();
                String simbolo = core.getCurrentLocaleCurrency().getSymbol();
            }

            // Reached in both database branches, whether or not a tm_Divisas row was found.
            ds.closeDataConnection();
            ds.destroy();
        }

        if (!pBasics.isEquals(moneda,mainMoneda)) {
            String selectedCurrency = moneda;
        }
        psCommon common = psCommon.INSTANCE;
        // The ',' and '.' in the pattern are placeholders; the grouping and decimal characters
        // actually printed come from these symbols.
        DecimalFormatSymbols dfs = common.getPosDecimalFormatSymbols();
        DecimalFormat df = new DecimalFormat(pattern,dfs);

        return df;
    }


}
