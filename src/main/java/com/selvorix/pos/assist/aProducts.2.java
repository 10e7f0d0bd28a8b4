package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.ContentValuesBuilder;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistPrices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

import cursor.CursorEndChecker;

/**
 * Product and family maintenance page, shown as two layers that switch between a button view
 * ("main") and a grid view ("grid"). Products are keyed by "Codigo".
 */
public class aProducts extends fpGenericData {
	public LinearLayout contentLayout;
	public cLicenseManager.LicenseKind licenseKind;

	public aProducts(Object menuRef, Context context, cGenericActivity activityForm) {
		super(null);
		this.licenseKind = null;
		this.context = context;
		this.keyFields.add("Codigo");
		instantiatePage((LinearLayout) menuRef, R.string.Articulos);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
		this.licenseKind = cLicenseManager.getLicenseKind();
		HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Gestion_de_Familias_y_Articulos, R.string.HELPARTICULOS, "Ayuda___Gestion_de_Familias_y_Articulos");
		((cGenericActivity) activityForm).setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.MantenimientoArticulos));
		// The first layer is 250 high and the second fills the rest, so the upper list keeps a
		// fixed size.
		addLayer((Boolean) true, 250, (Boolean) false);
		addLayer((Boolean) true, FrameLayout.LayoutParams.MATCH_PARENT, (Boolean) false);
		this.pageLayout = pEnum.PageLayout.Manual;
		this.activityMenu = activityForm.getActivityMenu();
		this.drawerMenu = activityForm.getDrawerMenu();
		this.activityForm = activityForm;
		activityForm.SetTitle(this.getCardCaption());
		this.setOnDataActionAlternative(this.ActionExecuteListener);
		// Must run after activityForm is assigned, because the fallback is installed on that
		// activity.
		setupChangeViewFallback();
	}

	/**
	 * The activity's ChangeView action always toggles to the view that is not current. From "main"
	 * it fires ButtonGrid and shows the "aa_buttons" picture. From any other view it fires
	 * ButtonGridView and shows "aa_grid".
	 */
	private void setupChangeViewFallback() {
		((cGenericActivity) activityForm).setChangeViewEnabled(true);
		((cGenericActivity) activityForm).setDoActionFallback(new cGenericActivity.iDoActionFallback() {
			@Override
			public void doAction(fpAction Action) {
				// Actions other than ChangeView, and null actions, are ignored here.
				if (Action != null) {
					if (pBasics.isEquals("ChangeView", Action.getCode())) {
						if (pBasics.isEquals("main", currentId)) {
							getDataActionById("main").actionCollectionFindByName("ButtonGrid").doAction(Action);
							((cGenericActivity) activityForm).setActionPicture(Action, "aa_buttons");
						} else {
							getDataActionById("grid").actionCollectionFindByName("ButtonGridView").doAction(Action);
							((cGenericActivity) activityForm).setActionPicture(Action, "aa_grid");
						}
					}
				}
			}
		});
	}

	/**
	 * Copies product Codigo into a new product Znew named Nombre, along with its rows in the
	 * related tables. Properties and pad rows are always copied. Modifiers, supplements, packs and
	 * stock limits are copied only when their flag is true. The barcode is blanked, and units sold
	 * start at 0.
	 */
	public void DuplicarArticulo(String Codigo, String Znew, String Nombre, boolean Stock, boolean Packs, boolean Suplementos, boolean Modificadores) {
		fpGenericDataSource Items = DataSourceFactory.createDataSource(null, "main");
		// Codigo is spliced between the two quotes, so the query reads the single source row.
		NormalizedQueryBuilder.buildNormalizedQuery(Codigo,new StringBuilder("SELECT * FROM tm_Articulos where Codigo = '"),"'",Items);

		Items.activateDataConnection(false);

		fpGenericDataSource newItem = new fpGenericDataSource(null);
		newItem.setConnectionId("main");
		newItem.activateDataConnection(false);

		// Every field below is read from this first row, so a Codigo that matches nothing leaves
		// nothing to copy from.
		Items.getCursor().moveToFirst();
		pCursor Cur = Items.getCursor();
		ContentValues Regs = ContentValuesBuilder.create("Codigo", Znew, "Nombre", Nombre);
		Regs.put("Familia", Cur.getString("Familia"));
		// This null is replaced at the Imagen put further down, so the copy ends up with the
		// source image.
		Regs.putNull("Imagen");
		Regs.put("CodBarras", "");
		Regs.put("Tipo", Cur.getString("Tipo"));
		Regs.put("PrecioLibre", Cur.getString("PrecioLibre"));
		Regs.put("Estado", Cur.getString("Estado"));

		if (Cur.isNull("PerteneceA")) {
			Regs.putNull("PerteneceA");
		} else {
			Regs.put("PerteneceA", Cur.getString("PerteneceA"));
		}

		fpGenericDataSource Temp = new fpGenericDataSource(null);
		Temp.setConnectionId("main");
		Temp.setQuery("SELECT max(Orden) FROM tm_Articulos");
		Temp.activateDataConnection(false);

		// Next order position; falls back to 0 when it cannot be read
        if (Temp.getCursor().getCount() > 0) {
            Temp.getCursor().moveToFirst();
            try {Regs.put("Orden", Temp.getCursor().getInt(0) + 1);}
            catch  (Exception e) {Regs.put("Orden", 0);}
        } else {
            Regs.put("Orden", 0);
        }

		Temp.closeDataConnection();
		Temp.destroy();
		Regs.put("Favorito", "");
		Regs.put("UVendidas", 0);
		Regs.put("IVA", Cur.getString("IVA"));
		Regs.put("IVA2", Cur.getString("IVA2"));
		Regs.putNull("HasChildren");
		Regs.put("Balanza", Cur.getString("Balanza"));

		// A null source unit value is stored as 0 rather than null.
		if (Cur.isNull("UnidadValor")) {
			Regs.put("UnidadValor", 0f);
		} else {
			Regs.put("UnidadValor", Cur.getDouble("UnidadValor"));
		}
		Regs.put("UnidadCodigo", Cur.getString("UnidadCodigo"));

		// With Stock false, StMax and StMin are stored as null. ControlaStock, Devolucion and
		// VenderSinStock are left out of the insert.
		if (Stock) {
			if (!Cur.isNull("StMax")) {
				Regs.put("StMax", Cur.getDouble("StMax"));
			} else {
				Regs.putNull("StMax");
			}
			if (!Cur.isNull("StMin")) {
				Regs.put("StMin", Cur.getDouble("StMin"));
			} else {
				Regs.putNull("StMin");
			}
			Regs.put("ControlaStock", Cur.getString("ControlaStock"));
			Regs.put("Devolucion", Cur.getString("Devolucion"));
			Regs.put("VenderSinStock", Cur.getString("VenderSinStock"));
		} else {
			Regs.putNull("StMax");
			Regs.putNull("StMin");
		}
		if (Cur.isNull("Color")) {
			Regs.putNull("Color");
		} else {
			Regs.put("Color", Cur.getInt("Color"));
		}
		Regs.put("Imagen", Cur.getBlob("Imagen"));
		Regs.put("Visible", Cur.getString("Visible"));
		Regs.put("GrupoProd", Cur.getString("GrupoProd"));
		Regs.put("OrderCocina", Cur.getString("OrderCocina"));
		Regs.put("TipoPack", Cur.getString("TipoPack"));
		newItem.insert("tm_Articulos", Regs);

		// The tracker records the insert under the new code, not the source code.
		Trackers.Companion.addTrackerData(Entity.Product, Kind.Insert, Regs.getAsString("Codigo"));

		// The listener gets the product cursor from before the refresh. The refresh that follows
		// makes the new product appear in the list.
		afterInsertListener.onAfterInsert(getDataSourceById("articulos").getCursor(), Regs);
		getDataSourceById("articulos").refreshCursor();

		fpGenericDataSource SQLite = null;
		if (Modificadores) {
			// These puts run after the product row was already inserted, so they do not reach that
			// insert.
			Regs.put("FuerzaModificadores", Cur.getString("FuerzaModificadores"));
			SQLite = new fpGenericDataSource(null);
			NormalizedQueryBuilder.buildNormalizedQuery(Codigo,ConnectionIdBuilder.setConnectionIdAndBuild(SQLite,"main","SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '"),"'",SQLite);
			SQLite.activateDataConnection(false);
			fpGenericDataSource NewSQL = new fpGenericDataSource(null);
			NewSQL.setConnectionId("main");
			NewSQL.activateDataConnection(false);
			SQLite.getCursor().moveToFirst();
			ContentValues MODS;
			// Each related-row loop steps the underlying cursor and stops when CursorEndChecker
			// reports the end. An empty result copies nothing. Every copied row takes Znew as
			// Codigo_Articulo.
			while (CursorEndChecker.isAtEnd(SQLite) == false) {
				MODS = ContentValuesHelper.createContentValues("Codigo_Articulo", Znew);
				MODS.put("Codigo_Modificador", SQLite.getCursor().getString("Codigo_Modificador"));
				NewSQL.insert("tm_ArticulosModificadores", MODS);
				SQLite.getCursor().getCursor().moveToNext();
			}
			SQLite.closeDataConnection();
			SQLite.destroy();
			NewSQL.closeDataConnection();
			NewSQL.destroy();
		}
		if (Suplementos) {
			Regs.put("GrupoProd", Cur.getString("GrupoProd"));
			Regs.put("FuerzaSuplementos", Cur.getString("FuerzaSuplementos"));
			SQLite = new fpGenericDataSource(null);
			SQLite.setConnectionId("main");
			NormalizedQueryBuilder.buildNormalizedQuery(Codigo,new StringBuilder("SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '"),"'",SQLite);
			SQLite.activateDataConnection(false);
			fpGenericDataSource NewSQL = new fpGenericDataSource(null);
			NewSQL.setConnectionId("main");
			NewSQL.activateDataConnection(false);
			SQLite.getCursor().moveToFirst();
			ContentValues MODS;
			while (CursorEndChecker.isAtEnd(SQLite) == false) {
				MODS = ContentValuesHelper.createContentValues("Codigo_Articulo", Znew);
				MODS.put("Codigo_Suplemento", SQLite.getCursor().getString("Codigo_Suplemento"));
				NewSQL.insert("tm_ArticulosSuplementos", MODS);
				SQLite.getCursor().getCursor().moveToNext();
			}
			SQLite.closeDataConnection();
			SQLite.destroy();
			NewSQL.closeDataConnection();
			NewSQL.destroy();
		}

		// Properties are copied whatever the flags say, keeping each Codigo_Propiedad and its
		// Valor_Propiedad.
		SQLite = DataSourceFactory.createDataSource(null, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(Codigo,new StringBuilder("SELECT * FROM tm_ArticulosPropiedades where Codigo_Articulo = '"),"'",SQLite);

		SQLite.activateDataConnection(false);
		fpGenericDataSource NewSQL = new fpGenericDataSource(null);
		NewSQL.setConnectionId("main");
		NewSQL.activateDataConnection(false);
		SQLite.getCursor().moveToFirst();
		ContentValues PROPS;
		while (CursorEndChecker.isAtEnd(SQLite) == false) {
			PROPS = ContentValuesHelper.createContentValues("Codigo_Articulo", Znew);
			PROPS.put("Codigo_Propiedad", SQLite.getCursor().getString("Codigo_Propiedad"));
			PROPS.put("Valor_Propiedad", SQLite.getCursor().getString("Valor_Propiedad"));
			NewSQL.insert("tm_ArticulosPropiedades", PROPS);
			SQLite.getCursor().getCursor().moveToNext();
		}
		SQLite.closeDataConnection();
		SQLite.destroy();
		NewSQL.closeDataConnection();
		NewSQL.destroy();

		if (Packs) {
			SQLite = DataSourceFactory.createDataSource(null, "main");
			NormalizedQueryBuilder.buildNormalizedQuery(Codigo,new StringBuilder("SELECT * FROM tm_ArticulosPacks where Codigo_Articulo = '"),"'",SQLite);

			SQLite.activateDataConnection(false);
			NewSQL = new fpGenericDataSource(null);
			NewSQL.setConnectionId("main");
			NewSQL.activateDataConnection(false);
			SQLite.getCursor().moveToFirst();
			ContentValues PACKS;
			while (CursorEndChecker.isAtEnd(SQLite) == false) {
				PACKS = ContentValuesHelper.createContentValues("Codigo_Articulo", Znew);
				PACKS.put("Codigo_Pack", SQLite.getCursor().getString("Codigo_Pack"));
				PACKS.put("Grupo", SQLite.getCursor().getString("Grupo"));
				NewSQL.insert("tm_ArticulosPacks", PACKS);
				SQLite.getCursor().getCursor().moveToNext();
			}
			SQLite.closeDataConnection();
			SQLite.destroy();
			NewSQL.closeDataConnection();
			NewSQL.destroy();
		}

		// Pad rows are keyed by Codigo rather than Codigo_Articulo, and their image and Info are
		// carried over.
		SQLite = DataSourceFactory.createDataSource(null, "main");
		NormalizedQueryBuilder.buildNormalizedQuery(Codigo,new StringBuilder("SELECT * FROM tm_ArticulosPad where Codigo = '"),"'",SQLite);
		SQLite.activateDataConnection(false);
		NewSQL = new fpGenericDataSource(null);
		NewSQL.setConnectionId("main");
		NewSQL.activateDataConnection(false);
		SQLite.getCursor().moveToFirst();

		ContentValues ArticulosPad;
		while (CursorEndChecker.isAtEnd(SQLite) == false) {
			ArticulosPad = ContentValuesHelper.createContentValues("Codigo", Znew);
			ArticulosPad.put("Imagen", SQLite.getCursor().getBlob("Imagen"));
			ArticulosPad.put("Info", SQLite.getCursor().getString("Info"));
			NewSQL.insert("tm_ArticulosPad", ArticulosPad);
			SQLite.getCursor().getCursor().moveToNext();
		}
		SQLite.closeDataConnection();
		SQLite.destroy();
		NewSQL.closeDataConnection();
		NewSQL.destroy();
	}

	/**
	 * A cursor position below 0 means no product is selected. The user gets an alert and no dialog
	 * opens.
	 */
	public void ExecDiferenciaciones() {
		if (getDataSourceById("articulos").getCursor().getCursor().getPosition() < 0) {
			cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
			return;
		}
		aProductDifferentiations aProdDiffs = new aProductDifferentiations(getWindowParent(), context);
		// The selected product's code becomes the master for the differentiations dialog.
		aProdDiffs.Master = getDataSourceById("articulos").getCursor().getString("Codigo");
		aProdDiffs.setCardCaption(cCommon.getLanguageString(R.string.Gestionar_Diferenciaciones));
		aProdDiffs.setCardKind(pEnum.CardKind.Unbound);
		aProdDiffs.setCardParent(getWindowParent());
		aProdDiffs.createLayout("main");
	}

	/**
	 * Needs a selected product. The new code and the copy options come back through
	 * cIF_C_NuevoCodigoButtonClick.
	 */
	public void ExecDuplicar() {
		if (getDataSourceById("articulos").getCursor().getCursor().getPosition() < 0) {
			cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_tiene_ningun_producto_seleccionado_), "");
			return;
		}
		aProducts_NewCode aProdsNewCode = new aProducts_NewCode(getWindowParent(), context);
		aProdsNewCode.setCardCaption(cCommon.getLanguageString(R.string.DUPLICATE_PRODUCT));
		aProdsNewCode.setCardKind(pEnum.CardKind.Unbound);
		aProdsNewCode.setCardParent(getWindowParent());
		aProdsNewCode.setOnNuevoCodigoButtonClickHandler(cIF_C_NuevoCodigoButtonClick);
		aProdsNewCode.createLayout("main");
	}

	/**
	 * Leaving the page clears the cached packs, prices and departments, so later reads see the
	 * edits made here.
	 */
	@Override
	public void close() {
		super.close();

		cPersistFullPacks.initialize(-1);
		cPersistPrices.invalidate();
		cPersistDepartments.invalidate();
		cPersistPrices.invalidate();

		if (this.contentLayout != null) {
			this.contentLayout.removeAllViews();
			this.contentLayout.removeAllViewsInLayout();
			this.contentLayout = null;
		}
	}

	/**
	 * Each of the four action sets is bound to a data source. Family sets use "main" and product
	 * sets use "articulos", in both the button and grid views.
	 */
	@Override
	public void createActions() {
		createDefaultActions("mainfamilias", "main");
		createDefaultActions("mainarticulos", "articulos");
		createDefaultActions("gridfamilias", "main");
		createDefaultActions("gridarticulos", "articulos");

		// These two actions form the ChangeView pair, each pointing at the other view. The
		// fallback in setupChangeViewFallback looks them up by these names.
		addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
		addAction("grid", 0, "ButtonGridView", "ButtonGridView", pEnum.ToolBarAction.ChangeView, "main");

		// The theme flag picks the icon set. White action bar icons use the plain name, and
		// anything else appends "_black".
		String iconPostfix = cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "CommonActionBarWhiteIcons", "") ? "" : "_black";

		addAction("main", 3, "OrdenaF", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1" + iconPostfix).setTopBarForced(true);
		addAction("mainarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar" + iconPostfix).setTopBarForced(true);
		addAction("gridarticulos", 3, "Duplicar", cCommon.getLanguageString(R.string.Duplicar), pEnum.ToolBarAction.Custom, "articulos", "duplicar" + iconPostfix).setTopBarForced(true);

		// On screens above 8 inches, the order and duplicate actions are forced to show as icons.
		if (pBasics.isPlus8Inch()) {
			getDataActionById("main").actionCollectionFindByName("OrdenaF").setForceShow(fpAction.ForceShowEnum.Icon);
			getDataActionById("mainarticulos").actionCollectionFindByName("Duplicar").setForceShow(fpAction.ForceShowEnum.Icon);
			getDataActionById("gridarticulos").actionCollectionFindByName("Duplicar").setForceShow(fpAction.ForceShowEnum.Icon);
		}

		String s = fpConfigData.getConfig("CLNT", "DIFERENCIACIONESSINO");
		addAction("mainarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones" + iconPostfix).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
		addAction("gridarticulos", 4, "Diferenciaciones", cCommon.getLanguageString(R.string.Difer_), pEnum.ToolBarAction.Custom, "articulos", "diferenciaciones" + iconPostfix).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);

		// On larger screens, the product order action also shows as an icon. Otherwise only the
		// top bar placement is forced.
		if (pBasics.isPlus8Inch()) {
			addAction("mainarticulos", 5, "OrdenaA", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1" + iconPostfix).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);
		} else {
			addAction("mainarticulos", 5, "OrdenaA", cCommon.getLanguageString(R.string.Orden), pEnum.ToolBarAction.Custom, null, "cambiar1" + iconPostfix).setTopBarForced(true);
		}

		// Differentiations stay enabled only when the core database upgrade is present and
		// CLNT/DIFERENCIACIONESSINO is "S". Without the upgrade, the config value is ignored and
		// treated as "N".
		if (pBasics.isEquals(!cLicenseManager.isCoreDatabaseUpgrade() ? "N" : s, "S") == false) {
			getDataActionById("mainarticulos").actionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
			getDataActionById("gridarticulos").actionCollectionFindByName("Diferenciaciones").setIsEnabled(false);
		}


		//aqui meto el literal para Familias
		getDataActionById("mainfamilias").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));
		getDataActionById("gridfamilias").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Familias));

		//y aqui meto el literal para Articulos
		getDataActionById("mainarticulos").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));
		getDataActionById("gridarticulos").actionCollectionFindByName("Insert").setCaption(cCommon.getLanguageString(R.string.Articulos));
	}

}
