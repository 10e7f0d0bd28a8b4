/*
 * Lists past receipts for a chosen date range in a grid and works on the selected row. From that
 * row it can show a preview, reprint the ticket or its card voucher, print a proforma, void the
 * ticket, cancel a delivery note, and close pre-authorised card payments with their tips. When the
 * payment gateway's exporter supports pre-authorisation, a second view, ticketsPostAuth, is built
 * next to the main tickets view. A void reverses card or auto-drawer payments one at a time
 * through an exporter, then asks cTicket to build the amending ticket, signs or fiscally prints
 * it, and saves it through the callback classes. Those steps share currentTicket, voidPayments and
 * processingActive, and a busy dialog guarded by LOCK. Post-auth closing walks the ticketsPostAuth
 * cursor row by row, driven by closeAllCallback.
 */
package com.selvorix.pos.helpers;

import android.content.ContentValues;
import android.content.Context;
import com.selvorix.base.gateway.fpGatewayCardUnbound;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpEditDateRange;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.generators.setup.download.NumberFormatter;
import com.selvorix.cloud.commons.process.SendReceiptPDFToCloud;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetDeliveryNote;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.R;
import com.selvorix.pos.TicketPaymentMatcher;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.deliveryNote.DeliveryNote;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.cExporterDATACAP;
import com.selvorix.pos.exporters.cExporterFIRSTDATA;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.edr.cExporterEDRSkeleton;
import com.selvorix.pos.fiscalization.Fiscal;
import com.selvorix.pos.fiscalization.fiscalBox.FiscalBox;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.themes.api.cInterface;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class cSearchReceipts extends fpGenericData {
	//region Externals Variables
	public boolean canEdit = true;
	/**
	 * Kept as a plain Object and passed to each void exporter before doVoid is called, so it must
	 * be set before a void starts.
	 */
	public Object externalDeviceResultLauncher;
	//endregion

	//region Private Variables
	public static final Object LOCK = new Object();

	/**
	 * Payment-method clause for the tips column, built lazily by the Ed_Tips value customizer.
	 * Null means it has not been built yet. An empty string means no payment method of Tipo 'P'
	 * exists, so the column shows nothing. Any other value is a fragment such as " and MedioPago
	 * IN ('A1','B2')" that is appended to each row's payment query.
	 */
	public String mediosPagoFilter = null;

	/**
	 * Created by viewInitialized for any view other than "main" and destroyed when "main" is
	 * shown. CursorEvent does nothing while it is null.
	 */
	public cTicketPreview ticketPreview = null;

	/**
	 * Built by ShowPopup for the read-only popup and destroyed when that popup is closed with its
	 * Ok button.
	 */
	public cTicketView ticketView;
	/**
	 * Declared for a popup window; it is not assigned anywhere in this class.
	 */
	public PopupWindow popupWindow;
	/**
	 * Posts the progress updates of DoCloseAllProcess. It is dereferenced there without a null
	 * check, so it must be assigned before the close-all chain starts.
	 */
	public Handler cHandler;
	/**
	 * Row count at the start of close-all. The progress shown is this count minus the rows still
	 * left in the post-auth cursor.
	 */
	public int ticketCount = 0;
	/**
	 * Set to true just before an exporter void or a close-all post-auth is started.
	 */
	public boolean processing = false;
	/**
	 * Remembers the flag of the current doVoid_Internal call, so that code running after the
	 * payment reversal can read it.
	 */
	public boolean skipPaymentVoid;
	/**
	 * Payments already sent for reversal during the current void. doVoid empties the list, and
	 * doVoid_Internal skips any payment whose PAYMENT_ID matches a referenceNumber stored here.
	 */
	public ArrayList<cTicket.zTicket.VoidInfoPayment> voidPayments = null;

	//region Listeners
	public interface OnTicketButtonClickListener {
		/**
		 * Receives the button type, the ticket's Caja and Codigo, and a free parameter.
		 * TicketButtonClick forwards its result.
		 */
		public abstract Boolean TicketButtonClick(int type, String Caja,  int Codigo, String param);
	}
	/**
	 * Optional. When it is null, TicketButtonClick returns false.
	 */
	public OnTicketButtonClickListener onTicketButtonClickListener = null;

	/**
	 * All three cursor listeners route to CursorEvent, so moving, refreshing or changing the
	 * tickets cursor updates the preview. These same instances are added in
	 * manuallyCreateComponents and removed in manuallyDestroyComponents, so they must not be
	 * replaced in between.
	 */
	public pCursor.OnCursorPositionChange cursorPositionListener = new pCursor.OnCursorPositionChange() {
		@Override
		public void onPositionChange(final pCursor sender) {
			CursorEvent(sender);
		}};
	public pCursor.OnCursorRefreshed cursorRefreshedListener = new pCursor.OnCursorRefreshed() {
		@Override
		public void onRefreshed(pCursor sender) {
			CursorEvent(sender);
		}};
	public pCursor.OnCursorChanged cursorChangedListener = new pCursor.OnCursorChanged() {
		@Override
		public void onChanged(pCursor sender) {
			CursorEvent(sender);
		}};
	//endregion

	public inoutBusy busyDialog = null;

	/**
	 * The card the search is shown in (the screens open it as an unbound card); the helpers of this
	 * package close it through here.
	 */
	public static fpGatewayCardUnbound cardOf(cSearchReceipts receipts) {
		return receipts.gatewayCardUnbound;
	}
	//endregion

	public cSearchReceipts(Object windowParent, Context c) {
		// Configures an unbound grid card of 660 by 660 with Codigo as its key field. The queries
		// built later read td_CabecerasTicket, not the table assigned to dataTable.
		super(null);
		DONOTRESIZE = true;
		dataTable = "tm_Familias";
		keyFields.add("Codigo");
		context = c;
		setWindowParent(windowParent);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		processingActive = false;
		UNBOUND_CAN_CANCEL = false;
		setHelpCaption("");
		setHelpMessage("");
		setCardHeight(660);
		setCardWidth(660);
		// TheCard_OnButtonClick and ActionExecuteListener have field initialisers, which Java runs
		// after super(null) and before this body, so both are already set when they are registered
		// here.
		this.setOnUnboundExitListener(TheCard_OnButtonClick);
		this.setOnDataActionAlternative(ActionExecuteListener);

		// Screens of 8 inches or more get fixed layer widths of 880 and 400; smaller screens pass
		// -1 for both. viewInitialized later places the ticket preview in body 1.
		if (pBasics.isPlus8Inch()) {
			this.addLayer(true,880,false);
			this.addLayer(false,400,false);
		} else {
			this.addLayer(true,-1,false);
			this.addLayer(false,-1,false);
		}
		pageLayout = pEnum.PageLayout.Manual;
	}

    public void createDataConnection() {
    	// Both views start with the same default range, from 30 days before now up to now, in
    	// Month mode.
    	pDateRange fechas = new pDateRange();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -30);

		fechas.FromDate = c.getTime();
		fechas.ToDate = Calendar.getInstance().getTime();

		// Both fields point to one pDateRange instance, so changing FromDate or ToDate through
		// either field changes both until one is replaced.
		postAuthDateRange = fechas;
		ticketsDateRange = fechas;

		postAuthRangeMode = ticketsRangeMode = pEnum.DateRangeModeEnum.Month;

		String qry = "";
		StringBuilder sb;
		// Loads active headers (Estado 'A') of types A, B and N, newest first. The SQL is the same
		// in both branches; only the connection differs, main or training, depending on whether
		// the user is in training.
		if (!cCore.INSTANCE.getTrainingUsuario()) {
			sb = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N') and FechaCobro >= '");
			// Each helper writes a date into the quote that the preceding text leaves open, then
			// appends the given tail. The result reads FechaCobro >= '<from>' and FechaCobro <=
			// '<to>' order by FechaCobro desc.
			DateFieldAppender.appendDateField(fechas.FromDate, sb, "' and FechaCobro <= '");
			qry = DateFieldStringBuilder.buildDateString(fechas.ToDate, sb, "' order by FechaCobro desc");
			addQuery("tickets", qry, "main");

		} else {
			sb = new StringBuilder("SELECT * FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N') and FechaCobro >= '");
			DateFieldAppender.appendDateField(fechas.FromDate, sb, "' and FechaCobro <= '");
			qry = DateFieldStringBuilder.buildDateString(fechas.ToDate, sb, "' order by FechaCobro desc");
			addQuery("tickets", qry, "training");
		}

		// The post-auth query joins each header to its payments. It keeps payments with
		// PAYMENT_PREAUTH 'S' and payment Estado A or T, so a row leaves this list once its
		// payment's PAYMENT_PREAUTH is changed and the cursor is refreshed.
		if (isPosAuthPreAuth())  {
			String usu = cCore.INSTANCE.getCodigoUsuario();
			if (usu==""||usu==null) {
				sb = new StringBuilder("SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '");
				DateFieldAppender.appendDateField(fechas.FromDate, sb, "' and CABT.FechaCobro <= '");
				qry = DateFieldStringBuilder.buildDateString(fechas.ToDate, sb, "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc");
			} else {
				sb = new StringBuilder("SELECT CABT.CajaFiscal, CABT.Codigo, CABT.Caja, CABT.SerieFiscal, CABT.CodigoFiscal, CABT.IdLocal, CABT.FechaCobro, CABT.UsuarioCobro, CABT.Tipo, COBT.* FROM td_CabecerasTicket CABT, td_CobrosTicket COBT where CABT.Caja = COBT.CodigoCaja and CABT.Codigo = COBT.CodigoTicket and COBT.PAYMENT_PREAUTH = 'S' and CABT.Estado = 'A' and CABT.FechaCobro >= '");
				DateFieldAppender.appendDateField(fechas.FromDate, sb, "' and CABT.FechaCobro <= '");
				qry = DateFieldStringBuilder.buildDateString(fechas.ToDate, sb, "' and (COBT.Estado = 'A' or COBT.Estado = 'T') order by FechaCobro desc");
			}

			// The post-auth view uses the same training rule as the tickets view.
			if (!cCore.INSTANCE.getTrainingUsuario()) {
				addQuery("ticketsPostAuth", qry, "main");
			} else {
				addQuery("ticketsPostAuth", qry, "training");
			}
		}
    }

	/**
	 * ChangeView actions switch between the "tickets" and "ticketsPostAuth" views. Custom actions
	 * reach the alternative action listener set in the constructor, which tells them apart by
	 * name. createFields links buttons to actions by these same names.
	 */
	public void createActions() {
		if (isPosAuthPreAuth()) {
			this.addAction("tickets",0,"Bt_ButtonTicketView","Bt_ButtonTicketView", pEnum.ToolBarAction.ChangeView,"tickets");
			this.addAction("tickets",0,"Bt_ButtonTicketPAView","Bt_ButtonTicketPAView", pEnum.ToolBarAction.ChangeView,"ticketsPostAuth");
		}

		this.addAction("tickets",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"tickets");
		if (pBasics.isPlus8Inch()) {
			this.addAction("tickets",0,"Visualizar",cCommon.getLanguageString(R.string.Visualizar),pEnum.ToolBarAction.Custom,"tickets","tbnew_preview");
			this.addAction("tickets",1,"Imprimir",cCommon.getLanguageString(R.string.Imprimir),pEnum.ToolBarAction.Custom,"tickets","tbnew_print");
			this.addAction("tickets",2,"Email",cCommon.getLanguageString(R.string.Email),pEnum.ToolBarAction.Custom,"tickets","tbnew_email");
			// createToolBar checks the same FICHE_REPAS flag before looking up this action, so the
			// two checks must stay in step.
			if (fpRegionData.getConfigBoolean("FICHE_REPAS"))
				this.addAction("tickets",3,"FicheRepas",cCommon.getLanguageString(R.string.Fiche_Repas),pEnum.ToolBarAction.Custom,"tickets","tbnew_ficherepas");
			this.addAction("tickets",4,"Abonar",cCommon.getLanguageString(R.string.Abonar),pEnum.ToolBarAction.Custom,"tickets","tbnew_voidreceipt");
			// canEdit is read when the actions are built, so setCanEdit must be called before this
			// hook runs to hide the edit action.
			if (canEdit)
				this.addAction("tickets",5,"Cambiar",cCommon.getLanguageString(R.string.Editar),pEnum.ToolBarAction.Custom,"tickets","tbnew_edit");
		} else {
			this.addAction("tickets",0,"Visualizar",cCommon.getLanguageString(R.string.Visualizar),pEnum.ToolBarAction.Custom,"tickets","tbnew_preview");
			this.addAction("tickets",1,"Imprimir",cCommon.getLanguageString(R.string.Imprimir),pEnum.ToolBarAction.Custom,"tickets","tbnew_print");
			this.addAction("tickets",2,"Email",cCommon.getLanguageString(R.string.Email),pEnum.ToolBarAction.Custom,"tickets","tbnew_email");
			if (fpRegionData.getConfigBoolean("FICHE_REPAS"))
				this.addAction("tickets",3,"FicheRepas",cCommon.getLanguageString(R.string.Fiche_Repas),pEnum.ToolBarAction.Custom,"tickets","tbnew_ficherepas");
			this.addAction("tickets",4,"Abonar",cCommon.getLanguageString(R.string.Abonar),pEnum.ToolBarAction.Custom,"tickets","tbnew_voidreceipt");
			if (canEdit)
				this.addAction("tickets",5,"Cambiar",cCommon.getLanguageString(R.string.Editar),pEnum.ToolBarAction.Custom,"tickets","tbnew_edit");
		}

		// Both view-switch actions are also registered on the post-auth view, so either view can
		// switch back. Post Auth and Close All have fixed captions rather than language strings.
		if (isPosAuthPreAuth()) {
			this.addAction("ticketsPostAuth",0,"Bt_ButtonTicketView","Bt_ButtonTicketView", pEnum.ToolBarAction.ChangeView,"tickets");
			this.addAction("ticketsPostAuth",0,"Bt_ButtonTicketPAView","Bt_ButtonTicketPAView", pEnum.ToolBarAction.ChangeView,"ticketsPostAuth");
			this.addAction("ticketsPostAuth",0,"Bt_ButtonTicketsPAFiltro","Bt_ButtonTicketsPAFiltro", pEnum.ToolBarAction.Custom,"ticketsPostAuth");
			if (pBasics.isPlus8Inch()) {
				this.addAction("ticketsPostAuth",1,"PostAuth","Post Auth", pEnum.ToolBarAction.Custom,"ticketsPostAuth","tbnew_postauth");
				this.addAction("ticketsPostAuth",2,"CloseAll","Close All", pEnum.ToolBarAction.Custom,"ticketsPostAuth","tbnew_actionall");
			} else {
				this.addAction("ticketsPostAuth",1,"PostAuth","Post Auth", pEnum.ToolBarAction.Custom,"ticketsPostAuth","tbnew_postauth");
				this.addAction("ticketsPostAuth",2,"CloseAll","Close All", pEnum.ToolBarAction.Custom,"ticketsPostAuth","tbnew_actionall");
			}
		}
	}

    public void manuallyCreateComponents() {
		// super creates the components first; the data source's cursor is used only after that.
		super.manuallyCreateComponents();
		this.getDataSourceById("tickets").getCursor().addOnCursorChanged(this.cursorChangedListener);
		this.getDataSourceById("tickets").getCursor().addOnCursorPositionChange(this.cursorPositionListener);
		this.getDataSourceById("tickets").getCursor().addOnCursorRefreshed(this.cursorRefreshedListener);
	};
	public void manuallyDestroyComponents() {
		// Removes the same listener instances that were added, so the cursor keeps no references
		// to this object after teardown.
		super.manuallyDestroyComponents();
		this.getDataSourceById("tickets").getCursor().removeOnCursorChanged(this.cursorChangedListener);
		this.getDataSourceById("tickets").getCursor().removeOnCursorPositionChange(this.cursorPositionListener);
		this.getDataSourceById("tickets").getCursor().removeOnCursorRefreshed(this.cursorRefreshedListener);
	};

	public void createToolBar() {
		// The default toolbar of each view gets only the custom actions that createActions
		// registered under the same conditions, FICHE_REPAS and canEdit.
		this.createDefaultToolBar("tickets","tickets","tickets",0,"tickets");
		this.toolBarAddAction("tickets",this.getDataActionById("tickets").actionCollectionFindByName("Visualizar")) ;
		this.toolBarAddAction("tickets",this.getDataActionById("tickets").actionCollectionFindByName("Imprimir")) ;
		this.toolBarAddAction("tickets",this.getDataActionById("tickets").actionCollectionFindByName("Email")) ;
		if (fpRegionData.getConfigBoolean("FICHE_REPAS"))
			this.toolBarAddAction("tickets",this.getDataActionById("tickets").actionCollectionFindByName("FicheRepas")) ;
		this.toolBarAddAction("tickets",this.getDataActionById("tickets").actionCollectionFindByName("Abonar")) ;
		if (canEdit)
			this.toolBarAddAction("tickets",this.getDataActionById("tickets").actionCollectionFindByName("Cambiar")) ;

		// The post-auth toolbar exists only when createActions also built the post-auth actions;
		// both depend on isPosAuthPreAuth returning the same answer.
		if (isPosAuthPreAuth()) {
			this.createDefaultToolBar("ticketsPostAuth", "ticketsPostAuth", "ticketsPostAuth", 0, "ticketsPostAuth");
			this.toolBarAddAction("ticketsPostAuth", this.getDataActionById("ticketsPostAuth").actionCollectionFindByName("PostAuth"));
			this.toolBarAddAction("ticketsPostAuth", this.getDataActionById("ticketsPostAuth").actionCollectionFindByName("CloseAll"));
		}
	}
	public void createFilterBar() {
	}
	public void createFooterBar() {
	}
	public void createFields() {
		this.addField("tickets","CajaFiscal","DM_CODIGO_20",true,false,true);
		this.addField("tickets","Codigo","DM_NUMERIC_0DEC",true,false,true);
		this.addField("tickets","CodigoFiscal","DM_NUMERIC_0DEC",true,false);
		this.addField("tickets","FechaCobro","DM_DATETIME",false,false);
		// The client name is built with the client-name domain and the Cliente argument. The
		// post-auth view builds the same unbound field with the user-name domain and UsuarioCobro.
		this.addField("tickets","Unbound_NombreAnalitica","DM_NOMBRECLIENTES",false,false,true,"Cliente");
		this.addField("tickets","Importe","DM_MONEY",false,false);
		this.addField("tickets","Tipo","DM_TIPO_TICKET",false,false);
		this.addField("tickets","Zona","DM_CODIGO_20",false,false);

		if (isPosAuthPreAuth()) {
			this.addField("ticketsPostAuth","CajaFiscal","DM_CODIGO_20",true,false,true);
			this.addField("ticketsPostAuth","Codigo","DM_NUMERIC_0DEC",true,false,true);
			this.addField("ticketsPostAuth","CodigoFiscal","DM_NUMERIC_0DEC",true,false);
			this.addField("ticketsPostAuth","FechaCobro","DM_DATETIME",false,false);
			this.addField("ticketsPostAuth","Unbound_NombreAnalitica","DM_NOMBREUSUARIOS",false,false,true,"UsuarioCobro");
			this.addField("ticketsPostAuth","Importe","DM_MONEY",false,false);
			this.addField("ticketsPostAuth","Tipo","DM_TIPO_TICKET",false,false);
			this.addField("ticketsPostAuth","PAYMENT_ID","DM_NOMBRE_60",false,false);
			this.addField("ticketsPostAuth","PAYMENT_PREAUTH","DM_TIPOSTATUSPOSTAUTH",false,false);
			this.addField("ticketsPostAuth","PAYMENT_INFOEXTRA","DM_NOMBRE_60",false,false);
		}


		// Loaded once here and read by both Ed_Tips customizers of the post-auth grid. While it is
		// null, those cells show "--" and keep the default color.
		paymentDevice = dDevices.loadDevicePaymentGateway();
		// The two view-switch buttons appear only when the gateway supports pre-authorisation.
		if (isPosAuthPreAuth())
			this.addEditor("tickets", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketView", null, 190, 60, 120, 50, cCommon.getLanguageString("Busc. Tickets"), this.getDataSourceById("tickets"), true, "", 0).setHideCaption(true);
		if (isPosAuthPreAuth())
			this.addEditor("tickets", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketPAView", null, 190, 60, 120, 50, cCommon.getLanguageString("Tickets PREAUTH"), this.getDataSourceById("main"), false, "", 0).setHideCaption(true);
		if (pBasics.isPlus5Inch())
			this.addEditor("tickets", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 106, 210, 50, "", null, "DM_NOMBRE_20", 0);
		else
			this.addEditor("tickets", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 106, 210, 50, "", null, "DM_NOMBRE_20", 0);

		// User and payment-method filters are optional, so the filter may run with them empty,
		// while Ed_Scope must always have a value.
		this.addEditor("tickets", pEnum.EditorKindEnum.ComboBox, "Ed_NombreUsuarios", null, 40, 106, 140, 50, "", null, "DM_NOMBREUSUARIOS", 0);
		this.getDataViewById("tickets").EditorCollectionFindByName("Ed_NombreUsuarios").setValueMandatory(false);
		this.getDataViewById("tickets").EditorCollectionFindByName("Ed_NombreUsuarios").setHideCaption(true);

		this.addEditor("tickets", pEnum.EditorKindEnum.ComboBox, "Ed_PaymentMethod", null, 50, 106, 140, 50, "", null, "DM_MEDIOSPAGO", 0);
		this.getDataViewById("tickets").EditorCollectionFindByName("Ed_PaymentMethod").setValueMandatory(false);
		this.getDataViewById("tickets").EditorCollectionFindByName("Ed_PaymentMethod").setHideCaption(true);


		if (pBasics.isLandscapeCashRegister())
			this.addEditor("tickets", pEnum.EditorKindEnum.ComboBox, "Ed_Scope", null, 60, 106, 150, 50, "", null, "DM_TIPO_TICKET_SEARCH", 0);
		else
			this.addEditor("tickets", pEnum.EditorKindEnum.ComboBox, "Ed_Scope", null, 60, 106, 120, 50, "", null, "DM_TIPO_TICKET_SEARCH", 0);
		this.getDataViewById("tickets").EditorCollectionFindByName("Ed_Scope").setValueMandatory(true);
		this.getDataViewById("tickets").EditorCollectionFindByName("Ed_Scope").setHideCaption(true);

		// The filter button is bound to its action by name at the end of this method and styled
		// with the filter icon.
		this.addEditor("tickets", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 106, 0, 50, cCommon.getLanguageString("Filtrar"), this.getDataSourceById("tickets"), false, "", 0).setHideCaption(true);
		EditorButtonStyler.styleEditorButton(this.getDataViewById("tickets").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), Boolean.TRUE, true,
				R.drawable.aa_filter);

		// Editors created below with Gr_Documentos as their parent become columns of this grid, in
		// the order they are added.
		this.addEditor("tickets", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 20, 175, -1, -1, "", this.getDataSourceById("tickets"), true, "", 0).setGridSecondRowIndent(pBasics.DPtoPixels(50)).setHideCaption(true);
		if (pBasics.IsFullSize()) {
			this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_Caja", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 40, cCommon.getLanguageString("Caja"), this.getDataSourceById("tickets").fieldCollectionFindByName("CajaFiscal"), "DM_CODIGO_20", 0);
			this.getDataViewById("tickets").EditorCollectionFindByName("Ed_Caja").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener() {
				@Override
				public Object CustomizeValue(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
					// The Caja column shows CajaFiscal for types A, N and B, shows Caja for types
					// X, Y and Z, and is empty for any other type.
					switch (curIds.getString("Tipo")) {
						case "A":
						case "N":
						case "B":
							return curIds.getString("CajaFiscal");
						case "X":
						case "Y":
						case "Z":
							return curIds.getString("Caja");
						default:
							return "";
					}
				}

				@Override
				public Integer CustomizeColor(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
					return null;
				}
			});
			this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), this.getDataSourceById("tickets").fieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
		}
		int documentoSize = 100;
		// ObtenerInvoice receives IdLocal, and the column widens from 100 to 120 when the company
		// has a local id.
		if (pBasics.isNotNullAndEmpty(cTicket.GetEmpresaIdLocal())) documentoSize = 120;
		this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 170, documentoSize, cCommon.getLanguageString("Documento"), this.getDataSourceById("tickets").fieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
		this.getDataViewById("tickets").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener(){
			@Override
			public Object CustomizeValue(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
				String serie = "";
				String cajaFiscal = "";
				// Types A, N and B show the invoice from ObtenerInvoice. X, Y and Z show Caja, a
				// slash and Codigo padded to seven digits: Caja "02" and Codigo 45 give
				// "02/0000045". Any other type shows nothing.
				switch (curIds.getString("Tipo")) {
					case "A":
					case "N":
					case "B":
						serie = curIds.getString("SerieFiscal");
						cajaFiscal = curIds.getString("CajaFiscal");
						return cTicket.ObtenerInvoice(serie,curIds.getString("IdLocal"),cajaFiscal,curIds.getDouble("CodigoFiscal"));
					case "X":
					case "Y":
					case "Z":
						return curIds.getString("Caja") + "/" +  new java.text.DecimalFormat("0000000").format(curIds.getDouble("Codigo"));
					default:
						return "";
				}
			}
			@Override
			public Integer CustomizeColor(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
				return cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "cellTextColorHighlight", "");
			}
		});
		this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_Fecha", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), this.getDataSourceById("tickets").fieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);

		this.getDataViewById("tickets").EditorCollectionFindByName("Ed_Fecha").setEditorDateTimeShortOnPda(true);

		// The zone column is added only when CAJA/SHOWZONERECEIPTLIST equals "S". It goes on the
		// second grid row and is hidden when empty.
		if (pBasics.isEquals(fpConfigData.getConfig("CAJA","SHOWZONERECEIPTLIST"),"S")) {
			if (pBasics.IsFullSize())
				this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_Zona", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 125, cCommon.getLanguageString("ROW_PUESTO"), this.getDataSourceById("tickets").fieldCollectionFindByName("Zona"), "DM_NOMBRE_60", 0).setGridColumnRow(2).setGridColumnHideIfEmpty(true);
			else
				this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_Zona", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("ROW_PUESTO"), this.getDataSourceById("tickets").fieldCollectionFindByName("Zona"), "DM_NOMBRE_60", 0).setGridColumnRow(2).setGridColumnHideIfEmpty(true);
			this.getDataViewById("tickets").EditorCollectionFindByName("Ed_Zona").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener() {
				@Override
				public Object CustomizeValue(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
					String ret = "";
					// For Zona "T1" and Puesto "4", the cell shows the name of zone T1, then " -
					// 4". When Zona is empty the cell stays empty.
					String zona = curIds.getString("Zona");
					if (pBasics.isNotNullAndEmpty(zona)) {
						ret = cTicket.GetNombreZona(zona) + " - " + curIds.getString("Puesto");
					}
					return ret;
				}
				@Override
				public Integer CustomizeColor(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
					return null;
				}
			});
		}

		if (pBasics.IsFullSize())
			this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 125, cCommon.getLanguageString("Cliente"), this.getDataSourceById("tickets").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
		else
			this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Cliente"), this.getDataSourceById("tickets").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0).setGridColumnRow(2).setGridColumnHideIfEmpty(true);
		this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Importe"), this.getDataSourceById("tickets").fieldCollectionFindByName("Importe"), "DM_MONEY", 0);
		// Ed_Tips has no bound field, so its cell text comes only from the customizer below.
		if (isTipsEnabled())
			this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_Tips", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Propinas"), null, "DM_MONEY", 0);
		this.addEditor("tickets", pEnum.EditorKindEnum.Edit, "Ed_Tipo", this.getDataViewById("tickets").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Tipo"), this.getDataSourceById("tickets").fieldCollectionFindByName("Tipo"), "DM_TIPO_TICKET", 0);
		if (isTipsEnabled())
			this.getDataViewById("tickets").EditorCollectionFindByName("Ed_Tips").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener() {
				@Override
				public Object CustomizeValue(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
					// A non-empty mediosPagoFilter skips this block. An empty one returns an empty
					// cell right away. Null triggers a single lookup of the payment methods of
					// Tipo 'P'.
					if (!pBasics.isNotNullAndEmpty(mediosPagoFilter)) {
						if (mediosPagoFilter != null) {
							return "";
						} else {
							// This lookup always uses the main connection, whatever the training
							// mode.
							fpGenericDataSource dsMedios = QueryDataSourceOpener.open(null, "main", "SELECT * from tm_MediosPago where Tipo = 'P'");
							if (dsMedios.getCursor() != null) {
								dsMedios.getCursor().moveToFirst();
								while (!dsMedios.getCursor().getCursor().isAfterLast()) {
									// The first code turns null into an empty string. Codes A1 and
									// B2 then build "'A1','B2',", and the trailing comma is cut
									// off below.
									if (mediosPagoFilter==null) mediosPagoFilter = "";
									mediosPagoFilter = mediosPagoFilter + "'" + dsMedios.getCursor().getString("Codigo") + "',";
									dsMedios.getCursor().moveToNext();
								}
							}
							dsMedios.closeDataConnection();
							dsMedios.destroy();

							// Storing an empty string records that no tip methods exist, so later
							// rows return at once instead of repeating the lookup.
							if (!pBasics.isNotNullAndEmpty(mediosPagoFilter)) {
								mediosPagoFilter = "";
								return "";
							} else {
								// "'A1','B2'," becomes " and MedioPago IN ('A1','B2')".
								mediosPagoFilter = mediosPagoFilter.substring(0, mediosPagoFilter.length() - 1);
								mediosPagoFilter = " and MedioPago IN (" + mediosPagoFilter + ")";
							}
						}
					}

					// One query runs for every row drawn. It sums the row's payments, excluding
					// Estado D and Z and limited to the tip methods, on the training or main
					// connection chosen by the main object's training flag.
					fpGenericDataSource ds = new fpGenericDataSource(null);

					if (cMainObject.INSTANCE.getTRAINING()) {
						ds.setConnectionId("training");
					} else {
						ds.setConnectionId("main");
					}

					// Codigo is concatenated without quotes and Caja inside quotes, matching the
					// payment table's CodigoTicket and CodigoCaja columns.
					String SelectTipos = "SELECT * from td_CobrosTicket where CodigoTicket = " + curIds.getString("Codigo") + " and CodigoCaja = '" + curIds.getString("Caja") + "' and  (Estado <> 'D' and Estado <> 'Z') " + mediosPagoFilter;
					double tips = 0D;
					ds.setQuery(SelectTipos);
					ds.activateDataConnection();

					if (ds.getCursor() != null) {
						ds.getCursor().moveToFirst();
						while (!ds.getCursor().getCursor().isAfterLast()) {
							tips += ds.getCursor().getDouble("Importe");
							ds.getCursor().moveToNext();
						}
					}
					ds.closeDataConnection();
					ds.destroy();

					// Payments of 1.50 and 2.00 show as 3.50 in the computed number format; a zero
					// total leaves the cell empty.
					if (tips!=0D) {
						return cCore.INSTANCE.getComputedNFormat().format(tips);
					} else {
						return "";
					}
				}

				@Override
				public Integer CustomizeColor(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
					return -14983648;
				}
			});

		// Editors and actions are paired by name, so renaming either side unlinks the button.
		this.getDataViewById("tickets").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("tickets").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
		if (isPosAuthPreAuth()) {
			this.getDataViewById("tickets").EditorCollectionFindByName("Bt_ButtonTicketView").setActionOnClick(this.getDataActionById("tickets").actionCollectionFindByName("Bt_ButtonTicketView"));
			this.getDataViewById("tickets").EditorCollectionFindByName("Bt_ButtonTicketPAView").setActionOnClick(this.getDataActionById("tickets").actionCollectionFindByName("Bt_ButtonTicketPAView"));
		}

		// The post-auth view has its own editors with the same names. Its grid is bound to the
		// ticketsPostAuth source and uses fixed positions.
		if (isPosAuthPreAuth()) {
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketView", null, 190, 60, 120, 50, cCommon.getLanguageString("Busc. Tickets"), this.getDataSourceById("ticketsPostAuth"), false, "", 0).setHideCaption(true);
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketPAView", null, 340, 60, 120, 50, cCommon.getLanguageString("Tickets PREAUTH"), this.getDataSourceById("ticketsPostAuth"), true, "", 0).setHideCaption(true);
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 106, 210, 50, "", null, "DM_NOMBRE_20", 0);
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.ComboBox, "Ed_NombreUsuarios", null, 330, 106, 200, 66, cCommon.getLanguageString("Usuarios"), null, "DM_NOMBREUSUARIOS", 0);
			// viewInitialized presets this combo to "P" and the user combo to the current user.
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.ComboBox, "Ed_Estado", null, 550, 106, 150, 66, cCommon.getLanguageString("Estado"), null, "DM_TIPOPOSTAUTH", 0);
			this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_NombreUsuarios").setValueMandatory(false);
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsPAFiltro", null, 710, 106, 60, 50, cCommon.getLanguageString("Filtrar"), this.getDataSourceById("ticketsPostAuth"), false, "", 0).setHideCaption(true);
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 20, 175, 700, 400, cCommon.getLanguageString("Lista de Documentos"), this.getDataSourceById("ticketsPostAuth"), true, "", 0);
			if (pBasics.IsFullSize()) {
				this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Caja", this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 40, cCommon.getLanguageString("Caja"), this.getDataSourceById("ticketsPostAuth").fieldCollectionFindByName("CajaFiscal"), "DM_CODIGO_20", 0);
				this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), this.getDataSourceById("ticketsPostAuth").fieldCollectionFindByName("Codigo"), "DM_NUMERIC_0DEC", 0);
			}
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_CodigoFiscal", this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 90, cCommon.getLanguageString("Factura"), this.getDataSourceById("ticketsPostAuth").fieldCollectionFindByName("CodigoFiscal"), "DM_NUMERIC_0DEC", 0);
			// The post-auth invoice column always uses ObtenerInvoice, whatever the Tipo value.
			this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_CodigoFiscal").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener(){
				@Override
				public Object CustomizeValue(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
					String serie = curIds.getString("SerieFiscal");
					String cajaFiscal = curIds.getString("CajaFiscal");
					return cTicket.ObtenerInvoice(serie,curIds.getString("IdLocal"),cajaFiscal,curIds.getDouble("CodigoFiscal"));
					}
				@Override
				public Integer CustomizeColor(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
					return cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "cellTextColorHighlight", "");
				}
			});
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Fecha", this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), this.getDataSourceById("ticketsPostAuth").fieldCollectionFindByName("FechaCobro"), "DM_DATETIME", 0);

			if (pBasics.IsFullSize())
				this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 125, cCommon.getLanguageString("Usuario"), this.getDataSourceById("ticketsPostAuth").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
			else
				this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Usuario"), this.getDataSourceById("ticketsPostAuth").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Importe"), this.getDataSourceById("ticketsPostAuth").fieldCollectionFindByName("Importe"), "DM_MONEY", 0);
			// The tips column is bound to PAYMENT_INFOEXTRA, so valorBase in its customizers is
			// that raw JSON text.
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_Tips", this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 90, cCommon.getLanguageString("Propina"), this.getDataSourceById("ticketsPostAuth").fieldCollectionFindByName("PAYMENT_INFOEXTRA"), "DM_MONEY", 0);
			this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_Tips").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener() {
				@Override
				public Object CustomizeValue(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
					if (paymentDevice != null) {
						double obtainedTips = 0;

						// Only the two exporter classes checked here are parsed. Gratuity "4.5"
						// shows as 4.50 with two decimals. A null JSON value makes Gson return
						// null, and the field access then fails inside the try, giving 0 and "--".
						if (cExporterDATACAP.isInstanciable(paymentDevice.getDeviceModel().getDeviceCode()) || cExporterFIRSTDATA.isInstanciable(paymentDevice.getDeviceModel().getDeviceCode())) {
							cExporterDATACAP.datacapInfoExtra infoExtra = null;
							infoExtra = GsonFactory.createGson().fromJson((String)valorBase,cExporterDATACAP.datacapInfoExtra.class);
							try {
								obtainedTips = Double.valueOf(infoExtra.Gratuity);
							} catch (Exception e1) {
								obtainedTips = 0;
							}
						}
						if (obtainedTips == 0) {
							return "--";
						} else {
							return fpEditGrid.formatMoney(2).format(obtainedTips);
						}
					} else {
						return "--";
					}
				}

				@Override
				public Integer CustomizeColor(Object valor, fpEditor editor, Object valorBase, pCursor curIds) {
					// Uses the same parse as the value: red when a gratuity is present, the
					// default color otherwise.
					if (paymentDevice != null) {
						double obtainedTips = 0;
						if (cExporterDATACAP.isInstanciable(paymentDevice.getDeviceModel().getDeviceCode()) || cExporterFIRSTDATA.isInstanciable(paymentDevice.getDeviceModel().getDeviceCode())) {
							cExporterDATACAP.datacapInfoExtra infoExtra = null;
							infoExtra = GsonFactory.createGson().fromJson((String)valorBase,cExporterDATACAP.datacapInfoExtra.class);
							try {
								obtainedTips = Double.valueOf(infoExtra.Gratuity);
							} catch (Exception e1) {
								obtainedTips = 0;
							}
						}
						if (obtainedTips == 0) return null;
						return Color.RED;
					} else {
						return null;
					}
				}
			});
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_ID", this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, "ID", this.getDataSourceById("ticketsPostAuth").fieldCollectionFindByName("PAYMENT_ID"), "DM_NOMBRE_60", 0);
			// The ID column is drawn in gray.
			this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_ID").setTextColor(Color.GRAY);
			this.addEditor("ticketsPostAuth", pEnum.EditorKindEnum.Edit, "Ed_EstadoTransaccion", this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 70, cCommon.getLanguageString("Estado"), this.getDataSourceById("ticketsPostAuth").fieldCollectionFindByName("PAYMENT_PREAUTH"), "DM_TIPOSTATUSPOSTAUTH", 0);

			// Binds the post-auth buttons to their actions by name, as was done for the tickets
			// view.
			this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonTicketView").setActionOnClick(this.getDataActionById("ticketsPostAuth").actionCollectionFindByName("Bt_ButtonTicketView"));
			this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonTicketPAView").setActionOnClick(this.getDataActionById("ticketsPostAuth").actionCollectionFindByName("Bt_ButtonTicketPAView"));
			this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Bt_ButtonTicketsPAFiltro").setActionOnClick(this.getDataActionById("ticketsPostAuth").actionCollectionFindByName("Bt_ButtonTicketsPAFiltro"));
		}
	}
	public void viewInitialized() {
		// Presets the post-auth filters to the current user and to state "P" each time a view is
		// initialised.
		if (isPosAuthPreAuth()) {
			this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_NombreUsuarios").SetCurrentValue(cCore.INSTANCE.getCodigoUsuario());
			this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_Estado").SetCurrentValue("P");
		}

		// The preview is torn down for the "main" view and built into body 1 of the card for every
		// other view.
		if (pBasics.isEquals(actualView.getId(),"main")) {
			if (ticketPreview!=null) {
				ticketPreview.Destroy();
				ticketPreview = null;
			}
		} else {
			ticketPreview = new cTicketPreview(this.context);
			ticketPreview.CreateVisualComponent((FlowLayout)gatewayCardUnbound.getBody(1));
		}

		// In All mode, only the mode is set; the stored dates are not pushed into the editor.
		if (pBasics.isEquals(actualView.getId(),"tickets")) {
			if (ticketsRangeMode != pEnum.DateRangeModeEnum.All) {
				((fpEditDateRange) this.getDataViewById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setFromDate(ticketsDateRange.FromDate);
				((fpEditDateRange) this.getDataViewById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setToDate(ticketsDateRange.ToDate);
			}
			((fpEditDateRange)this.getDataViewById("tickets").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setDateRangeMode(ticketsRangeMode);
		}

		if (pBasics.isEquals(actualView.getId(),"ticketsPostAuth")) {
			if (postAuthRangeMode != pEnum.DateRangeModeEnum.All) {
				((fpEditDateRange) this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setFromDate(postAuthDateRange.FromDate);
				((fpEditDateRange) this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setToDate(postAuthDateRange.ToDate);
			}
			((fpEditDateRange)this.getDataViewById("ticketsPostAuth").EditorCollectionFindByName("Ed_RangoFechas").getComponentFinalReference()).setDateRangeMode(postAuthRangeMode);
		}
	}

	/**
	 * Cleared on the failure paths and at the end of the void and delivery-note flows, so the next
	 * action can start.
	 */
	public boolean processingActive = false;

	/**
	 * Returns true for BTOK, for BTCANCEL and for every other editor, so every exit button of the
	 * card is accepted.
	 */
	protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
		@Override
		public Boolean listener(fpEditor actualEditor) {

			if (pBasics.isEquals(actualEditor.getEditorName(), "BTOK")) {
				return true;
			} else if (pBasics.isEquals(actualEditor.getEditorName(), "BTCANCEL")) {
				return true;
			}
			return true;
		}
	};

	public Boolean CursorEvent(pCursor sender) {
		// A cursor position below zero means no row is selected, and nothing is shown.
		if (ticketPreview!=null) {
			boolean doIt = true;
			if (this.getDataSourceById("tickets").getCursor().getCursor().getPosition() < 0) doIt = false;

			if (doIt) {
				// The Handler binds to the calling thread's looper. Caja and Codigo are read when
				// the runnable runs, not when the event fires, so a later cursor move shows the
				// newer row.
				Handler hnd = new Handler();
				hnd.post(new Runnable() {
					@Override
					public void run() {
						String caja = cSearchReceipts.this.getDataSourceById("tickets").getCursor().getString("Caja");
						int codigo = cSearchReceipts.this.getDataSourceById("tickets").getCursor().getInt("Codigo");
						try {
							sdTicket ticketToShow = cTicket.getzTicket().GetTicketByCodigo(caja, codigo);
							ticketPreview.ShowTicket(ticketToShow, null);
						} catch (Exception e) {
							// A failed load or display is only printed; the preview keeps its
							// previous content.
							e.printStackTrace();
						}
					}
				});
			}
		}
		// Always returns null; listeners ignore the result.
		return null;
	}

	/**
	 * Shared by the void and post-auth flows. doVoid clears it so doVoid_Internal reloads the
	 * selected row, and DoCloseAllProcess replaces it for each row it processes.
	 */
	public sdTicket currentTicket;

	/**
	 * The choice dialog appears only when the gateway exporter allows reprinting All and the
	 * ticket has a payment with a PAYMENT_ID. A cash-only ticket therefore goes straight to
	 * reprintTicket.
	 */
	public void promptReprint() {
		boolean showPrompt=false;
		sdTicket ticket;
		boolean hasPayments;

		fpBaseDevice gatewayDevice = dDevices.loadDevicePaymentGateway();
		cExporterPaymentSkeleton exporter = null;
		if (gatewayDevice!=null) {
			exporter = cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), gatewayDevice.getPort());
			if (exporter!=null) {
				if (exporter.allowReprint() == cExporterPaymentSkeleton.Reprint.All) {
					showPrompt=true;
				}
			}
		}

		// The ticket is loaded from the Caja and Codigo of the row selected in the tickets grid.
		ticket = cTicket.getzTicket().GetTicketByCodigo(this.getDataSourceById("tickets").getCursor().getString("Caja"),this.getDataSourceById("tickets").getCursor().getInt("Codigo"));
		if (ticket == null) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_se_ha_podido_obtener_el_ticket));
			return;
		}

		hasPayments=false;

		if (ticket.GetPagosTicket()!=null) {
			for (sdTicketPayment pago : ticket.GetPagosTicket()) {
				if (pBasics.isNotNullAndEmpty(pago.getPAYMENT_ID())) {
					hasPayments=true;
				}
			}
		}

		// SelectionClickListener gets the ticket and the dialog choice: ticket, voucher or both.
		// The first choice is preselected.
		if (!(showPrompt && hasPayments)) {
			reprintTicket(ticket);
		} else {
			sdTicket ticketToReprint = ticket;
			String [] choices = new String[] {cCommon.getLanguageString(R.string.reimprimir_ticket),cCommon.getLanguageString(R.string.reimprimir_voucher),cCommon.getLanguageString(R.string.reimprimir_both)};
			AlertDialog.Builder b = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
			b.setSingleChoiceItems(choices,0,null)
					.setPositiveButton(R.string.Aceptar, new SelectionClickListener(this,ticketToReprint))
					.show();
		}
	}
	public void printProformaCurrent() {
		sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(this.getDataSourceById("tickets").getCursor().getString("Caja"),this.getDataSourceById("tickets").getCursor().getInt("Codigo"));
		if (ticket == null) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_se_ha_podido_obtener_el_ticket));
			return;
		}
		// Shares the lookup and not-found message of promptReprint, then hands the ticket to
		// printProforma.
		printProforma(ticket);
	}

	/**
	 * With a printer configured, the proforma prints locally with FORMATO copies, or one copy if
	 * FORMATO is empty. Otherwise the printing depends on the connection kind: a local connection
	 * prints locally, and remote kinds send the ticket passed in to the server.
	 */
	public void printProforma(sdTicket ticket) {
		// FORMATO "2" prints two copies. A value that is not a number throws inside the try, and
		// nothing is printed or shown. The printer port is closed and disposed after each print.
		if (dDevices.isDevicePrinterConfigured()) {
			try {
				fpBaseDevice impresora = dDevices.loadDevicePrinter();
				if (impresora != null) {
					String nrcopias = fpConfigData.getConfig("CLNT", "FORMATO");
					if (!pBasics.isNotNullAndEmpty(nrcopias)) {
						cTicket.getzTicket().PrintProforma(ticket, 1, true);
						impresora.ClosePort();
						impresora.DisposePort();
					} else {
						int copias = Integer.parseInt(nrcopias);
						cTicket.getzTicket().PrintProforma(ticket, copias, true);
						impresora.ClosePort();
						impresora.DisposePort();
					}
				}

			} catch (Exception e) {
			}
		} else {
			// Remote connections send only Caja, ticket number and the training flag to the
			// server.
			switch (cCore.INSTANCE.getConnectionKind()) {
				case local:
					try {
						fpBaseDevice impresora = dDevices.loadDevicePrinter();
						if (impresora != null) {
							String nrcopias = fpConfigData.getConfig("CLNT", "FORMATO");
							if (!pBasics.isNotNullAndEmpty(nrcopias)) {
								cTicket.getzTicket().PrintProforma(ticket, 1, true);
								impresora.ClosePort();
								impresora.DisposePort();
							} else {
								int copias = Integer.parseInt(nrcopias);
								cTicket.getzTicket().PrintProforma(ticket, copias, true);
								impresora.ClosePort();
								impresora.DisposePort();
							}
						} else {
							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
						}

					} catch (Exception e) {
					}
					break;
				case windows:
				case android:
					cDBTicket.cCommProformaTicket comm = new cDBTicket.cCommProformaTicket();
					cDBTicket.cCommProformaTicketData argData = new cDBTicket.cCommProformaTicketData();
					argData.CAJA = ticket.GetCabecera().getCaja();
					argData.CODIGO = ticket.GetCabecera().getNumticket();
					argData.TRAINING = cMainObject.INSTANCE.getTRAINING();
					comm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
						@Override
						public void onCompleted(syTickets.syResult result, sdTicket ticket) {
							if (result != syTickets.syResult.syOK) {
								// The completion may arrive off the UI thread, so the error
								// message is posted to the main looper.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									public void run() {
										pMessage.ShowMessage(cSearchReceipts.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
									}
								});
							}
						}
					});
					comm.execute(argData);
					break;
			}
		}
	}
	public void reprintTicket(sdTicket ticket) {
		// The REPRINT_TICKET region flag is checked before any printer is touched.
		if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
			return;
		}


		// When a printer is configured it is used directly, whatever the connection kind.
		if (dDevices.isDevicePrinterConfigured()) {
			try {
				fpDevicePrinter impresora = dDevices.loadDevicePrinterOrTicketPrinter();
				if (impresora != null) {
					// A fiscal printer in the Panama region refuses reprints with the same message
					// as the disabled flag.
					if (impresora.IsFiscal() && cCommon.IsRegionPanama()) {
						pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
						return;
					}

					String nrcopias =  fpConfigData.getConfig("CLNT","FORMATO");
					if (!pBasics.isNotNullAndEmpty(nrcopias)) {
						cPrintParser.PrintTicket(cTicket.getzTicket(),ticket,1,true,false,true);
						impresora.ClosePort();
						impresora.DisposePort();
					} else {
						int copias = Integer.parseInt(nrcopias);
						cPrintParser.PrintTicket(cTicket.getzTicket(),ticket,copias,true,false,true);
						impresora.ClosePort();
						impresora.DisposePort();
					}
				}

			} catch (Exception e) {
			}
		} else {
			switch (cCore.INSTANCE.getConnectionKind()) {
				case local:
					try {
						fpDevicePrinter impresora = dDevices.loadDevicePrinterOrTicketPrinter();
						if (impresora != null) {
							if (impresora.IsFiscal() && cCommon.IsRegionPanama()) {
								pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
								return;
							}

							String nrcopias = fpConfigData.getConfig("CLNT", "FORMATO");
							if (!pBasics.isNotNullAndEmpty(nrcopias)) {
								cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, 1, true, false,true);
								impresora.ClosePort();
								impresora.DisposePort();
							} else {
								int copias = Integer.parseInt(nrcopias);
								cPrintParser.PrintTicket(cTicket.getzTicket(), ticket, copias, true, false,true);
								impresora.ClosePort();
								impresora.DisposePort();
							}
						} else {
							pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
						}

					} catch (Exception e) {
					}
					break;
				case windows:
				case android:
					// For remote connections, the server prints the ticket passed in, with
					// REPRINT set.
					cDBTicket.cCommPrintTicket comm = new cDBTicket.cCommPrintTicket();
					cDBTicket.cCommPrintTicketData argData = new cDBTicket.cCommPrintTicketData();
					argData.CAJA = ticket.GetCabecera().getCaja();
					argData.CODIGO = ticket.GetCabecera().getNumticket();
					argData.TRAINING = cMainObject.INSTANCE.getTRAINING();
					argData.REPRINT = true;
					comm.execute(argData);
					break;
			}
		}
	}
	public void reprintVoucher(sdTicket ticket,com.selvorix.pos.helpers.cSearchReceipts.ReprintFinishedListener listener) {
		ArrayList<sdTicketPayment> paymentsToReprint = new ArrayList<sdTicketPayment>();

		// Collects card payments (method "T") that carry a PAYMENT_ID, in ticket order, and starts
		// with the first.
		if (ticket.GetPagosTicket() != null) {
			for (sdTicketPayment pago : ticket.GetPagosTicket()) {
				if (TicketPaymentMatcher.isPaymentMethod(pago, "T") && pBasics.isNotNullAndEmpty(pago.getPAYMENT_ID())) {
					paymentsToReprint.add(pago);
				}
			}
		}
		reprintVoucher(ticket,listener,paymentsToReprint,0);
	}
	/**
	 * position must be a valid index into paymentsToReprint, because get is called without a
	 * bounds check. PaymentExportCallback moves on to the next position.
	 */
	public void reprintVoucher(sdTicket ticket,com.selvorix.pos.helpers.cSearchReceipts.ReprintFinishedListener listener, ArrayList<sdTicketPayment> paymentsToReprint, int position) {
		// Each call loads the gateway and creates a fresh exporter. Without a device or exporter,
		// nothing is reprinted and no callback runs.
		fpBaseDevice gatewayDevice = dDevices.loadDevicePaymentGateway();
		if (gatewayDevice!=null) {
			cExporterPaymentSkeleton exporter = cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), gatewayDevice.getPort());
			if (exporter != null) {
				exporter.startPaymentProcedure(this.context);
				// The callback is attached after startPaymentProcedure and before doReprint, so it
				// is in place when the reprint result arrives.
				exporter.setOnExporterPaymentCallBack(new PaymentExportCallback(this,position,paymentsToReprint,ticket,listener));
				cTicket.PaymentStructCommon paymentInfo = new cTicket.PaymentStructCommon();
				paymentInfo = cTicket.GetPaymentInfoFromPago(paymentsToReprint.get(position));
				// Reprints the payment at the given position with that payment's own Importe.
				exporter.doReprint(this.context, paymentInfo, paymentsToReprint.get(position).getImporte(),false,true);
			}
		}
	}

	/**
	 * PaymentExportCallback receives this listener when the voucher reprint is set up.
	 */
	public interface ReprintFinishedListener {
		public abstract void finished();
	}

	// Copies the card transaction data of one payment into another (a new one when out is null)
	public final sdTicketPayment copyPaymentInfo(sdTicketPayment in, sdTicketPayment out) {
		// Only the PAYMENT_ fields listed are copied; Importe, Estado, MedioPago and
		// PAYMENT_INFOEXTRA of out are left alone. The post-auth code uses it to keep a copy in
		// currentPayment, which a denial copies back.
		if (out==null) out = new sdTicketPayment();
		out.setPAYMENT_AMOUNT(in.getPAYMENT_AMOUNT());
		out.setPAYMENT_AUTHCODE(in.getPAYMENT_AUTHCODE());
		out.setPAYMENT_CARDHOLDERNAME(in.getPAYMENT_CARDHOLDERNAME());
		out.setPAYMENT_CARDHOLDERNUMBER(in.getPAYMENT_CARDHOLDERNUMBER());
		out.setPAYMENT_DATETIME(in.getPAYMENT_DATETIME());
		out.setPAYMENT_ID(in.getPAYMENT_ID());
		out.setPAYMENT_ORDERID(in.getPAYMENT_ORDERID());
		out.setPAYMENT_PREAUTH(in.getPAYMENT_PREAUTH());
		return out;
	}

	public void ShowPopup(String caja, Integer codigo) {
		// The layout is inflated without a parent; on screens of 8 inches or more, 30 dp side
		// padding is added.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String cloudId = null;
		sdTicket ticket = null;
		View view = inflater.inflate(R.layout.vistaticketpreview, null);
		if (pBasics.isPlus8Inch()) {
			((LinearLayout) view).setPadding(pBasics.DPtoPixels(30), 0, pBasics.DPtoPixels(30), 0);
		}
		ticketView = new cTicketView(view.getContext());
		// Read-only, so the popup cannot edit the ticket.
		ticketView.ReadOnly = true;
		ticketView.CreateVisualComponent((LinearLayout) view.findViewById(R.id.container));
		ticketView.ShowTicket(caja, codigo);

		// "*HIDE*" is the caption passed for buttons that should not appear. The neutral button
		// gets a real caption only on a local connection with cloud sending enabled and a
		// non-empty CLOUD_ID.
		String neutralCaption = "*HIDE*";
		if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local && psCommon.INSTANCE.isSendTicketToCloudEnabled()) {
			ticket = cTicket.getzTicket().GetTicketByCodigo(caja, codigo);
			if (ticket != null && ticket.GetInfoExtraTicket("CLOUD_ID") != null) {
				cloudId = ticket.GetInfoExtraTicket("CLOUD_ID").getValor();
				if (pBasics.isNotNullAndEmpty(cloudId)) {
					neutralCaption = cCommon.getLanguageString("SEND_PDF_CLOUD");
				}
			}
		}
		ContentBox.ContentBoxSize size = pBasics.isLandscapeCashRegister() ? ContentBox.ContentBoxSize.Ecr : ContentBox.ContentBoxSize.MaximizeHeight;
		// Final copies so the anonymous dialog callback can capture them.
		final String receiptCloudId = cloudId;
		final sdTicket receipt = ticket;
		new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psCommon.INSTANCE.getMasterLanguageString("Cerrar"), "*HIDE*", neutralCaption, new ContentBox.OnDialogResult() {
			@Override
			public boolean onResult(View sender, ContentBox.DialogResult result) {
				switch (result) {
					// Ok destroys the ticket view and returns true.
					case Ok:
						if (cSearchReceipts.this.ticketView != null) {
							cSearchReceipts.this.ticketView.Destroy();
						}
						cSearchReceipts.this.ticketView = null;
						return true;
					// Neutral sends the PDF, confirms it and returns false, unlike the Ok branch.
					case Neutral:
						SendReceiptPDFToCloud.Send(receiptCloudId, receipt);
						pMessage.ShowMessage(cSearchReceipts.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("SEND_PDF_CLOUD_OK"), pEnum.MessageKind.Information);
						return false;
					default:
						return true;
				}
			}
		}).setColor(psCommon.currentPragma.getContentBoxColor()).setCleanHeader(true).setInnerView(view)
				.setRemoveBodyPadding(true).setSize(size).RunNoModal();
	}

	public boolean TicketButtonClick(int type, String caja, int codigo, String param) {
		// Forwards the click unchanged and returns the listener's answer.
		if (onTicketButtonClickListener != null) {
			return onTicketButtonClickListener.TicketButtonClick(type, caja, codigo, param);
		}
		return false;
	}

	public void doDeliveryNoteCancelStep3(sdTicket ticketToPrint, sdTicket ticketWasCancelled) {
		// Runs on the main looper because it touches dialogs. Completions that reach it may come
		// from other threads.
		Handler hnd = new Handler(Looper.getMainLooper());
		hnd.post(new Runnable() {
			@Override
			public void run() {
				// busyDialog is shared with the void and delivery-note steps, so it is read and
				// cleared under LOCK.
				synchronized (LOCK) {
					if (busyDialog!=null) {
						inoutBusy.destroy(busyDialog);
					}
					busyDialog = null;
				}

				pQuestion.RunNoModal(cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("PRINT_DELIVERY_NOTE_CANCELATION"), cSearchReceipts.this.context,new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult result) {
						if (result==pQuestion.DialogResult.OK) {
							// FORMATO gives the copy count. When it is empty, an alert is shown
							// instead of printing.
							String formato = fpConfigData.getConfig("CLNT", "FORMATO");
							if (!pBasics.isNotNullAndEmpty(formato)) {
								cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCore.INSTANCE.getMasterLanguageString("No tiene ningún formato de ticket configurado."), null, cCore.INSTANCE.getContext());
							} else {
								try {
									cTicket.getzTicket().PrintProforma(ticketToPrint, Integer.parseInt(formato), true);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						// The success message is shown whatever the print answer was. Its callback
						// reruns the filter action to reload the list, then clears
						// processingActive.
						pMessage.ShowMessage(cSearchReceipts.this.context ,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("CANCELATION_GENERATED_SUCCESS"), pEnum.MessageKind.Information,new pMessage.OnMessageCallback() {
							public void MessageCallback() {
								cSearchReceipts.this.ActionExecuteListener.executeAction(cSearchReceipts.this.getDataActionByIdNoCreate("tickets").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
								processingActive = false;
							}
						});
					}
				});
			}
		});

	}
	/**
	 * With a fiscal, driver-based printer, the fiscal document is printed first, and the flow goes
	 * on only if that print succeeds. Any other printer, or none, goes straight to
	 * doVoid_InternalPostFiscal1.
	 */
	public void doVoid_InternalPostFiscal(sdTicket currentTicket,sdTicket newTicket, sdTicket cloudTicket) {
		fpDevicePrinter impresora = dDevices.loadDevicePrinterOrTicketPrinter();
		if (impresora != null) {
			if (impresora.IsFiscal()) {
				Fiscal fiscal = new Fiscal(psCommon.INSTANCE.getContext(), cPrintParser.getIsoRegion(),impresora.GetFiscal_PRT(),impresora.GetFiscal_PRV());
				if (fiscal.getFiscalBox().getIsDriverBased()) {
					fiscal.getFiscalBox().printFiscalDocument(psCommon.INSTANCE.getContext(),impresora, currentTicket, newTicket, 0, false, false,false, new FiscalBox.IPrintFiscalDocumentCallback() {
						@Override
						public void onPrintFiscalDocument(boolean success) {
							if (success) {
								doVoid_InternalPostFiscal1(currentTicket,newTicket,cloudTicket);
							} else {
								// A failed fiscal print ends the void here, so processingActive is
								// cleared for the next attempt.
								cSearchReceipts.this.processingActive = false;
								pMessage.ShowMessage(psCommon.INSTANCE.getContext(),cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_PRINTING_FISCAL_DOCUMENT"), pEnum.MessageKind.Error);
							}
						}
					});
				} else {
					doVoid_InternalPostFiscal1(currentTicket,newTicket,cloudTicket);
				}
			} else {
				doVoid_InternalPostFiscal1(currentTicket,newTicket,cloudTicket);
			}
		} else {
			doVoid_InternalPostFiscal1(currentTicket,newTicket,cloudTicket);
		}

	}
	/**
	 * doVoid_Internal passes the amending ticket as currentTicket and the source ticket as
	 * newTicket, so the save below writes the source ticket.
	 */
	public void doVoid_InternalPostFiscal1(sdTicket currentTicket,sdTicket newTicket, sdTicket cloudTicket) {
		synchronized(LOCK) {
			// Shown only if no busy dialog is open yet, so repeated steps reuse one dialog.
			if (busyDialog == null) {
				busyDialog = inoutBusy.show(this.context, true);
			}
		}

		// Cloud upload is disabled on all three tickets, but fiscal status only on the amending
		// ticket and the extra ticket.
		cTicket.getzTicket().updateTicketCloudStatus(currentTicket, cTicket.ReceiptCloudStatus.Disabled, false);
		cTicket.getzTicket().updateTicketCloudStatus(newTicket, cTicket.ReceiptCloudStatus.Disabled, false);
		if (cloudTicket != null) cTicket.getzTicket().updateTicketCloudStatus(cloudTicket, cTicket.ReceiptCloudStatus.Disabled, false);

		cTicket.getzTicket().updateTicketFiscalizeStatus(currentTicket, cTicket.ReceiptFiscalStatus.Disabled, false);
		if (cloudTicket != null) cTicket.getzTicket().updateTicketFiscalizeStatus(cloudTicket, cTicket.ReceiptFiscalStatus.Disabled, false);

		cDBTicket.cCommSaveTicket comm = new cDBTicket.cCommSaveTicket();
		cDBTicket.cCommSaveTicketData argData = new cDBTicket.cCommSaveTicketData();
		argData.TRAINING = cMainObject.INSTANCE.getTRAINING();
		argData.TICKET = newTicket;
		// ConciliateAndSaveCallback receives all three tickets and continues the void once the
		// save completes.
		comm.SetOncCommCompleted(new ConciliateAndSaveCallback(this, currentTicket, cloudTicket, newTicket));
		comm.execute(argData);
	}
	public void doVoid_InternalPostFiscal2(sdTicket currentTicket,sdTicket newTicket, sdTicket cloudTicket) {
		// Posts RefundCompletionRunnable to the main looper with the amending and extra tickets.
		Handler hnd = new Handler(Looper.getMainLooper());
		hnd.post(new RefundCompletionRunnable(this, currentTicket, cloudTicket));
	}

	/**
	 * Used when a signature is mandatory. The amending ticket (currentTicket here) takes the
	 * source ticket's CLOUD_ID as amendedReceiptId before fiscalizeAmend signs the pair.
	 * FiscalizeCallback continues the flow.
	 */
	public void doVoid_InternalPreFiscal(final sdTicket currentTicket, final sdTicket newTicket, final sdTicket cloudTicket) {
		synchronized(LOCK) {
			if (busyDialog == null) {
				busyDialog = inoutBusy.show(this.context, true);
			}
		}

		sdTicketInfoExtra ExtraInfoValue = newTicket.GetInfoExtraTicket("CLOUD_ID");
		if (ExtraInfoValue!=null) {
			currentTicket.amendedReceiptId = ExtraInfoValue.getValor();
		}

		cSignatureSkeleton signature = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal());
		signature.fiscalizeAmend(currentTicket,newTicket,false,new FiscalizeCallback(this,currentTicket,newTicket,cloudTicket));
	}

	/**
	 * True only for a fiscal printer whose fiscal box is driver-based, the same condition under
	 * which doVoid_InternalPostFiscal prints before saving.
	 */
	public boolean isAlreadyPrinted() {
			fpDevicePrinter impresora = dDevices.loadDevicePrinterOrTicketPrinter();
			if (impresora != null) {
				if (impresora.IsFiscal()) {
					Fiscal fiscal = new Fiscal(psCommon.INSTANCE.getContext(), cPrintParser.getIsoRegion(),impresora.GetFiscal_PRT(),impresora.GetFiscal_PRV());
					return fiscal.getFiscalBox().getIsDriverBased();
				} else {
					return false;
				}
			}

		return false;
	}
	public boolean isPosAuthPreAuth() {
		// Each call loads the device and creates an exporter anew. The several hooks that call
		// this must all get the same answer, or the post-auth view would be only half built.
		fpBaseDevice gatewayDevice = dDevices.loadDevicePaymentGateway();
		if (gatewayDevice!=null) {
			cExporterPaymentSkeleton exporter = cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), gatewayDevice.getPort());;
			if (exporter!=null) {
				// Any pre-auth mode other than Never enables the post-auth view.
				return exporter.onlyPreAuth() != pEnum.preAuthEnum.Never;
			}

		}
		return false;
	}
	public boolean isTipsEnabled() {
		// Only the exact value "S" enables tips.
		return pBasics.isEquals("S", fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"));
	}

	// Refuses the void when a card payment of the ticket was created before the last batch close
	public final boolean canVoidTicket(sdTicket ticket) {
		// When the exporter forbids voids after closing, an active card payment with a PAYMENT_ID
		// created at or before the last close blocks the void. A close at 18:00 and a payment at
		// 17:30 compare at or below zero, so the void is refused.
		fpBaseDevice gatewayDevice = dDevices.loadDevicePaymentGateway();
		if (gatewayDevice != null) {
			cExporterPaymentSkeleton exporter = cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), gatewayDevice.getPort());
			Date lastCloseTime = pBasics.getDateFromField(exporter.getLastCloseTime());
			if (!exporter.allowVoidAfterClosing()) {
				// Iterates currentTicket; doVoid_Internal passes that same ticket as the argument.
				for (sdTicketPayment pago : currentTicket.GetPagosTicket()) {
					if (pBasics.isNotNullAndEmpty(pago.getPAYMENT_ID()) && pBasics.isEquals("A", pago.getEstado())
							&& TicketPaymentMatcher.isPaymentMethod(pago, "T") && pBasics.isNotNullAndEmpty(pago.getFechaCreacion())
							&& pBasics.getDateFromField(pago.getFechaCreacion()).compareTo(lastCloseTime) <= 0) {
						pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("FACTURA_POSTERIOR_BATCHCLOSE"), pEnum.MessageKind.Alert);
						return false;
					}
				}
			}
		}
		// Every branch of this switch returns true, so once the batch check passes, the void is
		// allowed.
		switch (psCommon.currentPragma.pragmaKind) {
			case selvorix_market:
			case selvorix_cli_market:
			case selvorix_cashr_market:
				switch (psCommon.currentPragma.variant) {
					case calnovia:
						if (!fpRegionData.getConfigBoolean("TBK_ABONAR_DEBITO")) {
							dDevices.loadDevicePaymentGateway();
						}
						return true;
					default:
						return true;
				}
			default:
				return true;
		}
	}

	public void doDeliveryNoteCancel() {
		// The delivery note is looked up in the cloud by the selected ticket's CLOUD_ID.
		sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(this.getDataSourceById("tickets").getCursor().getString("Caja"),this.getDataSourceById("tickets").getCursor().getInt("Codigo"));
		String cloudId = ticket.GetInfoExtraTicketValue("CLOUD_ID");
		if (pBasics.isNotNullAndEmpty(cloudId)) {
			cRestfulBase request = new cRestfulGetDeliveryNote(cloudId);
			request.setRequestCallback(new cRestfulBase.RequestCallback() {
				@Override
				public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
					switch (status) {
						// Successful with data goes on to Step1. Successful without data, or
						// Error, clears processingActive and shows a message. Other statuses do
						// nothing.
						case Successful:
							if (data != null) {
								doDeliveryNoteCancelStep1(ticket, (DeliveryNote) data);
								return;
							}
							processingActive = false;
							pMessage.ShowMessage(cSearchReceipts.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("CLOUD_ID_FOR_DELIVERY_NOTE_NOT_FOUND"), pEnum.MessageKind.Alert);
							return;
						case Error:
							processingActive = false;
							pMessage.ShowMessage(cSearchReceipts.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("ERROR_READING_DELIVERY_NOTE_FROM_CLOUD"), pEnum.MessageKind.Alert);
							return;
						default:
							return;
					}
				}

				@Override
				public void onStep(String step) {
				}
			});
			request.run();
			return;
		}
		// Without a cloud id, no request is made, and the same not-found message is shown.
		processingActive = false;
		pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("CLOUD_ID_FOR_DELIVERY_NOTE_NOT_FOUND"), pEnum.MessageKind.Alert);
	}

	public void doDeliveryNoteCancelStep1(sdTicket ticket, DeliveryNote note) {
		// Only a delivery note whose header kind is "X" can be cancelled.
		if (!pBasics.isEquals(note.getHeader().getKind(), "X")) {
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("DELIVERY_NOTE_NOT_CANCELABLE"), pEnum.MessageKind.Alert);
			processingActive = false;
			return;
		}
		synchronized(LOCK) {
			if (busyDialog == null) {
				busyDialog = inoutBusy.show(this.context, true);
			}
		}
		// The cancellation uses the Caja and Codigo of the selected row rather than the ticket
		// argument, so the cursor must not move during the flow.
		cTicket.getzTicket().CancelarAlbaran(this.getDataSourceById("tickets").getCursor().getString("Caja"), this.getDataSourceById("tickets").getCursor().getInt("Codigo"), new cTicket.OnAbonarTicketListener() {
			@Override
			public void onAmmendTicket(sdTicket amendTicket, sdTicket sourceTicket, sdTicket extraTicket) {
				if (amendTicket != null) {
					synchronized (LOCK) {
						if (busyDialog != null) {
							inoutBusy.destroy(busyDialog);
						}
						busyDialog = null;
					}
					// The hashes of the cancelling ticket are removed, and it takes the source's
					// CLOUD_ID before Step2 saves it.
					cSignatureSkeleton.removeHashes(cCommon.getFiscalEngineInternal(), new sdTicket[]{amendTicket});
					sdTicketInfoExtra ExtraInfoValue = sourceTicket.GetInfoExtraTicket("CLOUD_ID");
					if (ExtraInfoValue != null) {
						amendTicket.amendedReceiptId = ExtraInfoValue.getValor();
					}
					doDeliveryNoteCancelStep2(amendTicket, sourceTicket);
					return;
				}
				// A null amending ticket ends the flow: the busy dialog is closed and
				// processingActive is cleared.
				synchronized (LOCK) {
					if (busyDialog != null) {
						inoutBusy.destroy(busyDialog);
					}
					busyDialog = null;
				}
				processingActive = false;
			}
		}, true, null);
	}

	/**
	 * Saves the cancellation ticket with cloud upload disabled on both tickets.
	 * ConciliationCallback continues once the save completes.
	 */
	public void doDeliveryNoteCancelStep2(sdTicket ticket, sdTicket cancelledTicket) {
		// Step1 closed the busy dialog, so a new one is opened. Step1 passes the source ticket as
		// cancelledTicket, so that ticket is the one saved below.
		synchronized(LOCK) {
			if (busyDialog == null) {
				busyDialog = inoutBusy.show(this.context, true);
			}
		}
		cTicket.getzTicket().updateTicketCloudStatus(ticket, cTicket.ReceiptCloudStatus.Disabled, false);
		cTicket.getzTicket().updateTicketCloudStatus(cancelledTicket, cTicket.ReceiptCloudStatus.Disabled, false);
		cDBTicket.cCommSaveTicket comm = new cDBTicket.cCommSaveTicket();
		cDBTicket.cCommSaveTicketData argData = new cDBTicket.cCommSaveTicketData();
		argData.TRAINING = cMainObject.INSTANCE.getTRAINING();
		argData.TICKET = cancelledTicket;
		comm.SetOncCommCompleted(new ConciliationCallback(this, ticket, cancelledTicket));
		comm.execute(argData);
	}

	public void doVoid(boolean skipPaymentVoid) {
		// A new void starts from the selected row with an empty list of reversed payments.
		currentTicket = null;
		if (voidPayments == null) {
			voidPayments = new ArrayList<>();
		} else {
			voidPayments.clear();
		}
		// Kiosk mode always reverses payments, whatever the caller asks.
		if (psCommon.currentPragma.isKiosk) {
			doVoid_Internal(false);
			return;
		}
		doVoid_Internal(skipPaymentVoid);
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	public void setExternalDeviceResultLauncher(Object launcher) {
		externalDeviceResultLauncher = launcher;
	}

	public void setOnTicketButtonClickListener(OnTicketButtonClickListener onTicketButtonClickListener) {
		this.onTicketButtonClickListener = onTicketButtonClickListener;
	}

	/**
	 * Each call reverses at most one payment through an exporter and returns. voidPayments lets a
	 * later call skip payments already handled. When no payment needs reversing, or
	 * skipPaymentVoid is set, it goes on to AbonarTicket.
	 */
	public void doVoid_Internal(boolean skipPaymentVoid) {
		this.skipPaymentVoid = skipPaymentVoid;
		// Reused across calls, so the ticket checked against voidPayments stays the same during
		// one void.
		if (currentTicket == null) {
			currentTicket = cTicket.getzTicket().GetTicketByCodigo(this.getDataSourceById("tickets").getCursor().getString("Caja"),this.getDataSourceById("tickets").getCursor().getInt("Codigo"));
		}
		if (currentTicket != null) {
			if (!canVoidTicket(currentTicket)) {
				// A refused void clears processingActive so another action can start.
				processingActive = false;
				return;
			}
			if (!skipPaymentVoid) {
				// Takes the first card or auto drawer payment that was not reversed yet
				cTicket.zTicket.VoidInfoPayment voidInfo = null;
				sdTicketPayment pago = null;
				boolean isCreditCard = false;
				boolean isCash = false;
				for (sdTicketPayment recPago : currentTicket.GetPagosTicket()) {
					// Keeps an active card payment with a PAYMENT_ID, or an active cash payment
					// when an auto drawer is configured; every other payment is skipped.
					if (!(pBasics.isNotNullAndEmpty(recPago.getPAYMENT_ID()) && pBasics.isEquals("A", recPago.getEstado()) && TicketPaymentMatcher.isPaymentMethod(recPago, "T"))
							&& !(dDevices.isDeviceAutoDrawerConfigured() && pBasics.isEquals("A", recPago.getEstado()) && TicketPaymentMatcher.isPaymentMethod(recPago, "C"))) {
						continue;
					}
					if (voidPayments == null) {
						voidPayments = new ArrayList<>();
					}
					boolean alreadyVoided = false;
					for (cTicket.zTicket.VoidInfoPayment recVoid : voidPayments) {
						// A payment counts as handled when a stored original referenceNumber
						// equals its PAYMENT_ID.
						if (pBasics.isEquals(recVoid.infopaymentOriginal.referenceNumber, recPago.getPAYMENT_ID())) {
							alreadyVoided = true;
						}
					}
					if (alreadyVoided) {
						continue;
					}
					voidInfo = cTicket.getzTicket().new VoidInfoPayment();
					voidInfo.infopaymentOriginal = new cTicket.PaymentStructCommon();
					cTicket.GetPaymentInfoFromPago(recPago, voidInfo.infopaymentOriginal);
					// The payment's method decides the reversal kind: a credit card goes to the
					// gateway, cash to the auto drawer.
					if (cPersistMedios.isCreditCard(recPago.getMedioPago())) {
						voidInfo.infopaymentKind = pEnum.VoidInfoPaymentKind.CreditCard;
						isCreditCard = true;
					}
					if (cPersistMedios.isCash(recPago.getMedioPago())) {
						voidInfo.infopaymentKind = pEnum.VoidInfoPaymentKind.AutoDrawer;
						isCash = true;
					}
					voidPayments.add(voidInfo);
					pago = recPago;
					break;
				}
				// A card reversal needs a configured gateway and an exporter. voidCallback
				// receives the result, and the payment's full Importe is reversed against its
				// original reference.
				if (isCreditCard && pago != null && voidInfo != null && dDevices.isDevicePaymentGatewayConfigured()) {
					fpBaseDevice gatewayDevice = dDevices.loadDevicePaymentGateway();
					cExporterPaymentSkeleton exporter = cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), gatewayDevice.getPort());
					if (exporter != null) {
						processing = true;
						exporter.setExtraData(currentTicket, pago.getMedioPago(), cMainObject.INSTANCE.getUSUARIO(), cMainObject.INSTANCE.getUSUARIO_NOMBRE());
						exporter.startPaymentProcedure(this.context);
						exporter.setOnExporterPaymentCallBack(voidCallback);
						NumberFormat nf8Number = new DecimalFormat("0000000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
						NumberFormat nfNumberCod = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
						String trxOrderId = currentTicket.GetCabecera().getCaja() + nf8Number.format(currentTicket.GetCabecera().getNumticket()) + nfNumberCod.format(pago.getLinea());
						String referenceNumber = voidInfo.infopaymentOriginal.referenceNumber;
						exporter.setExternalDeviceResultLauncher(externalDeviceResultLauncher);
						exporter.doVoid(this.context, pago.getImporte(), -1, referenceNumber, voidInfo.infopaymentOriginal, pago);
						return;
					}
				}
				// Cash is returned through the auto-drawer exporter. It is cast to
				// cExporterEDRSkeleton to work out the amount to return from the payment's
				// PAYMENT_INFOEXTRA.
				if (isCash && pago != null && voidInfo != null && dDevices.isDeviceAutoDrawerConfigured()) {
					fpBaseDevice drawerDevice = dDevices.loadDeviceAutoDrawer();
					cExporterPaymentSkeleton exporter = cExporterPaymentSkeleton.instantiatePayment(drawerDevice.getDeviceModel().getDeviceCode(), drawerDevice.getPort());
					if (exporter != null) {
						processing = true;
						exporter.setExtraData(currentTicket, pago.getMedioPago(), cMainObject.INSTANCE.getUSUARIO(), cMainObject.INSTANCE.getUSUARIO_NOMBRE());
						exporter.startPaymentProcedure(this.context);
						exporter.setOnExporterPaymentCallBack(voidCallback);
						NumberFormat nf8Number = new DecimalFormat("0000000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
						NumberFormat nfNumberCod = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
						String trxOrderId = currentTicket.GetCabecera().getCaja() + nf8Number.format(currentTicket.GetCabecera().getNumticket()) + nfNumberCod.format(pago.getLinea());
						String referenceNumber = voidInfo.infopaymentOriginal.referenceNumber;
						exporter.setExternalDeviceResultLauncher(externalDeviceResultLauncher);
						double amountToReturn = ((cExporterEDRSkeleton) exporter).getAmountToReturn(pago.getPAYMENT_INFOEXTRA());
						exporter.doVoid(this.context, amountToReturn, -1, referenceNumber, voidInfo.infopaymentOriginal, pago);
						return;
					}
				}
			}
		}
		// Reached when no exporter reversal was started. The amending ticket is built from the
		// selected row's Caja and Codigo.
		synchronized(LOCK) {
			if (busyDialog == null) {
				busyDialog = inoutBusy.show(this.context, true);
			}
		}
		cTicket.getzTicket().AbonarTicket(this.getDataSourceById("tickets").getCursor().getString("Caja"), this.getDataSourceById("tickets").getCursor().getInt("Codigo"), skipPaymentVoid, new cTicket.OnAbonarTicketListener() {
			@Override
			public void onAmmendTicket(sdTicket amendTicket, sdTicket sourceTicket, sdTicket extraTicket) {
				if (amendTicket != null) {
					synchronized (LOCK) {
						if (busyDialog != null) {
							inoutBusy.destroy(busyDialog);
						}
						busyDialog = null;
					}
					// The hashes of the new tickets are removed before they are signed or saved
					// again, and the source ticket is reconciled with production.
					cSignatureSkeleton.removeHashes(cCommon.getFiscalEngineInternal(), new sdTicket[]{amendTicket, extraTicket});
					cProduction.conciliateTicket(sourceTicket);
					sdTicketInfoExtra ExtraInfoValue = sourceTicket.GetInfoExtraTicket("CLOUD_ID");
					if (ExtraInfoValue != null) {
						amendTicket.amendedReceiptId = ExtraInfoValue.getValor();
					}
					// A mandatory signature goes through fiscalizeAmend first; otherwise the flow
					// goes straight to the fiscal print and save.
					if (cSignatureSkeleton.signatureMandatory(cCommon.getFiscalEngineInternal())) {
						doVoid_InternalPreFiscal(amendTicket, sourceTicket, extraTicket);
						return;
					}
					doVoid_InternalPostFiscal(amendTicket, sourceTicket, extraTicket);
					return;
				}
				// A null amending ticket ends the void: the busy dialog is closed and
				// processingActive is cleared.
				synchronized (LOCK) {
					if (busyDialog != null) {
						inoutBusy.destroy(busyDialog);
					}
					busyDialog = null;
				}
				processingActive = false;
			}
		}, true, null);
	}

	public final boolean isGatewayVoidRequired(sdTicket ticket) {
		dDevices.loadDevicePaymentGateway();
		return false;
	}

	//region PostAuth


	public pDateRange postAuthDateRange;
	/**
	 * Restored into the tickets view's date editor by viewInitialized.
	 */
	public pDateRange ticketsDateRange;
	public pEnum.DateRangeModeEnum ticketsRangeMode;
	public pEnum.DateRangeModeEnum postAuthRangeMode;
	/**
	 * Copy of the PAYMENT_ fields taken before a post-auth starts; the denial paths copy it back
	 * and mark the payment "D".
	 */
	public sdTicketPayment currentPayment;
	public fpDevicePaymentGateway paymentDevice;
	/**
	 * Gateway used by DoCloseAllProcess, dereferenced without a check, so it must be set before
	 * the chain starts.
	 */
	public fpDevicePaymentGateway closeAllGateway;

	/**
	 * Set by doPostAuthPayment to the total amount; postAuthCallback adds it to the payment and
	 * records it as the tip line's amount.
	 */
	public double amountPaid=0D;
	/**
	 * Reset to 0 for each close-all row; it is the amount sent by the no-tip retry in
	 * postAuthCallback.
	 */
	public double tipAmount=0d;

	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new SearchReceiptsActionListener(this);

	public double getTipsAlertAmount(sdTicket ticket) {
		double ret;
		// The ticket total is rounded to the nearest whole unit, then TIPS_PORCENTAJEAVISO is
		// applied as a percentage. A total of 49.60 rounds to 50, and 20 percent gives 10.0.
		ret = Math.round(ticket.GetCabecera().getImporte().doubleValue());
		String tipsAviso = fpConfigData.getConfig("CLNT","TIPS_PORCENTAJEAVISO");
		if (!pBasics.isNotNullAndEmpty(tipsAviso)) {
			// A missing or unparsable percentage returns 999999999, a threshold no normal tip
			// amount reaches.
			return 999999999D;
		}
		double importeAviso;
		try {
			importeAviso = Double.valueOf(tipsAviso);
		} catch (Exception e) {
			return 999999999D;
		}
		return ret * importeAviso / 100d;
	}

	/**
	 * Receives each exporter reversal started by doVoid_Internal.
	 */
	public cExporterPaymentSkeleton.OnExporterPaymentCallBack voidCallback = new VoidPaymentResultHandler(this);

	public cExporterPaymentSkeleton.OnExporterPaymentCallBack postAuthCallback = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
		@Override
		public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String sMessage, int errorCode, cTicket.PaymentStructCommon infoPayment, sdTicketPayment payment) {
			switch (result) {
				case Success:
				case PartialSuccess:
					// On success, a new payment line using the tip payment method is added with
					// amount amountPaid, state A, the current time, the charging user, the CAJA
					// register (default "01") and the configured currency.
					String tipMedioPago = cTicket.GetTipMedioPago();
					sdTicketPayment deviation = currentTicket.AddLineaPago();
					ContentValues values = cTicket.GetMedioPagoByCodigo(tipMedioPago);
					if (values!=null) {
						deviation.setMedioPago_Nombre(values.getAsString("Nombre"));
						deviation.setMedioPago_Imagen(values.getAsByteArray("Imagen"));
					}
					deviation.setMedioPago(tipMedioPago);
					deviation.setTotalRecibido(amountPaid);
					deviation.setEstado("A");
					deviation.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
					deviation.setUsuarioCreacion(currentTicket.GetCabecera().getUsuarioCobro());
					deviation.setImporte(amountPaid);
					String Caja = fpConfigData.getConfig("CAJA","CAJA");
					if (!pBasics.isNotNullAndEmpty(Caja))  Caja = "01";
					deviation.setCajaCobro(Caja);
					deviation.setDivisa(fpConfigData.getConfig("CLNT","DIVISA"));
					deviation.setImporteDivisa(0d);

					// The original payment takes the transaction fields. PAYMENT_PREAUTH becomes
					// "S" when the result is only an authorisation, "N" otherwise; "N" drops the
					// row from the post-auth query on refresh.
					if (infoPayment!=null) {
						payment.setPAYMENT_ID(infoPayment.referenceNumber);
						payment.setPAYMENT_AMOUNT(infoPayment.transactionAmount);
						if (infoPayment.onlyAuth) {
							payment.setPAYMENT_PREAUTH("S");
						} else {
							payment.setPAYMENT_PREAUTH("N");
						}
						payment.setPAYMENT_ORDERID(infoPayment.traceNumber);
						payment.setPAYMENT_AUTHCODE(infoPayment.authCode);
						payment.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(infoPayment.transactionTime));
						payment.setPAYMENT_CARDHOLDERNAME(infoPayment.carholderName);
						payment.setPAYMENT_CARDHOLDERNUMBER(infoPayment.carholderNumber);
					}
					// amountPaid is also added to the original payment: Importe 40 and amountPaid
					// 5 give 45.
					payment.setImporte(payment.getImporte()+amountPaid);
					payment.setTotalRecibido(payment.getTotalRecibido()+amountPaid);
					cTicket.getzTicket().SaveTicket(currentTicket,false,null);
					cSearchReceipts.this.getDataSourceById("ticketsPostAuth").refreshCursor();
					break;
				case Denied:
				case PaymentError:
					// After a denial or error, the user is asked whether to finish without a tip.
					// OK starts a new post-auth with tipAmount and reprintCallback. Cancel copies
					// the stored fields back, marks the payment "D", then saves and refreshes.
					new pQuestion(cComponentsCommon.INSTANCE.getMasterLanguageString("Guardar"), cComponentsCommon.INSTANCE.getMasterLanguageString("¿Desea finalizar ahora la transacción sin propina?"), cSearchReceipts.this.context).setOnDialogResult(new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object sender, pQuestion.DialogResult result) {
							if (result==pQuestion.DialogResult.OK) {
								cExporterPaymentSkeleton exporter;

								fpBaseDevice gatewayDevice = dDevices.loadDevicePaymentGateway();
								exporter = cExporterPaymentSkeleton.instantiatePayment(gatewayDevice.getDeviceModel().getDeviceCode(), gatewayDevice.getPort());
								if (exporter!=null) {
									exporter.setExtraData(currentTicket, payment.getMedioPago(), cMainObject.INSTANCE.getUSUARIO(), cMainObject.INSTANCE.getUSUARIO_NOMBRE());
									exporter.startPaymentProcedure(cSearchReceipts.this.context);
									exporter.setOnExporterPaymentCallBack(reprintCallback);
									NumberFormat nfNumberCod7 = new DecimalFormat("0000000");
									NumberFormat nfNumberCod = new DecimalFormat("00");
									String trxOrderId = currentTicket.GetCabecera().getCaja() + nfNumberCod7.format(currentTicket.GetCabecera().getNumticket()) + nfNumberCod.format(payment.getLinea());
									exporter.doPostAuth(cSearchReceipts.this.context, tipAmount, 0, -1, trxOrderId, infoPayment, payment,true);
								}
							} else {
								if (infoPayment!=null) {
									copyPaymentInfo(currentPayment, payment);
									payment.setPAYMENT_PREAUTH("D");
								}
								cTicket.getzTicket().SaveTicket(currentTicket,false,null);
								cSearchReceipts.this.getDataSourceById("ticketsPostAuth").refreshCursor();
							}
						}
					}).RunNoModal();
					break;
			}
		}};

	public cExporterPaymentSkeleton.OnExporterPaymentCallBack reprintCallback = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
		@Override
		public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String sMessage, int errorCode, cTicket.PaymentStructCommon infoPayment, sdTicketPayment payment) {
			// Handles the result of the no-tip retry that postAuthCallback starts. Success stores
			// the new transaction fields; a denial or error copies back the stored fields and
			// marks the payment "D". Either way the ticket is saved and the list refreshed.
			switch (result) {
				case Success:
				case PartialSuccess:
					if (infoPayment!=null) {
						payment.setPAYMENT_ID(infoPayment.referenceNumber);
						payment.setPAYMENT_AMOUNT(infoPayment.transactionAmount);
						if (infoPayment.onlyAuth) {
							payment.setPAYMENT_PREAUTH("S");
						} else {
							payment.setPAYMENT_PREAUTH("N");
						}
						payment.setPAYMENT_ORDERID(infoPayment.traceNumber);
						payment.setPAYMENT_AUTHCODE(infoPayment.authCode);
						payment.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(infoPayment.transactionTime));
						payment.setPAYMENT_CARDHOLDERNAME(infoPayment.carholderName);
						payment.setPAYMENT_CARDHOLDERNUMBER(infoPayment.carholderNumber);
					}

					cTicket.getzTicket().SaveTicket(currentTicket,false,null);
					cSearchReceipts.this.getDataSourceById("ticketsPostAuth").refreshCursor();
					break;

				case Denied:
				case PaymentError:
					if (infoPayment!=null) {
						copyPaymentInfo(currentPayment, payment).setPAYMENT_PREAUTH("D");
					}
					cTicket.getzTicket().SaveTicket(currentTicket,false,null);
					cSearchReceipts.this.getDataSourceById("ticketsPostAuth").refreshCursor();
					break;
			}
		}};

	/**
	 * Starts true and turns false on any close-all denial; it decides which final message
	 * DoCloseAllProcess shows.
	 */
	protected boolean SUCCESSFUL_FINISHED = true;
	public cExporterPaymentSkeleton.OnExporterPaymentCallBack closeAllCallback = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
		@Override
		public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String sMessage, int errorCode, cTicket.PaymentStructCommon infoPayment, sdTicketPayment payment) {
			// Success, PartialSuccess and Denied save the ticket, refresh the list and call
			// DoCloseAllProcess for the next row; any other result ends the chain here.
			switch (result) {
				case Success:
				case PartialSuccess:
					if (infoPayment!=null) {
						payment.setPAYMENT_ID(infoPayment.referenceNumber);
						payment.setPAYMENT_AMOUNT(infoPayment.transactionAmount);
						if (infoPayment.onlyAuth) {
							payment.setPAYMENT_PREAUTH("S");
						} else {
							payment.setPAYMENT_PREAUTH("N");
						}
						payment.setPAYMENT_ORDERID(infoPayment.traceNumber);
						payment.setPAYMENT_AUTHCODE(infoPayment.authCode);
						payment.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(infoPayment.transactionTime));
						payment.setPAYMENT_CARDHOLDERNAME(infoPayment.carholderName);
						payment.setPAYMENT_CARDHOLDERNUMBER(infoPayment.carholderNumber);
					}

					cTicket.getzTicket().SaveTicket(currentTicket,false,null);
					cSearchReceipts.this.getDataSourceById("ticketsPostAuth").refreshCursor();
					DoCloseAllProcess();
					break;

				case Denied:
					SUCCESSFUL_FINISHED = false;
					if (infoPayment!=null) {
						copyPaymentInfo(currentPayment, payment).setPAYMENT_PREAUTH("D");
					}

					cTicket.getzTicket().SaveTicket(currentTicket,false,null);
					cSearchReceipts.this.getDataSourceById("ticketsPostAuth").refreshCursor();
					DoCloseAllProcess();
					break;
			}
		}};

	public void DoCloseAllProcess() {
		// Each call takes the first row again. A processed payment whose PAYMENT_PREAUTH became N
		// or D no longer matches the refreshed query, so the next row moves to the top.
		getDataSourceById("ticketsPostAuth").getCursor().moveToFirst();

		// An empty cursor ends the chain: the progress dialog is closed and the final message is
		// shown.
		if (!getDataSourceById("ticketsPostAuth").getCursor().getCursor().isAfterLast()) {
			cHandler.post(new Runnable() {
				@Override
				public void run() {
					// Progress is ticketCount minus the rows still listed: 10 tickets with 7 left
					// show 3.
					ProgressDialogCustomized.setProgress(ticketCount - cSearchReceipts.this.getDataSourceById("ticketsPostAuth").getCursor().getCount());
					String cajaFiscal = cSearchReceipts.this.getDataSourceById("ticketsPostAuth").getCursor().getString("CajaFiscal") + "/";
					// The sub-caption shows CajaFiscal, a slash and CodigoFiscal padded to eight
					// digits: "01/" and 42 become "01/00000042".
					ProgressDialogCustomized.setSubCaption(String.format(cCommon.getLanguageString("CLOSING_TIPS"),NumberFormatter.formatInto(new DecimalFormat("00000000"),cSearchReceipts.this.getDataSourceById("ticketsPostAuth").getCursor().getInt("CodigoFiscal"),new StringBuilder(cajaFiscal))));
				}
			});


			sdTicketPayment pay = null;
			// currentTicket is replaced by this row's ticket, and the matching payment is looked
			// up by the row's PAYMENT_ID.
			currentTicket = cTicket.getzTicket().GetTicketByCodigo(cSearchReceipts.this.getDataSourceById("ticketsPostAuth").getCursor().getString("Caja"), cSearchReceipts.this.getDataSourceById("ticketsPostAuth").getCursor().getInt("Codigo"));
			// Looks for the payment in state A or T whose PAYMENT_ID matches the row. If none
			// matches, pay stays null and the copy below has no source.
			for (sdTicketPayment recPago : currentTicket.GetPagosTicket()) {
				if (pBasics.isEquals("A", recPago.getEstado()) || pBasics.isEquals("T", recPago.getEstado())) {
					if (pBasics.isEquals(recPago.getPAYMENT_ID(), cSearchReceipts.this.getDataSourceById("ticketsPostAuth").getCursor().getString("PAYMENT_ID"))) {
						pay = recPago;
						break;
					}
				}
			}
			currentPayment = null;
			// The payment's fields are copied before the post-auth, so a denial can restore them.
			currentPayment = copyPaymentInfo(pay, null);

			cExporterPaymentSkeleton exporter = cExporterPaymentSkeleton.instantiatePayment(closeAllGateway.getDeviceModel().getDeviceCode(), closeAllGateway.getPort());
			if (exporter!=null) {
				processing=true;
				exporter.setExtraData(currentTicket, pay.getMedioPago(), cMainObject.INSTANCE.getUSUARIO(), cMainObject.INSTANCE.getUSUARIO_NOMBRE());
				exporter.startPaymentProcedure(cSearchReceipts.this.context);
				exporter.setOnExporterPaymentCallBack(closeAllCallback);

				double ImporteDato;
				try {
					ImporteDato = Double.valueOf(getDataSourceById("ticketsPostAuth").getCursor().getString("PAYMENT_AMOUNT"));
				} catch (Exception e) {
					ImporteDato = 0;
				}
				tipAmount = 0;

				double gratuity = 0;
				// Only the two exporter classes checked here provide a gratuity. For other
				// gateways, or when parsing fails, gratuity stays 0.
				if (cExporterDATACAP.isInstanciable(closeAllGateway.getDeviceModel().getDeviceCode()) || cExporterFIRSTDATA.isInstanciable(closeAllGateway.getDeviceModel().getDeviceCode())) {
					cExporterDATACAP.datacapInfoExtra infoExtra = null;
					infoExtra = GsonFactory.createGson().fromJson(pay.getPAYMENT_INFOEXTRA(),cExporterDATACAP.datacapInfoExtra.class);
					try {
						gratuity = Double.valueOf(infoExtra.Gratuity);
					} catch (Exception e1) {
					}
				}

				NumberFormat nf8Number = new DecimalFormat("0000000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
				NumberFormat nfNumberCod = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());

				String trxOrderId = currentTicket.GetCabecera().getCaja() + nf8Number.format(currentTicket.GetCabecera().getNumticket()) + nfNumberCod.format(pay.getLinea());
				// Here the first amount argument is 0 and the gratuity is second, with the
				// payment's PAYMENT_ID as reference and false as the last flag; doPostAuthPayment
				// passes its amounts in the other positions with true.
				exporter.doPostAuth(cSearchReceipts.this.context, 0, gratuity, -1,pay.getPAYMENT_ID(),cTicket.GetPaymentInfoFromPago(pay), pay,false);
			}
		} else {
			cHandler.post(new Runnable() {
				@Override
				public void run() {
					ProgressDialogCustomized.destroyProgressDialog();
				}
			});
			if (SUCCESSFUL_FINISHED)
				pMessage.ShowMessage(cSearchReceipts.this.context ,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Proceso finalizado correctamente."), pEnum.MessageKind.Information);
			else
				pMessage.ShowMessage(cSearchReceipts.this.context ,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("Algunos cobros no se aprobaron. Revise los tickets denegados."), pEnum.MessageKind.Alert);
		}
	}

	public void doPostAuthPayment(sdTicketPayment pago, fpDevicePaymentGateway gateway, double suggestedGratuity, double totalAmount) {
		// Keeps a copy of the payment's fields in currentPayment, reusing the existing object if
		// there is one, so the callbacks can restore them on denial.
		currentPayment = copyPaymentInfo(pago, currentPayment);
		cExporterPaymentSkeleton exporter = cExporterPaymentSkeleton.instantiatePayment(gateway.getDeviceModel().getDeviceCode(), gateway.getPort());
		if (exporter!=null) {
			// currentTicket must already hold the ticket that owns pago, since its header and the
			// extra data come from it.
			exporter.setExtraData(currentTicket, pago.getMedioPago(), cMainObject.INSTANCE.getUSUARIO(), cMainObject.INSTANCE.getUSUARIO_NOMBRE());
			exporter.startPaymentProcedure(cSearchReceipts.this.context);
			exporter.setOnExporterPaymentCallBack(postAuthCallback);
			String trxOrderId = pago.getPAYMENT_ID();
			// Set before doPostAuth, so postAuthCallback reads this amount when the result
			// arrives.
			amountPaid = totalAmount;
			cTicket.PaymentStructCommon infoPayment = cTicket.GetPaymentInfoFromPago(pago);
			psCommon common = psCommon.INSTANCE;
			NumberFormat nf8Number = new DecimalFormat("0000000", common.getPosDecimalFormatSymbols());
			NumberFormat nfNumberCod = new DecimalFormat("00", common.getPosDecimalFormatSymbols());
			String formattedOrderId = currentTicket.GetCabecera().getCaja() + nf8Number.format(currentTicket.GetCabecera().getNumticket()) + nfNumberCod.format(pago.getLinea());
			// The payment's PAYMENT_ID is passed as the reference, with the suggested gratuity
			// before the total amount.
			exporter.doPostAuth(cSearchReceipts.this.context, suggestedGratuity, totalAmount, -1, trxOrderId, infoPayment, pago,true);
		}
	}

	//endregion
}
