/*
 * Builds the HTML body of an email from an HTML template by replacing {{.Name}} placeholders with
 * store details, sales figures, comparison texts and chart images. composeMailBodyForZ drives the
 * whole process. It reads the company row through loadCompanyInfo, takes sales data from
 * aReportZClosed_Addendum_Body, turns each data list into an <img> tag with one of the build*Chart
 * methods, adds buildFooter, and runs escapeHtmlEntities last. Each chart is a URL on the
 * image-charts server from fpConfigData, with its data, labels and styling in the query string.
 * readTemplate separately returns the text of the asset named by the shared static
 * templateFileName.
 */
package com.selvorix.pos.reports;

import android.database.Cursor;

import com.selvorix.base.common.SubstringAppender;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.TranslatedMessageBuilder;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.LanguageAppender;
import com.selvorix.pos.commons.persistence.cCore;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class aReportZClosed_Email {
    /**
     * Public and not final, so any code can reassign it; readTemplate reads it on every call and
     * uses it as an asset path.
     */
    public static String templateFileName = "email_template_div.html";
    /**
     * Width value in the chs=WIDTHxHEIGHT size parameter of the 12-month and 30-day charts.
     */
    public static final int wideChartWidth = 940;
    /**
     * Width value in chs for the payment-method, hourly and employee charts; their heights are set
     * in each builder.
     */
    public static final int chartWidth = 450;

    /**
     * Plain holder that loadCompanyInfo fills; every field stays null when the company table has
     * no rows.
     */
    public static class CompanyInfo {
        public String fiscalName;
        public String commercialName;
        public String address;
        public String city;
        public String postalCode;
        public String province;
        public String phone;
        public String fax;
        public String nif;
        /**
         * HTML fragment: address, city, postal code and province joined by " · ", then a <br/> and
         * the phone, and optionally the NIF.
         */
        public String fullAddress;

        public CompanyInfo() {}
    }

    /**
     * Reads every column of t0_Empresa but only from the first row, copying named columns into a
     * new CompanyInfo. The data source is closed and destroyed after reading, so the cursor must
     * not be used after this method returns.
     */
    public static CompanyInfo loadCompanyInfo() {
        CompanyInfo ci = new CompanyInfo();
        String query = "SELECT * from t0_Empresa";
        fpGenericDataSource dts = QueryDataSourceOpener.open(null, "main" ,query);
        Cursor cursor = dts.getCursor().getCursor();
        // With zero rows the cursor is set to null, so the block below is skipped and the caller
        // gets an object whose fields are all null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        } else {
            cursor = null;
        }
        if (cursor != null ) {
            ci.fiscalName = cursor.getString(cursor.getColumnIndex("NombreFiscal"));
            ci.commercialName = cursor.getString(cursor.getColumnIndex("NombreComercial"));
            ci.address = cursor.getString(cursor.getColumnIndex("Direccion"));
            ci.city = cursor.getString(cursor.getColumnIndex("Poblacion"));
            ci.postalCode = cursor.getString(cursor.getColumnIndex("CPostal"));
            ci.province = cursor.getString(cursor.getColumnIndex("Provincia"));
            ci.phone = cursor.getString(cursor.getColumnIndex("Telefono"));
            ci.fax = cursor.getString(cursor.getColumnIndex("Fax"));
            ci.nif = cursor.getString(cursor.getColumnIndex("NIF"));
            ci.fullAddress = ci.address + " · " + ci.city + " · " + ci.postalCode + " · " + ci.province + "<br/>" + ci.phone;
            // The NIF is added only when the region's "NIF" config flag is true, as " · " plus the
            // localized "NIF:" label, a space and the value.
            if (fpRegionData.getConfigBoolean("NIF")) {
                StringBuilder sTemp = new StringBuilder();
                sTemp.append(ci.fullAddress);
                sTemp.append(" · ");
                LanguageAppender.appendLocalized(cCore.INSTANCE, "NIF:", sTemp, " ");
                sTemp.append(ci.nif);
                ci.fullAddress = sTemp.toString();
            }
        }

        dts.closeDataConnection();
        dts.destroy();
        return ci;
    }

    /**
     * Returns "" when htmlTemplate is null. Otherwise it applies a chain of String.replace calls,
     * which replace every occurrence of a placeholder. Placeholders the template lacks have no
     * effect, and placeholders not listed here stay in the text as written. Because escaping runs
     * at the end, it covers the inserted data as well as the template.
     */
    public static String composeMailBodyForZ(String htmlTemplate, pDateRange dtBusiness, String sNifReceptor) {
        String sReturn = "";
        if (htmlTemplate != null) {
            CompanyInfo ci = loadCompanyInfo();
            // Null company fields, which are all of them when the table is empty, become empty
            // strings so the placeholder still disappears from the output.
            sReturn = htmlTemplate.replace("{{.StoreFiscalName}}", ci.fiscalName != null ? ci.fiscalName : "");
            sReturn = sReturn.replace("{{.StoreName}}", ci.commercialName != null ? ci.commercialName : "");
            sReturn = sReturn.replace("{{.Address}}", ci.fullAddress != null ? ci.fullAddress : "");
            sReturn = sReturn.replace("{{.DashboardName}}", cComponentsCommon.INSTANCE.getMasterLanguageString("DASHBOARD:"));
            sReturn = sReturn.replace("{{.DashboardDate}}", pBasics.getStringFromDate(dtBusiness.FromDate));
            // All three figures are computed from the same business date range and formatted with
            // the POS number format below.
            double SalesDay = aReportZClosed_Addendum_Body.GetTodaySales(dtBusiness);
            double SalesDaySub7 = aReportZClosed_Addendum_Body.Get7DaysAgoSales(dtBusiness);
            double SalesDaySub365 = aReportZClosed_Addendum_Body.Get365DaysAgoSales(dtBusiness);
            sReturn = sReturn.replace("{{.TodaySalesCaption}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas del día:"));
            sReturn = sReturn.replace("{{.TodaySalesAmount}}", cCore.INSTANCE.getComputedNFormat().format(SalesDay));
            sReturn = sReturn.replace("{{.Sales7DaysAgo}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas hace 7 días:"));
            sReturn = sReturn.replace("{{.Sales7DaysAgoAmount}}", cCore.INSTANCE.getComputedNFormat().format(SalesDaySub7));
            sReturn = sReturn.replace("{{.Sales365DaysAgo}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas hace 1 año:"));
            sReturn = sReturn.replace("{{.Sales365DaysAgoAmount}}", cCore.INSTANCE.getComputedNFormat().format(SalesDaySub365));
            // increase7 is a scratch variable, reused for both percentage texts and for the HTML
            // of every chart that follows.
            String increase7;
            // Exact double comparison: only identical totals produce the "equal" text, and the
            // percent placeholder is then cleared.
            if (SalesDay == SalesDaySub7) {
                sReturn = sReturn.replace("{{.Increase7DaysAgo}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas han sido iguales"));
                sReturn = sReturn.replace("{{.Increase7DaysAgoPercent}}", "");
            } else {
                if (SalesDay > SalesDaySub7) {
                    sReturn = sReturn.replace("{{.Increase7DaysAgo}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas se han incrementado en un:"));
                } else
                    sReturn = sReturn.replace("{{.Increase7DaysAgo}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas se han disminuido en un:"));
                // A zero baseline would divide by zero, so "----" is shown instead. For example,
                // 150 today against 0 gives the "increased" text followed by "----".
                if (SalesDaySub7 == 0) {
                    increase7 = "----";
                } else {
                    // The pattern always prints a sign and two decimals, using the POS decimal
                    // symbols. For example, 150 against 120 gives (150-120)/120 = 0.25, which
                    // becomes 25 and then "+25.00%". 90 against 120 gives "-25.00%".
                    DecimalFormat df = new DecimalFormat("+###0.00;-###0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                    double v = (SalesDay - SalesDaySub7) / SalesDaySub7;
                    v = v * 100;
                    increase7 = df.format(v) + "%";
                }
                sReturn = sReturn.replace("{{.Increase7DaysAgoPercent}}", increase7);
            }

            // Same rules as the 7-day block, comparing against the 365-days-ago figure.
            if (SalesDay == SalesDaySub365) {
                sReturn = sReturn.replace("{{.Increase365DaysAgo}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas han sido iguales"));
                sReturn = sReturn.replace("{{.Increase365DaysAgoPercent}}", "");
            } else {
                if (SalesDay > SalesDaySub365) {
                    sReturn = sReturn.replace("{{.Increase365DaysAgo}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas se han incrementado en un:"));
                } else
                    sReturn = sReturn.replace("{{.Increase365DaysAgo}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas se han disminuido en un:"));
                if (SalesDaySub365 == 0) {
                    increase7 = "----";
                } else {
                    DecimalFormat df = new DecimalFormat("+###0.00;-###0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                    double v = (SalesDay - SalesDaySub365) / SalesDaySub365;
                    v = v * 100;
                    increase7 = df.format(v) + "%";
                }
                sReturn = sReturn.replace("{{.Increase365DaysAgoPercent}}", increase7);
            }
            sReturn = sReturn.replace("{{.lastYearSalesCaption}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas de los últimos meses:"));
            increase7 = buildMonthSalesChart(dtBusiness);
            sReturn = sReturn.replace("{{.lastYearSalesChart}}", increase7);

            sReturn = sReturn.replace("{{.lastMonthSalesCaption}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas de los últimos 30 días:"));
            increase7 = buildSalesLast30DaysChart(dtBusiness);
            sReturn = sReturn.replace("{{.lastMonthSalesChart}}", increase7);

            // The hourly list is fetched once and shared by the sales chart and the tickets chart,
            // which read Total and Units from the same items.
            ArrayList<aReportZClosed_Addendum_Body.SalesByHour> mfList = aReportZClosed_Addendum_Body.GetSalesByHourLast30Days(dtBusiness);
            sReturn = sReturn.replace("{{.lastMonthTimeSlotSalesCaption}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas de los últimos 30 días por tramo horario:"));
            increase7 = buildHourSalesChart(mfList, dtBusiness);
            sReturn = sReturn.replace("{{.lastMonthTimeSlotSalesChart}}", increase7);

            sReturn = sReturn.replace("{{.lastMonthTimeSlotTicketsCaption}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Número Tickets de los últimos 30 días por tramo horario:"));
            increase7 = buildHourTicketsChart(mfList, dtBusiness);
            sReturn = sReturn.replace("{{.lastMonthTimeSlotTicketsChart}}", increase7);

            sReturn = sReturn.replace("{{.lastMonthPaymentMethodSalesCaption}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas de los últimos 30 días por forma de pago:"));
            // buildMediaChart renders both the 30-day and the today payment-method data; only the
            // list passed in differs.
            increase7 = buildMediaChart(aReportZClosed_Addendum_Body.GetSalesByFormasDePago30Days(dtBusiness));
            sReturn = sReturn.replace("{{.lastMonthPaymentMethodSalesChart}}", increase7);

            sReturn = sReturn.replace("{{.todayPaymentMethodSalesCaption}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas del día actual por forma de pago:"));
            increase7 = buildMediaChart(aReportZClosed_Addendum_Body.GetSalesByFormasDePagoToday(dtBusiness));
            sReturn = sReturn.replace("{{.todayPaymentMethodSalesChart}}", increase7);

            sReturn = sReturn.replace("{{.lastMonthEmployeeSalesCaption}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas de los últimos 30 días por empleado:"));
            increase7 = buildEmployeeSalesChart(aReportZClosed_Addendum_Body.GetSalesByEmpleado30Days(dtBusiness));
            sReturn = sReturn.replace("{{.lastMonthEmployeeSalesChart}}", increase7);

            sReturn = sReturn.replace("{{.todayEmployeeSalesCaption}}", cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas del día actual por empleado:"));
            increase7 = buildEmployeeSalesChart(aReportZClosed_Addendum_Body.GetSalesByEmpleadoToday(dtBusiness));
            sReturn = sReturn.replace("{{.todayEmployeeSalesChart}}", increase7);

            sReturn = sReturn.replace("{{.Footer}}", buildFooter(sNifReceptor));
            // Must come after every replacement so that translated captions, company data and the
            // footer are converted too.
            sReturn = escapeHtmlEntities(sReturn);
        }
        return sReturn;
    }

    /**
     * Builds a pie chart (cht=p) with three parallel series. chd=t: holds the raw totals separated
     * by commas, chl holds the same totals through the POS number format separated by pipes, and
     * chdl holds the Media names as the legend. An empty list leaves the three bare prefixes.
     */
    public static String buildMediaChart(ArrayList<aReportZClosed_Addendum_Body.SalesByMedia> sList) {
        String sDAta = "chd=t:";
        String sLabels = "chl=";
        String sDescs = "chdl=";

        for (aReportZClosed_Addendum_Body.SalesByMedia mfItem : sList) {
            // A separator is added only once the string holds more than its prefix, so none comes
            // before the first item. For example, totals 10.5 and 4.0 give chd=t:10.5,4.0, since
            // StringBuilder.append(double) writes Double.toString.
            if (!pBasics.isEquals(sDAta, "chd=t:")) sDAta = sDAta + ",";
            sDAta = new StringBuilder(sDAta).append(mfItem.Total).toString();
            if (!pBasics.isEquals(sLabels, "chl=")) sLabels = sLabels + "|";
            sLabels = new StringBuilder(sLabels).append(cCore.INSTANCE.getComputedNFormat().format(mfItem.Total)).toString();
            if (!pBasics.isEquals(sDescs, "chdl=")) sDescs = sDescs + "|";
            sDescs = new StringBuilder(sDescs).append(mfItem.Media).toString();
        }

        String sChart;
        // Query separators are written as "&amp;" because the URL sits inside an HTML src
        // attribute.
        String sBaseUrl = "https://" + fpConfigData.getImageChartsServer() + "/chart?chs=" + chartWidth + "x160&amp;chf=bg,s,65432100&amp;";
        String sTypeAndDataSet = "&amp;cht=p&amp;chds=a&amp;";
        String sColors = "chco=1976D2,BBDEFB&amp;";
        String sBars = "chbh=a&amp;";
        // The finished tag joins, in order, the base URL with size and background, the data, the
        // legend, the type section, the colours, the bar setting and the labels.
        sChart = "<img src=\"" + sBaseUrl + sDAta + "&amp;" + sDescs + sTypeAndDataSet + sColors + sBars + sLabels + "\" />";
        return sChart;
    }

    /**
     * Stacked vertical bar chart (cht=bvs) of the 12-month list, with the provider's default
     * colours since no chco is set. Each label is Month, a slash, and part of Year added through
     * SubstringAppender.
     */
    public static String buildMonthSalesChart(pDateRange dtBusiness) {
        String sDAta = "chd=t:";
        String sLabels = "chl=";

        ArrayList<aReportZClosed_Addendum_Body.SalesByMonth> mfList = aReportZClosed_Addendum_Body.GetSalesByMonthLast12Months(dtBusiness);
        for (aReportZClosed_Addendum_Body.SalesByMonth mfItem : mfList) {
            if (!pBasics.isEquals(sDAta, "chd=t:")) sDAta = sDAta + ",";
            sDAta = new StringBuilder(sDAta).append(mfItem.Total).toString();
            if (!pBasics.isEquals(sLabels, "chl=")) sLabels = sLabels + "|";
            sLabels = SubstringAppender.appendSubstring(mfItem.Year, 2, new StringBuilder(sLabels).append(mfItem.Month).append("/"));
        }
        String sChart;
        String sBaseUrl = "https://" + fpConfigData.getImageChartsServer() + "/chart?chs=" + wideChartWidth + "x180&amp;chf=bg,s,65432100&amp;";
        String sTypeAndDataSet = "&amp;cht=bvs&amp;chds=a&amp;";
        String sAxes = "chxt=x,y&amp;";
        String sBars = "chbh=a&amp;";
        sChart = "<img src=\"" + sBaseUrl + sDAta + sTypeAndDataSet + sAxes + sBars + sLabels + "\" />";
        return sChart;
    }

    /**
     * Line chart (cht=ls) of the 30-day list, with each point labelled by its Day value and drawn
     * in a single colour.
     */
    public static String buildSalesLast30DaysChart(pDateRange dtBusiness) {
        String sDAta = "chd=t:";
        String sLabels = "chl=";

        ArrayList<aReportZClosed_Addendum_Body.SalesByDay> mfList = aReportZClosed_Addendum_Body.GetSalesByDayLast30Days(dtBusiness);
        for (aReportZClosed_Addendum_Body.SalesByDay mfItem : mfList) {
            if (!pBasics.isEquals(sDAta, "chd=t:")) sDAta = sDAta + ",";
            sDAta = new StringBuilder(sDAta).append(mfItem.Total).toString();
            if (!pBasics.isEquals(sLabels, "chl=")) sLabels = sLabels + "|";
            sLabels = new StringBuilder(sLabels).append(mfItem.Day).toString();
        }
        String sChart;
        String sBaseUrl = "https://" + fpConfigData.getImageChartsServer() + "/chart?chs=" + wideChartWidth + "x180&amp;chf=bg,s,65432100&amp;";
        String sTypeAndDataSet = "&amp;cht=ls&amp;chds=a&amp;";
        String sAxes = "chxt=x,y&amp;";
        String sColors = "chco=76A4FB&amp;";
        String sBars = "chbh=a&amp;";
        sChart = "<img src=\"" + sBaseUrl + sDAta + sTypeAndDataSet + sAxes + sColors + sBars + sLabels + "\" />";
        return sChart;
    }

    /**
     * Horizontal stacked bar chart (cht=bhs) of hourly totals; dtBusiness is not read here. The
     * labels go into chxl for axis 1, which chxt=x,y makes the y axis, instead of into chl.
     */
    public static String buildHourSalesChart(ArrayList<aReportZClosed_Addendum_Body.SalesByHour> sList, pDateRange dtBusiness) {
        String sDAta = "chd=t:";
        String sLabels = "";
        for (aReportZClosed_Addendum_Body.SalesByHour mfItem : sList) {
            if (!pBasics.isEquals(sDAta, "chd=t:")) sDAta = sDAta + ",";
            sDAta = new StringBuilder(sDAta).append(mfItem.Total).toString();
            // Each new hour is put before the earlier ones, so the label order is the reverse of
            // the data order. For example, hours 9, 10 and 11 give "11|10|9". An empty list yields
            // just "chxl=1:|".
            if (pBasics.isEquals(sLabels, "")) {
                sLabels = mfItem.Hour;
            } else sLabels = mfItem.Hour + "|" + sLabels;
        }
        sLabels = "chxl=1:|" + sLabels;
        String sChart;
        String sBaseUrl = "https://" + fpConfigData.getImageChartsServer() + "/chart?chs=" + chartWidth + "x500&amp;chf=bg,s,65432100&amp;";
        String sTypeAndDataSet = "&amp;cht=bhs&amp;chds=a&amp;";
        String sAxes = "chxt=x,y&amp;";
        String sColors = "chco=2196F3&amp;";
        String sBars = "chbh=a&amp;";
        sChart = "<img src=\"" + sBaseUrl + sDAta + sTypeAndDataSet + sAxes + sColors + sBars + sLabels + "\" />";
        return sChart;
    }

    /**
     * Stacked vertical bars of employee totals labelled by Empleado. The pipe-separated chco gives
     * a list of six colours.
     */
    public static String buildEmployeeSalesChart(ArrayList<aReportZClosed_Addendum_Body.SalesByEmpleado> mfList) {
        String sDAta = "chd=t:";
        String sLabels = "chl=";

        for (aReportZClosed_Addendum_Body.SalesByEmpleado mfItem : mfList) {
            if (!pBasics.isEquals(sDAta, "chd=t:")) sDAta = sDAta + ",";
            sDAta = new StringBuilder(sDAta).append(mfItem.Total).toString();
            if (!pBasics.isEquals(sLabels, "chl=")) sLabels = sLabels + "|";
            sLabels = new StringBuilder(sLabels).append(mfItem.Empleado).toString();
        }
        String sChart;
        String sBaseUrl = "https://" + fpConfigData.getImageChartsServer() + "/chart?chs=" + chartWidth + "x160&amp;chf=bg,s,65432100&amp;";
        String sTypeAndDataSet = "&amp;cht=bvs&amp;chds=a&amp;";
        String sAxes = "chxt=x,y&amp;";
        String sColors = "chco=FFB300|FFC107|FFCA28|FFD54F|FFE082|FFECB3&amp;";
        String sBars = "chbh=a&amp;";
        // Unlike the other builders, this tag ends with a newline.
        sChart = "<img src=\"" + sBaseUrl + sDAta + sTypeAndDataSet + sAxes + sColors + sBars + sLabels + "\" />\n";
        return sChart;
    }


    /**
     * Same layout as buildHourSalesChart, including the reversed chxl labels, but it plots the
     * Units of each hour in grey instead of Total.
     */
    public static String buildHourTicketsChart(ArrayList<aReportZClosed_Addendum_Body.SalesByHour> sList, pDateRange dtBusiness) {
        String sDAta = "chd=t:";
        String sLabels = "";
        for (aReportZClosed_Addendum_Body.SalesByHour mfItem : sList) {
            if (!pBasics.isEquals(sDAta, "chd=t:")) sDAta = sDAta + ",";
            sDAta = new StringBuilder(sDAta).append(mfItem.Units).toString();
            if (pBasics.isEquals(sLabels, "")) {
                sLabels = mfItem.Hour;
            } else sLabels = mfItem.Hour + "|" + sLabels;
        }
        sLabels = "chxl=1:|" + sLabels;
        String sChart;
        String sBaseUrl = "https://" + fpConfigData.getImageChartsServer() + "/chart?chs=" + chartWidth + "x500&amp;chf=bg,s,65432100&amp;";
        String sTypeAndDataSet = "&amp;cht=bhs&amp;chds=a&amp;";
        String sAxes = "chxt=x,y&amp;";
        String sColors = "chco=B6B6B6&amp;";
        String sBars = "chbh=a&amp;";
        sChart = "<img src=\"" + sBaseUrl + sDAta + sTypeAndDataSet + sAxes + sColors + sBars + sLabels + "\" />";
        return sChart;
    }

    /**
     * Reads the asset through the main context as UTF-8. Any exception, such as a missing file,
     * makes it return an empty string instead of throwing.
     */
    public static String readTemplate() {
        try {
            StringBuilder buf = new StringBuilder();
            InputStream template = psCommon.INSTANCE.getContextMain().getAssets().open(templateFileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(template, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine drops line terminators, so all lines are joined with nothing between
                // them into one string.
                buf.append(line);
            }
            in.close();
            return buf.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Stacks two translated lines, built with a <br/> argument, then a <br/>. After that come the
     * receptor's NIF, a line break, another <br/>, and the third line from the master language
     * strings.
     */
    public static String buildFooter(String nifReceptor) {
        String sTxt = "";
        String sLine_0 = "EMAIL_SELVORIX_LINE_0";
        String sLine_1 = "EMAIL_SELVORIX_LINE_1";
        String sLine_PM_0 = "EMAIL_SELVORIX_LINE_2";
        sTxt = TranslatedMessageBuilder.buildTranslatedMessage(cComponentsCommon.INSTANCE, sLine_0, new StringBuilder(sTxt), "<br/>");
        sTxt = TranslatedMessageBuilder.buildTranslatedMessage(cComponentsCommon.INSTANCE, sLine_1, new StringBuilder(sTxt), "<br/>");
        sTxt = sTxt + "<br/>";
        sTxt = sTxt + nifReceptor + "<br/>";
        sTxt = sTxt + "<br/>";
        sTxt = sTxt + cComponentsCommon.INSTANCE.getMasterLanguageString(sLine_PM_0);
        return new StringBuilder(sTxt).toString();
    }

    /**
     * Replaces a fixed set of accented letters and the euro sign with named HTML entities; all
     * other characters pass through unchanged. &, < and > are left alone, so the template markup
     * and the &amp; separators in the chart URLs stay intact.
     */
    public static String escapeHtmlEntities(String x) {
        x = x.replace("ñ", "&ntilde;");
        x = x.replace("Ñ", "&Ntilde;");
        x = x.replace("á", "&aacute;");
        x = x.replace("é", "&eacute;");
        x = x.replace("í", "&iacute;");
        x = x.replace("ó", "&oacute;");
        x = x.replace("ú", "&uacute;");

        x = x.replace("à", "&agrave;");
        x = x.replace("è", "&egrave;");
        x = x.replace("ò", "&ograve;");

        x = x.replace("Á", "&Aacute;");
        x = x.replace("É", "&Eacute;");
        x = x.replace("Í", "&Iacute;");
        x = x.replace("Ó", "&Oacute;");
        x = x.replace("Ú", "&Uacute;");

        x = x.replace("À", "&Agrave;");
        x = x.replace("È", "&Egrave;");
        x = x.replace("Ò", "&Ograve;");
        x = x.replace("€","&euro;");

        return x;
    }
}
