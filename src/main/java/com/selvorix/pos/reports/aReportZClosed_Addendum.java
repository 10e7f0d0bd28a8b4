/*
 * Turns closed Z reports into files and messages: a PDF and JSON per report that are emailed, five
 * CSV summaries per report, JSON ticket files uploaded by SFTP, and an HTML sales dashboard whose
 * charts are image URLs. Each static entry point starts a worker thread, does the file work there
 * and posts its boolean outcome to a callback on the main looper. Emailing takes one of two
 * routes, chosen by fpConfigData.SMTP_GetSendToNotifications(): a REST notification batch request
 * or a direct SMTP message built by the inner MailSender. CreatePdfFileForZReports must run before
 * GenerateEmailResponseAndSend, because the sender only walks entries already added to Contents.
 * The CSV writers share the static formatters, which CreateCSVFilesForZReports assigns before any
 * row is written.
 */
package com.selvorix.pos.reports;

import android.os.Looper;

import com.selvorix.base.common.SubstringAppender;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCSVExporter;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulSendNotificationBatch;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.structs.ZData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Each static entry point creates its own instance, so the Contents of one run started through
 * them is not seen by another run.
 */
public class aReportZClosed_Addendum {

    /**
     * Static and reassigned on every CreateCSVFilesForZReports call with pattern "0.00" and the
     * POS symbols, so every instance and thread uses whichever formatter was assigned last. All
     * CSV numbers go through it, including counts: 12 tickets are written as "12.00", with the POS
     * decimal separator.
     */
    public static DecimalFormat decimalFormat;
    /**
     * Whole-number formatter with the POS decimal symbols, assigned together with decimalFormat
     * each time CSV files are created.
     */
    public static DecimalFormat integerFormat;

    /**
     * One entry per Z report passed to CreatePdfFileForZReports, in call order;
     * GenerateEmailResponseAndSend sends one message per entry.
     */
    protected ArrayList<cListados_ZClosed_Addendum_Z> Contents = new ArrayList<cListados_ZClosed_Addendum_Z>();

    /**
     * Receives the overall send outcome; the threaded entry points deliver it on the main looper.
     */
    static public interface SendEmailCallback {
        public void completed(boolean ok);
    }

    /**
     * Receives false as soon as CSV generation for any Z report throws, and true otherwise.
     */
    static public interface CreateCSVCallback {
        public void completed(boolean ok);
    }


    /**
     * Non-static inner class, so it can only be created through an instance of the outer report.
     * Filenames holds bare names relative to Directory, and Dates holds the display label used in
     * the mail body.
     */
    public class cListados_ZClosed_Addendum_Z {
        public int ZNumber;
        public String Dates;
        public String Directory;
        public ArrayList<String> Filenames = new ArrayList<String>();
    }

    /**
     * Runs only when config CLNT/INFORMEZ_SENDEMAIL equals "S"; otherwise completion gets true at
     * once on the calling thread. On the notification route the send is posted to the main looper;
     * on the SMTP route it runs on the worker and only the callback is posted.
     */
    public static void CreateAndSendAutoEmail(final ArrayList<Integer> zReports, final SendEmailCallback completion) {

        String fpConfig_EnviarEmail =  fpConfigData.getConfig("CLNT", "INFORMEZ_SENDEMAIL") ;
        if (pBasics.isEquals(fpConfig_EnviarEmail, "S")) {
            Thread thread = new Thread() {
                public void run() {
                    final aReportZClosed_Addendum report = new aReportZClosed_Addendum();
                    // This local list shadows the zReports parameter, so the reports processed are
                    // those GetZReportsNotSendedByEmail returns, not the ones passed in.
                    ArrayList<Integer> zReports = cZReport.GetZReportsNotSendedByEmail();

                    // Builds the PDF and JSON for each pending report and adds one Contents entry
                    // each; a failed preview is printed inside CreatePdfFileForZReports and does
                    // not stop the loop.
                    for (int i = 0; i <= (zReports.size()-1); i++)
                        report.CreatePdfFileForZReports(zReports.get(i));

                    // On the notification route GenerateEmailResponseAndSend runs on the main
                    // thread and only queues REST requests. On the SMTP route it runs right here
                    // on the worker, so the blocking SMTP connection is made off the main thread.
                    if (fpConfigData.SMTP_GetSendToNotifications()) {
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                boolean result = report.GenerateEmailResponseAndSend();
                                if (completion!=null)
                                    completion.completed(result);
                            }
                        });
                    } else {
                        boolean result = report.GenerateEmailResponseAndSend();
                        try {
                            // A repeated prepare on the same thread throws;
                            // GenerateEmailResponseAndSend may already have prepared this thread
                            // in its error path, so the empty catch absorbs that.
                            Looper.prepare();
                        } catch (Exception e) {
                        }
                        // The callback is posted so that callers always receive it on the main
                        // thread, whichever route produced the result.
                        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (completion!=null)
                                    completion.completed(result);
                            }
                        });
                    }
                }
            };
            thread.start();
        } else {
            // The disabled case reports success synchronously on the caller's thread; nothing is
            // posted.
            if (completion!=null)
                completion.completed(true);
        }
    }

    /**
     * When the list is null or empty it returns without calling completion, so a caller waiting on
     * the callback never hears back. Export also requires
     * cCommon.IsEnabledExportingReceiptsJson(); otherwise completion gets true at once.
     */
    public static void CreateAndSendAutoSFTP(final ArrayList<Integer> zReports, final SendEmailCallback completion) {
        if (zReports==null) return;
        if (zReports.size()==0) return;

        if (cCommon.IsEnabledExportingReceiptsJson()) {
            Thread thread = new Thread() {
                public void run() {
                    // Starts the chain at the first report with an empty file list that every step
                    // appends to.
                    aReportZClosed_Addendum.CreateAndSendAutoSFTPInside(zReports, 0, new ArrayList<File>(), completion);
                }
            };
            thread.start();
        } else {
            if (completion!=null)
                completion.completed(true);
        }
    }

    /**
     * Generates ticket JSON for zReports[index], adds its four paths to files, then recurses with
     * index+1 from inside the generation callback, so reports are handled one after another. After
     * the last one, a single SFTP upload carries every gathered file. Example: [5, 6] gives 4
     * files after report 5 and 8 after report 6, then SendTicketSFTP(files, 6.0). index must be
     * within the list; the caller guarantees at least one entry.
     */
    public static void CreateAndSendAutoSFTPInside(final ArrayList<Integer> zReports, final int index, final ArrayList<File> files, final SendEmailCallback completion) {
        // The aReportZClosed methods take the Z number as a double; the value is also captured for
        // the SFTP call made after the last report.
        double zNumber = zReports.get(index).doubleValue();

        aReportZClosed.GenerateJSONFileForTickets(zNumber, new aReportZClosed.iGenerated() {
            @Override
            public void completed(boolean ok, String directory, String jsonFilename, String jsonTicketsFilename,String jsonDeletedfilename) {
                // With a null list nothing is gathered and SendTicketSFTP receives null.
                if (files!=null) {
                    // Paths are added in the order directory, JSON, tickets JSON, deleted JSON for
                    // each report, whatever ok reports.
                    files.add(new File(directory));
                    files.add(new File(jsonFilename));
                    files.add(new File(jsonTicketsFilename));
                    files.add(new File(jsonDeletedfilename));
                }
                // The next report starts only once this report's callback fires; the last one
                // triggers the upload instead of recursing.
                if ((index+1)<zReports.size())
                    CreateAndSendAutoSFTPInside(zReports, index+1, files, completion);
                else
                    aReportZClosed.SendTicketSFTP(files, zNumber, new aReportZClosed.iGenerated() {
                        @Override
                        public void completed(boolean ok, String directory, String jsonFilename, String jsonTicketsFilename, String jsonDeletedfilename) {
                            // Only success shows a message; failure reaches the caller only
                            // through completion(false).
                            if (ok) pMessage.ShowMessage(
                                    psCommon.INSTANCE.getContextMain(),
                                    cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                                    cComponentsCommon.INSTANCE.getMasterLanguageString("SFTP_SUCCESS"));
                            // The completion receives the SFTP ok flag and is posted to the main
                            // looper.
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (completion!=null)
                                        completion.completed(ok);
                                }
                            });
                        }
                    });
            }
        });
        // Every level of the recursion reaches this call, so when the thread already has a looper
        // the exception from a repeated prepare is absorbed.
        try {
            Looper.prepare();
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as CreateAndSendAutoEmail, but with no config gate and no check of which reports
     * have already been sent: it processes exactly the numbers passed in.
     */
    public static void CreateAndSendEmail(final ArrayList<Integer> zReports, final SendEmailCallback completion) {
        Thread thread = new Thread() {
            public void run() {
                final aReportZClosed_Addendum report = new aReportZClosed_Addendum();
                // A null list throws inside the worker thread, and completion is then never
                // called.
                for (int i = 0; i <= (zReports.size()-1); i++)
                    report.CreatePdfFileForZReports(zReports.get(i));

                if (fpConfigData.SMTP_GetSendToNotifications()) {
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = report.GenerateEmailResponseAndSend();
                            if (completion!=null)
                                completion.completed(result);
                        }
                    });
                } else {
                    boolean result = report.GenerateEmailResponseAndSend();
                    try {
                        Looper.prepare();
                    } catch (Exception e) {
                    }
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (completion!=null)
                                completion.completed(result);
                        }
                    });
                }
            }
        };
        thread.start();
    }

    /**
     * Writes one CSV folder per Z report under directory and stops at the first report that
     * throws. CreateCSVFilesForZReports swallows writer failures and always returns true, so only
     * an escaping exception marks the run false. For example, when the Z data cannot be generated,
     * zData stays null and reading REFDATE throws.
     */
    public static void CreateCSVFiles(final String directory, final ArrayList<Integer> zReports, final CreateCSVCallback callback) {
        Thread thread = new Thread() {
            public void run() {
                final aReportZClosed_Addendum report = new aReportZClosed_Addendum();
                boolean result = true;
                for (int i = 0; i <= (zReports.size()-1); i++) {
                    try {
                        report.CreateCSVFilesForZReports(directory, zReports.get(i));
                    } catch (Exception e) {
                        result = false;
                        break;
                    }
                }
                // The result is copied into a final local so that the posted Runnable can capture
                // it.
                final boolean internalresult = result;

                // The exception from preparing an already prepared looper is ignored.
                try {
                    Looper.prepare();
                } catch (Exception e) {
                }
                // The callback is delivered on the main looper, after every report was attempted
                // or the loop broke.
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback!=null)
                            callback.completed(internalresult);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Builds a complete XHTML email page: a header with dateRange.FromDate, the company header,
     * today's sales compared with 7 and 365 days before, chart images for recent months, the last
     * 30 days, hourly totals and ticket counts, tender media and employees, then the footer with
     * alertMessage. Every figure comes from synchronous aReportZClosed_Addendum_Body queries on
     * dateRange. The euro sign and a set of accented letters are converted to HTML entities at the
     * end.
     */
    public static String buildDashboardHtml(pDateRange dateRange, String alertMessage) {
        String mensaje = "";
        mensaje+="<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n";
        mensaje+="<html xmlns=\"http://www.w3.org/1999/xhtml\">\n";
        mensaje+="<head>\n";
        mensaje+="<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\n";
        mensaje+="<title>Demystifying Email Design</title>\n";
        mensaje+="<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>\n";
        mensaje+="</head>\n";
        mensaje+="<body>\n";
        mensaje+="<table width='100%' height='100%' >\n";
        mensaje+="<tr>\n";
        mensaje+="<td width='100%' height='100%' align=\"center\" valign=\"top\" bgcolor=\"#EFEFEF\" style=\"padding:10px\">\n";
        mensaje+="<table style=\"border-spacing:6px;\">\n";
        // Descripcion de la seccion
        mensaje+="<tr>\n";
        mensaje+="<td colspan=\"2\" align=\"center\" bgcolor=\"#EFEFEF\" style=\"padding:10px; border-bottom: 1px solid #658E94\">\n";
        mensaje+="<font size=5; color=\"000000\">";

        // The header shows only the start date of the range.
        mensaje+=cComponentsCommon.INSTANCE.getMasterLanguageString("DASHBOARD:") + " <b>" + pBasics.getStringFromDate(dateRange.FromDate) + "</b></font>\n";

        mensaje+="</td>\n";
        mensaje+="</tr>\n";
        mensaje+="<tr>\n";
        mensaje+="<td colspan=\"2\" align=\"center\" bgcolor=\"#EFEFEF\" style=\"padding:10px\">\n";

        // This is empty when the company table has no rows.
        mensaje+=buildCompanyHeader();

        mensaje+="</td>\n";
        mensaje+="</tr>\n";
        mensaje+="<tr>\n";
        mensaje+="<td colspan=\"2\" align=\"left\" bgcolor=\"#D6D489\" style=\"padding:0px\">\n";
        mensaje+="<table width='100%' style=\"clear: both; border-collapse: collapse; width: 100%;\">\n";
        mensaje+="<tr bgcolor='#658E94'>\n";
        mensaje+="<td align=\"left\" bgcolor='#658E94' style=\"padding:10px\">\n";
        mensaje+="<b><font size=6 color=\"#D3FFFF\">" + cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas del día:") + " </font></b>\n";
        mensaje+="</td>\n";
        mensaje+="<td align=\"right\" bgcolor='#658E94' style=\"padding:10px\">\n";
        double ventasHoy = aReportZClosed_Addendum_Body.GetTodaySales(dateRange);
        // Amounts shown as text use cCore's computed number format; the chart URLs below carry the
        // raw totals instead.
        mensaje+="<b><font size=9 color=\"#FFFFFF\">" + cCore.INSTANCE.getComputedNFormat().format(ventasHoy)  + "</font></b>\n";
        mensaje+="</td>\n";
        mensaje+="</tr>\n";
        mensaje+="<tr>\n";
        mensaje+="<td align=\"left\" bgcolor='#95CFDD' style=\"padding:10px\">\n";
        mensaje+="<p><font color=\"#336570\">" + cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas hace 7 días:") + " </font>\n";
        double ventasAntes = aReportZClosed_Addendum_Body.Get7DaysAgoSales(dateRange);
        mensaje+="<b><font size=4 color=\"#336570\">" + cCore.INSTANCE.getComputedNFormat().format(ventasAntes) + "</font></b></p>\n";
        // A three-way comparison on exact double values, so any difference at all counts as an
        // increase or a decrease.
        int compara7Dias = ventasHoy > ventasAntes ? 1 : ventasHoy == ventasAntes ? 0 : -1;
        if (compara7Dias==0) {
            mensaje+="<p>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas han sido iguales") + " \n";
        } else if (compara7Dias>0) {
            mensaje+="<p><font color=\"#00796b\">" + cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas se han incrementado en un:") + " </font>\n";
        } else {
            mensaje+="<p><font color=\"#d32f2f\">" + cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas se han disminuido en un:") + " </font>\n";
        }
        if (compara7Dias==0) {
            mensaje+="</p>\n";
        } else {
            // "----" stays when the earlier figure is zero, which avoids dividing by zero: today
            // 50 against 0 a week ago shows "increased by ----%".
            String percent7Dias = "----";
            if (ventasAntes!=0) {
                // The pattern puts a literal plus sign before positive values: today 120 against
                // 100 a week ago gives (20 / 100) * 100 = 20, shown as "+20.00" with the POS
                // decimal symbols.
                DecimalFormat df = new DecimalFormat("+###0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                double saldo7Dias = ventasHoy - ventasAntes;
                double coc7Dias = saldo7Dias / ventasAntes;
                double rdo7Dias = coc7Dias * 100.0;
                percent7Dias = df.format(rdo7Dias);
            }
            if (compara7Dias>0) {
                mensaje+="<b><font color=\"#00796b\">" + percent7Dias + "%</font></b></p>\n";
            } else {
                mensaje+="<b><font color=\"#d32f2f\">" + percent7Dias + "%</font></b></p>\n";
            }
        }
        mensaje+="</td>\n";
        mensaje+="<td align=\"left\" bgcolor='#95CFDD' style=\"padding:10px\">\n";
        mensaje+="<p>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas hace 1 año:") + " \n";
        double ventasAntes2 = aReportZClosed_Addendum_Body.Get365DaysAgoSales(dateRange);
        mensaje+="<b><font size=4 color=\"#336570\">" + cCore.INSTANCE.getComputedNFormat().format(ventasAntes2) + "</font></b></p>\n";
        int compara365Dias = ventasHoy > ventasAntes2 ? 1 : ventasHoy == ventasAntes2 ? 0 : -1;
        if (compara365Dias==0) {
            mensaje+="<p>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas han sido iguales") + "\n";
        } else if (compara365Dias>0) {
            mensaje+="<p><font color=\"#00796b\">" + cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas se han incrementado en un:") + " </font>\n";
        } else {
            mensaje+="<p><font color=\"#d32f2f\">" + cComponentsCommon.INSTANCE.getMasterLanguageString("Las ventas se han disminuido en un:") + " </font>\n";
        }
        if (compara365Dias==0) {
            mensaje+="</p>\n";
        } else {
            String percent365dias = "----";
            if (ventasAntes2!=0) {
                double saldo365Dias = ventasHoy - ventasAntes2;
                // Unlike the 7-day figure there is no plus prefix: today 80 against 100 a year ago
                // gives -20, shown as "-20.00".
                DecimalFormat df = new DecimalFormat("###0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
                double coc = saldo365Dias / ventasAntes2;
                double rdo365dias = coc * 100.0;
                percent365dias = df.format(rdo365dias);
            }
            if (compara365Dias>0) {
                mensaje+="<b><font color=\"#00796b\">" + percent365dias + "%</font></b></p>\n";
            } else {
                mensaje+="<b><font color=\"#d32f2f\">" + percent365dias + "%</font></b></p>\n";
            }
        }
        mensaje+="</td>\n";
        mensaje+="</tr>\n";
        mensaje+="</table>\n";
        mensaje+="</td>\n";
        mensaje+="</tr>\n";

        // Grafica
        mensaje+="<tr>\n";
        mensaje+="<td colspan=\"2\" align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        mensaje+="<p><b>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas de los últimos meses:") + "</b></p>\n";

        // chd=t: collects comma-separated values and chl= pipe-separated labels; comparing each
        // with its bare prefix tells whether a separator is needed before the next element.
        String chartLabels = "chl=";
        String chartValues = "chd=t:";
        ArrayList<aReportZClosed_Addendum_Body.SalesByMonth> salesByMonth = aReportZClosed_Addendum_Body.GetSalesByMonthLast12Months(dateRange);
        for (aReportZClosed_Addendum_Body.SalesByMonth s: salesByMonth) {
            if (!pBasics.isEquals(chartValues, "chd=t:")) {
                chartValues+=",";
            }
            chartValues+=s.Total;
            if (!pBasics.isEquals(chartLabels, "chl=")) {
                chartLabels+="|";
            }
            // The month and a slash are appended to a copy of the labels, then
            // SubstringAppender.appendSubstring adds to that builder from s.Year with argument 2;
            // its return value becomes the new label string.
            chartLabels = SubstringAppender.appendSubstring(s.Year, 2, new StringBuilder(chartLabels).append(s.Month).append("/"));
        }

        // The data lives in the image URL on the host given by getImageChartsServer, and the mail
        // client loads it when the message is displayed; the separators are written as &amp;
        // because they sit inside an HTML attribute.
        mensaje+="<img src=\"https://" + fpConfigData.getImageChartsServer() + "/chart?chs=800x150&amp;" + chartValues + "&amp;cht=bvs&amp;chds=a&amp;chxt=x,y&amp;chbh=a&amp;" + chartLabels + "\" />\n";

        mensaje+="</td>\n";
        mensaje+="</tr>\n";


        mensaje+="<tr>\n";
        mensaje+="<td colspan=\"2\" align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        mensaje+="<p><b>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas de los últimos 30 días:") + "</b></p>\n";

        chartLabels = "chl=";
        chartValues = "chd=t:";
        ArrayList<aReportZClosed_Addendum_Body.SalesByDay> salesByDay = aReportZClosed_Addendum_Body.GetSalesByDayLast30Days(dateRange);
        for (aReportZClosed_Addendum_Body.SalesByDay s: salesByDay) {
            if (!pBasics.isEquals(chartValues, "chd=t:")) {
                chartValues+=",";
            }
            chartValues+=s.Total;
            if (!pBasics.isEquals(chartLabels, "chl=")) {
                chartLabels+="|";
            }
            chartLabels+=s.Day;
        }

        // The same value and label scheme, here as a line chart with one point per day.
        mensaje+="<img src=\"https://" + fpConfigData.getImageChartsServer() + "/chart?chs=800x150&amp;" + chartValues + "&amp;cht=ls&amp;chds=a&amp;chxt=x,y&amp;chco=76A4FB&amp;chbh=a&amp;" + chartLabels + "\" />\n";

        mensaje+="</td>\n";
        mensaje+="</tr>\n";


        mensaje+="<tr>\n";
        // Grafica
        mensaje+="<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        // One hourly query feeds two charts: totals here and unit counts in the next cell.
        ArrayList<aReportZClosed_Addendum_Body.SalesByHour> salesByHour = aReportZClosed_Addendum_Body.GetSalesByHourLast30Days(dateRange);
            mensaje+="<p><b>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas de los últimos 30 días por tramo horario:") + "</b></p>\n";
            chartValues = "chd=t:";
            String chartLabelsHours = "";
            for (aReportZClosed_Addendum_Body.SalesByHour h: salesByHour) {
                if (!pBasics.isEquals(chartValues, "chd=t:")) {
                    chartValues+=",";
                }
                chartValues+=h.Total;
                if (pBasics.isEquals(chartLabelsHours, "")) {
                    // Each new hour goes in front, so the label string is the reverse of the list
                    // order: hours 9, 10, 11 become "11|10|9". chxl=1: applies these labels to the
                    // second axis in chxt, y.
                    chartLabelsHours=h.Hour;
                } else {
                    chartLabelsHours = h.Hour + "|" + chartLabelsHours;
                }
            }
        mensaje+="<img src=\"https://" + fpConfigData.getImageChartsServer() + "/chart?chs=380x500&amp;" + chartValues + "&amp;cht=bhs&amp;chds=a&amp;chxt=x,y&amp;chco=2196F3&amp;chbh=a&amp;chxl=1:|" + chartLabelsHours + "\" />\n";
        mensaje+="</td>\n";
        // GraficaNumeroTransacciones
        mensaje+="<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
            mensaje+="<p><b>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Número Tickets de los últimos 30 días por tramo horario:") + "</b></p>\n";
            chartValues = "chd=t:";
            chartLabelsHours = "";
            for (aReportZClosed_Addendum_Body.SalesByHour h: salesByHour) {
                if (!pBasics.isEquals(chartValues, "chd=t:")) {
                    chartValues+=",";
                }
                // Units are charted here, under the tickets-per-hour heading, with the same
                // reversed hour labels.
                chartValues+=h.Units;
                if (pBasics.isEquals(chartLabelsHours, "")) {
                    chartLabelsHours=h.Hour;
                } else {
                    chartLabelsHours = h.Hour + "|" + chartLabelsHours;
                }
            }
        mensaje+="<img src=\"https://" + fpConfigData.getImageChartsServer() + "/chart?chs=380x500&amp;" + chartValues + "&amp;cht=bhs&amp;chds=a&amp;chxt=x,y&amp;chco=B6B6B6&amp;chbh=a&amp;chxl=1:|" + chartLabelsHours + "\" />\n";
        mensaje+="</td>\n";
        mensaje+="</tr>\n";
        // Segunda Fila de Resumenes

        mensaje+="<tr>\n";
        // imagenImporteFormaPago
        mensaje+="<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
        // The 30-day and today tender charts share buildTenderMediaChart and differ only in the
        // query.
        ArrayList<aReportZClosed_Addendum_Body.SalesByMedia> salesByPaymentMedias30Days = aReportZClosed_Addendum_Body.GetSalesByFormasDePago30Days(dateRange);
            // ImporteFormaPago
            mensaje+="<p><b>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas de los últimos 30 días por forma de pago:") + "</b></p>\n";
            mensaje+= buildTenderMediaChart(salesByPaymentMedias30Days);
            mensaje+="</td>\n";
            // ImporteFormaPagoHoy
            mensaje+="<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
            ArrayList<aReportZClosed_Addendum_Body.SalesByMedia> salesByPaymentMediasToday = aReportZClosed_Addendum_Body.GetSalesByFormasDePagoToday(dateRange);
            mensaje+="<p><b>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas del día actual por forma de pago:") + "</b></p>\n";
            mensaje+= buildTenderMediaChart(salesByPaymentMediasToday);
            mensaje+="</td>\n";
            mensaje+="</tr>\n";

            // Fila 3
            mensaje+="<tr>\n";
            // imagenImporteEmpleado
            mensaje+="<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
            // The employee charts follow the same pattern through buildEmployeeChart.
            ArrayList<aReportZClosed_Addendum_Body.SalesByEmpleado> salesByEmployee30Days = aReportZClosed_Addendum_Body.GetSalesByEmpleado30Days(dateRange);
            mensaje+="<p><b>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas de los últimos 30 días por empleado:") + "</b></p>\n";
            mensaje+= buildEmployeeChart(salesByEmployee30Days);
            mensaje+="</td>\n";
            // imagenImporteEmpleadoHoy
            mensaje+="<td align=\"left\" bgcolor=\"#FFFFFF\" style=\"padding:10px\">\n";
            ArrayList<aReportZClosed_Addendum_Body.SalesByEmpleado> salesByEmployeetoday = aReportZClosed_Addendum_Body.GetSalesByEmpleadoToday(dateRange);
            mensaje+="<p><b>" + cComponentsCommon.INSTANCE.getMasterLanguageString("Ventas del día actual por empleado:") + "</b></p>\n";
            mensaje+= buildEmployeeChart(salesByEmployeetoday);
            mensaje+="</td>\n";
            mensaje+="</tr>\n";
        // Tabla de footer

        mensaje+="<tr>\n";
        mensaje+="<td colspan=\"2\" align=\"center\" bgcolor=\"#EFEFEF\" style=\"padding:10px\">\n";
        mensaje+="<p></p>\n";
        // The footer sits between two empty paragraphs in a centred full-width cell.
        mensaje+=buildFooter(alertMessage);
        mensaje+="<p></p>\n";
        mensaje+="</td>\n";
        mensaje+="</tr>\n";
        mensaje+="</table>\n";
        mensaje+="</td>\n";
        mensaje+="</tr>\n";
        mensaje+="</table>\n";
        mensaje+="</body>\n";
        mensaje+="</html>\n";
        // The euro sign is replaced before escaping, and escaping covers the whole page, including
        // database values and translated strings.
        mensaje = mensaje.replace("€", "&euro;");
        return escapeHtmlEntities(mensaje);
    }

    /**
     * Returns a vertical bar chart image, 380x150, with one bar per employee and the employee
     * names as labels in list order. An empty list yields a URL with no values or labels.
     */
    public static String buildEmployeeChart(ArrayList<aReportZClosed_Addendum_Body.SalesByEmpleado> salesByEmpleado) {
        String chartValues = "chd=t:";
        String chartLabels = "chl=";
        for (aReportZClosed_Addendum_Body.SalesByEmpleado h: salesByEmpleado) {
            if (!pBasics.isEquals(chartValues, "chd=t:")) {
                chartValues+=",";
            }
            chartValues+=h.Total;
            // Appending "" for the first label is a no-op; only later labels get a pipe first.
            if (pBasics.isEquals(chartLabels, "chl=")) {
                chartLabels+="";
            } else {
                chartLabels+="|";
            }
            chartLabels+=h.Empleado;
        }
        String mensaje = "";
        mensaje+="<img src=\"https://" + fpConfigData.getImageChartsServer() + "/chart?chs=380x150&amp;" + chartValues + "&amp;cht=bvs&amp;chds=a&amp;chxt=x,y&amp;chco=FFB300|FFC107|FFCA28|FFD54F|FFE082|FFECB3&amp;chbh=a&amp;" + chartLabels + "\" />\n";
        return mensaje;
    }

    /**
     * Returns a pie chart image, 380x100, used for both the 30-day and the today data despite the
     * parameter name. chd holds the raw totals, chl the same totals formatted with
     * getComputedNFormat as slice labels, and chdl the media names as legend entries, each
     * pipe-separated in list order.
     */
    public static String buildTenderMediaChart(ArrayList<aReportZClosed_Addendum_Body.SalesByMedia> salesByPaymentMedias30Days) {
        String chartValues = "chd=t:";
        String chartLabels = "chl=";
        String chartLabels2 = "chdl=";
        for (aReportZClosed_Addendum_Body.SalesByMedia h: salesByPaymentMedias30Days) {
            if (!pBasics.isEquals(chartValues, "chd=t:")) {
                chartValues+=",";
            }
            chartValues+=h.Total;
            if (pBasics.isEquals(chartLabels, "chl=")) {
                chartLabels+="";
            } else {
                chartLabels+="|";
            }
            chartLabels+= cCore.INSTANCE.getComputedNFormat().format(h.Total);
            if (pBasics.isEquals(chartLabels2, "chdl=")) {
                chartLabels2+="";
            } else {
                chartLabels2+="|";
            }
            chartLabels2+=h.Media;
        }
        String mensaje = "";
        mensaje+="<img src=\"https://" + fpConfigData.getImageChartsServer() + "/chart?chs=380x100&amp;" + chartValues + "&amp;" + chartLabels2 + "&amp;cht=p&amp;chds=a&amp;chco=1976D2,BBDEFB&amp;chbh=a&amp;" + chartLabels + "\" />\n";
        return mensaje;
    }

    /**
     * Reads the first row of t0_Empresa from the "main" data source and renders two paragraphs:
     * fiscal and trade names, then address, town, postal code, province, phone and fax. The NIF is
     * added only when the region config flag "NIF" is on.
     */
    public static String buildCompanyHeader() {
        fpGenericDataSource dts = QueryDataSourceOpener.open(null, "main", "SELECT * from t0_Empresa");
        advCursor cursor = null;
        advCursor _cursor = dts.getCursor().getCursor();
        // With no rows cursor stays null and the method returns an empty string.
        if (_cursor.getCount()>0) {
            _cursor.moveToFirst();
            cursor = _cursor;
        }
        String html = "";
        if (cursor!=null) {
            html+="<p><font size=4; color=\"#555555\"><b>" + cursor.getString(cursor.getColumnIndex("NombreFiscal")) + "</b>"  + " · " + cursor.getString(cursor.getColumnIndex("NombreComercial")) + "</font></p>";
            html+="<p><font size=2; color=\"#AAAAAA\">";
            html+=cursor.getString(cursor.getColumnIndex("Direccion")) + " · ";
            html+=cursor.getString(cursor.getColumnIndex("Poblacion")) + " · ";
            html+=cursor.getString(cursor.getColumnIndex("CPostal")) + " · ";
            html+=cursor.getString(cursor.getColumnIndex("Provincia")) + "<br>";
            html+=cursor.getString(cursor.getColumnIndex("Telefono")) + " · ";
            html+=cursor.getString(cursor.getColumnIndex("Fax"));
            if (fpRegionData.getConfigBoolean("NIF"))
                html+= " · " + cCore.INSTANCE.getMasterLanguageString("NIF:") + " " + cursor.getString(cursor.getColumnIndex("NIF"));
            html+="</font><p>";
        }
        // Closing happens only after every read, because cursor belongs to dts.
        dts.closeDataConnection();
        dts.destroy();
        return html;
    }

    /**
     * Three localized lines wrap alertMessage, which is inserted as-is, so markup in it passes
     * through and a null shows as "null".
     */
    public static String buildFooter(String alertMessage) {
        String mensaje="";
        // This assignment replaces the initial empty string.
        mensaje="<p>" + cComponentsCommon.INSTANCE.getMasterLanguageString("EMAIL_SELVORIX_LINE_0") + "</p>\n";
        mensaje+="<p>" + cComponentsCommon.INSTANCE.getMasterLanguageString("EMAIL_SELVORIX_LINE_1") + "</p>\n";
        mensaje+="<p></p>\n";
        mensaje+="<p>  ·  " + alertMessage + "</p>\n";
        mensaje+="<p></p>\n";
        mensaje+="<p>" + cComponentsCommon.INSTANCE.getMasterLanguageString("EMAIL_SELVORIX_LINE_2") + "</p>\n";
        return mensaje;
    }

    /**
     * Replaces ñ, Ñ and the listed acute and grave vowels with named entities, for example "Año"
     * becomes "A&ntilde;o"; other non-ASCII characters are left as they are.
     */
    public static String escapeHtmlEntities(String mensaje) {
        String nuevoMensaje = mensaje;
        nuevoMensaje = nuevoMensaje.replace("ñ", "&ntilde;");
        nuevoMensaje = nuevoMensaje.replace("Ñ", "&Ntilde;");
        nuevoMensaje = nuevoMensaje.replace("á", "&aacute;");
        nuevoMensaje = nuevoMensaje.replace("é", "&eacute;");
        nuevoMensaje = nuevoMensaje.replace("í", "&iacute;");
        nuevoMensaje = nuevoMensaje.replace("ó", "&oacute;");
        nuevoMensaje = nuevoMensaje.replace("ú", "&uacute;");
        nuevoMensaje = nuevoMensaje.replace("à", "&agrave;");
        nuevoMensaje = nuevoMensaje.replace("è", "&egrave;");
        nuevoMensaje = nuevoMensaje.replace("ò", "&ograve;");
        nuevoMensaje = nuevoMensaje.replace("Á", "&Aacute;");
        nuevoMensaje = nuevoMensaje.replace("É", "&Eacute;");
        nuevoMensaje = nuevoMensaje.replace("Í", "&Iacute;");
        nuevoMensaje = nuevoMensaje.replace("Ó", "&Oacute;");
        nuevoMensaje = nuevoMensaje.replace("Ú", "&Uacute;");
        nuevoMensaje = nuevoMensaje.replace("À", "&Agrave;");
        nuevoMensaje = nuevoMensaje.replace("È", "&Egrave;");
        nuevoMensaje = nuevoMensaje.replace("Ò", "&Ograve;");
        return nuevoMensaje;
    }

    /**
     * Regenerates the Z data for closed Z numero_z, creates baseDirectory/REFDATE and writes five
     * CSV files there. It always returns true and ignores each writer's result. When
     * generateZInsideThread throws, zData stays null and the next line throws out of the method;
     * CreateCSVFiles relies on that to report failure.
     */
    public boolean CreateCSVFilesForZReports(String baseDirectory, int numero_z) {
        ZData zData = null;
        try {
            zData = cZReport.generateZInsideThread(cZReport.ZKIND.ClosedZ, true, true, new pDateRange(), numero_z, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String contentPdfDirectory = baseDirectory + "/" + zData.REFDATE;

        File directory = new File(contentPdfDirectory);
        // mkdir creates only the last directory level and does nothing when it already exists; if
        // the parent is missing, every writer below fails and returns false.
        directory.mkdir();

        // Assigned before any writer runs, because every Internal row method formats through these
        // statics.
        decimalFormat = new DecimalFormat("0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        integerFormat = new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols());

        // Each file is opened separately and truncated, so re-exporting the same Z replaces its
        // earlier CSVs.
        this.GenerateCSVFileSalesByFamily(contentPdfDirectory, zData);
        this.GenerateCSVFileSalesByProduct(contentPdfDirectory, zData);
        this.GenerateCSVFileSalesByEmployee(contentPdfDirectory, zData);
        this.GenerateCSVFileSalesByTenderMedia(contentPdfDirectory, zData);
        this.GenerateCSVFileSalesByTax(contentPdfDirectory, zData);

        return true;
    }

    /**
     * Writes the Z preview as a PDF and the Z JSON into the external "tmp" folder, then records
     * both names in Contents. It always returns true. If the preview throws, localNode stays null
     * and is passed on as is; if the JSON throws, an empty string is written.
     */
    public boolean CreatePdfFileForZReports(int numero_z) {
        TemplateManager.TemplatePreview localNode = null;
        try {
            localNode = aReportZClosed.PreviewZNoThread(true, true, new pDateRange(), (double) numero_z);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String localJson = "";
        try {
            localJson = aReportZClosed.JsonZNoThread(new pDateRange(), (double) numero_z);
        } catch (Exception e) {
        }
        // Names depend only on the Z number, so Z 42 always becomes zreport_42.pdf and
        // zreport_42.json and a rerun overwrites them.
        String localFilename = "zreport_" + numero_z + ".pdf";
        String localFilenameJson = "zreport_" + numero_z + ".json";
        String directory = pExternalStorage.getExternalStoragePath("tmp");
        aReportZClosed.GeneratePdfFile(directory, localFilename, localNode);
        // Clearing comes after GeneratePdfFile, which needs the template items in localNode.
        cTicket.getzTicket().ClearTemplateItems(localNode);
        aReportZClosed.GenerateJSONFile(directory, localFilenameJson, localJson);
        cListados_ZClosed_Addendum_Z localZ = new cListados_ZClosed_Addendum_Z();
        localZ.ZNumber = numero_z;
        localZ.Directory = directory;
        localZ.Filenames.add(localFilename);
        localZ.Filenames.add(localFilenameJson);
        // The label combines the translated prefix, the number and the range text from
        // GetZReportRange.
        localZ.Dates = cComponentsCommon.INSTANCE.getMasterLanguageString("Z Report number:") + " " + numero_z + " (" + cZReport.GetZReportRange(numero_z) + ")";
        this.Contents.add(localZ);
        return true;
    }

    /**
     * Writes the header Code, Name, Receipts, Amount and one row per zData.Vendedores entry; the
     * row loop runs only when zData.Familias is non-null. The return value reflects only the
     * header write, and any exception yields false.
     */
    public boolean GenerateCSVFileSalesByEmployee(String rawDirectory, ZData zData) {
        File fullPath = new File(rawDirectory, "SalesByEmployee.csv");
        try {
            boolean exito = true;
            // false truncates an existing file instead of appending to it.
            FileOutputStream writeTo = new FileOutputStream(fullPath, false);
            exito = pCSVExporter.AddCSVLine(writeTo, "Code", "Name", "Receipts", "Amount");
            if (zData.Familias!=null) {
                for (ZData.ZVenData item : zData.Vendedores) {
                    // Each row's result is ignored.
                    this.GenerateCSVFileSalesByEmployeeInternal(writeTo, item);
                }
            }
            writeTo.close();
            return exito;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Needs decimalFormat to be assigned first, so ticket counts come out with two decimals, such
     * as "12.00".
     */
    public boolean GenerateCSVFileSalesByEmployeeInternal(FileOutputStream writeTo, ZData.ZVenData item) {
        boolean exito = true;
        if (!pCSVExporter.AddCSVLine(writeTo,
                item.codigovendedor,
                item.vendedor,
                decimalFormat.format(item.tickets),
                decimalFormat.format(item.importe))) exito=false;
        return exito;
    }

    /**
     * Header Code, Name, Units, Amount; one row per family when zData.Familias is non-null. Only
     * the header write decides the return value.
     */
    public boolean GenerateCSVFileSalesByFamily(String rawDirectory, ZData zData) {
        File fullPath = new File(rawDirectory, "SalesByFamily.csv");
        try {
            boolean exito = true;
            FileOutputStream writeTo = new FileOutputStream(fullPath, false);
            exito = pCSVExporter.AddCSVLine(writeTo, "Code", "Name", "Units", "Amount");
            if (zData.Familias!=null) {
                for (ZData.ZFamData item : zData.Familias) {
                    this.GenerateCSVFileSalesByFamilyInternal(writeTo, item);
                }
            }
            writeTo.close();
            return exito;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Units and amount both use two decimals, so 3 units are written as "3.00".
     */
    public boolean GenerateCSVFileSalesByFamilyInternal(FileOutputStream writeTo, ZData.ZFamData item) {
        boolean exito = true;
        if (!pCSVExporter.AddCSVLine(writeTo,
                item.codigo,
                item.familia,
                decimalFormat.format(item.unidades),
                decimalFormat.format(item.importe)))
            exito=false;
        return exito;
    }

    /**
     * Same layout as the family file, with rows from zData.Articulos and a guard on that same
     * list.
     */
    public boolean GenerateCSVFileSalesByProduct(String rawDirectory, ZData zData) {
        File fullPath = new File(rawDirectory, "SalesByProduct.csv");
        try {
            boolean exito = true;
            FileOutputStream writeTo = new FileOutputStream(fullPath, false);
            exito = pCSVExporter.AddCSVLine(writeTo, "Code", "Name", "Units", "Amount");
            if (zData.Articulos!=null) {
                for (ZData.ZArtData item : zData.Articulos) {
                    this.GenerateCSVFileSalesByProductInternal(writeTo, item);
                }
            }
            writeTo.close();
            return exito;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * The product code and name go through unchanged; only units and amount are formatted.
     */
    public boolean GenerateCSVFileSalesByProductInternal(FileOutputStream writeTo, ZData.ZArtData item) {
        boolean exito = true;
        if (!pCSVExporter.AddCSVLine(writeTo,
                item.codigo,
                item.articulo,
                decimalFormat.format(item.unidades),
                decimalFormat.format(item.importe)))
            exito=false;
        return exito;
    }

    /**
     * Header Code, Name, Percentage, Tax Base, Fee, Total; rows come from zData.Imps while the
     * guard checks zData.Familias.
     */
    public boolean GenerateCSVFileSalesByTax(String rawDirectory, ZData zData) {
        File fullPath = new File(rawDirectory, "SalesByTax.csv");
        try {
            boolean exito = true;
            FileOutputStream writeTo = new FileOutputStream(fullPath, false);
            exito = pCSVExporter.AddCSVLine(writeTo, "Code", "Name", "Percentage", "Tax Base", "Fee", "Total");
            if (zData.Familias!=null) {
                for (ZData.ZImpData item : zData.Imps) {
                    this.GenerateCSVFileSalesByTaxInternal(writeTo, item);
                }
            }
            writeTo.close();
            return exito;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Total is not stored but computed here as base plus fee: a base of 100 and a fee of 21 give
     * "121.00".
     */
    public boolean GenerateCSVFileSalesByTaxInternal(FileOutputStream writeTo, ZData.ZImpData item) {
        boolean exito = true;
        if (!pCSVExporter.AddCSVLine(writeTo,
                item.codigo_impuesto,
                item.nombre_impuesto,
                decimalFormat.format(item.porcentaje),
                decimalFormat.format(item.base_imponible),
                decimalFormat.format(item.cuota_impuesto),
                decimalFormat.format(item.base_imponible+item.cuota_impuesto)))
            exito=false;
        return exito;
    }

    /**
     * Header Code, Name, Count, Amount; rows come from zData.Medios while the guard checks
     * zData.Familias.
     */
    public boolean GenerateCSVFileSalesByTenderMedia(String rawDirectory, ZData zData) {
        File fullPath = new File(rawDirectory, "SalesByTenderMedia.csv");
        try {
            boolean exito = true;
            FileOutputStream writeTo = new FileOutputStream(fullPath, false);
            exito = pCSVExporter.AddCSVLine(writeTo, "Code", "Name", "Count", "Amount");
            if (zData.Familias!=null) {
                for (ZData.ZEntData item : zData.Medios) {
                    this.GenerateCSVFileSalesByTenderMediaInternal(writeTo, item);
                }
            }
            writeTo.close();
            return exito;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * The Count column is taken from unidades and formatted with two decimals.
     */
    public boolean GenerateCSVFileSalesByTenderMediaInternal(FileOutputStream writeTo, ZData.ZEntData item) {
        boolean exito = true;
        if (!pCSVExporter.AddCSVLine(writeTo,
                item.codigo,
                item.medio_pago,
                decimalFormat.format(item.unidades),
                decimalFormat.format(item.importe)))
            exito=false;
        return exito;
    }

    /**
     * Splits config CLNT/EMAIL_RECIPIENTS on ";" without trimming: "first;second" gives two
     * entries, and split drops trailing empty pieces. When pBasics.isNotNullAndEmpty rejects the
     * value, the list is empty.
     */
    public static ArrayList<String> GetSendToRecipients()
    {
        ArrayList<String> response = new ArrayList<String>();
        String conf = fpConfigData.getConfig("CLNT", "EMAIL_RECIPIENTS");

        if (pBasics.isNotNullAndEmpty(conf)){
             response = new ArrayList<String>(Arrays.asList(conf.split(";")));
        }
        return response;
    }

    /**
     * Sends one message per Contents entry, choosing the route for each entry. It returns false
     * without sending when no recipients are configured, and false at the first SMTP failure,
     * leaving later entries unsent. The notification route counts as success once its requests are
     * started, because their outcome arrives later through toasts. An empty Contents with
     * recipients returns true.
     */
    public boolean GenerateEmailResponseAndSend() {
        if (GetSendToRecipients().size()>0) {
            for (cListados_ZClosed_Addendum_Z report: Contents) {
                if (fpConfigData.SMTP_GetSendToNotifications()) {

                    // The date range is looked up per report to fill the mail template.
                    pDateRange reportDate = cZReport.GetZReportDateRange(report.ZNumber);

                    ArrayList<File> arrayListFiles = new ArrayList<File>();

                    for (String item: report.Filenames)
                        arrayListFiles.add(new File(report.Directory + "/" + item));

                    // This route passes the raw semicolon-separated recipient string, not the
                    // split list, and builds each attachment path as Directory + "/" + name.
                    cRestfulSendNotificationBatch request = new cRestfulSendNotificationBatch(
                            fpConfigData.getConfig("CLNT", "EMAIL_RECIPIENTS"),
                            cComponentsCommon.INSTANCE.getMasterLanguageString("SELVORIX AUTOMATED Z REPORTING"),
                            aReportZClosed_Email.composeMailBodyForZ(
                                    aReportZClosed_Email.readTemplate(),
                                    reportDate,
                                    report.Dates),
                            arrayListFiles
                    );

                    // The Z number goes onto the request as its tag, so the callback can mark the
                    // right report.
                    request.setTAG(report.ZNumber);

                    request.setRequestCallback(new cRestfulSendNotificationBatch.iRestfulSendNotificationBatchCallback() {
                        public void onStep(String step) {
                        }

                        public void onFinished(Object objRequest, cRestfulBase.RequestResultStatus result, Object objResponse) {
                            switch (result) {
                                case Successful:
                                    // The report is marked as sent only on Successful; statuses
                                    // other than Successful and Error fall through the switch with
                                    // no effect.
                                    cZReport.SetZReportAsSendedByEmail(((cRestfulSendNotificationBatch)objRequest).getTAG());
                                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            inoutToast.ShowInformationToast(cCommon.getLanguageString(R.string.emailsentsuccess));
                                        }
                                    });
                                    break;
                                case Error:
                                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.emailnosenterror));
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                    request.Run();
                } else {
                    String contenido = "";
                    try {
                            // A new sender for each report, because MailSender keeps attachments
                            // in its own multipart, which would otherwise grow from one report to
                            // the next.
                            MailSender smtp = new
                                    MailSender(
                                    fpConfigData.SMTP_GetServer(),fpConfigData.SMTP_GetPort(),
                                    fpConfigData.SMTP_GetUser(),fpConfigData.SMTP_GetPasswd(),
                                    fpConfigData.SMTP_GetFrom()
                            );

                            ArrayList<String> recipients = GetSendToRecipients();
                            // The recipients are read again here and passed as an array.
                            smtp.setTo(recipients.toArray(new String[0]));
                            smtp.setSubject(cComponentsCommon.INSTANCE.getMasterLanguageString("SELVORIX AUTOMATED Z REPORTING"));

                            pDateRange reportDate = cZReport.GetZReportDateRange(report.ZNumber);
                            contenido = aReportZClosed_Email.composeMailBodyForZ(
                                    aReportZClosed_Email.readTemplate(),
                                    reportDate,
                                    report.Dates);
                            smtp.setBody(contenido);
                            for (String item: report.Filenames)
                                smtp.addAttachment(report.Directory, item);
                            // send has already shown its own error toast; returning here skips the
                            // remaining reports.
                            if (!smtp.send())
                                return false;
                            // Marked only after send returns true, so reports sent earlier stay
                            // marked even if a later one fails.
                            cZReport.SetZReportAsSendedByEmail(report.ZNumber);
                    } catch (Exception e) {
                        // The message combines the exception's text and its cause's; "" + turns a
                        // null message into "null".
                        String mensaje = "" + e.getMessage();
                        if (e!=null) {
                            if (e.getCause() != null) {
                                if (e.getCause().getMessage()!=null)
                                    mensaje += "\n" + e.getCause().getMessage();
                            }
                        }
                        // On the main thread the toast is shown directly; from a worker it is
                        // posted to the main looper.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            StringBuilder str = new StringBuilder();
                            str.append(cComponentsCommon.INSTANCE.getMasterLanguageString("Error en el envío del correo electrónico."));
                            str.append("\n");
                            str.append(mensaje);
                            inoutToast.ShowErrorLongToast(str.toString());
                        } else {
                            // The exception from preparing an already prepared looper is ignored.
                            try {Looper.prepare();}catch (Exception ex) {};
                            final String fmsg = mensaje;
                            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    StringBuilder str = new StringBuilder();
                                    str.append(cComponentsCommon.INSTANCE.getMasterLanguageString("Error en el envío del correo electrónico."));
                                    str.append("\n");
                                    str.append(fmsg);
                                    inoutToast.ShowErrorLongToast(str.toString());
                                }
                            });
                        }
                        return false;
                    }
                }

            }
        } else {
            // The no-recipients error follows the same main-thread or posted toast pattern as the
            // send errors.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                StringBuilder str = new StringBuilder();
                str.append(cComponentsCommon.INSTANCE.getMasterLanguageString("Error en el envío del correo electrónico."));
                str.append("\n");
                str.append(cComponentsCommon.INSTANCE.getMasterLanguageString("No tiene destinatarios configurados."));
                inoutToast.ShowErrorLongToast(str.toString());
            } else {
                try {Looper.prepare();}catch (Exception ex) {};
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder str = new StringBuilder();
                        str.append(cComponentsCommon.INSTANCE.getMasterLanguageString("Error en el envío del correo electrónico."));
                        str.append("\n");
                        str.append(cComponentsCommon.INSTANCE.getMasterLanguageString("No tiene destinatarios configurados."));
                        inoutToast.ShowErrorLongToast(str.toString());
                    }
                });
            }
            return false;
        }
        return true;
    }

    /**
     * The JavaMail session uses this inner Authenticator to obtain credentials. Attachments
     * accumulate in multipart and send appends the HTML body as the last part, so a second send on
     * the same instance carries two body parts.
     */
    public class MailSender extends Authenticator
    {
        public String from;
        public String username;
        public String password;

        public String[] recipients;
        public String subject;
        public String body;

        public int port;
        public String smtpPort;
        public String smtpSocketPort;
        public boolean debugEnabled = false;
        public boolean authEnabled = true;
        /**
         * One multipart per sender instance holds the attachments followed by the body.
         */
        public Multipart multipart = new MimeMultipart();
        public String host;

        /**
         * Registers content handlers in the process-wide default CommandMap on every construction,
         * so that DataHandler can encode the HTML, plain text, multipart and message parts; the
         * cast requires the default map to be a MailcapCommandMap.
         */
        public MailSender()
        {
            subject = "";
            body = "";
            // Register the content handlers used for the mail parts
            MailcapCommandMap mc = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
            mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
            mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
            mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
            mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
            CommandMap.setDefaultCommandMap(mc);
        }

        /**
         * The port string feeds both the SMTP and socket-factory properties and is parsed with
         * Integer.valueOf; a non-numeric value throws NumberFormatException, which the catch in
         * GenerateEmailResponseAndSend turns into an error toast.
         */
        public MailSender(String host, String port, String user, String password, String from)
        {
            this();
            this.host = host;
            smtpPort = port;
            smtpSocketPort = port;
            this.port = Integer.valueOf(smtpPort);
            username = user;
            this.password = password;
            this.from = from;
        }

        /**
         * Sets only the credentials; host, ports and from stay unset unless the public fields are
         * assigned or setFrom is called.
         */
        public MailSender(String user, String password)
        {
            this();
            username = user;
            this.password = password;
        }

        /**
         * Builds the session properties from host, port and the auth and debug flags. When the
         * global STARTTLS setting is on, it turns on auth, an SSL socket factory on the SMTP port
         * and starttls. Otherwise it turns SSL off and disables socket factory fallback.
         */
        private Properties buildProperties() {
            Properties props = new Properties();
            props.put("mail.smtp.host", host);

            if (debugEnabled) {
                props.put("mail.debug", "true");
            }

            if (authEnabled) {
                props.put("mail.smtp.auth", "true");
            }

            props.put("mail.smtp.port", smtpPort);
            props.put("mail.smtp.socketFactory.port", smtpSocketPort);

            // The TLS choice is read from config at send time, not at construction.
            boolean useStartTLS = fpConfigData.SMTP_GetStartTls();
            if (useStartTLS) {
                props.setProperty("mail.smtp.auth", "true");
                props.setProperty("mail.smtp.ssl.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.setProperty("mail.smtp.ssl.socketFactory.port", smtpPort);
                props.setProperty("mail.smtp.starttls.enable", "true");
            }
            else {
                props.setProperty("mail.smtp.ssl.enable", "false");
                props.setProperty("mail.smtp.ssl.socketFactory.class", "DummySSLSocketFactory");
                props.setProperty("mail.smtp.ssl.socketFactory.fallback", "false");
            }

            return props;
        }
        /**
         * The file path is filePathSource and filename joined directly, so filePathSource must
         * already end with a separator; the attachment keeps the bare filename.
         */
        public void addAttachment(String filePathSource, String filename) throws Exception
        {
            MimeBodyPart messageBodyPart = new MimeBodyPart();
            FileDataSource source = new FileDataSource(filePathSource + filename);
            messageBodyPart.setDataHandler(new DataHandler(source));
            messageBodyPart.setFileName(filename);
            multipart.addBodyPart(messageBodyPart);
        }

        /**
         * Called by the session created in send, since this object is passed to
         * Session.getInstance as the authenticator.
         */
        @Override
        public PasswordAuthentication getPasswordAuthentication()
        {
            return new PasswordAuthentication(username, password);
        }

        /**
         * Builds the message from from, recipients, subject, the current date and the multipart,
         * then connects with explicit host, port and credentials and sends to every TO address.
         * Any failure, including a null recipients array or a malformed address, is caught, shown
         * as an error toast and returned as false.
         */
        public boolean send() throws Exception
        {
            Properties props = buildProperties();
            try {
                Session session = Session.getInstance(props, this);
                session.setDebug(debugEnabled);

                MimeMessage msg = new MimeMessage(session);

                // set the from address
                InternetAddress addressFrom = new InternetAddress(from);
                msg.setFrom(addressFrom);

                // set the recipients address(s)
                InternetAddress[] addresses = new InternetAddress[recipients.length];
                for (int i = 0; i < recipients.length; i++)
                {
                    addresses[i] = new InternetAddress(recipients[i]);
                }
                msg.setRecipients(Message.RecipientType.TO, addresses);

                // Setting the Subject and Content Type
                msg.setSubject(subject);
                msg.setSentDate(new Date());
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                // The body is marked as text/html and added after any attachments.
                messageBodyPart.setContent(body, "text/html");
                multipart.addBodyPart(messageBodyPart);

                msg.setContent(multipart);

                Transport transport = session.getTransport("smtp");
                // The credentials are also passed explicitly, in addition to the authenticator
                // registered with the session.
                transport.connect(host, port, username, password);
                transport.sendMessage(msg, msg.getAllRecipients());
                transport.close();
                return true;
            } catch (Exception e) {
                // This error message and toast logic mirrors the catch in
                // GenerateEmailResponseAndSend.
                String mensaje = "" + e.getMessage();
                if (e!=null) {
                    if (e.getCause() != null) {
                        if (e.getCause().getMessage()!=null)
                            mensaje += "\n" + e.getCause().getMessage();
                    }
                }
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    StringBuilder str = new StringBuilder();
                    str.append(cComponentsCommon.INSTANCE.getMasterLanguageString("Error en el envío del correo electrónico."));
                    str.append("\n");
                    str.append(mensaje);
                    inoutToast.ShowErrorLongToast(str.toString());
                } else {
                    // The exception from preparing an already prepared looper is ignored.
                    try {Looper.prepare();}catch (Exception ex) {};
                    final String fmsg = mensaje;
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            StringBuilder str = new StringBuilder();
                            str.append(cComponentsCommon.INSTANCE.getMasterLanguageString("Error en el envío del correo electrónico."));
                            str.append("\n");
                            str.append(fmsg);
                            inoutToast.ShowErrorLongToast(str.toString());
                        }
                    });
                }
                return false;
            }

        }

        public void setBody(String body)
        {
            this.body = body;
        }

        public void setFrom(String from)
        {
            this.from = from;
        }

        public void setSubject(String subject)
        {
            this.subject = subject;
        }

        public void setTo(String[] recipients)
        {
            // The array reference is stored, and its length decides how many TO addresses send
            // builds.
            this.recipients = recipients;
        }
    }



}
