/*
 * Runs the item-classification management page: the "main" data source reads t0_Propiedades, and
 * the "valores" data source reads t0_PropiedadesValores, bound to it so that values follow the
 * chosen classification. Two views, "main" (button grids) and "grid" (a classification grid plus a
 * value table), each get one toolbar and editors per source, and a ChangeView action switches
 * between them. Insert and Edit open one of the two inner card classes, which share this page's
 * data sources. Before-delete guards ask cQuestions whether a row may go, and each insert, edit or
 * delete is logged through Trackers under Entity.Classification.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.base.persistence.fpSubscriber;
import com.selvorix.base.persistence.fpSubscriberSource;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cQuestions;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

public class aClassifications extends fpGenericData {

	/**
	 * Set by instantiatePage from createPage; close empties it and sets it to null, so code that
	 * runs after close must check it for null.
	 */
	public LinearLayout pageContainer;


	/**
	 * Refuses to delete a classification while the values cursor has rows or while
	 * cQuestions.CanDeletePropiedad objects; it returns true only when both checks pass.
	 */
	public fpGenericDataSource.OnBeforeDelete mainDeleteGuard = new fpGenericDataSource.OnBeforeDelete() {
		@Override
		public boolean onBeforeDelete(pCursor cursor, ContentValues contentValues) {
			fpGenericDataSource valoresData = getDataSourceById("valores");
			// The values source is bound to the selected classification in createDataConnection,
			// so a count of 1 or more means the row about to go still has values, and an alert
			// asks the user to remove them first.
			if (valoresData.getCursor().getCursor().getCount() > 0) {
				fpGatewayMessage gatewayMessage = new fpGatewayMessage(context);
				MessageDialogs.showAlert(gatewayMessage, pEnum.MessageKind.Alert, R.string.No_se_puede_eliminar_una_clasificacion_que_tiene_valores__Elimine_primero_los_valores_, "");
				return false;
			} else {
				String codigo = contentValues.getAsString("Codigo");
				// The holder starts at null and serves as an out parameter: when the check fails
				// it carries the text shown in the non-modal alert.
				cQuestions.Holder<String> reply = new cQuestions.Holder<String>(null);
				if (!cQuestions.CanDeletePropiedad(codigo, null, reply)) {
					fpGatewayMessage gatewayMessage = new fpGatewayMessage(context);
					gatewayMessage.setKind(pEnum.MessageKind.Alert);
					gatewayMessage.setMessage(reply.value);
					gatewayMessage.setExtendedInfo("");
					gatewayMessage.RunNoModal();
					return false;
				}
			}
			return true;
		}
	};

	/**
	 * Value rows are checked by their parent code (Codigo_Propiedad) and their own code together,
	 * because a value is keyed by both.
	 */
	public fpGenericDataSource.OnBeforeDelete valueDeleteGuard = new fpGenericDataSource.OnBeforeDelete() {
		@Override
		public boolean onBeforeDelete(pCursor cursor, ContentValues contentValues) {
			String codigo_propiedad = contentValues.getAsString("Codigo_Propiedad");
			String codigo_propiedades_valores = contentValues.getAsString("Codigo");

			cQuestions.Holder<String> reply = new cQuestions.Holder<String>(null);
			if (!cQuestions.CanDeletePropiedadValores(codigo_propiedad, codigo_propiedades_valores, null, reply)) {
				fpGatewayMessage gatewayMessage = new fpGatewayMessage(context);
				gatewayMessage.setKind(pEnum.MessageKind.Alert);
				gatewayMessage.setMessage(reply.value);
				gatewayMessage.setExtendedInfo("");
				gatewayMessage.RunNoModal();
				return false;
			}
			return true;
		}
	};
	/**
	 * Handles Insert and Edit for both data sources by opening a card; any other action or source
	 * id leaves foundAction false and returns it. For example, Edit on "valores" builds an
	 * aClassificationValueCard with the edit caption and lays it out on "valores".
	 */
	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
			@Override
			public boolean executeAction(fpAction action) {
				boolean foundAction = false;
				fpGenericData dataForm;
				switch (action.getToolBarAction()) {
					case Insert:
						if (pBasics.isEquals(action.getDataSourceId(), "main")) {
							dataForm = new aClassificationCard(getWindowParent(), context);
							dataForm.setCardCaption(cCommon.getLanguageString(R.string.Crear_nueva_Clasificacion));
							dataForm.setCardKind(pEnum.CardKind.Insert);
							dataForm.setCardParent(getWindowParent());
							// The card gets this page's data sources instead of opening its own
							// (its createDataConnection is empty), so it reads and writes the same
							// cursors the page shows.
							dataForm.setDataSources(getDataSources());
							dataForm.createLayout("main");
							foundAction = true;
						} else if (pBasics.isEquals(action.getDataSourceId(), "valores")) {
							dataForm = new aClassificationValueCard(getWindowParent(), context);
							dataForm.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Valor));
							dataForm.setCardKind(pEnum.CardKind.Insert);
							dataForm.setCardParent(getWindowParent());
							dataForm.setDataSources(getDataSources());
							dataForm.createLayout("valores");
							foundAction = true;
						}
						break;
					case Edit:
						if (pBasics.isEquals(action.getDataSourceId(), "main")) {
							dataForm = new aClassificationCard(getWindowParent(), context);
							dataForm.setCardCaption(cCommon.getLanguageString(R.string.Modificar_Clasificacion_existente));
							dataForm.setCardKind(pEnum.CardKind.Edit);
							dataForm.setCardParent(getWindowParent());
							dataForm.setDataSources(getDataSources());
							dataForm.createLayout("main");
							foundAction = true;
						} else if (pBasics.isEquals(action.getDataSourceId(), "valores")) {
							dataForm = new aClassificationValueCard(getWindowParent(), context);
							dataForm.setCardCaption(cCommon.getLanguageString(R.string.Modificar_valor_existente));
							dataForm.setCardKind(pEnum.CardKind.Edit);
							dataForm.setCardParent(getWindowParent());
							dataForm.setDataSources(getDataSources());
							dataForm.createLayout("valores");
							foundAction = true;
						}
						break;
				}
				return foundAction;
			}
		};
	/**
	 * Field initializers, including the guards and ActionExecuteListener, have already run when
	 * the body starts after super(null), so they are non-null when used here.
	 */
	public aClassifications(Object pagePanel, Context context, cGenericActivity form) {
		super(null);
		this.context = context;
		keyFields.add("Codigo");
		// Has to run before SetTitle below, because it sets the caption that getCardCaption
		// returns.
		instantiatePage((LinearLayout)pagePanel, R.string.Clasificaciones);
		gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		HelpInfoSetter.setHelpInfo(form, R.string.Ayuda___Gestion_de_Clasificaciones_de_Articulo, R.string.HELPCLASIFICACIONES, "Ayuda___Gestion_de_Clasificaciones_de_Articulo");
		form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Groups));
		// Two layers are added. The 0 and 1 later passed to createDefaultToolBar and addEditor
		// seem to pick these layers, classifications on 0 and values on 1.
		addLayer(true, 250, false);
		addLayer(true, -1, false);
		pageLayout = pEnum.PageLayout.Manual;
		activityMenu = form.getActivityMenu();
		drawerMenu = form.getDrawerMenu();
		activityForm = form;
		form.SetTitle(getCardCaption());
		// Insert and Edit then go through ActionExecuteListener, which opens the cards.
		this.setOnDataActionAlternative(ActionExecuteListener);
		installActionFallback();
	}


	/**
	 * Registers a handler on the host activity that accepts only actions whose code is
	 * "ChangeView" and ignores null or any other action.
	 */
	public final void installActionFallback() {
		((cGenericActivity)activityForm).setChangeViewEnabled(true);
		((cGenericActivity)activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
			@Override
			public void doAction(fpAction action) {
				if ((action==null) || (!pBasics.isEquals("ChangeView",action.getCode())))
					return;

				// Toggle between the buttons view and the grid view
				if (pBasics.isEquals("main",currentId)) {
					// From "main" it runs ButtonGrid, which targets "grid", and sets the icon to
					// the buttons picture, the view it would switch back to; from "grid" it runs
					// ButtonGridView and sets the grid picture.
					getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(action);
					((cGenericActivity)activityForm).setActionPicture(action,"aa_buttons");
				}
				else {
					getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(action);
					((cGenericActivity)activityForm).setActionPicture(action,"aa_grid");
				}
			}

		});
	}

	/**
	 * Calls the base close first, then empties the page container; the null check makes a second
	 * close a no-op.
	 */
	@Override
	public void close() {
		super.close();
		if (pageContainer != null) {
			pageContainer.removeAllViews();
			pageContainer.removeAllViewsInLayout();
			pageContainer = null;
		}
	}

	/**
	 * Four toolbars, one per view and data source: the "main" view and the "grid" view each get
	 * one for classifications (index 0) and one for values (index 1).
	 */
	@Override
	public void createToolBar() {
		createDefaultToolBar("mainpropiedades", "main","mainpropiedades",0,"main");
		createDefaultToolBar("mainvalores", "valores","mainvalores",1,"main");
		createDefaultToolBar("gridpropiedades", "main","gridpropiedades",0,"grid");
		createDefaultToolBar("gridvalores", "valores","gridvalores",1,"grid");
	}

	/**
	 * Default actions are made for each of the four toolbars, then a ChangeView pair lets each
	 * view go to the other, and the Insert captions are renamed so users can tell whether they add
	 * a classification or a value.
	 */
	@Override
	public void createActions() {
		createDefaultActions("mainpropiedades", "main");
		createDefaultActions("mainvalores", "valores");
		createDefaultActions("gridpropiedades", "main");
		createDefaultActions("gridvalores", "valores");

		// ButtonGrid on "main" targets "grid" and ButtonGridView on "grid" targets "main";
		// installActionFallback finds both by these names.
		addAction("main",0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView,"grid");
		addAction("grid",0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView,"main");

		getDataActionById("mainpropiedades").actionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Clasificacion));
		getDataActionById("gridpropiedades").actionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Clasificacion));
		getDataActionById("mainvalores").actionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Valor));
		getDataActionById("gridvalores").actionCollectionFindByName("Insert")
				.setCaption(cCommon.getLanguageString(R.string.Valor));

	}

	@Override
	public void createDataConnection() {
		addQuery("main", "SELECT * FROM t0_Propiedades order by Nombre", "main");
		// Both queries load whole tables ordered by Nombre, and the subscriber below binds the
		// values to the selected classification.
		addQuery("valores", "SELECT * FROM t0_PropiedadesValores order by Nombre", "main", true);

		// Values follow the selected classification
		fpSubscriber subscriptor = new fpSubscriber();
		subscriptor.setSubscriptorName("name");

		subscriptor.setSubscriptorDestination(getDataSourceById("valores"));

		fpSubscriberSource source = subscriptor.AddSource("propiedad", getDataSourceById("main"));

		// Maps the classification's Codigo onto the value's Codigo_Propiedad, the link between
		// parent and child rows.
		source.AddFieldMap("Codigo", "Codigo_Propiedad");

		source.attachBinding();


		// Must come after addQuery, because the guards are attached to the data sources that
		// addQuery creates.
		getDataSourceById("main").addOnBeforeDelete(mainDeleteGuard);
		getDataSourceById("valores").addOnBeforeDelete(valueDeleteGuard);

	}

	/**
	 * A deleted classification is logged as Delete under its own Codigo.
	 */
	@Override
	public void trackDelete(String dataSourceId, ContentValues values) {
		if (pBasics.isEqualsIgnoreCase("main", dataSourceId)) {
			Trackers.Companion.addTrackerData(Entity.Classification, Kind.Delete, values.getAsString("Codigo"));
		} else {
			// A deleted value is logged as an Edit of its parent classification, keyed by
			// Codigo_Propiedad, the same way the value card logs value inserts and edits.
			Trackers.Companion.addTrackerData(Entity.Classification, Kind.Edit, values.getAsString("Codigo_Propiedad"));
		}
	}

	/**
	 * Declares the fields of both sources and lays out the editors for both views: in "main", a
	 * one-column classification button grid and a six-column value button grid; in "grid", a
	 * classification button grid and a value table with code and name columns.
	 */
	@Override
	public void createFields() {
		Integer nEspacio=5;
		// Codigo is declared as a key field (the third flag) and given the NEXT_PROPIEDAD domain,
		// while Nombre is not.
		addField("main", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_PROPIEDAD");
		addField("main", "Nombre", "DM_NOMBRE_60", true, false);

		addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Clasificaciones), getDataSourceById("main"), true, "", 0);

		fpEditor gridAux2=getDataViewById("main").EditorCollectionFindByName("Grv_Propiedades");

		gridAux2.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

		gridAux2.setGridItemsType("Imageless");
		gridAux2.setGridCellsCanDecreaseSize(false);
		gridAux2.setGridCellsCanIncreaseSize(false);
		gridAux2.setGridCols(1);
		// On a landscape cash register the grid gets separators sized nEspacio (5) on both axes;
		// otherwise only a low column count of 2 is set.
		if (pBasics.isLandscapeCashRegister()) {
			GridLayoutSetter.setGridSeparators(gridAux2, 4, nEspacio, nEspacio);
		} else {
			gridAux2.setGridColsLow(2);
		}
		gridAux2.setGridRows(10);
		gridAux2.setGridItemsWidth(100.0);
		gridAux2.setGridItemsHeight(100.0);
        // SelectionONE lets the user pick a single classification; the grid view below uses
        // SelectionONEPLUS instead.
        gridAux2.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);
		gridAux2.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
		EditorFieldSetter.setEditorFields(gridAux2, null, null, null);
		gridAux2.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
		gridAux2.setGridCanChangeValues(false);
		gridAux2.setGridShowEmptyBody("EMPTY_VIEW_GROUPS_GROUP_GRID_BODY");


		addField("valores", "Codigo", "DM_CODIGO_20", true, false, true).setFieldDomainNext("NEXT_PROPIEDADES_VALOR");
		addField("valores", "Codigo_Propiedad", "DM_PROPIEDADES", true, false);
		addField("valores", "Nombre", "DM_NOMBRE_60", true, false);

		addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), getDataSourceById("valores"), true, "", 1);

		gridAux2=getDataViewById("main").EditorCollectionFindByName("Grv_Valores");

		gridAux2.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

		gridAux2.setGridItemsType("Articulo");
		gridAux2.setGridCellsCanDecreaseSize(true);
		gridAux2.setGridCellsCanIncreaseSize(true);
		gridAux2.setGridCols(6);
		// The value grid follows the same landscape rule, with separator argument 5 and spacing 5,
		// or 3 low columns elsewhere.
		if (pBasics.isLandscapeCashRegister()) {
			GridLayoutSetter.setGridSeparators(gridAux2, 5, nEspacio, nEspacio);
		} else {
			gridAux2.setGridColsLow(3);
		}
		gridAux2.setGridRows(4);
		gridAux2.setGridRows(5);

		gridAux2.setGridItemsWidth(75.0);
		gridAux2.setGridItemsHeight(100.0);
        gridAux2.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONE);

		gridAux2.setFieldCode(getDataSourceById("valores").fieldCollectionFindByName("Codigo"));
		EditorFieldSetter.setEditorFields(gridAux2, null, null, null);
		gridAux2.setFieldText(getDataSourceById("valores").fieldCollectionFindByName("Nombre"));
		gridAux2.setGridCanChangeValues(false);
		gridAux2.setGridShowEmptyBody("EMPTY_VIEW_GROUPS_VALUES_GRID_BODY");

		addEditor("grid", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Propiedades", null, 50, 130, -1, -1, cCommon.getLanguageString(R.string.Clasificaciones), getDataSourceById("main"), true, "", 0);

		gridAux2=getDataViewById("grid").EditorCollectionFindByName("Grv_Propiedades");

		gridAux2.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);

		gridAux2.setGridItemsType("Imageless");
		gridAux2.setGridCellsCanDecreaseSize(false);
		gridAux2.setGridCellsCanIncreaseSize(false);
		gridAux2.setGridCols(1);
        gridAux2.setGridColsLow(2);
        gridAux2.setGridRows(10);
		gridAux2.setGridItemsWidth(100.0);
		gridAux2.setGridItemsHeight(100.0);
        // Unlike the "main" view, this classification grid sets its low column count with no
        // landscape check.
        gridAux2.setButtonsGridMode(pEnum.ButtonsGridModeEnum.SelectionONEPLUS);
		gridAux2.setFieldCode(getDataSourceById("main").fieldCollectionFindByName("Codigo"));
		EditorFieldSetter.setEditorFields(gridAux2, null, null, null);
		gridAux2.setFieldText(getDataSourceById("main").fieldCollectionFindByName("Nombre"));
		gridAux2.setGridCanChangeValues(false);
		gridAux2.setGridShowEmptyBody("EMPTY_VIEW_GROUPS_GROUP_GRID_BODY");


		// In the grid view, values appear as a table rather than as buttons, with the same
		// empty-body key as the button grid in "main".
		addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Valores", null, 300, 130, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Valores), getDataSourceById("valores"), true, "", 1)
				.setGridShowEmptyBody("EMPTY_VIEW_GROUPS_VALUES_GRID_BODY");

		// Both edit columns take Gr_Valores as their parent editor, so they sit inside the value
		// table, at widths 70 and 315.
		addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("valores").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 1);
		addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("grid").EditorCollectionFindByName("Gr_Valores"), 50, 210, 315, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("valores").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 1);

	}

	
	@Override
	public void createFilterBar() {
	}

	@Override
	public void createFooterBar() {
		
	}

	/**
	 * Builds the page inside pagePanel, keeps its container, finds the body layout by id
	 * assistpagebody as viewRoot, and sets the card caption from the same string id.
	 */
	public void instantiatePage(LinearLayout pagePanel,int iCaption) {
		pageContainer = createPage(pagePanel, iCaption);
		viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
		setCardCaption(cCommon.getLanguageString(iCaption));
	}

	/**
	 * Card for inserting or editing one classification in t0_Propiedades, keyed by Codigo. It has
	 * no toolbar, actions or data connection of its own and uses the sources handed over by
	 * ActionExecuteListener.
	 */
	public class aClassificationCard extends fpGenericData {

		public aClassificationCard(Object oWindowsParent, Context context) {
			super(null);
			dataTable="t0_Propiedades";
			keyFields.add("Codigo");
			this.context = context;
			setWindowParent(oWindowsParent);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			setHelpCaption("");
			setHelpMessage("");
			setCardHeight(350);
			setCardWidth(620);
		}

		@Override
		public void createToolBar() {

		}

		@Override
		public void createDataConnection() {

		}

		@Override
		public void createFields() {

			// Only code and name editors are laid out, at x 20 and y 80 and 140, inside a 620 by
			// 350 card.
			addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo",null,20,80,100,65,cCommon.getLanguageString(R.string.Codigo),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
			addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre",null,20,140,350,65,cCommon.getLanguageString(R.string.Nombre),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);

		}



		@Override
		public void createActions() {

		}


		@Override
		public void createFilterBar() {
		}

		@Override
		public void createFooterBar() {
		}

		@Override
		public void trackEdit(String dataSourceId, ContentValues values) {
			Trackers.Companion.addTrackerData(Entity.Classification, Kind.Edit, values.getAsString("Codigo"));
		}

		/**
		 * Inserts and edits of a classification are logged under its own Codigo.
		 */
		@Override
		public void trackInsert(String dataSourceId, ContentValues values) {
			Trackers.Companion.addTrackerData(Entity.Classification, Kind.Insert, values.getAsString("Codigo"));
		}
	}

	/**
	 * Card for one row of t0_PropiedadesValores with the composite key Codigo plus
	 * Codigo_Propiedad, since value codes are keyed together with the classification they belong
	 * to.
	 */
	public class aClassificationValueCard extends fpGenericData {

		public aClassificationValueCard(Object oWindowsParent, Context context) {
			super(null);
			dataTable="t0_PropiedadesValores";
			operationID="valores";
			keyFields.add("Codigo");
			keyFields.add("Codigo_Propiedad");
			this.context = context;
			setWindowParent(oWindowsParent);
			gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
			setHelpCaption("");
			setHelpMessage("");
			setCardHeight(420);
			setCardWidth(520);
			operationID="valores";
		}

		@Override
		public void createToolBar() {

		}

		@Override
		public void createDataConnection() {

		}

		@Override
		public void createFields() {

			addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Codigo",null,20,80,100,65,cCommon.getLanguageString(R.string.Codigo),getDataSourceById("valores").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
			addEditor("valores", pEnum.EditorKindEnum.Edit, "Ed_Nombre",null,20,140,350,65,cCommon.getLanguageString(R.string.Nombre),getDataSourceById("valores").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
			// The combo box edits Codigo_Propiedad, so the user can pick or change the
			// classification that owns the value.
			addEditor("valores", pEnum.EditorKindEnum.ComboBox, "Ed_Propiedad",null,20,200,300,65,cCommon.getLanguageString(R.string.Clasificacion),getDataSourceById("valores").fieldCollectionFindByName("Codigo_Propiedad"),"DM_PROPIEDADES",0);

		}



		@Override
		public void createActions() {

		}

		@Override
		public void createFilterBar() {
		}

		@Override
		public void createFooterBar() {
		}

		/**
		 * Inserts and edits of values are both logged as an Edit of the parent classification,
		 * keyed by Codigo_Propiedad.
		 */
		@Override
		public void trackEdit(String dataSourceId, ContentValues values) {
			Trackers.Companion.addTrackerData(Entity.Classification, Kind.Edit, values.getAsString("Codigo_Propiedad"));
		}

		@Override
		public void trackInsert(String dataSourceId, ContentValues values) {
			Trackers.Companion.addTrackerData(Entity.Classification, Kind.Edit, values.getAsString("Codigo_Propiedad"));
		}


	}
}
