/*
 * Handles the custom toolbar buttons of the receipt search screen held in cSearchReceipts.
 * executeAction compares the action code with a fixed set of codes. The two filter codes read
 * editor values from the "ticketsPostAuth" or "tickets" view, save the chosen date range and mode
 * back on the screen, build SQL text and reload the matching data source. The other codes act on
 * the row under the "tickets" or "ticketsPostAuth" cursor: showing, reprinting, refunding,
 * changing, emailing, closing pre-authorisations or adding a tip. Longer flows go through listener
 * objects that receive this instance, and they share the screen's processingActive flag and
 * busyDialog, which is created under cSearchReceipts.LOCK.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpEditDateRange;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.TicketCustomerChecks;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cFastPayment;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.DateFieldComposer;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.exporters.cExporterDATACAP;
import com.selvorix.pos.exporters.cExporterFIRSTDATA;
import com.selvorix.pos.pSales;

/**
 * Keeps no state of its own besides the screen reference. Every value it records, such as date
 * ranges, range modes, the loaded ticket, the payment device and the processing flag, is written
 * to fields of cSearchReceipts, so the screen and the helper listeners see the same values.
 */
public class SearchReceiptsActionListener implements fpGenericDataAction.IActionExecuteListener {
    /**
     * The screen whose views, data sources, cursors and fields every branch reads and writes. The
     * field is final and not private, so other classes in this package can read it from a listener
     * they are handed.
     */
    final cSearchReceipts searchReceipts;

    /**
     * Stores the screen as given, without a null check; a null screen would fail only when the
     * first action arrives and a branch dereferences it.
     */
    public SearchReceiptsActionListener(final cSearchReceipts receipts) {
        this.searchReceipts = receipts;
    }

    /**
     * Only Custom toolbar actions are handled. The action code is tested by a series of
     * independent if blocks rather than else-if, but an action carries one code, so at most one
     * block does work. Every Custom action returns true, whether or not its code matched, and any
     * other kind of action returns false.
     */
    @Override
    public boolean executeAction(fpAction action) {
        // Dispatches on the toolbar action kind first; the code strings below are meaningful only
        // inside the Custom case.
        switch (action.getToolBarAction()) {
            case Custom:
                // Filter button of the pre-authorisation list. The range mode and the range are
                // saved on the screen before the query is built, so they are already stored even
                // if a later step fails.
                if (pBasics.isEquals(action.getCode(), "Bt_ButtonTicketsPAFiltro")) {
                    // The mode is taken from the underlying fpEditDateRange component through
                    // getComponentFinalReference, not from the editor value, which holds the
                    // pDateRange itself.
                    searchReceipts.postAuthRangeMode = ((fpEditDateRange) searchReceipts.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).getDateRangeMode();
                    pDateRange da = (pDateRange) searchReceipts.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                    searchReceipts.postAuthDateRange = da;
                    String nombreUsuario = (String) searchReceipts.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_NombreUsuarios").GetCurrentValue();
                    // The state editor must hold a non-null String: a switch on a null String
                    // throws NullPointerException. Its value picks both the CloseAll button state
                    // and the PAYMENT_PREAUTH condition below.
                    String de = (String) searchReceipts.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_Estado").GetCurrentValue();

                    // The CloseAll button is switched again on every filter press: only state "P"
                    // enables it, and any other value, including "D" and "T", disables it.
                    switch (de) {
                        case "P":
                            searchReceipts.getDataToolBarById("ticketsPostAuth").ActionCollectionFindByName("CloseAll").setIsEnabled(true);
                            break;
                        default:
                            searchReceipts.getDataToolBarById("ticketsPostAuth").ActionCollectionFindByName("CloseAll").setIsEnabled(false);
                            break;
                    }

                    // With AllDates set, the query carries no FechaCobro bounds, and the whole
                    // string is built as one literal per state and user case.
                    if (da.AllDates) {
                        fpGenericDataSource ds = searchReceipts.getDataSourceById("ticketsPostAuth");
                        String query = "";
                        // The state maps to the payment condition: "D" keeps PAYMENT_PREAUTH 'D',
                        // "P" keeps 'S', and "T" keeps either. A value that matches no case leaves
                        // query as the empty string it started with, and that is still passed to
                        // setQuery.
                        switch (de) {
                            case "D":
                                // "".equals is false for null, so the null test after it covers
                                // the other case; either way the query without a user condition is
                                // used. A name is put inside quotes with each single quote
                                // doubled, so O'Neil becomes O''Neil and the literal stays closed.
                                if (("".equals(nombreUsuario)) || (nombreUsuario == null))
                                    query = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc";
                                else
                                    query = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and CABT.UsuarioCobro = '" + nombreUsuario.replace("'", "''") + "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc";
                                break;
                            case "P":
                                if (("".equals(nombreUsuario)) || (nombreUsuario == null))
                                    query = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc";
                                else
                                    query = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.UsuarioCobro = '" + nombreUsuario.replace("'", "''") + "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc";
                                break;
                            case "T":
                                if (("".equals(nombreUsuario)) || (nombreUsuario == null))
                                    query = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc";
                                else
                                    query = "SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and CABT.UsuarioCobro = '" + nombreUsuario.replace("'", "''") + "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc";
                                break;
                        }
                        // Both pre-authorisation paths end with setQuery followed by refreshCursor
                        // on the same "ticketsPostAuth" data source, so the list is reloaded with
                        // the new text.
                        ds.setQuery(query);
                        ds.refreshCursor();
                    } else {
                        // The dated query is built in pieces. The prefix ends with
                        // "CABT.FechaCobro >= '", DateFieldAppender adds the from-date and the
                        // text that opens the upper bound, and a second helper adds the to-date
                        // and the rest. How each date is written is left to those helpers.
                        fpGenericDataSource ds = searchReceipts.getDataSourceById("ticketsPostAuth");
                        String query = "";
                        switch (de) {
                            case "D":
                                if (("".equals(nombreUsuario)) || (nombreUsuario == null)) {
                                    // Same join and state conditions as the all-dates "D" query;
                                    // only the FechaCobro bounds are added between the opening
                                    // conditions and the Estado test on the payment row.
                                    StringBuilder builder = new StringBuilder("SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and CABT.FechaCobro >= '");
                                    DateFieldAppender.appendDateField(da.FromDate, builder, "' and CABT.FechaCobro <= '");
                                    query = DateFieldStringBuilder.buildDateString(da.ToDate, builder, "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc");
                                } else {
                                    StringBuilder builder = new StringBuilder("SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'D' and CABT.Estado = 'A' and CABT.FechaCobro >= '");
                                    DateFieldAppender.appendDateField(da.FromDate, builder, "' and CABT.FechaCobro <= '");
                                    // With a user name, DateFieldComposer receives the to-date,
                                    // the text opening the UsuarioCobro condition, the escaped
                                    // name and the closing text, and its returned string becomes
                                    // the query.
                                    query = DateFieldComposer.appendDateFields(da.ToDate, builder, "' and CABT.UsuarioCobro = '", nombreUsuario.replace("'", "''"), "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc");
                                }
                                break;
                            case "P":
                                if (("".equals(nombreUsuario)) || (nombreUsuario == null)) {
                                    // State "P" repeats the "D" construction with PAYMENT_PREAUTH
                                    // 'S'; a change to one of these six builders usually needs the
                                    // same change in the others.
                                    StringBuilder builder = new StringBuilder("SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '");
                                    DateFieldAppender.appendDateField(da.FromDate, builder, "' and CABT.FechaCobro <= '");
                                    query = DateFieldStringBuilder.buildDateString(da.ToDate, builder, "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc");
                                } else {
                                    StringBuilder builder = new StringBuilder("SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '");
                                    DateFieldAppender.appendDateField(da.FromDate, builder, "' and CABT.FechaCobro <= '");
                                    query = DateFieldComposer.appendDateFields(da.ToDate, builder, "' and CABT.UsuarioCobro = '", nombreUsuario.replace("'", "''"), "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc");
                                }
                                break;
                            case "T":
                                if (("".equals(nombreUsuario)) || (nombreUsuario == null)) {
                                    // State "T" accepts both PAYMENT_PREAUTH values through an OR
                                    // in parentheses, so the AND conditions that follow still
                                    // apply to both.
                                    StringBuilder builder = new StringBuilder("SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and CABT.FechaCobro >= '");
                                    DateFieldAppender.appendDateField(da.FromDate, builder, "' and CABT.FechaCobro <= '");
                                    query = DateFieldStringBuilder.buildDateString(da.ToDate, builder, "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc");
                                } else {
                                    StringBuilder builder = new StringBuilder("SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and (COBT.PAYMENT_PREAUTH = 'D' or COBT.PAYMENT_PREAUTH = 'S') and CABT.Estado = 'A' and CABT.FechaCobro >= '");
                                    DateFieldAppender.appendDateField(da.FromDate, builder, "' and CABT.FechaCobro <= '");
                                    query = DateFieldComposer.appendDateFields(da.ToDate, builder, "' and CABT.UsuarioCobro = '", nombreUsuario.replace("'", "''"), "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc");
                                }
                                break;
                        }
                        // setQuery followed by refreshCursor again; an unmatched state reaches
                        // this point with an empty query as well.
                        ds.setQuery(query);
                        ds.refreshCursor();
                    }
                }
                // Filter button of the main ticket list. It reads date range, user, scope and
                // payment method from the "tickets" view and stores the range and its mode on the
                // screen for later use.
                if (pBasics.isEquals(action.getCode(), "Bt_ButtonTicketsFiltro")) {
                    searchReceipts.ticketsRangeMode = ((fpEditDateRange) searchReceipts.getDataViewById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).getDateRangeMode();
                    pDateRange da = (pDateRange) searchReceipts.getDataViewById("tickets").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                    String nombreUsuario = (String) searchReceipts.getDataViewById("tickets").EditorCollectionFindByName("Ed_NombreUsuarios").GetCurrentValue();
                    String tipoTicket = (String) searchReceipts.getDataViewById("tickets").EditorCollectionFindByName("Ed_Scope").GetCurrentValue();
                    String medioPago = (String) searchReceipts.getDataViewById("tickets").EditorCollectionFindByName("Ed_PaymentMethod").GetCurrentValue();
                    searchReceipts.ticketsDateRange = da;

                    String tipoTicketQuery;

                    // Without a payment method only the header table is queried. With one, the
                    // header table is joined to the payment rows so that PAY.MedioPago can be
                    // tested, which is why the type conditions in the two blocks use different
                    // column prefixes.
                    if (!pBasics.isNotNullAndEmpty(medioPago)) {
                        // The scope must be non-null, because switching on a null String throws.
                        // "N" keeps types X, Y and Z; "F" and any unknown value keep A, B and N;
                        // "B" adds only a space, so no type condition applies.
                        switch (tipoTicket) {
                            case "N":
                                tipoTicketQuery = " and Tipo in ('X', 'Y', 'Z') ";
                                break;
                            case "F":
                                tipoTicketQuery = " and Tipo in ('A', 'B', 'N') ";
                                break;
                            case "B":
                                tipoTicketQuery = " ";
                                break;
                            default:
                                tipoTicketQuery = " and Tipo in ('A', 'B', 'N') ";
                                break;
                        }
                        // The user condition is left out whenever pBasics.isNotNullAndEmpty
                        // rejects the name; the same check also decides whether a payment method
                        // was given.
                        if (!pBasics.isNotNullAndEmpty(nombreUsuario)) {
                            if (da.AllDates) {
                                fpGenericDataSource ds = searchReceipts.getDataSourceById("tickets");
                                // For scope "N" this gives "SELECT * FROM td_CabecerasTicket where
                                // Estado = 'A'  and Tipo in ('X', 'Y', 'Z')  order by FechaCobro
                                // desc"; the doubled spaces come from the padding in the type
                                // fragment.
                                ds.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' " + tipoTicketQuery + " order by FechaCobro desc");
                                ds.refreshCursor();
                            } else {
                                fpGenericDataSource ds = searchReceipts.getDataSourceById("tickets");
                                // The type fragment goes between the Estado condition and the date
                                // bounds; its leading and trailing spaces keep the words apart.
                                StringBuilder builder = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A' " + tipoTicketQuery + " and FechaCobro >= '");
                                DateFieldAppender.appendDateField(da.FromDate, builder, "' and FechaCobro <= '");
                                // Unlike the all-dates branches, this one calls neither setQuery
                                // nor refreshCursor itself. The data source is handed to
                                // DateQueryBuilder.appendDateClause together with the to-date and
                                // the closing text.
                                DateQueryBuilder.appendDateClause(da.ToDate, builder, "' order by FechaCobro desc", ds);
                            }
                        } else {
                            if (da.AllDates) {
                                fpGenericDataSource ds = searchReceipts.getDataSourceById("tickets");
                                // Same quote doubling as in the pre-authorisation queries; the
                                // user condition comes after the type fragment and before the
                                // ordering.
                                ds.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'A' " + tipoTicketQuery + " and UsuarioCobro = '" + nombreUsuario.replace("'", "''") + "' order by FechaCobro desc");

                                ds.refreshCursor();
                            } else {
                                fpGenericDataSource ds = searchReceipts.getDataSourceById("tickets");
                                // Order of conditions: state, type, user, then the lower date
                                // bound, which the helpers close with the upper bound and the
                                // ordering.
                                StringBuilder builder = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A' " + tipoTicketQuery + " and UsuarioCobro = '" + nombreUsuario.replace("'", "''") + "' and FechaCobro >= '");
                                DateFieldAppender.appendDateField(da.FromDate, builder, "' and FechaCobro <= '");
                                DateQueryBuilder.appendDateClause(da.ToDate, builder, "' order by FechaCobro desc", ds);
                            }
                        }
                    } else {
                        // The payment method condition is added here together with the type
                        // condition. Scope B adds only the payment method condition.
                        switch (tipoTicket) {
                            // Each fragment here also carries the payment method condition with
                            // quotes doubled. For method EF and scope "N" it reads " and CAB.Tipo
                            // in ('X', 'Y', 'Z') and PAY.MedioPago = 'EF' ".
                            case "N":
                                tipoTicketQuery = " and CAB.Tipo in ('X', 'Y', 'Z') and PAY.MedioPago = '" + medioPago.replace("'", "''") + "' ";
                                break;
                            case "F":
                                tipoTicketQuery = " and CAB.Tipo in ('A', 'B', 'N') and PAY.MedioPago = '" + medioPago.replace("'", "''") + "' ";
                                break;
                            case "B":
                                // Scope "B" keeps every type and restricts only by payment method.
                                tipoTicketQuery = " and PAY.MedioPago = '" + medioPago.replace("'", "''") + "' ";
                                break;
                            default:
                                tipoTicketQuery = " and CAB.Tipo in ('A', 'B', 'N') and PAY.MedioPago = '" + medioPago.replace("'", "''") + "' ";
                                break;
                        }
                        if (!pBasics.isNotNullAndEmpty(nombreUsuario)) {
                            if (da.AllDates) {
                                fpGenericDataSource ds = searchReceipts.getDataSourceById("tickets");
                                // The join keys sit in the WHERE clause, so only headers with at
                                // least one matching payment row are returned. DISTINCT CAB.*
                                // makes a ticket with two payments of the chosen method appear
                                // once rather than twice.
                                ds.setQuery("SELECT DISTINCT CAB.* FROM td_CabecerasTicket CAB LEFT join td_CobrosTicket PAY where CAB.Caja = PAY.CodigoCaja and CAB.Codigo = PAY.CodigoTicket and CAB.Estado = 'A' " + tipoTicketQuery + " order by CAB.FechaCobro desc");
                                ds.refreshCursor();
                            } else {
                                fpGenericDataSource ds = searchReceipts.getDataSourceById("tickets");
                                // Same join as the all-dates case, with the date bounds on
                                // CAB.FechaCobro; the column is prefixed because both tables are
                                // in the FROM clause.
                                StringBuilder builder = new StringBuilder("SELECT DISTINCT CAB.* FROM td_CabecerasTicket CAB LEFT join td_CobrosTicket PAY where CAB.Caja = PAY.CodigoCaja and CAB.Codigo = PAY.CodigoTicket and CAB.Estado = 'A' " + tipoTicketQuery + " and CAB.FechaCobro >= '");
                                DateFieldAppender.appendDateField(da.FromDate, builder, "' and CAB.FechaCobro <= '");
                                DateQueryBuilder.appendDateClause(da.ToDate, builder, "' order by CAB.FechaCobro desc", ds);
                            }
                        } else {
                            if (da.AllDates) {
                                fpGenericDataSource ds = searchReceipts.getDataSourceById("tickets");
                                // All prefixes in this query are CAB or PAY, including
                                // UsuarioCobro and the ordering column, matching the aliases in
                                // the FROM clause.
                                ds.setQuery("SELECT DISTINCT CAB.* FROM td_CabecerasTicket CAB LEFT join td_CobrosTicket PAY where CAB.Caja = PAY.CodigoCaja and CAB.Codigo = PAY.CodigoTicket and CAB.Estado = 'A' " + tipoTicketQuery + " and CAB.UsuarioCobro = '" + nombreUsuario.replace("'", "''") + "' order by CAB.FechaCobro desc");
                                ds.refreshCursor();
                            } else {
                                fpGenericDataSource ds = searchReceipts.getDataSourceById("tickets");
                                // The last variant: payment method, user and date bounds together,
                                // finished by DateQueryBuilder with the data source as for the
                                // header-only queries.
                                StringBuilder builder = new StringBuilder("SELECT DISTINCT CAB.* FROM td_CabecerasTicket CAB LEFT join td_CobrosTicket PAY where CAB.Caja = PAY.CodigoCaja and CAB.Codigo = PAY.CodigoTicket and CAB.Estado = 'A' " + tipoTicketQuery + " and CAB.UsuarioCobro = '" + nombreUsuario.replace("'", "''") + "' and CAB.FechaCobro >= '");
                                DateFieldAppender.appendDateField(da.FromDate, builder, "' and CAB.FechaCobro <= '");
                                DateQueryBuilder.appendDateClause(da.ToDate, builder, "' order by CAB.FechaCobro desc", ds);
                            }
                        }
                    }
                }
                // Nothing at all happens for this code when the internal fiscal engine is Belgium,
                // not even a message.
                if (pBasics.isEquals(action.getCode(), "Visualizar")) {
                    if (cTicket.getFiscalEngineInternal() != cCore.FISCAL_ENGINES.Belgium) {
                        // A cursor position below zero means no row is current; each branch that
                        // reads the selected row checks this first and shows the same message
                        // otherwise.
                        if (searchReceipts.getDataSourceById("tickets").getCursor().getCursor().getPosition() >= 0) {
                            // The popup is keyed by the till code as a string and the ticket
                            // number as an int, both read from the current row.
                            searchReceipts.ShowPopup(searchReceipts.getDataSourceById("tickets").getCursor().getString("Caja"), searchReceipts.getDataSourceById("tickets").getCursor().getInt("Codigo"));
                        } else {
                            pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                        }
                    }
                }
                // Reprinting is gated by the REPRINT_TICKET region setting. The row type chooses
                // the path: A and N go to promptReprint, X and Z to printProformaCurrent, and any
                // other type shows a message.
                if (pBasics.isEquals(action.getCode(), "Imprimir")) {
                    boolean reprint = fpRegionData.getConfigBoolean("REPRINT_TICKET");
                    if (reprint) {
                        if (searchReceipts.getDataSourceById("tickets").getCursor().getCursor().getPosition() >= 0) {
                            switch (searchReceipts.getDataSourceById("tickets").getCursor().getString("Tipo")) {
                                case "A":
                                case "N":
                                    searchReceipts.promptReprint();
                                    break;
                                case "X":
                                case "Z":
                                    searchReceipts.printProformaCurrent();
                                    break;
                                default:
                                    pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede reimprimir este ticket."));
                                    break;
                            }
                        } else {
                            pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                        }
                    } else {
                        pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
                        // Returns early, though falling through would return true as well.
                        return true;
                    }
                }
                // Needs the UP_ABONARTICKET permission and a selected row. Type N is handled
                // asynchronously after a fiscal device check, type X through a confirmation, and
                // other types are refused.
                if (pBasics.isEquals(action.getCode(), "Abonar")) {
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABONARTICKET)) {
                        if (searchReceipts.getDataSourceById("tickets").getCursor().getCursor().getPosition() >= 0) {
                            if (pBasics.isEquals(searchReceipts.getDataSourceById("tickets").getCursor().getString("Tipo"), "N")) {
                                // processingActive stops a second press while a refund is running.
                                // It is set before the busy dialog and the device check, and this
                                // method never clears it on the N path.
                                if (searchReceipts.processingActive) return true;
                                searchReceipts.processingActive = true;
                                // Shows the busy indicator once while the fiscal device status is checked
                                synchronized (cSearchReceipts.LOCK) {
                                    if (searchReceipts.busyDialog == null)
                                        searchReceipts.busyDialog = inoutBusy.show(searchReceipts.getContext(), true);
                                }
                                // The fiscal device answer arrives through
                                // RefundFiscalStatusListener, which is given this listener and
                                // through it the screen; executeAction returns before that answer.
                                cPrintParser.IsFiscalDeviceOnline(new RefundFiscalStatusListener(this));
                            } else {
                                if (pBasics.isEquals(searchReceipts.getDataSourceById("tickets").getCursor().getString("Tipo"), "X")) {
                                    // Checks the flag but sets it only in the default case, so the
                                    // alert shown for android and windows connections leaves it
                                    // clear.
                                    if (searchReceipts.processingActive) return true;
                                    // android and windows connection kinds only show an alert.
                                    // Every other kind asks for confirmation before calling
                                    // doDeliveryNoteCancel.
                                    switch (cCore.INSTANCE.getConnectionKind()) {
                                        case android:
                                        case windows:
                                            pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("DELIVERY_NOTE_CANCELATION_ONLY_IN_MAIN_TERMINAL"), pEnum.MessageKind.Alert);
                                            break;
                                        default:
                                            searchReceipts.processingActive = true;
                                            // The question is non-modal and returns at once.
                                            // processingActive stays true until the callback runs:
                                            // OK hands over to doDeliveryNoteCancel, and any other
                                            // result clears the flag so the button works again.
                                            pQuestion.RunNoModal(cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("CONFIRM_CANCELING_DELIVERY_NOTE"), cCore.INSTANCE.getContext(), (classOnAction, okPressed) -> {
                                                if (okPressed == pQuestion.DialogResult.OK)
                                                    searchReceipts.doDeliveryNoteCancel();
                                                else
                                                    searchReceipts.processingActive = false;
                                            });
                                            break;
                                    }
                                } else {
                                    pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede abonar este ticket."));
                                }
                            }
                        } else {
                            pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                        }
                    } else {
                        pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene permiso para realizar esta operación."));
                    }
                }
                // Same checks and the same UP_ABONARTICKET permission as "Abonar"; type N differs
                // only in using EditFiscalStatusListener for the device answer, and the type X
                // path is the same.
                if (pBasics.isEquals(action.getCode(), "Cambiar")) {
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABONARTICKET)) {
                        if (searchReceipts.getDataSourceById("tickets").getCursor().getCursor().getPosition() >= 0) {
                            if (pBasics.isEquals(searchReceipts.getDataSourceById("tickets").getCursor().getString("Tipo"), "N")) {
                                // Shares the processingActive flag with "Abonar", so neither
                                // action can start while the other is running.
                                if (searchReceipts.processingActive) return true;
                                searchReceipts.processingActive = true;
                                synchronized (cSearchReceipts.LOCK) {
                                    if (searchReceipts.busyDialog == null)
                                        searchReceipts.busyDialog = inoutBusy.show(searchReceipts.getContext(), true);
                                }
                                cPrintParser.IsFiscalDeviceOnline(new EditFiscalStatusListener(this));
                            } else {
                                if (pBasics.isEquals(searchReceipts.getDataSourceById("tickets").getCursor().getString("Tipo"), "X")) {
                                    // The type X path is a copy of the one in "Abonar" and also
                                    // leads to doDeliveryNoteCancel.
                                    if (searchReceipts.processingActive) return true;
                                    switch (cCore.INSTANCE.getConnectionKind()) {
                                        case android:
                                        case windows:
                                            pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("DELIVERY_NOTE_CANCELATION_ONLY_IN_MAIN_TERMINAL"), pEnum.MessageKind.Alert);
                                            break;
                                        default:
                                            searchReceipts.processingActive = true;
                                            pQuestion.RunNoModal(cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("CONFIRM_CANCELING_DELIVERY_NOTE"), cCore.INSTANCE.getContext(), (classOnAction, okPressed) -> {
                                                if (okPressed == pQuestion.DialogResult.OK)
                                                    searchReceipts.doDeliveryNoteCancel();
                                                else
                                                    searchReceipts.processingActive = false;
                                            });
                                            break;
                                    }
                                } else {
                                    pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede abonar este ticket."));
                                }
                            }
                        } else {
                            pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                        }
                    } else {
                        pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene permiso para realizar esta operación."));
                    }
                }
                // Only types A and N can be emailed. The ticket is reloaded from its till code and
                // number, and if that lookup returns null nothing is sent and no message is shown.
                if (pBasics.isEquals(action.getCode(), "Email")) {
                    if (searchReceipts.getDataSourceById("tickets").getCursor().getCursor().getPosition() >= 0) {
                        switch (searchReceipts.getDataSourceById("tickets").getCursor().getString("Tipo")) {
                            case "A":
                            case "N":
                                sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(searchReceipts.getDataSourceById("tickets").getCursor().getString("Caja"), searchReceipts.getDataSourceById("tickets").getCursor().getInt("Codigo"));
                                if (ticket != null) {
                                    // The customer's email is looked up only when
                                    // TicketCustomerChecks.hasCustomer accepts the ticket;
                                    // otherwise an empty address is passed.
                                    cFastPayment.sendTicketEmail(ticket, (TicketCustomerChecks.hasCustomer(ticket)) ? cTicket.GetEmailClienteByCodigo(ticket.GetCabecera().getCliente()) : "", true, null);
                                }
                                break;
                            default:
                                pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("DOCUMENT_CANT_BE_SENT_BY_EMAIL"));
                                break;
                        }
                    } else {
                        pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                    }
                }
                // Like "Email", limited to types A and N, passing the context, the till code and
                // the ticket number of the current row to pSales.Accion_FicheRepas.
                if (pBasics.isEquals(action.getCode(), "FicheRepas")) {
                    if (searchReceipts.getDataSourceById("tickets").getCursor().getCursor().getPosition() >= 0) {
                        switch (searchReceipts.getDataSourceById("tickets").getCursor().getString("Tipo")) {
                            case "A":
                            case "N":
                                pSales.Accion_FicheRepas(searchReceipts.getContext(), searchReceipts.getDataSourceById("tickets").getCursor().getString("Caja"), searchReceipts.getDataSourceById("tickets").getCursor().getInt("Codigo"));
                                break;
                            default:
                                pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("DOCUMENT_CANT_BE_FICHE_REPAS"));
                                break;
                        }
                    } else {
                        pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                    }
                }
                // Gated by the CHANGE_TICKET region setting. Types X, Z and y are refused before
                // the permission check, as an exact, case-sensitive match on the Tipo text.
                if (pBasics.isEquals(action.getCode(), "Cambiar1")) {
                    boolean changeTicket = fpRegionData.getConfigBoolean("CHANGE_TICKET");
                    if (changeTicket) {
                        if (searchReceipts.getDataSourceById("tickets").getCursor().getCursor().getPosition() >= 0) {
                            switch (searchReceipts.getDataSourceById("tickets").getCursor().getString("Tipo")) {
                                case "X":
                                case "Z":
                                case "y":
                                    pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("CANT_EDIT_DELIVERY_NOTE"));
                                    return true;
                            }
                            // Needs UP_CAMBIARCOBRO, a different permission from "Abonar" and
                            // "Cambiar". The position check is repeated here although the outer
                            // block already made it.
                            if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CAMBIARCOBRO)) {
                                if (searchReceipts.getDataSourceById("tickets").getCursor().getCursor().getPosition() >= 0) {
                                    if (pBasics.isEquals(searchReceipts.getDataSourceById("tickets").getCursor().getString("Tipo"), "N")) {
                                        boolean parteCerrado = false;
                                        sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(searchReceipts.getDataSourceById("tickets").getCursor().getString("Caja"), searchReceipts.getDataSourceById("tickets").getCursor().getInt("Codigo"));
                                        if (ticket != null) {
                                            // A payment that already belongs to a cash report blocks the change
                                            for (sdTicketPayment tPago : ticket.GetPagosTicket()) {
                                                if (tPago.getCodigoParte() != null) {
                                                    if (tPago.getCodigoParte() != 0) {
                                                        parteCerrado = true;
                                                    }
                                                }
                                            }
                                            if (!parteCerrado) {

                                                // Opens the ticket through the screen's
                                                // TicketButtonClick with the header's till and
                                                // ticket number, then dismisses the card that
                                                // cSearchReceipts.cardOf returns for this screen.
                                                searchReceipts.TicketButtonClick(3, ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), "");
                                                cSearchReceipts.cardOf(searchReceipts).dismiss();
                                            } else {
                                                pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede cambiar un ticket de un parte de caja cerrado."));
                                            }
                                        } else {
                                            pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede cambiar este ticket."));
                                        }
                                    } else {
                                        pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No se puede cambiar este ticket."));
                                    }
                                } else {
                                    pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                                }
                            } else {
                                pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene permiso para realizar esta operación."));
                            }
                        } else {
                            pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."));
                            return true;
                        }
                    } else {
                        pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitido modificar tickets cobrados"));
                        return true;
                    }
                }
                // The gateway is stored in searchReceipts.paymentDevice rather than a local, so it
                // stays on the screen after this method returns. Closing runs only if the user
                // confirms in the non-modal question, through PostAuthConfirmListener.
                if (pBasics.isEquals(action.getCode(), "CloseAll")) {
                    searchReceipts.paymentDevice = dDevices.loadDevicePaymentGateway();
                    if (searchReceipts.paymentDevice != null) {
                        pQuestion message = new pQuestion(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("FINISH_ALL_QUESTION"), searchReceipts.getContext());
                        message.setOnDialogResult(new PostAuthConfirmListener(this));
                        message.RunNoModal();
                    } else {
                        pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene pasarela de pago definida en el programa."), pEnum.MessageKind.Alert);
                    }
                }
                if (pBasics.isEquals(action.getCode(), "PostAuth")) {
                    // Adding a tip needs a tip payment method to exist, so it is checked before
                    // anything else.
                    boolean tipPresent = cTicket.IsTipMedioPresent();
                    if (!tipPresent) {
                        pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Forma de pago de tipo propina no creada. Créela antes de realizar esta acción."), pEnum.MessageKind.Alert);
                        return true;
                    }
                    if (searchReceipts.getDataSourceById("ticketsPostAuth").getCursor().getCursor().getPosition() >= 0) {
                        // The ticket is loaded into searchReceipts.currentTicket, keyed by the
                        // till code and number of the selected pre-authorisation row.
                        searchReceipts.currentTicket = cTicket.getzTicket().GetTicketByCodigo(searchReceipts.getDataSourceById("ticketsPostAuth").getCursor().getString("Caja"), searchReceipts.getDataSourceById("ticketsPostAuth").getCursor().getInt("Codigo"));
                        sdTicketPayment TPA = null;
                        // Takes the first payment whose PAYMENT_ID equals the row's PAYMENT_ID.
                        // TPA is dereferenced below with no null check, so a match is assumed.
                        for (sdTicketPayment tPago : searchReceipts.currentTicket.GetPagosTicket()) {
                            if (pBasics.isEquals(tPago.getPAYMENT_ID(), searchReceipts.getDataSourceById("ticketsPostAuth").getCursor().getString("PAYMENT_ID"))) {
                                TPA = tPago;
                                break;
                            }
                        }
                        // This gateway is a local loaded separately from
                        // searchReceipts.paymentDevice and is handed to the tip handler below.
                        fpDevicePaymentGateway paymentGateway2 = dDevices.loadDevicePaymentGateway();
                        if (paymentGateway2 != null) {
                            // searchReceipts.tipAmount receives the full payment amount here, not
                            // a tip; tip starts at 0 for gateways whose data isn't parsed.
                            Double ammount = Double.valueOf(TPA.getPAYMENT_AMOUNT());
                            Double tip = Double.valueOf(0);
                            searchReceipts.tipAmount = ammount;
                            // Only when either exporter accepts the gateway's device code is
                            // PAYMENT_INFOEXTRA parsed as JSON and its Gratuity read. Any
                            // exception in the conversion, such as a null parse result, leaves tip
                            // at 0.
                            if ((cExporterDATACAP.isInstanciable(paymentGateway2.getDeviceModel().getDeviceCode())) || (cExporterFIRSTDATA.isInstanciable(paymentGateway2.getDeviceModel().getDeviceCode()))) {
                                cExporterDATACAP.datacapInfoExtra extraInfo = GsonFactory.createGson().fromJson(TPA.getPAYMENT_INFOEXTRA(), cExporterDATACAP.datacapInfoExtra.class);
                                try {
                                    tip = Double.valueOf(extraInfo.Gratuity);
                                } catch (Exception ignore) {
                                }
                            }
                            // The Double is unboxed for the comparison. A stored gratuity of 2.50
                            // stops here with TIPS_ALREADY_ADDED, while 0 or a missing value goes
                            // on to the tip card.
                            if (tip != 0) {
                                pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("TIPS_ALREADY_ADDED"), pEnum.MessageKind.Alert);
                                return true;
                            }
                            // The context is passed for both constructor arguments. Amount, tip,
                            // payment and click handler are all set before createLayout("main"),
                            // and the handler is given this listener, the card and the local
                            // gateway.
                            cPaymentAddTips tipa = new cPaymentAddTips(searchReceipts.getContext(), searchReceipts.getContext());
                            tipa.setCardCaption(cCommon.getLanguageString(R.string.Anyadir_propina));
                            tipa.setCardKind(pEnum.CardKind.Unbound);
                            tipa.setCardParent(searchReceipts.cardParent);
                            tipa.ammount = ammount;
                            tipa.tip = tip;
                            tipa.TPA = TPA;
                            tipa.setOnSetValueButtonClickHandler(new TipButtonClickHandler(this, tipa, paymentGateway2));
                            tipa.createLayout("main");
                            return true;
                        } else {
                            pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene pasarela de pago definida en el programa."), pEnum.MessageKind.Alert);
                            return true;
                        }

                    } else
                        pMessage.ShowMessage(searchReceipts.getContext(), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No tiene ningún ticket seleccionado."), pEnum.MessageKind.Alert);
                }
                // Reached by every Custom code that did not return earlier, including codes none
                // of the blocks recognise.
                return (true);
            // Any toolbar action kind other than Custom returns false without reading the code.
            default:
                return (false);

        }
    }


}
