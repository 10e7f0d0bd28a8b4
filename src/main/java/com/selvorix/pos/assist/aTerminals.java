/*
 * Lists the rows of table t0_Terminales, ordered by Caja, as a grid of buttons, and opens the
 * selected row in an edit card through the Edit toolbar action. The outer class builds the list
 * through the fpGenericData hooks (data connection, fields, actions, toolbar). Its Edit handler
 * builds the inner card and hands it the same data sources, so the card works on the row the
 * grid's cursor points at. The card shows Caja, Estado and Descripcion bound to fields, plus
 * unbound editors filled in viewInitialized from the JSON stored in InformationManual and
 * InformationAuto. Before each post it writes location and serial back as JSON into
 * InformationManual. A "PrintData" activity action asks for confirmation and then posts
 * cTerminalInfo.PrintTerminalData to the main looper.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cTerminalInfo;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.database.cPersistMedios;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvorix.base.common.JsonDeserializer;

public class aTerminals extends fpGenericData {
	/**
	 * Page inflated by instantiatePage; close empties it and drops the reference.
	 */
	public LinearLayout page;
	/**
	 * Ignores both arguments, since installPrintDataHandler calls it with two nulls; it opens a
	 * non-modal question and acts only on an OK answer.
	 */
	public fpEditor.OnEditorControlClickListener printSummaryListener = new fpEditor.OnEditorControlClickListener() {
		@Override
		public void onClick(Object sender, fpEditor src) {
			pQuestion Question = new pQuestion(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getLanguageString(R.string.Desea_imprimir_resumen_terminales),context);
			Question.setOnDialogResult(new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult sResult) {
					if (sResult == pQuestion.DialogResult.OK) {
						// The print call is posted as a message on the context's main looper
						// rather than run inside the dialog callback, so it runs later on the main
						// thread.
						final Handler handler = new Handler(context.getMainLooper());
						final Runnable r = new Runnable() {
							public void run() {
								try {
									cTerminalInfo.PrintTerminalData();
								} catch (Exception e) {
								}
							}
						};
						handler.post(r);
					}
				}
			});
			Question.RunNoModal();
		}
	};

	/**
	 * Replaces the default handling of data actions; only Edit is handled here and every other
	 * toolbar action returns false.
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction any) {
			switch (any.getToolBarAction()) {
				case Edit:
					// The card is given the outer window parent both here and through
					// setCardParent, and record deletion is switched off on it.
					fpGenericData Card = new aTerminales_Card(getWindowParent(),context);
					Card.canDeleteRecord = false;
					Card.setCardPreCaption(cCommon.getLanguageString(R.string.Modificar_Terminal).toUpperCase());
					// Caption comes from the current cursor row of "main", e.g. Caja "03" and
					// Descripcion "Bar" give "03 - Bar".
					Card.setCardCaption(getDataSourceById("main").getCursor().getString("Caja") + " - " + getDataSourceById("main").getCursor().getString("Descripcion"));
					Card.setCardKind(pEnum.CardKind.Edit);
					Card.setCardParent(getWindowParent());
					// The card's own createDataConnection is empty, so these shared sources are
					// its only data; it edits the same cursor row the grid selected.
					Card.setDataSources(getDataSources());
					// Layout is created last, after caption, kind, parent and data sources are
					// set.
					Card.createLayout("main");

					return true;
				default:
					return false;
			}
		}
	};

	/**
	 * Order matters: instantiatePage sets the card caption that SetTitle reads further down, and
	 * activityForm must be assigned before installPrintDataHandler casts it.
	 */
	public aTerminals (Object parentView, Context context, cGenericActivity iam) {
		super(null);
		super.context = context;
		keyFields.add("Codigo");
		instantiatePage((LinearLayout)parentView, R.string.Lista_de_terminales);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		HelpInfoSetter.setHelpInfo(iam,R.string.Ayuda___Gestion_de_Terminales, R.string.HELPTERMINALES,"Ayuda___Gestion_de_Terminales");
		iam.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Terminales));
		activityMenu = iam.getActivityMenu();
		drawerMenu = iam.getDrawerMenu();
		activityForm = iam;
		iam.SetTitle(super.getCardCaption());
		pageLayout = pEnum.PageLayout.Single_Actions;
		setOnDataActionAlternative(ActionExecuteListener);
		installPrintDataHandler();
	}

	/**
	 * Enables print data on the activity and registers a fallback for activity actions; a null
	 * action or any code other than "PrintData" is ignored.
	 */
	public final void installPrintDataHandler() {
		((cGenericActivity)activityForm).setPrintDataEnabled(true);
		((cGenericActivity)activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
			@Override
			public void doAction(fpAction val) {
				if (val != null)
					if (pBasics.isEquals("PrintData",val.getCode()))
						printSummaryListener.onClick(null,null);
			}
		});
	}

	@Override
	public Boolean canClose() {
		return true;
	}

	@Override
	public void close() {
		super.close();

		if (page!=null) {
			page.removeAllViews();
			page.removeAllViewsInLayout();
			page = null;
		}

		cPersistMedios.Initialize();
	}

	@Override
	public void createActions() {
		// The one action, "Edit", maps to ToolBarAction.Edit, which ActionExecuteListener
		// intercepts; createToolBar looks it up by this name.
		super.addAction("main", 0, "Edit", cCommon.getLanguageString(R.string.Modificar), pEnum.ToolBarAction.Edit, "main");
	}

	public void instantiatePage(LinearLayout pageparent, int MainTitle) {
		page = createPage(pageparent, MainTitle);
		viewRoot = (RelativeLayout) page.findViewById(R.id.assistpagebody);
		super.setCardCaption(cCommon.getLanguageString(MainTitle));
	}
	@Override
	public void createFilterBar() {
	}

	@Override
	public void createDataConnection() {
		// The table name is set on the source as well as in the query text.
		super.addQuery("main", "SELECT * FROM t0_Terminales order by Caja", "main");
		super.getDataSourceById("main").setTableName("t0_Terminales");
	}

	@Override
	public void createFields() {

		// All list fields are read-only. InformationManual and InformationAuto are hidden but
		// still loaded, so the card can read them from the shared cursor.
		Boolean bVisible = true;
		Boolean bEditable = false;

		super.addField("main", "Caja", "DM_CODIGO_20", bVisible, bEditable);
		super.addField("main", "Descripcion", "DM_NOMBRE_60", bVisible, bEditable);
		super.addField("main", "Estado", "DM_ESTADO", bVisible, bEditable);
		super.addField("main", "InformationManual", "DM_NOMBRE_60", false, bEditable);
		super.addField("main", "InformationAuto", "DM_NOMBRE_60", false, bEditable);

		// The buttons grid is bound to the "main" data source, so selecting a button moves the
		// cursor that the Edit handler reads.
		super.addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Terminales", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_terminales),
				getDataSourceById("main"), true, "", 0);
		fpEditor LocalEditor = getDataViewById("main").EditorCollectionFindByName("Grv_Terminales");
		LocalEditor.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
		LocalEditor.setGridItemsType("Button");
		LocalEditor.setGridCellsCanDecreaseSize(true);
		LocalEditor.setGridCellsCanIncreaseSize(true);
		// Layout: 6 columns, setGridColsLow gets 3, 4 rows, each item 100 by 100, and cells may
		// shrink or grow.
		LocalEditor.setGridCols(6);
		LocalEditor.setGridColsLow(3);
		LocalEditor.setGridRows(4);
		LocalEditor.setGridItemsWidth(100);
		LocalEditor.setGridItemsHeight(100);
		LocalEditor.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		// Each button's code comes from Caja and its text from Descripcion.
		LocalEditor.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Caja"));
		EditorFieldSetter.setEditorFields(LocalEditor,null,null,null);
		LocalEditor.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Descripcion"));
	}

	@Override
	public void createToolBar() {
		// Builds the default toolbar for "main", then adds the Edit action fetched by name from
		// data action "main".
		super.createDefaultToolBar("main","main","main",0);
		super.toolBarAddAction("main", super.getDataActionById("main").actionCollectionFindByName("Edit"));
	}

	@Override
	public void createFooterBar() {
	}

	/**
	 * Edit card opened by ActionExecuteListener; it has no query of its own and relies on the data
	 * sources set by the caller.
	 */
	public class aTerminales_Card extends fpGenericData {

		/**
		 * Builds a cTerminalInfoManual from Caja (taken from aux) and the current values of the
		 * unbound Ed_Ubicacion and Ed_Serial editors. It serializes this with Gson into
		 * InformationManual of the values being posted and returns true in every case.
		 */
		protected fpGenericDataSource.OnBeforePost cTerminales_Card_OnBeforePost = new fpGenericDataSource.OnBeforePost() {
			@Override
			public boolean onBeforePost(pCursor sender, ContentValues any, ContentValues aux) {
				cTerminalInfo.cTerminalInfoManual term = new cTerminalInfo.cTerminalInfoManual();
				term.caja = aux.getAsString("Caja");
				term.ubicacion = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Ubicacion").GetCurrentValue();
				term.serialnumber = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Serial").GetCurrentValue();
				Gson gson = new GsonBuilder().create();
				any.put("InformationManual",gson.toJson(term,cTerminalInfo.cTerminalInfoManual.class));
				return true;
			}
		};

		/**
		 * Keyed on Caja against table t0_Terminales; the card is 430 wide and 500 high.
		 */
		public aTerminales_Card(Object parentView, Context context) {
			super(null);
			dataTable = "t0_Terminales";
			super.keyFields.add("Caja");

			this.context = context;
			setWindowParent(parentView);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			setHelpCaption("");
			setHelpMessage("");
			setCardHeight(500);
			setCardWidth(430);
		}

		@Override
		public void createActions() {

		}

		@Override
		public void createDataConnection() {
		}

		@Override
		public void createFields() {
			pEnum.EditorKindEnum etype = pEnum.EditorKindEnum.Edit;

			super.addEditor("main", etype, "Ed_Caja", null, 20, 80, 100, 65, cCommon.getLanguageString(R.string.Caja),
					getDataSourceById("main").fieldCollectionFindByName("Caja"), "DM_CODIGO_20", 0);
			super.addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_Estado", null, 220, 80, 130, 65, cCommon.getLanguageString(R.string.Estado),
					getDataSourceById("main").fieldCollectionFindByName("Estado"), "DM_ESTADO", 0);

			super.addEditor("main", etype, "Ed_Descripcion", null, 20, 100, 350, 65, cCommon.getLanguageString(R.string.Nombre),
					getDataSourceById("main").fieldCollectionFindByName("Descripcion"), "DM_NOMBRE_60", 0);

			// Ed_Ubicacion and Ed_Serial have no bound field; their values reach the row only
			// through the before-post listener and are loaded in viewInitialized.
			super.addEditor("main", etype, "Ed_Ubicacion", null, 20, 110, 200, 65, cCommon.getLanguageString(R.string.Ubicacion),
					null, "DM_NOMBRE_60", 0);
			super.addEditor("main", etype, "Ed_Serial", null, 205, 110, 140, 65, cCommon.getLanguageString(R.string.Serial),
					null, "DM_NOMBRE_60", 0);

			pEnum.EditorKindEnum eeditorInterface = pEnum.EditorKindEnum.Panel;

			// panel manufacturer, product, model
			super.addEditor("main", eeditorInterface, "Ed_Panel_0", null, 19, 200, -1, -2, null, null, "DM_NOMBRE_20", 0);
			super.addEditor("main", etype, "Ed_Manufacturer", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_0"), 20, 200, 200, 65, cCommon.getLanguageString(R.string.Manufacturer),
					null, "DM_NOMBRE_60", true, 0);
			super.addEditor("main", etype, "Ed_Product", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_0"), 21, 200, 200, 65, cCommon.getLanguageString(R.string.Product),
					null, "DM_NOMBRE_60", true, 0);
			super.addEditor("main", etype, "Ed_Model", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_0"), 22, 200, 200, 65, cCommon.getLanguageString(R.string.Model),
					null, "DM_NOMBRE_60", true, 0);

			super.addEditor("main", eeditorInterface, "Ed_Panel_1", null, 19, 201, -1, -2, null, null, "DM_NOMBRE_20", 0);
			super.addEditor("main", etype, "Ed_OS_Kind", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_1"), 20, 201, 200, 65, cCommon.getLanguageString(R.string.OS_Kind),
					null, "DM_NOMBRE_60", true, 0);
			super.addEditor("main", etype, "Ed_OS_Version", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_1"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.OS_Version),
					null, "DM_NOMBRE_60", true, 0);

			super.addEditor("main", eeditorInterface, "Ed_Panel_2", null, 19, 202, -1, -2, null, null, "DM_NOMBRE_20", 0);
			super.addEditor("main", etype, "Ed_IP_Local", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_2"), 20, 202, 200, 65, cCommon.getLanguageString(R.string.IP_Local),
					null, "DM_NOMBRE_60", true, 0);
			super.addEditor("main", etype, "Ed_IP_Server", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_2"), 21, 202, 600, 65, cCommon.getLanguageString(R.string.IP_Server),
					null, "DM_NOMBRE_60", true, 0);

			super.addEditor("main", eeditorInterface, "Ed_Panel_3", null, 19, 203, -1, -2, null, null, "DM_NOMBRE_20", 0);
			super.addEditor("main", etype, "Ed_LI_Kind", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_3"), 20, 201, 300, 65, cCommon.getLanguageString(R.string.LI_Kind),
					null, "DM_NOMBRE_60", true, 0);
			super.addEditor("main", etype, "Ed_LI_License", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_3"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.LI_License),
					null, "DM_NOMBRE_60", true, 0);
			super.addEditor("main", etype, "Ed_LI_Persistence", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_3"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.LI_Persistence),
					null, "DM_NOMBRE_60", true, 0);
			super.addEditor("main", etype, "Ed_LI_Connection", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_3"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.LI_Connection),
					null, "DM_NOMBRE_60", true, 0);

			super.addEditor("main", eeditorInterface, "Ed_Panel_4", null, 19, 203, -1, -2, null, null, "DM_NOMBRE_20", 0);
			super.addEditor("main", etype, "Ed_SW_Version", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_4"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.SW_Version),
					null, "DM_NOMBRE_60", true, 0);
			super.addEditor("main", etype, "Ed_SW_Build", getDataViewById("main").EditorCollectionFindByName("Ed_Panel_4"), 21, 201, 200, 65, cCommon.getLanguageString(R.string.SW_Build),
					null, "DM_NOMBRE_60", true, 0);

			// Label classes alternate odd and even across panels 0 to 4.
			fpEditor Edt = getDataViewById("main").EditorCollectionFindByName("Ed_Panel_0");
			Edt.setLabelClass("RowOddRound");

			Edt = getDataViewById("main").EditorCollectionFindByName("Ed_Panel_1");
			Edt.setLabelClass("RowEvenRound");

			Edt = getDataViewById("main").EditorCollectionFindByName("Ed_Panel_2");
			Edt.setLabelClass("RowOddRound");

			Edt = getDataViewById("main").EditorCollectionFindByName("Ed_Panel_3");
			Edt.setLabelClass("RowEvenRound");

			Edt = getDataViewById("main").EditorCollectionFindByName("Ed_Panel_4");
			Edt.setLabelClass("RowOddRound");
		}
		@Override
		public void createToolBar() {
		}

		@Override
		public void createFooterBar() {
		}

		@Override
		public void createFilterBar() {
		}

		@Override
		public void manuallyCreateComponents() {
			// The same listener instance is removed in manuallyDestroyComponents, so the add and
			// the remove match.
			getDataSourceById("main").addOnBeforePost(cTerminales_Card_OnBeforePost);
		}

		@Override
		public void manuallyDestroyComponents() {
			getDataSourceById("main").removeOnBeforePost(cTerminales_Card_OnBeforePost);
		}

		@Override
		public void viewInitialized() {
			// Base initialization runs first; the JSON columns are then read from the current row
			// of the shared cursor.
			super.viewInitialized();

			String iManualInFo = getDataSourceById("main").getCursor().getString("InformationManual");
			String iAutoInFo = getDataSourceById("main").getCursor().getString("InformationAuto");


			// Editors are cleared before parsing, so a row with empty JSON, or JSON that
			// deserializes to null, shows blanks instead of values left over from another row.
			getDataViewById("main").EditorCollectionFindByName("Ed_Ubicacion").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_Serial").SetCurrentValue("");
			if (pBasics.isNotNullAndEmpty(iManualInFo)) {
				// fromJson is given the target class and its result is cast; a null result leaves
				// the cleared values in place.
				cTerminalInfo.cTerminalInfoManual manualInfo = (cTerminalInfo.cTerminalInfoManual) JsonDeserializer.fromJson(iManualInFo, cTerminalInfo.cTerminalInfoManual.class);
				if (manualInfo != null) {
					getDataViewById("main").EditorCollectionFindByName("Ed_Ubicacion").SetCurrentValue(manualInfo.ubicacion);
					getDataViewById("main").EditorCollectionFindByName("Ed_Serial").SetCurrentValue(manualInfo.serialnumber);
				}
			}

			// Same clear-then-fill pattern for the thirteen auto-info editors, using
			// InformationAuto.
			getDataViewById("main").EditorCollectionFindByName("Ed_Manufacturer").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_Product").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_Model").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_OS_Kind").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_OS_Version").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_IP_Local").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_IP_Server").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_LI_Kind").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_LI_License").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_LI_Persistence").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_LI_Connection").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_SW_Version").SetCurrentValue("");
			getDataViewById("main").EditorCollectionFindByName("Ed_SW_Build").SetCurrentValue("");
			if (pBasics.isNotNullAndEmpty(iAutoInFo)) {
				cTerminalInfo.cTerminalInfoAuto auto = (cTerminalInfo.cTerminalInfoAuto) JsonDeserializer.fromJson(iAutoInFo, cTerminalInfo.cTerminalInfoAuto.class);
				if (auto != null) {
					getDataViewById("main").EditorCollectionFindByName("Ed_Manufacturer").SetCurrentValue(auto.manufacturer);
					getDataViewById("main").EditorCollectionFindByName("Ed_Product").SetCurrentValue(auto.product);
					getDataViewById("main").EditorCollectionFindByName("Ed_Model").SetCurrentValue(auto.model);
					getDataViewById("main").EditorCollectionFindByName("Ed_OS_Kind").SetCurrentValue(auto.os_kind);
					getDataViewById("main").EditorCollectionFindByName("Ed_OS_Version").SetCurrentValue(auto.os_version);
					getDataViewById("main").EditorCollectionFindByName("Ed_IP_Local").SetCurrentValue(auto.ip_localaddress);
					getDataViewById("main").EditorCollectionFindByName("Ed_IP_Server").SetCurrentValue(auto.ip_serveraddress);
					getDataViewById("main").EditorCollectionFindByName("Ed_LI_Kind").SetCurrentValue(auto.li_kind);
					getDataViewById("main").EditorCollectionFindByName("Ed_LI_License").SetCurrentValue(auto.li_license);
					getDataViewById("main").EditorCollectionFindByName("Ed_LI_Persistence").SetCurrentValue(auto.li_persistence);
					getDataViewById("main").EditorCollectionFindByName("Ed_LI_Connection").SetCurrentValue(auto.li_connection);
					getDataViewById("main").EditorCollectionFindByName("Ed_SW_Version").SetCurrentValue(auto.sw_version);
					getDataViewById("main").EditorCollectionFindByName("Ed_SW_Build").SetCurrentValue(auto.sw_build);
				}
			}


		}
	}
}
