/*
 * Builds a one-day sales summary for the selected company and store from the "main" database and
 * adds it to the cloud sync queue as JSON. generate fills a fresh cDailySale in a fixed order:
 * totals, payment methods and taxes per business source, then amounts per article group and store
 * credit. It then enqueues the summary and marks the day "S" under sync scope DSLE. Every loader
 * gets its time window from adjustForShiftHour, so a business day can cross midnight.
 * generateAllData regenerates past days and marks later ones "P", which generateAllPending turns
 * into summaries once they are in the past.
 */
package com.selvorix.cloud.commons.process;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.special.cDailySale;
import com.selvorix.cloud.commons.sync.cQueueManager;
import com.selvorix.cloud.commons.sync.cQueuePersistence;
import com.selvorix.pos.commons.persistence.cSyncData;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.google.gson.GsonBuilder;

import app.db.CursorEndChecker;

import com.selvorix.base.common.DateAdder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class GenerateDailySales {
    /**
     * Progress callbacks for generateAllData and generateAllPending; both are called on the worker
     * thread those methods start, not on the caller's thread.
     */
    public interface IGenerateDailySales {
        void onSending(String dstr);
        void onFinished(boolean success);
    }

    // Moves the day boundary to the configured shift hour when enabled
    public static String adjustForShiftHour(String dstr,boolean start) {
        // dstr is a full date-time field and the result keeps that layout. It comes back unchanged
        // unless DAILY_SALES_SHIFT_HOUR is "S" and USE_INFORMEZHORA holds an HHmm value that
        // parses and is not 0000. The same day key with start true and false yields the two ends
        // of one business day.
        String oldValue = dstr;

        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        String checkValue = fpConfigData.getConfig("CLNT","DAILY_SALES_SHIFT_HOUR");
        if (pBasics.isEquals(checkValue,"S")) {
            checkValue = fpConfigData.getConfig("CLNT","USE_INFORMEZHORA");
            if (pBasics.isNotNullAndEmpty(checkValue)) {
                Date tHour = pBasics.getDateFromField(oldValue);
                Date sHour = new Date();
                Date eHour = null;

                try {
                    eHour = sdf.parse(checkValue);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(eHour);
                    int hours = calendar.get(Calendar.HOUR_OF_DAY);
                    int minutes = calendar.get(Calendar.MINUTE);
                    // A shift time of 0000 is the ordinary midnight boundary, so dstr is kept as
                    // given.
                    if (hours!=0 || minutes!=0) {
                        // Shift before noon: the business day runs from the shift time on day D to
                        // one second before it on D+1. With 0600, D 00:00:00 becomes D 06:00:00,
                        // and D 23:59:59 becomes D 06:00:00, then D+1 06:00:00, then D+1 05:59:59.
                        if (hours < 12) {
                            if (start) {
                                calendar = Calendar.getInstance();
                                calendar.setTime(tHour);
                                int curHour = calendar.get(Calendar.HOUR_OF_DAY);
                                int curMinute = calendar.get(Calendar.MINUTE);
                                // Seconds are not reset on the start side; callers pass "000000",
                                // so they are already zero.
                                calendar.set(Calendar.HOUR_OF_DAY,hours);
                                calendar.set(Calendar.MINUTE,minutes);
                                dstr = pBasics.getFieldFromDate(calendar.getTime());
                            } else {
                                calendar = Calendar.getInstance();
                                calendar.setTime(tHour);
                                int curHour = calendar.get(Calendar.HOUR_OF_DAY);
                                int curMinute = calendar.get(Calendar.MINUTE);
                                calendar.set(Calendar.HOUR_OF_DAY,hours);
                                calendar.set(Calendar.MINUTE,minutes);
                                // Seconds are zeroed before the one-second step back, so the end
                                // lands exactly on the last second before the shift time.
                                calendar.set(Calendar.SECOND,0);
                                calendar.add(Calendar.DATE,1);
                                calendar.add(Calendar.SECOND,-1);
                                dstr = pBasics.getFieldFromDate(calendar.getTime());
                            }
                        } else {
                            // Shift at or after noon: the business day starts the evening before.
                            // With 2200, the start becomes D-1 22:00:00, and the end becomes D
                            // 22:00:00 minus one second, which is D 21:59:59.
                            if (start) {
                                calendar = Calendar.getInstance();
                                calendar.setTime(tHour);
                                int curHour = calendar.get(Calendar.HOUR_OF_DAY);
                                int curMinute = calendar.get(Calendar.MINUTE);
                                calendar.set(Calendar.HOUR_OF_DAY,hours);
                                calendar.set(Calendar.MINUTE,minutes);
                                calendar.add(Calendar.DATE,-1);
                                dstr = pBasics.getFieldFromDate(calendar.getTime());
                            } else {
                                calendar = Calendar.getInstance();
                                calendar.setTime(tHour);
                                int curHour = calendar.get(Calendar.HOUR_OF_DAY);
                                int curMinute = calendar.get(Calendar.MINUTE);
                                calendar.set(Calendar.HOUR_OF_DAY,hours);
                                calendar.set(Calendar.MINUTE,minutes);
                                calendar.set(Calendar.SECOND,0);
                                calendar.add(Calendar.SECOND,-1);
                                dstr = pBasics.getFieldFromDate(calendar.getTime());
                            }
                        }
                    }
                } catch (ParseException e) {

                }
            }
        }

        return dstr;
    }

    public static void loadGroupsAndTickets(cDailySale data,String dstr) {
        // The bounds are compared as strings against FechaCobro in SQL. The range holds only while
        // both use the same fixed-width digit layout.
        String startDate = adjustForShiftHour(dstr + "000000",true);
        String endDate = adjustForShiftHour(dstr + "235959",false);

        // The list is cleared or created, so every group starts again from zero on each call.
        if (data.groups!=null)
            data.groups.clear();
        else
            data.groups = new ArrayList<>();

        fpGenericDataSource groupSource;
        // Any exception while reading groups returns at once. groups keeps the rows added so far
        // and the ticket scan is skipped.
        try {
            groupSource = new fpGenericDataSource(null);
            groupSource.setConnectionId("main");
            groupSource.setQuery("select * from tm_Groups order by Codigo");
            groupSource.activateDataConnection();
            if (groupSource.getCursor().getCount() > 0) {
                groupSource.getCursor().moveToFirst();
                // This loop checks isAfterLast on the wrapped cursor directly, where the other
                // loops use CursorEndChecker.
                while (!groupSource.getCursor().getCursor().isAfterLast()) {
                    cDailySale.Group group = new cDailySale.Group();
                    group.id = groupSource.getCursor().getString("GroupId");
                    group.code = groupSource.getCursor().getString("Codigo");
                    group.name = groupSource.getCursor().getString("Nombre");
                    group.accountingCode = groupSource.getCursor().getString("AccountingCode");
                    group.base = 0.0;
                    group.totalAmount = 0.0;
                    data.groups.add(group);
                    groupSource.getCursor().moveToNext();
                }
            }
            groupSource.closeDataConnection();
            groupSource.destroy();
        } catch (Exception e) {
            return;
        }

        // With no groups, addTicketToGroups could match nothing, so the ticket scan is skipped.
        if (data.groups.size()==0)
            return;

        // Only the register and ticket number are selected. Each full ticket with its lines is
        // then loaded through cTicket, which costs one extra lookup per ticket.
        fpGenericDataSource ticketSource = QueryDataSourceOpener.open(null,"main","select CABT.Caja, CABT.Codigo from td_CabecerasTicket CABT where CABT.Estado = 'A' and FechaCobro >= '" + startDate + "' and FechaCobro <= '" + endDate + "' and CABT.Tipo in ('A', 'B', 'N') ");
        if (ticketSource.getCursor().getCount() > 0) {
            ticketSource.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(ticketSource)) {
                sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(ticketSource.getCursor().getString("CABT.Caja"), ticketSource.getCursor().getInt("CABT.Codigo"));
                addTicketToGroups(data,ticket);
                ticketSource.getCursor().moveToNext();
            }
        }

        ticketSource.closeDataConnection();
        ticketSource.destroy();
    }

    /**
     * Adds each line's amounts to the group of its article. Line base comes from ImporteTotalBase
     * and supplement base from ImporteArticuloBase. Example: a line of 10.00 (base 8.26) in group
     * G1 with a 1.00 (base 0.83) supplement in G2 adds 8.26/10.00 to G1 and 0.83/1.00 to G2.
     */
    public static void addTicketToGroups(cDailySale data,sdTicket ticket) {
        for (sdTicketLine line : ticket.GetLineasTicket()) {
            // Skipping a "D" line here also skips its supplements, because the supplement loop
            // comes after this check.
            if (pBasics.isEquals("D", line.getEstado())) continue;
            cDailySale.Group group = data.getGroup(cTicket.GetArticuloGroup(line.getCodigoArticulo()));
            // A line whose article has no matching group adds nothing itself, but its supplements
            // are still checked for their own groups.
            if (group != null) {
                group.base += line.ImporteTotalBase;
                group.totalAmount += line.getImporteTotal();
            }
            if (line.GetSuplementos() == null) continue;
            for (sdTicketLine subline : line.GetSuplementos()) {
                group = data.getGroup(cTicket.GetArticuloGroup(subline.getCodigoArticulo()));
                if (group == null) continue;
                group.base += subline.ImporteArticuloBase;
                group.totalAmount += subline.getImporteTotal();
            }
        }
    }

    public static void loadStoreCredit(cDailySale data,String dstr) {
        String startDate = adjustForShiftHour(dstr + "000000",true);
        String endDate = adjustForShiftHour(dstr + "235959",false);

        // Both totals are reset or freshly created and then filled by two queries over the same
        // window. issued sums TotalRecibido of payment rows in state G or U. redeemed sums
        // TotalRecibido of rows in state A that carry a non-empty Vale. With no rows, each stays
        // 0.0.
        if (data.storeCredit!=null) {
            data.storeCredit.issued = 0.0;
            data.storeCredit.redeemed = 0.0;
        }
        else
            data.storeCredit = new cDailySale.StoreCredit();

        fpGenericDataSource creditSource = QueryDataSourceOpener.open(null,"main","SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and CAB.Estado = 'A' and (COB.Estado = 'G' or COB.Estado = 'U') and FechaCobro >= '" + startDate + "' and FechaCobro <= '" + endDate  + "' and CAB.Tipo in ('A', 'B', 'N') ");
        if (creditSource.getCursor().getCount() > 0) {
            creditSource.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(creditSource)) {
                data.storeCredit.issued += creditSource.getCursor().getDouble("COB.TotalRecibido");
                creditSource.getCursor().moveToNext();
            }
        }
        creditSource.closeDataConnection();
        creditSource.destroy();

        // The variable is reused for the second query only after the first source has been closed
        // and destroyed.
        creditSource = QueryDataSourceOpener.open(null,"main","SELECT * FROM td_CobrosTicket COB, td_CabecerasTicket CAB where CAB.Caja = COB.CodigoCaja and CAB.Codigo = COB.CodigoTicket and CAB.Estado = 'A' and COB.Estado = 'A' and (COB.Vale is not null and COB.Vale <> '') and FechaCobro >= '" + startDate + "' and FechaCobro <= '" + endDate  + "' and CAB.Tipo in ('A', 'B', 'N') ");
        if (creditSource.getCursor().getCount() > 0) {
            creditSource.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(creditSource)) {
                data.storeCredit.redeemed += creditSource.getCursor().getDouble("COB.TotalRecibido");
                creditSource.getCursor().moveToNext();
            }
        }
        creditSource.closeDataConnection();
        creditSource.destroy();
    }

    public static void enqueueDailySale(cDailySale sale,String dstr) {
        cQueueManager.cQueueElement element = new cQueueManager.cQueueElement();
        element.mItemKind = cQueueManager.ItemKind.DailySale;
        element.mOriginID = cCloudCommon.getSelectedStore();
        // Priority 50, with the first attempt scheduled 20 seconds after now.
        element.mPriority = 50;
        element.mNextExecutionDate = cQueuePersistence.addSeconds(new Date(), 20);
        // The description is the localized DAILY_SALES_ANNOTATION pattern filled with the day in
        // culture format.
        element.mDescription = String.format(psCommon.INSTANCE.getMasterLanguageString("DAILY_SALES_ANNOTATION"),pBasics.getStringFromDateDDMMYYYYCulture(pBasics.getDateFromField(dstr + "000000")));
        // The whole cDailySale is serialized with Gson, so renaming its fields changes the queued
        // data.
        element.mItemData = new GsonBuilder().setPrettyPrinting().create().toJson(sale, cDailySale.class);
        element.mOnlyOne = false;

        cQueueManager.addElement(element, true);
    }

    public static Date addDays(Date date, int days) {
        // Callers pass negative counts to step back, such as -1 for yesterday.
        return DateAdder.add(date, 5, days);
    }


    public static void loadTotalAmount(cDailySale.BusinessSource businessSource,String dstr,String businessSourceId) {
        String startDate = adjustForShiftHour(dstr + "000000",true);
        String endDate = adjustForShiftHour(dstr + "235959",false);

        String sql = "";
        // Sums Importe over accepted tickets of the listed types in the window. A null or empty
        // businessSourceId selects tickets with no business source, which is how the generic entry
        // from loadBusinessSources gets its total.
        sql = sql + "select sum(CABT.Importe) \"IMP\" from td_CabecerasTicket CABT where CABT.Estado = 'A' ";
        sql = sql + " and CABT.Tipo in ('A', 'B', 'N') ";
        if (pBasics.isNotNullAndEmpty(businessSourceId))
            sql = sql +  " and CABT.BusinessSourceId = '" + businessSourceId + "' ";
        else
            sql = sql +  " and (CABT.BusinessSourceId is null or CABT.BusinessSourceId = '') ";

        sql = sql +  " and FechaCobro >= '" + startDate + "' and FechaCobro <= '" + endDate + "'";
        fpGenericDataSource totalAmountSource = QueryDataSourceOpener.open(null,"main",sql);

        // With no rows, totalAmount keeps whatever value it had.
        if (totalAmountSource.getCursor().getCount() > 0) {
            totalAmountSource.getCursor().moveToFirst();
            businessSource.totalAmount = totalAmountSource.getCursor().getDouble("IMP");
        }
        totalAmountSource.closeDataConnection();
        totalAmountSource.destroy();
    }

    public static void loadPaymentMethodsWithAccounting(cDailySale.BusinessSource businessSource,String dstr,String businessSourceId) {
        String startDate = adjustForShiftHour(dstr + "000000",true);
        String endDate = adjustForShiftHour(dstr + "235959",false);

        String sql = "";

        // Amounts are summed per payment method code in code order. Payments in state D or Z and
        // methods of Tipo V are excluded. Rows are appended to paymentMethods and never replace
        // them, so a second call for the same source repeats every method.
        sql = sql + "select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\", MEDP.AccountingCode \"ACCOUNTING\" ";
        sql = sql + "from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP ";
        sql = sql + "where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' ";
        sql = sql + " and CABT.Tipo in ('A', 'B', 'N') ";
        if (pBasics.isNotNullAndEmpty(businessSourceId))
            sql = sql + " and CABT.BusinessSourceId = '" + businessSourceId + "' ";
        else
            sql = sql + " and (CABT.BusinessSourceId is null or CABT.BusinessSourceId = '') ";
        sql = sql + " and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '" + startDate ;
        sql = sql +  "' and FechaCobro <= '" + endDate ;
        sql = sql +  "'  and MEDP.Tipo <> 'V' group by COBT.MedioPago order by COBT.MedioPago asc" ;

        fpGenericDataSource paymentMethodsSource = QueryDataSourceOpener.open(null,"main",sql);

        if (paymentMethodsSource.getCursor().getCount() > 0) {
            paymentMethodsSource.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(paymentMethodsSource)) {
                cDailySale.PaymentMethod paymentMethod = new cDailySale.PaymentMethod();
                ContentValues cv = cTicket.GetMedioPagoByCodigo(paymentMethodsSource.getCursor().getString("MEDIO"));
                // If no master record exists for the code, the raw code is kept with an empty id
                // and name.
                if (cv!=null) {
                    paymentMethod.id = cv.getAsString("PaymentMethodId");
                    paymentMethod.code = cv.getAsString("Codigo");
                    paymentMethod.name = cv.getAsString("Nombre");
                } else {
                    paymentMethod.id = "";
                    paymentMethod.code = paymentMethodsSource.getCursor().getString("MEDIO");
                    paymentMethod.name = "";
                }
                paymentMethod.amount = paymentMethodsSource.getCursor().getDouble("IMP");
                paymentMethod.accountingCode = paymentMethodsSource.getCursor().getString("ACCOUNTING");
                businessSource.paymentMethods.add(paymentMethod);
                paymentMethodsSource.getCursor().moveToNext();
            }
        }
        paymentMethodsSource.closeDataConnection();
        paymentMethodsSource.destroy();
    }

    public static void loadPaymentMethodsWithoutAccounting(cDailySale.BusinessSource businessSource,String dstr,String businessSourceId) {
        String startDate = adjustForShiftHour(dstr + "000000",true);
        String endDate = adjustForShiftHour(dstr + "235959",false);

        String sql = "";

        // Same query and filters as loadPaymentMethodsWithAccounting but without AccountingCode,
        // so accountingCode is never set on these entries.
        sql = sql + "select COBT.MedioPago \"MEDIO\", sum(COBT.Importe) \"IMP\" ";
        sql = sql + "from td_CobrosTicket COBT, td_CabecerasTicket CABT, tm_MediosPago MEDP ";
        sql = sql + "where CABT.Codigo = COBT.CodigoTicket and MEDP.Codigo = COBT.MedioPago and CABT.Caja = COBT.CodigoCaja and CABT.Estado = 'A' ";
        sql = sql + " and CABT.Tipo in ('A', 'B', 'N') ";
        if (pBasics.isNotNullAndEmpty(businessSourceId))
            sql = sql + " and CABT.BusinessSourceId = '" + businessSourceId + "' ";
        else
            sql = sql + " and (CABT.BusinessSourceId is null or CABT.BusinessSourceId = '') ";
        sql = sql +  " and (COBT.Estado <> 'D' and COBT.Estado <> 'Z') and FechaCobro >= '" + startDate ;
        sql = sql +  "' and FechaCobro <= '" + endDate ;
        sql = sql +  "'  and MEDP.Tipo <> 'V' group by COBT.MedioPago order by COBT.MedioPago asc" ;

        fpGenericDataSource paymentMethodsSource = QueryDataSourceOpener.open(null,"main",sql);

        if (paymentMethodsSource.getCursor().getCount() > 0) {
            paymentMethodsSource.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(paymentMethodsSource)) {
                cDailySale.PaymentMethod paymentMethod = new cDailySale.PaymentMethod();
                ContentValues cv = cTicket.GetMedioPagoByCodigo(paymentMethodsSource.getCursor().getString("MEDIO"));
                if (cv!=null) {
                    paymentMethod.id = cv.getAsString("PaymentMethodId");
                    paymentMethod.code = cv.getAsString("Codigo");
                    paymentMethod.name = cv.getAsString("Nombre");
                } else {
                    paymentMethod.id = "";
                    paymentMethod.code = paymentMethodsSource.getCursor().getString("MEDIO");
                    paymentMethod.name = "";
                }
                paymentMethod.amount = paymentMethodsSource.getCursor().getDouble("IMP");
                businessSource.paymentMethods.add(paymentMethod);
                paymentMethodsSource.getCursor().moveToNext();
            }
        }
        paymentMethodsSource.closeDataConnection();
        paymentMethodsSource.destroy();
    }

    // Falls back to the query without accounting codes when the schema lacks them
    public static void loadPaymentMethods(cDailySale.BusinessSource businessSource,String dstr,String businessSourceId) {

        // The probe selects BaseAccountingCode from tm_Impuestos and ignores its result; only
        // whether it throws matters. The accounting query also runs inside this try, so an
        // exception from it also leads to the fallback query.
        try {
            fpGenericDataSource paymentMethodsSource = new fpGenericDataSource(null);
            paymentMethodsSource.setConnectionId("main");
            paymentMethodsSource.setQuery("select BaseAccountingCode from tm_Impuestos");
            paymentMethodsSource.activateDataConnection();
            if (paymentMethodsSource.getCursor().getCount() > 0) {
                paymentMethodsSource.getCursor().moveToFirst();
            }
            paymentMethodsSource.closeDataConnection();
            paymentMethodsSource.destroy();
            loadPaymentMethodsWithAccounting(businessSource,dstr,businessSourceId);
        } catch (Exception e) {
            loadPaymentMethodsWithoutAccounting(businessSource,dstr,businessSourceId);

        }

    }

    /**
     * Looks up the tax by its code and copies both accounting codes. An unknown code or any
     * exception leaves them as they were. loadTaxes calls this once per tax row, which adds one
     * query for each.
     */
    public static void loadTaxAccountingCodes(cDailySale.Tax tax) {
        try {
            String sql = "select * from tm_Impuestos where Codigo = '" + tax.code + "'";
            fpGenericDataSource dataSource = new fpGenericDataSource(null);
            dataSource.setConnectionId("main");
            dataSource.setQuery(sql);
            dataSource.activateDataConnection();
            if (dataSource.getCursor().getCount() > 0) {
                dataSource.getCursor().moveToFirst();
                tax.baseAccountingCode = dataSource.getCursor().getString("BaseAccountingCode");
                tax.amountAccountingCode = dataSource.getCursor().getString("AmountAccountingCode");
            }
            dataSource.closeDataConnection();
            dataSource.destroy();
        } catch (Exception e) {

        }
    }

    public static void loadTaxes(cDailySale.BusinessSource businessSource,String dstr,String businessSourceId) {
        String startDate = adjustForShiftHour(dstr + "000000",true);
        String endDate = adjustForShiftHour(dstr + "235959",false);

        String sql = "";

        // For each tax code, sums taxable base, tax quota and surcharge over accepted tickets in
        // the window and business source. Tax rows are joined to their ticket on both register and
        // ticket number.
        sql = sql + "select IMPT.Impuesto \"IMPUESTO\", sum(IMPT.BaseCalculo) \"BASE\", sum(IMPT.ImporteCuota) \"CUOTA\", sum(IMPT.ImporteRecargo) \"RECARGO\" ";

        sql = sql + "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT ";

        sql = sql + "where CABT.Codigo = IMPT.CodigoTicket ";
        sql = sql + "and CABT.Caja = IMPT.CodigoCaja ";
        sql = sql + "and CABT.Estado = 'A' ";
        sql = sql + " and CABT.Tipo in ('A', 'B', 'N') ";

        if (pBasics.isNotNullAndEmpty(businessSourceId))
            sql = sql + " and CABT.BusinessSourceId = '" + businessSourceId + "' ";
        else
            sql = sql + " and (CABT.BusinessSourceId is null or CABT.BusinessSourceId = '') ";

        sql = sql + " and FechaCobro >= '" + startDate ;
        sql = sql + "' and FechaCobro <= '" + endDate  ;
        sql = sql + "' group by IMPT.Impuesto order by IMPT.Impuesto asc" ;

        fpGenericDataSource taxesSource = QueryDataSourceOpener.open(null,"main",sql);

        if (taxesSource.getCursor().getCount() > 0) {
            taxesSource.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(taxesSource)) {
                cDailySale.Tax tax = new cDailySale.Tax();
                // As with payment methods, a tax without a master record keeps its raw code with
                // an empty id and name.
                ContentValues cv = cTicket.GetImpuestoByCodigo(taxesSource.getCursor().getString("IMPUESTO"));
                if (cv!=null) {
                    tax.id = cv.getAsString("TaxId");
                    tax.code = cv.getAsString("Codigo");
                    tax.name = cv.getAsString("Nombre");
                } else {
                    tax.id = "";
                    tax.code = taxesSource.getCursor().getString("IMPUESTO");
                    tax.name = "";
                }
                tax.base = taxesSource.getCursor().getDouble("BASE");
                tax.amount = taxesSource.getCursor().getDouble("CUOTA");
                tax.surchargeAmount = taxesSource.getCursor().getDouble("RECARGO");
                loadTaxAccountingCodes(tax);
                businessSource.taxes.add(tax);
                taxesSource.getCursor().moveToNext();
            }
        }
        taxesSource.closeDataConnection();
        taxesSource.destroy();
    }

    public static void loadBusinessSources(cDailySale data,String dstr) {
        // The generic entry, with empty id, code and name, goes first and is loaded with a null
        // id, so it collects tickets that have no business source.
        cDailySale.BusinessSource businessSourceGeneric = new cDailySale.BusinessSource();
        businessSourceGeneric.id = "";
        businessSourceGeneric.code = "";
        businessSourceGeneric.name = "";
        // Each entry is added to data before its loaders run, so their results land on the object
        // already in the list.
        data.businessSources.add(businessSourceGeneric);
        loadTotalAmount(businessSourceGeneric,dstr,null);
        loadPaymentMethods(businessSourceGeneric,dstr,null);
        loadTaxes(businessSourceGeneric,dstr,null);

        fpGenericDataSource businessSources = new fpGenericDataSource(null);
        businessSources.setConnectionId("main");
        // Then one entry per tm_BusinessSources row in Codigo order, each loaded with its own id.
        // That is at least four queries per source: total, probe, payment methods and taxes, plus
        // one per tax.
        businessSources.setQuery("select * from tm_BusinessSources order by Codigo");
        businessSources.activateDataConnection();
        if (businessSources.getCursor().getCount() > 0) {
            businessSources.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(businessSources)) {
                cDailySale.BusinessSource businessSource = new cDailySale.BusinessSource();
                businessSource.id = businessSources.getCursor().getString("BusinessSourceId");
                businessSource.code = businessSources.getCursor().getString("Codigo");
                businessSource.name = businessSources.getCursor().getString("Nombre");
                data.businessSources.add(businessSource);

                loadTotalAmount(businessSource,dstr,businessSources.getCursor().getString("BusinessSourceId"));
                loadPaymentMethods(businessSource,dstr,businessSources.getCursor().getString("BusinessSourceId"));
                loadTaxes(businessSource,dstr,businessSources.getCursor().getString("BusinessSourceId"));

                businessSources.getCursor().moveToNext();
            }
        }
        businessSources.closeDataConnection();
        businessSources.destroy();
    }

    public static void generate(String dstr) {
        // In programming mode nothing is generated, queued or marked.
        if(fpConfigData.isProgrammingMode()){
            return;
        }

        cDailySale data = new cDailySale();

        data.companyId = cCloudCommon.getSelectedCompany();
        data.storeId = cCloudCommon.getSelectedStore();
        data.date = dstr;

        // Business sources run first and store credit last; groups and store credit depend only on
        // dstr, not on business source.
        loadBusinessSources(data,dstr);

        loadGroupsAndTickets(data,dstr);
        loadStoreCredit(data,dstr);

        enqueueDailySale(data,dstr);
        // The day is marked "S" only after enqueueing. An exception earlier leaves an existing "P"
        // mark in place for generateAllPending.
        cSyncData.set("DSLE",dstr,"S");
    }

    public static void generateLast5Days() {
        // i from 1 to 5 covers yesterday back to five days ago; today is excluded. Unlike the
        // other batch methods, this runs on the caller's thread.
        for (int i=1;i<=5;i++) {
            Date xdate = addDays(new Date(),i * -1);
            String mDate = pBasics.getFieldFromDate(xdate);
            // The first eight characters of the date field form the day key that generate expects.
            mDate = mDate.substring(0,8);
            generate(mDate);
        }
    }

    public static void generateAllData(IGenerateDailySales provider) {
        if(fpConfigData.isProgrammingMode()){
            return;
        }

        Thread pSyncData = new Thread(() -> {
            // The whole DSLE scope is cleared first, so the second pass below rebuilds every
            // pending mark from the tickets.
            cSyncData.clear("DSLE");
            Date xdate = addDays(new Date(),-1);
            String lastDate = pBasics.getFieldFromDate(xdate);
            lastDate = lastDate.substring(0,8);
            // The cutoff is yesterday's day key plus 235959, so the first pass covers every stored
            // day up to the end of yesterday.
            lastDate = lastDate + "235959";
            String mLastDate = null;
            // The query groups by the full FechaCobro, so several rows can share one day. Because
            // they arrive in ascending order, comparing with mLastDate calls generate once per
            // day. Rows at D 09:15, D 18:40 and D+1 10:00 give generate(D) and then generate(D+1).
            String sql = "select FechaCobro from td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and FechaCobro <= '" + lastDate + "' group by FechaCobro order by FechaCobro asc";
            fpGenericDataSource dataSource = QueryDataSourceOpener.open(null,"main",sql);
            if (dataSource.getCursor().getCount() > 0) {
                dataSource.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(dataSource)) {
                    String mDate = null;
                    try {
                        mDate = dataSource.getCursor().getString("FechaCobro");
                        // A null FechaCobro makes substring throw while mDate is still null, so
                        // the row is skipped.
                        mDate = mDate.substring(0,8);
                    } catch (Exception e) {
                    }
                    if (pBasics.isNotNullAndEmpty(mDate))
                    {
                        if (!pBasics.isEquals(mDate,mLastDate)) {
                            if (provider != null)
                                provider.onSending(mDate);
                            generate(mDate);
                            mLastDate = mDate;
                        }
                    }
                    dataSource.getCursor().moveToNext();
                }
            }
            dataSource.closeDataConnection();
            dataSource.destroy();

            // Days after the cutoff, today and later, are not generated here. Each is marked "P"
            // once, so generateAllPending builds it after it has passed.
            dataSource = QueryDataSourceOpener.open(null,"main","select FechaCobro from td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and FechaCobro > '" + lastDate + "' group by FechaCobro order by FechaCobro asc");
            if (dataSource.getCursor().getCount() > 0) {
                dataSource.getCursor().moveToFirst();
                // The reset starts the day comparison afresh for this second result set.
                mLastDate = null;
                while (!CursorEndChecker.isCursorAtEnd(dataSource)) {
                    String mDate = null;
                    try {
                        mDate = dataSource.getCursor().getString("FechaCobro");
                        mDate = mDate.substring(0,8);
                    } catch (Exception e) {
                    }
                    if (pBasics.isNotNullAndEmpty(mDate)) {
                        if (!pBasics.isEquals(mDate,mLastDate)) {
                            cSyncData.set("DSLE", mDate, "P");
                            mLastDate = mDate;
                        }
                    }
                    dataSource.getCursor().moveToNext();
                }
            }

            dataSource.closeDataConnection();
            dataSource.destroy();

            // onFinished always gets true. It is not called if an exception escapes the thread.
            if (provider!=null)
                provider.onFinished(true);
        });
        pSyncData.start();
    }

    public static void generateAllPending(IGenerateDailySales provider) {
        if(fpConfigData.isProgrammingMode()){
            return;
        }

        Thread pSyncData = new Thread(() -> {
            // Pending keys are compared with yesterday's eight-character key, so a "P" mark for
            // today waits until a later run.
            Date xdate = addDays(new Date(),-1);
            String lastDate = pBasics.getFieldFromDate(xdate);
            lastDate = lastDate.substring(0,8);

            // Keys come in ascending order, so days are generated oldest first. generate rewrites
            // each key to "S", so a later run skips days already done.
            String sql = "select * from t0_Sync where Scope = 'DSLE' and Key <= '" + lastDate + "' and Value = 'P' order by Key asc";
            fpGenericDataSource dataSource = QueryDataSourceOpener.open(null,"main",sql);
            if (dataSource.getCursor().getCount() > 0) {
                dataSource.getCursor().moveToFirst();
                while (!CursorEndChecker.isCursorAtEnd(dataSource)) {
                    String mDate = null;
                    try {
                        mDate = dataSource.getCursor().getString("Key");
                    } catch (Exception e) {
                    }
                    if (pBasics.isNotNullAndEmpty(mDate))
                    {
                        if (provider != null)
                            provider.onSending(mDate);
                        generate(mDate);
                    }
                    dataSource.getCursor().moveToNext();
                }
            }
            dataSource.closeDataConnection();
            dataSource.destroy();

            if (provider!=null)
                provider.onFinished(true);
        });
        pSyncData.start();
    }

    /**
     * Returns the Version column of the first _DBVERSION row. It returns "" when there is no
     * usable row and null only when there is no cursor and the connection never opened.
     */
    public static String getDatabaseVersion() {
        String curVersion = "";
        fpGenericDataSource versionSource = new fpGenericDataSource(null);
        versionSource.setConnectionId("main");
        versionSource.setSilenced(true);
        String sql = "SELECT * FROM _DBVERSION";
        versionSource.setQuery(sql);
        versionSource.activateDataConnection();
        // A null cursor means the query produced no result set; the connection state below decides
        // between "" and null.
        pCursor cc = versionSource.getCursor();
        if (cc!=null) {
            if (cc.getCount() > 0) {
                cc.moveToFirst();
                curVersion = cc.getString("Version");
                versionSource.closeDataConnection();
                versionSource.destroy();
                return curVersion;
            }
            // Tabla encontrada pero sin registros
            versionSource.closeDataConnection();
            versionSource.destroy();
            return "";
        } else {
            // Tabla no encontrada
            if (versionSource.connectionStuff.isConnectionOpened) {
                versionSource.closeDataConnection();
                versionSource.destroy();
                return "";
            } else {
                versionSource.closeDataConnection();
                versionSource.destroy();
                return null;
            }
        }
    }
}
